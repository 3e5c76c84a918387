/*
 * Carries one segment's address, byte size and duration in seconds, as the Youku parser fills it
 * from each entry of segs.
 */
package net.peltevel.videoplatform.bean;

/**
 * One segment of a quality.
 */
public class StreamDto {
	private String uri;
	private long size;
	private double duration;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
}
