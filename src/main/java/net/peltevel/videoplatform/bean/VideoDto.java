/*
 * Groups the qualities found for one API URL; api_url and qualitys keep these exact spellings,
 * which become the JSON keys Gson writes.
 */
package net.peltevel.videoplatform.bean;

import java.util.List;

public class VideoDto {
	private String api_url;
	private double duration;
	private List<QualityDto> qualitys;

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public List<QualityDto> getQualitys() {
		return qualitys;
	}

	public void setQualitys(List<QualityDto> qualitys) {
		this.qualitys = qualitys;
	}
}
