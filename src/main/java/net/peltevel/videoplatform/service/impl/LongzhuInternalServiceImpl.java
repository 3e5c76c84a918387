/*
 * Fetches a Longzhu room's JSON and throws AnchorException unless IsBroadcasting is true. Unlike
 * the Chushou, Douyu, Huya, Panda and Youku parsers, it never returns null. setHttpService must be
 * called before parse.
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
 * One quality per url of the first play line only.
 */
public class LongzhuInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
		if (!jsonObject.get("IsBroadcasting").getAsBoolean()) {
			throw new AnchorException("anchor offline.");
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		// An empty playLines array makes get(0) throw IndexOutOfBoundsException, and any later
		// lines are ignored.
		JsonObject playLine = jsonObject.getAsJsonArray("playLines").get(0).getAsJsonObject();
		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		for (JsonElement element : playLine.getAsJsonArray("urls")) {
			JsonObject url = element.getAsJsonObject();
			// ext becomes the source, so a line holding flv and m3u8 urls yields two qualities
			// named flv and m3u8.
			qualitys.add(new QualityDto(url.get("ext").getAsString(), "plu.cn", url.get("securityUrl").getAsString()));
		}
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
