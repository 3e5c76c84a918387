/*
 * Fetches a Douyu room's JSON; a nonzero error returns null, and any show_status other than 1
 * throws AnchorException. Otherwise it builds the qualities described below with host douyutv.com.
 * setHttpService must be called before parse, since the field starts null.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.util.AnchorException;

/**
 * HD from rtmp_live, then one quality per entry of rtmp_multi_bitrate, all under rtmp_url.
 */
public class DouyuInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
		// On error, data is a message: reported upstream as code 200.
		if (jsonObject.get("error").getAsInt() != 0) {
			return null;
		}
		JsonObject data = jsonObject.getAsJsonObject("data");
		if (data.get("show_status").getAsInt() != 1) {
			throw new AnchorException("anchor offline.");
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		String rtmpUrl = data.get("rtmp_url").getAsString() + "/";
		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		qualitys.add(new QualityDto("HD", "douyutv.com", rtmpUrl + data.get("rtmp_live").getAsString()));
		// Members come out in the JSON object's order after the HD entry, so HD is always first;
		// each key becomes a quality's source.
		for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("rtmp_multi_bitrate").entrySet()) {
			qualitys.add(new QualityDto(entry.getKey(), "douyutv.com", rtmpUrl + entry.getValue().getAsString()));
		}
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
