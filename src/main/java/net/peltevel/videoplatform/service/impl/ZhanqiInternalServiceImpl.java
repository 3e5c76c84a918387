/*
 * Builds a single-quality VideoDto for a live room by fetching apiUrl and requiring data.status to
 * be 4. It then base64-decodes flashvars.VideoLevels into JSON and combines its first rate entry
 * with a fixed host table to form one stream URI. It returns null when data is missing or null,
 * and throws AnchorException for any other status.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.Base64Service;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.util.AnchorException;

public class ZhanqiInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;
	private Base64Service base64Service = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		String body = httpService.httpGet(apiUrl, "utf-8");

		JsonObject jsonObject = new JsonParser().parse(body)
				.getAsJsonObject();
		JsonObject data = null;
		// Missing or JSON-null data yields null, which QualityServiceImpl reports as code 200.
		if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()){
			data=jsonObject.get("data").getAsJsonObject();
		}else{
			return null;
		}

		// Any status other than 4 throws AnchorException, which QualityServiceImpl reports as code
		// 201.
		if (data.get("status").getAsInt() != 4) {
			throw new AnchorException("anchor offline.");
		}

		// Fixed table keyed first by CDN line name, then by protocol (hdl, hls, rtmp), each entry
		// giving a base address.
		String urls = "{'cdnUrls':{'dl_live':{'hdl':'http://dlhdl.cdn.zhanqi.tv/zqlive','hls':'http://dlhls.cdn.zhanqi.tv/zqlive','rtmp':'rtmp://dlrtmp.cdn.zhanqi.tv/zqlive'},"
						+ "'ws_live':{'hdl':'http://wshdl.cdn.zhanqi.tv/zqlive','hls':'http://wshls.cdn.zhanqi.tv/zqlive','rtmp':'rtmp://wsrtmp.cdn.zhanqi.tv/zqlive'}}}";

		// VideoLevels is base64 text; the decoded bytes become a String in the platform default
		// charset before being parsed as JSON.
		byte[] vls = base64Service.decode(data.getAsJsonObject("flashvars")
				.get("VideoLevels").getAsString());

		JsonObject videoLevels = new JsonParser().parse(new String(vls)).getAsJsonObject();

		JsonObject host = new JsonParser().parse(urls).getAsJsonObject();

		JsonArray vm;

		// mulrateHls is preferred over mulrate; in either case only the first element, itself an
		// array, is used.
		if (videoLevels.has("mulrateHls")) {
			vm = videoLevels.get("mulrateHls").getAsJsonArray().get(0).getAsJsonArray();
		} else {
			vm = videoLevels.get("mulrate").getAsJsonArray().get(0).getAsJsonArray();
		}

		// vm[0] selects the CDN line in the table and vm[1] the protocol within it; a key absent
		// from the table makes get return null and the chain ends in a NullPointerException.
		JsonObject vu = host.get("cdnUrls").getAsJsonObject()
				.get(vm.get(0).getAsString()).getAsJsonObject();

		video.setApi_url(apiUrl);
		List<QualityDto> qualitys = new ArrayList<QualityDto>();

		QualityDto quality = new QualityDto();
		quality.setSource("HD");
		quality.setHost("zhanqi.tv");
		List<String> uris = new ArrayList<String>();
		// The URI is the chosen base, a slash, then vm[2]; for example, vm of [ws_live, hls, abc]
		// yields the ws_live hls base followed by /abc.
		uris.add(vu.get(vm.get(1).getAsString()).getAsString() + "/"
				+ vm.get(2).getAsString());
		quality.setUris(uris);
		qualitys.add(quality);

		video.setQualitys(qualitys);
		return video;
	}

	/**
	 * Both setters must be called before parse, since the service fields start null.
	 */
	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}

	public void setBase64Service(Base64Service base64Service) {
		this.base64Service = base64Service;
	}

}
