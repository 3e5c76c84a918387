/*
 * Fetches apiUrl and turns its JSON answer into a VideoDto with one QualityDto per entry of vd.vi.
 * Each quality carries duration, size and a de-duplicated list of its main and backup URLs.
 * Returns null when the body is empty.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;

public class TencentQualityInternalServiceImpl implements
		QualityInternalService {

	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		VideoDto video = null;
		String body = httpService.httpGet(apiUrl, "utf-8");

		if (body == null || body.equals("")) {
			return video;
		}
		// Some answers come wrapped as QZOutputJson=...; the marker is cut from the front and one
		// character from the end, so QZOutputJson={..}; becomes {..}.
		if (body.indexOf("QZOutputJson=") >= 0) {
			body = body.substring("QZOutputJson=".length());
			body = body.substring(0, body.length() - 1); // 去掉末尾一个字符
		}
		video = new VideoDto();
		video.setApi_url(apiUrl);

		JsonObject jsonObject = new JsonParser().parse(body)
				.getAsJsonObject();
		double duration = 0;

		if (jsonObject.has("vd")) {
			// A vd key holding JSON null is treated like a missing one, and the video keeps no
			// qualities.
			JsonObject vdobj = jsonObject.get("vd").isJsonNull() ? null : jsonObject.get("vd").getAsJsonObject();
			if (vdobj != null) {
				List<QualityDto> qualitys = new ArrayList<QualityDto>();

				JsonArray viArray = vdobj.get("vi").getAsJsonArray();

				for (int i = 0; i < viArray.size(); i++) {
					JsonObject vi = viArray.get(i).getAsJsonObject();
					QualityDto quality = new QualityDto();
					quality.setSource("vd");
					quality.setHost("qq.com");
					// duration is overwritten by each entry, so the video duration set below comes
					// from the last vi entry, and only when it is positive.
					duration = vi.get("dur").getAsDouble();
					quality.setDuration(duration);
					quality.setSize(vi.get("fs").getAsLong());

					// HashSet keeps no order, so the main url is not guaranteed to stay first in
					// the uris list.
					Set<String> uris = new HashSet<String>(); // 使用Set去重
					uris.add(vi.get("url").getAsString());
					// getAsJsonObject yields null when urlbk is absent, so such entries keep only
					// their main url.
					JsonObject urlbk = vi.getAsJsonObject("urlbk");
					if (urlbk != null) {
						JsonArray uiArray = urlbk.get("ui").getAsJsonArray();
						for (int j = 0; j < uiArray.size(); j++) {
							JsonObject ui = uiArray.get(j).getAsJsonObject();
							uris.add(ui.get("url").getAsString());
						}
					}
					quality.setUris(new ArrayList<String>(uris));
					qualitys.add(quality);
				}

				video.setQualitys(qualitys);
			}
		}
		if (duration > 0) {
			video.setDuration(duration);
		}

		return video;
	}

	/**
	 * Must be called before parse, because the field starts null.
	 */
	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
