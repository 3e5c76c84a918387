/*
 * Runs QualityServiceImpl.parse against local HTTP replies. Class setup launches
 * stubs/PlatformServer.java in a second JVM and makes it this JVM's HTTP proxy, so each platform
 * URL is answered from a file under stubs/rooms. The parse helper wraps apiUrl and version into
 * request JSON and returns the parsed answer, and qualitys flattens the quality list into
 * comparable text.
 */
package net.peltevel.videoplatform.service.impl;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QualityServiceImplTest {
	private static final String YOUKU = "http://v.youku.com/player/getPlayList?vid=XMTAx";
	private static Process standIn;

	@BeforeClass
	public static void startStandIn() throws IOException {
		// Started as the README does, on a free port that it prints.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/PlatformServer.java", "0", "stubs/rooms").start();
		// readLine waits until the server prints its port after starting, so no request runs
		// before it listens; the relative paths need the project root as the working directory.
		String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		// HttpURLConnection's default proxy selection reads these properties, so each http request
		// goes to the local server, which maps the absolute URL to a file.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
	}

	@AfterClass
	public static void stopStandIn() {
		// Without this, the child JVM and its server would be left running.
		standIn.destroy();
	}

	private JsonObject parse(String apiUrl, int version) {
		// apiUrl goes in unescaped, so it must contain no quote or backslash.
		String json = "{\"apiUrl\":\"" + apiUrl + "\",\"version\":" + version + "}";
		return JsonParser.parseString(new QualityServiceImpl().parse(json)).getAsJsonObject();
	}

	// Each quality as "source host [uris]", the uris sorted.
	private String qualitys(String apiUrl) {
		List<String> qualitys = new ArrayList<String>();
		// Version 2 leaves sizes unclamped; an answer without video makes getAsJsonObject return
		// null, and this line then throws.
		for (JsonElement element : parse(apiUrl, 2).getAsJsonObject("video").getAsJsonArray("qualitys")) {
			JsonObject quality = element.getAsJsonObject();
			List<String> uris = new ArrayList<String>();
			for (JsonElement uri : quality.getAsJsonArray("uris")) {
				uris.add(uri.getAsString());
			}
			// Sorting only within a quality keeps the order of qualities checked but not the order
			// of uris.
			Collections.sort(uris);
			qualitys.add(quality.get("source").getAsString() + " " + quality.get("host").getAsString() + " " + uris);
		}
		return String.join("\n", qualitys);
	}

	@Test
	public void errorCodes() {
		// Rows are apiUrl, version and expected errorCode: an empty URL or version 0 expects 100,
		// the two example-domain URLs expect 300, and the platform rooms expect 200 or 201.
		Object[][] rows = { { "", 2, 100 }, { "http://www.zhanqi.tv/api/static/live.roomid/1001.json", 0, 100 },
				{ "http://www.example.com/video/1", 2, 300 }, { "http://vv.video.qq.com/geturl?vid=none", 2, 200 },
				{ "http://m.huya.com.example.org/1394575", 2, 300 },
				{ "http://www.zhanqi.tv/api/static/live.roomid/1002.json", 2, 201 },
				{ "http://v.youku.com/player/getPlayList?vid=XMTAy", 2, 200 },
				{ "http://www.douyutv.com/api/v1/room/71017", 2, 201 },
				{ "http://www.douyutv.com/api/v1/room/999999", 2, 200 }, { "http://m.huya.com/520", 2, 201 },
				{ "http://star.apicdn.plu.cn/room/GetInfo?roomid=77", 2, 201 },
				{ "http://api.chushou.tv/api/room/get.htm?roomId=1002", 2, 201 },
				{ "http://api.chushou.tv/api/room/get.htm?roomId=404", 2, 200 },
				{ "http://api.m.panda.tv/ajax_get_liveroom_baseinfo?roomid=10301", 2, 201 },
				{ "http://api.m.panda.tv/ajax_get_liveroom_baseinfo?roomid=0", 2, 200 } };
		for (Object[] row : rows) {
			assertEquals(row[0] + " v" + row[1], row[2],
					parse((String) row[0], (Integer) row[1]).get("errorCode").getAsInt());
		}
	}

	@Test
	public void tencentQualitysWithBackups() {
		String tencent = "http://vv.video.qq.com/geturl?vid=t0019";
		// Sorting orders the three uris alphabetically, so bk1 and bk2 come before video.qq.com;
		// both qualities carry source vd.
		assertEquals("vd qq.com [http://bk1.video.qq.com/t0019.mp4, http://bk2.video.qq.com/t0019.mp4, "
				+ "http://video.qq.com/t0019.mp4]\nvd qq.com [http://video.qq.com/t0019.hd.mp4]", qualitys(tencent));
		assertEquals(612.5, parse(tencent, 2).getAsJsonObject("video").get("duration").getAsDouble(), 0);
	}

	@Test
	public void zhanqiPrefersMulrateHls() {
		assertEquals("HD zhanqi.tv [http://wshls.cdn.zhanqi.tv/zqlive/1001_hd/index.m3u8]",
				qualitys("http://www.zhanqi.tv/api/static/live.roomid/1001.json"));
	}

	@Test
	public void youkuQualitysAndSegments() {
		assertEquals("mp4hd2 youku.com [http://pl.youku.com/playlist/m3u8?vid=XMTAx&type=mp4hd2]\n"
				+ "flvhd youku.com [http://pl.youku.com/playlist/m3u8?vid=XMTAx&type=flvhd]", qualitys(YOUKU));
		JsonObject seg = parse(YOUKU, 2).getAsJsonObject("video").getAsJsonArray("qualitys").get(0)
				.getAsJsonObject().getAsJsonArray("streams").get(1).getAsJsonObject();
		// duration 65.6 is total_milliseconds_video 65600 divided by 1000.
		assertEquals("{\"uri\":\"http://k.youku.com/player/getFlvPath/sid/01/st/mp4/fileid/A2\","
				+ "\"size\":2000000000,\"duration\":65.6}", seg.toString());
	}

	@Test
	public void version1ClampsSizes() {
		for (int version = 1; version <= 2; version++) {
			JsonObject quality = parse(YOUKU, version).getAsJsonObject("video").getAsJsonArray("qualitys").get(0)
					.getAsJsonObject();
			JsonArray streams = quality.getAsJsonArray("streams");
			String sizes = quality.get("size") + " " + streams.get(0).getAsJsonObject().get("size");
			// Version 1 expects both sizes clamped to 2147483647, Integer.MAX_VALUE, while version
			// 2 keeps 5000000000 and 3000000000, which exceed it.
			assertEquals(version == 1 ? "2147483647 2147483647" : "5000000000 3000000000", sizes);
		}
	}

	@Test
	public void douyuHdThenMultiBitrates() {
		// HD comes first, then the rtmp_multi_bitrate members in reply order, each address joined
		// to rtmp_url with one slash.
		assertEquals("HD douyutv.com [http://hdl3a.douyucdn.cn/live/288016rlols5.flv?wsAuth=a1]\n"
				+ "middle douyutv.com [http://hdl3a.douyucdn.cn/live/288016rlols5_550.flv?wsAuth=b2]\n"
				+ "middle2 douyutv.com [http://hdl3a.douyucdn.cn/live/288016rlols5_900.flv?wsAuth=c3]",
				qualitys("http://www.douyutv.com/api/v1/room/288016"));
	}

	@Test
	public void huyaVideoSrc() {
		assertEquals("HD huya.com [http://hls.yy.com/1394575_1394575_10057.m3u8?org=huya]",
				qualitys("http://m.huya.com/1394575"));
	}

	@Test
	public void longzhuFirstPlayLineOnly() {
		// Only the first play line's two urls are expected.
		assertEquals("flv plu.cn [http://xyrtmp.plu.cn/onlive/5a1b.flv?sign=1]\n"
				+ "m3u8 plu.cn [http://xyhls.plu.cn/onlive/5a1b.m3u8?sign=2]",
				qualitys("http://star.apicdn.plu.cn/room/GetInfo?roomid=5a1b"));
	}

	@Test
	public void chushouStreamList() {
		assertEquals("HD chushou.tv [rtmp://rtmp.chushou.tv/live/1001_hd]\nSD chushou.tv [rtmp://rtmp.chushou.tv/live/1001_sd]",
				qualitys("http://api.chushou.tv/api/room/get.htm?roomId=1001"));
	}

	@Test
	public void pandaDecodedAddresses() {
		// The sources HD and SD are the keys of the Base64-decoded address table.
		assertEquals("HD panda.tv [http://pl3.live.panda.tv/live_panda/3f8a9c_mid.flv]\n"
				+ "SD panda.tv [http://pl3.live.panda.tv/live_panda/3f8a9c_small.flv]",
				qualitys("http://api.m.panda.tv/ajax_get_liveroom_baseinfo?roomid=10300"));
	}
}
