/*
 * Maps a request JSON string to an answer JSON string.
 */
package net.peltevel.videoplatform.service;

public interface QualityService {
	String parse(String json);
}
