package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The routing rules the app's jobs rest on, through real host names of the app (stubs/hosts) over
 * HTTP and HTTPS: paging and filtering, the login cookie, and a write that a later read shows.
 */
public class StubServerRoutesTest {

	private String cookie;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetData() {
		StubServer.reset();
	}

	@Test
	public void listsAreFilteredAndPaged() throws Exception {
		Map<String, Object> page2 = json("GET", "http://club.motorhub.example/club/getClubByCityOrRegionId.do?cityId=440100&pageSize=2&pageNo=2", null);
		assertEquals(3L, ((Number) page2.get("total")).longValue());
		List<?> data = (List<?>) page2.get("data");
		assertEquals(1, data.size());
		assertEquals("广州", ((Map<?, ?>) data.get(0)).get("cityName"));
	}

	@Test
	public void loginCookieNamesTheUserOfLaterWrites() throws Exception {
		assertEquals(1L, ((Number) json("POST", "http://mrobot.motorhub.example/proxy/passport2/login", "username=alice&password=nope").get("status")).longValue());
		assertEquals(null, cookie);
		json("POST", "http://mrobot.motorhub.example/proxy/passport2/login", "username=alice&password=alice123");
		assertTrue(cookie.startsWith("common_session_id="));

		long before = petrol();
		Map<String, Object> first = json("POST", "https://club.example/checkIn.do", "clubId=1&agent=1&userId=10001");
		assertEquals(0L, ((Number) first.get("status")).longValue());
		assertTrue(String.valueOf(first.get("desc")).contains("\"totalCheckIns\":3"));
		assertEquals(3L, ((Number) json("POST", "https://club.example/checkIn.do", "clubId=1").get("status")).longValue());
		assertEquals(before + ClubRoutes.PETROL_PER_CHECKIN, petrol());
	}

	@Test
	public void aPublishedTopicIsListedAndFoundUntilReset() throws Exception {
		assertEquals(401, status("POST", "http://mrobot.motorhub.example/proxy/bbs/forums/2001", "title=t&message=m"));
		json("POST", "http://mrobot.motorhub.example/proxy/passport2/login", "username=bob&password=bob456");
		json("POST", "http://mrobot.motorhub.example/proxy/bbs/forums/2001", "title=%E6%8B%BC%E8%BD%A6%E5%8E%BB%E4%BB%8E%E5%8C%96&message=hi&agent=1");

		Map<?, ?> top = (Map<?, ?>) ((List<?>) json("GET", "http://mrobot.zalmelia.example/v3/bbs/newForums/2001?pageNo=1&pageSize=20&orderby=postat", null).get("topicList")).get(0);
		assertEquals("拼车去从化", top.get("title"));
		assertEquals("老王", ((Map<?, ?>) top.get("author")).get("nickname"));
		assertEquals(1L, ((Number) json("GET", "http://api.forum.example/v3/bbs/search?q=%E4%BB%8E%E5%8C%96&pageNo=1&pageSize=20", null).get("total")).longValue());

		StubServer.reset();
		assertEquals(0L, ((Number) json("GET", "http://api.forum.example/v3/bbs/search?q=%E4%BB%8E%E5%8C%96&pageNo=1&pageSize=20", null).get("total")).longValue());
	}

	private long petrol() throws Exception {
		Map<?, ?> club = (Map<?, ?>) ((List<?>) json("GET", "http://club.example/club/getClubByCityOrRegionId.do?clubId=1", null).get("data")).get(0);
		return ((Number) club.get("totalPetrol")).longValue();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> json(String method, String url, String form) throws Exception {
		HttpURLConnection c = open(method, url, form);
		assertEquals(url, 200, c.getResponseCode());
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie = set.split(";")[0];
		}
		try (InputStream in = c.getInputStream()) {
			return (Map<String, Object>) StubServer.Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private int status(String method, String url, String form) throws Exception {
		return open(method, url, form).getResponseCode();
	}

	private HttpURLConnection open(String method, String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}
}
