package net.peltevel.videoplatform.service;

import java.io.IOException;

import net.peltevel.videoplatform.bean.VideoDto;

/**
 * One platform's parser: null or an exception when the reply can't be parsed.
 */
public interface QualityInternalService {
	VideoDto parse(String apiUrl) throws IOException;
}
