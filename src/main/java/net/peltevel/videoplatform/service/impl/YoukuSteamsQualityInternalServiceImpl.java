/*
 * Fetches a Youku playlist JSON and converts it to a VideoDto whose durations are all in seconds:
 * the video's comes from data.video.seconds, and each quality's and segment's from milliseconds
 * divided by 1000. It returns null when data lacks stream. setHttpService must be called before
 * parse.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.StreamDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;

/**
 * Builds one QualityDto per entry of data.stream, with one StreamDto per segment.
 */
public class YoukuSteamsQualityInternalServiceImpl implements QualityInternalService {
	private HttpService httpService = null;

	@Override
	public VideoDto parse(String apiUrl) throws IOException {
		String body = httpService.httpGet(apiUrl, "utf-8");

		JsonObject data = new JsonParser().parse(body).getAsJsonObject()
				.getAsJsonObject("data");
		// A video that can't be played has data.error and no stream: reported upstream as code 200.
		if (!data.has("stream")) {
			return null;
		}
		VideoDto video = new VideoDto();
		video.setApi_url(apiUrl);
		// This is read before the loop, so a missing video object fails the parse even when
		// streams exist.
		video.setDuration(data.getAsJsonObject("video").get("seconds").getAsDouble());

		List<QualityDto> qualitys = new ArrayList<QualityDto>();
		for (JsonElement element : data.getAsJsonArray("stream")) {
			JsonObject stream = element.getAsJsonObject();
			QualityDto quality = new QualityDto(stream.get("stream_type").getAsString(), "youku.com",
					stream.get("m3u8_url").getAsString());
			// size is a long, so a quality of 5000000000 bytes, as the tests expect, is kept
			// whole.
			quality.setSize(stream.get("size").getAsLong());
			// Dividing a double by 1000 keeps the fraction: 65600 ms becomes 65.6 seconds, not 65.
			quality.setDuration(stream.get("milliseconds_video").getAsDouble() / 1000);

			List<StreamDto> streams = new ArrayList<StreamDto>();
			// A stream without segs makes getAsJsonArray return null, and the loop then throws
			// NullPointerException.
			for (JsonElement segElement : stream.getAsJsonArray("segs")) {
				JsonObject seg = segElement.getAsJsonObject();
				StreamDto streamDto = new StreamDto();
				streamDto.setUri(seg.get("cdn_url").getAsString());
				streamDto.setSize(seg.get("size").getAsLong());
				streamDto.setDuration(seg.get("total_milliseconds_video").getAsDouble() / 1000);
				streams.add(streamDto);
			}
			quality.setStreams(streams);
			qualitys.add(quality);
		}
		video.setQualitys(qualitys);
		return video;
	}

	public void setHttpService(HttpService httpService) {
		this.httpService = httpService;
	}
}
