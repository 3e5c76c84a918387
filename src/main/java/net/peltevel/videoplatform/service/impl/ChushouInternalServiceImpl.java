/*
 * Fetches a Chushou room's JSON and checks it before building anything: a nonzero code returns
 * null, and a false playStatus throws AnchorException. Otherwise each stream becomes a quality
 * with host chushou.tv. setHttpService must be called before parse, because the field starts null.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.util.AnchorException;

/**
 * One quality per entry of data.streamList.
 */
public class ChushouInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		// A body that isn't a JSON object throws from Gson, and a reply without code throws
		// NullPointerException on the next line.
		JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
		// A failed request has no data: reported upstream as code 200.
		if (jsonObject.get("code").getAsInt() != 0) {
			return null;
		}
		JsonObject data = jsonObject.getAsJsonObject("data");
		if (!data.get("playStatus").getAsBoolean()) {
			throw new AnchorException("anchor offline.");
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		for (JsonElement element : data.getAsJsonArray("streamList")) {
			JsonObject stream = element.getAsJsonObject();
			// name becomes the quality's source and url its single uri; the qualities keep the
			// list's order.
			qualitys.add(new QualityDto(stream.get("name").getAsString(), "chushou.tv", stream.get("url").getAsString()));
		}
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
