/*
 * Decodes Base64 text to bytes, used by the Panda parser.
 */
package net.peltevel.videoplatform.service;

public interface Base64Service {
	byte[] decode(String str);
}
