/*
 * Fetches a Panda room's JSON. A nonzero errno returns null, and any videoinfo.status other than
 * the string 2 throws AnchorException. Otherwise it Base64-decodes videoinfo.address into a second
 * JSON object whose members become the qualities, with host panda.tv. setHttpService and
 * setBase64Service must both be called before parse, since both fields start null.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.Base64Service;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.util.AnchorException;

/**
 * One quality per entry of the Base64 address table.
 */
public class PandaInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;
	private Base64Service base64Service = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
		// A failed request is reported upstream as code 200.
		if (jsonObject.get("errno").getAsInt() != 0) {
			return null;
		}
		JsonObject videoinfo = jsonObject.getAsJsonObject("data").getAsJsonObject("info")
				.getAsJsonObject("videoinfo");
		// status is compared as a string, so a numeric 2 in the reply also matches through
		// getAsString, while a missing status throws NullPointerException.
		if (!videoinfo.get("status").getAsString().equals("2")) {
			throw new AnchorException("anchor offline.");
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		byte[] address = base64Service.decode(videoinfo.get("address").getAsString());
		// The decoded bytes are read as UTF-8 and must form a JSON object that maps each source
		// name to its address.
		JsonObject urls = new JsonParser().parse(new String(address, StandardCharsets.UTF_8))
				.getAsJsonObject();
		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		for (Map.Entry<String, JsonElement> entry : urls.entrySet()) {
			qualitys.add(new QualityDto(entry.getKey(), "panda.tv", entry.getValue().getAsString()));
		}
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}

	public void setBase64Service(Base64Service base64Service) {
		this.base64Service = base64Service;
	}
}
