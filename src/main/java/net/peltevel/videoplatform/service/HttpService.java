/*
 * Fetches a URL's body as text decoded with the given charset.
 */
package net.peltevel.videoplatform.service;

import java.io.IOException;

public interface HttpService {
	String httpGet(String url, String charset) throws IOException;
}
