package net.peltevel.videoplatform.bean;

/**
 * The request, filled by Gson: the platform API URL and the caller's version.
 */
public class Param {
	private String apiUrl;
	private int version;

	public String getApiUrl() {
		return apiUrl;
	}

	public int getVersion() {
		return version;
	}
}
