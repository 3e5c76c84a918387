/*
 * Uses the JDK's basic Base64 decoder, which throws IllegalArgumentException on malformed input.
 */
package net.peltevel.videoplatform.service.impl;

import java.util.Base64;

import net.peltevel.videoplatform.service.Base64Service;

public class Base64ServiceImpl implements Base64Service {

	@Override
	public byte[] decode(String str) {
		return Base64.getDecoder().decode(str);
	}
}
