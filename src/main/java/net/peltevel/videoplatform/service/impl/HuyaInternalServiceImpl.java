/*
 * Fetches a Huya room page as HTML and returns its first video element's src as the only HD
 * quality, with host huya.com. An empty body returns null, and a page with no match throws
 * AnchorException. setHttpService must be called before parse.
 */
package net.peltevel.videoplatform.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.util.AnchorException;

/**
 * Reads the HLS address from the video element of the room's mobile page.
 */
public class HuyaInternalServiceImpl implements QualityInternalService {
	/**
	 * Needs whitespace before src and double quotes around its value, so an attribute such as
	 * data-src or a single-quoted src is not matched.
	 */
	private static final Pattern VIDEO_SRC = Pattern.compile("<video[^>]*\\ssrc=\"([^\"]+)\"");

	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		// An empty or null body yields null, which the caller reports as code 200.
		if (body == null || body.equals("")) {
			return null;
		}
		Matcher matcher = VIDEO_SRC.matcher(body);
		// find stops at the first match, so only the first matching video element counts.
		if (!matcher.find()) {
			throw new AnchorException("anchor offline.");
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);

		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		qualitys.add(new QualityDto("HD", "huya.com", matcher.group(1)));
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
