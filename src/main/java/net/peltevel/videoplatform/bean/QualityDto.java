/*
 * Describes one playable quality: source name, host, addresses and, for segmented videos, total
 * byte size, duration and per-segment streams; parsers fill it and Gson writes its fields.
 */
package net.peltevel.videoplatform.bean;

import java.util.Collections;
import java.util.List;

public class QualityDto {
	private String source;
	private String host;
	private double duration;
	private long size;
	private List<String> uris;
	private List<StreamDto> streams;

	public QualityDto() {
	}

	public QualityDto(String source, String host, String uri) {
		this.source = source;
		this.host = host;
		// singletonList is fixed at one element, so setUris replaces the list rather than adding
		// to it.
		this.uris = Collections.singletonList(uri);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUris(List<String> uris) {
		this.uris = uris;
	}

	public List<StreamDto> getStreams() {
		return streams;
	}

	public void setStreams(List<StreamDto> streams) {
		this.streams = streams;
	}
}
