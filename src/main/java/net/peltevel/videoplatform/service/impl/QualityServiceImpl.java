/*
 * Parses a JSON request and picks one of eight per-site parsers by testing its apiUrl against the
 * URL patterns below. It wraps either the parser's VideoDto or an error code in a Result and
 * returns it serialized to JSON. The constructor builds every parser up front and gives each the
 * shared HttpService; the zhanqi and panda parsers also get the shared Base64Service. Codes used
 * are 100 for bad parameters, 300 for no matching pattern, 200 for a failed parse and 201 for an
 * AnchorException.
 */
package net.peltevel.videoplatform.service.impl;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.peltevel.videoplatform.bean.Param;
import net.peltevel.videoplatform.bean.QualityDto;
import net.peltevel.videoplatform.bean.Result;
import net.peltevel.videoplatform.bean.StreamDto;
import net.peltevel.videoplatform.bean.VideoDto;
import net.peltevel.videoplatform.service.Base64Service;
import net.peltevel.videoplatform.service.HttpService;
import net.peltevel.videoplatform.service.QualityInternalService;
import net.peltevel.videoplatform.service.QualityService;
import net.peltevel.videoplatform.util.AnchorException;

public class QualityServiceImpl implements QualityService {
	/**
	 * Version number put into every Result this class builds, and also returned by version().
	 */
	private int version = 12;
	
	 /**
	  * Each pattern is anchored at both ends, so only http URLs that start with exactly the given
	  * host and path match; https or another subdomain falls through to the code 300 result.
	  */
	 String YOUKU_REGEX = "^http://v\\.youku\\.com/.*$";
	 String TENCENT_REGEX_GETURL =
	"^http://vv\\.video\\.qq\\.com/geturl.*$";
	 String DOUYU_REGEX =
	"^http://www\\.douyutv\\.com/api/v1/room.*$";
	 String HUYA_REGEX = "^http://m\\.huya\\.com/.*$";
	 String LONGZHU_REGEX =
	"^http://star\\.apicdn\\.plu\\.cn/room/GetInfo.*$";
	 String ZHANQI_REGEX =
	"^http://www\\.zhanqi\\.tv/api/static/live\\.roomid.*$";
	 String CHUSHOU_REGEX =
	"^http://api\\.chushou\\.tv/api/room/get\\.htm.*$";
	 String PANDA_REGEX = "^http://api\\.m\\.panda\\.tv/ajax.*$";

	private HttpService httpService = new HttpServiceImpl();
	private Base64Service base64Service = new Base64ServiceImpl();
	private Gson gson = new Gson();

	private QualityInternalService youkuSteams;
	private QualityInternalService tencent;
	private QualityInternalService douyu;
	private QualityInternalService huya;
	private QualityInternalService longzhu;
	private QualityInternalService zhanqi;
	private QualityInternalService chushou;
	private QualityInternalService panda;

	/**
	 * The Tencent and Zhanqi parsers start with null service fields, so these setter calls must
	 * run before any of them parses.
	 */
	public QualityServiceImpl() {
		YoukuSteamsQualityInternalServiceImpl youkuSteamsImpl = new YoukuSteamsQualityInternalServiceImpl();
		youkuSteamsImpl.setHttpService(httpService);
		this.youkuSteams = youkuSteamsImpl;

		TencentQualityInternalServiceImpl tencentImpl = new TencentQualityInternalServiceImpl();
		tencentImpl.setHttpService(httpService);
		this.tencent = tencentImpl;

		DouyuInternalServiceImpl douyuImpl = new DouyuInternalServiceImpl();
		douyuImpl.setHttpService(httpService);
		this.douyu = douyuImpl;

		HuyaInternalServiceImpl huyaImpl = new HuyaInternalServiceImpl();
		huyaImpl.setHttpService(httpService);
		this.huya = huyaImpl;

		LongzhuInternalServiceImpl longzhuImpl = new LongzhuInternalServiceImpl();
		longzhuImpl.setHttpService(httpService);
		this.longzhu = longzhuImpl;

		ZhanqiInternalServiceImpl zhanqiImpl = new ZhanqiInternalServiceImpl();
		zhanqiImpl.setHttpService(httpService);
		zhanqiImpl.setBase64Service(base64Service);
		this.zhanqi = zhanqiImpl;

		ChushouInternalServiceImpl chushouImpl = new ChushouInternalServiceImpl();
		chushouImpl.setHttpService(httpService);
		this.chushou = chushouImpl;

		PandaInternalServiceImpl pandaImpl = new PandaInternalServiceImpl();
		pandaImpl.setHttpService(httpService);
		pandaImpl.setBase64Service(base64Service);
		this.panda = pandaImpl;
	}

	@Override
	public String parse(String json) {
		Param param = gson.fromJson(json, Param.class);
		String apiUrl = param.getApiUrl();

		// A blank URL or a declared version below 1 is rejected with code 100 before any pattern
		// is tried.
		if(apiUrl==null || apiUrl.equals("")){
			return resultToString(100, "param error",version);
		}else if(param.getVersion()<1){
			return resultToString(100, "param error",version);
		}else if (apiUrl.matches(YOUKU_REGEX)) { // 优酷解析全部用steams接口
			return parse(youkuSteams, apiUrl, param,version);
		} else if (apiUrl.matches(TENCENT_REGEX_GETURL)) {
			return parse(tencent, apiUrl, param,version);
		} else if (apiUrl.matches(DOUYU_REGEX)) {
			return parse(douyu, apiUrl, param,version);
		} else if (apiUrl.matches(HUYA_REGEX)) {
			return parse(huya, apiUrl, param,version);
		} else if (apiUrl.matches(LONGZHU_REGEX)) {
			return parse(longzhu, apiUrl, param,version);
		} else if (apiUrl.matches(ZHANQI_REGEX)) {
			return parse(zhanqi, apiUrl, param,version);
		} else if (apiUrl.matches(CHUSHOU_REGEX)) {
			return parse(chushou, apiUrl, param,version);
		} else if (apiUrl.matches(PANDA_REGEX)) {
			return parse(panda, apiUrl, param,version);
		}else{
			return resultToString(300, "not find parser error",version);
		}
	}

	/**
	 * Runs one site parser and turns the outcome into JSON: a non-null VideoDto becomes a success
	 * Result after v1 size clamping, and null becomes code 200. Exceptions become error Results
	 * whose message is the stack trace.
	 */
	private String parse(QualityInternalService qualityInternalService,
			String apiUrl, 
			Param param,
			int version) {
		Result result;
		try {
			VideoDto video = qualityInternalService.parse(apiUrl);
			if (video != null) {
				//兼容v1版本
				compatibleV1(param, video);
				result = new Result(version, video);
			} else {
				result = new Result(200, "parse error",version);
			}
		} catch (AnchorException e) {
			result = new Result(201, stackTrace(e),version);
		} catch (IOException e1) {
			result = new Result(200, stackTrace(e1),version);
		} catch (Exception e2) {
			result = new Result(200, stackTrace(e2),version);
		}
		return gson.toJson(result);
	}

	/**
	 * Only for requests that declare version 1, this changes the VideoDto in place: every quality
	 * and stream size above Integer.MAX_VALUE is clamped to it, so 3,000,000,000 becomes
	 * 2,147,483,647. Null quality or stream lists are skipped.
	 */
	private void compatibleV1(Param param, VideoDto video) {
		if(param.getVersion()==1){
			List<QualityDto> qualitys = video.getQualitys();
			if(qualitys==null){
				return;
			}
			for (QualityDto qualityDto : qualitys) {
				if(qualityDto.getSize()>Integer.MAX_VALUE){
					qualityDto.setSize(Integer.MAX_VALUE);
				}
				List<StreamDto> streams=qualityDto.getStreams();
				if(streams==null){
					continue;
				}
				for (StreamDto streamDto : streams) {
					if(streamDto.getSize()>Integer.MAX_VALUE){
						streamDto.setSize(Integer.MAX_VALUE);
					}
				}
			}
		}
	}

	private String resultToString(int errorCode, String msg,int version) {
		Result result = new Result(errorCode,msg,version);
		return gson.toJson(result);
	}

	/**
	 * Renders the exception's stack trace as UTF-8 text for the error message; if the UTF-8
	 * encoding is rejected, the trace goes to stderr and an empty message is returned.
	 */
	private String stackTrace(Exception e) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = null;
		try {
			ps = new PrintStream(buf, true, "utf-8");
			e.printStackTrace(ps);
			return buf.toString("utf-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the PrintStream on both paths; the text has already been
			// read from the buffer by then.
			if (ps != null)
				ps.close();
		}
		return "";
	}

	public int version() {
		return version;
	}

}
