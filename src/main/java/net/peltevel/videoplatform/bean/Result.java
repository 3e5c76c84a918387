/*
 * The two constructors separate success from failure: the first leaves errorCode 0 and msg null,
 * and the second leaves video null.
 */
package net.peltevel.videoplatform.bean;

/**
 * The answer, written by Gson. errorCode 0 means success.
 */
public class Result {
	private int errorCode;
	private String msg;
	private int version;
	private VideoDto video;

	public Result(int version, VideoDto video) {
		this.version = version;
		this.video = video;
	}

	public Result(int errorCode, String msg, int version) {
		this.errorCode = errorCode;
		this.msg = msg;
		this.version = version;
	}
}
