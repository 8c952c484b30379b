/*
 * Answers the app's forum, topic, search, favourite and album requests from the in-memory tables
 * of StubServer: register() hands each path to on() or under(), and each handler reads the request
 * through Req, builds plain maps with obj() and pages lists with r.page, 20 rows a page for topic
 * lists and albums and FLOORS_PER_PAGE floors for a topic page. Every topic list goes through
 * topics(), which shapes rows with topic() and cuts content to maxLength when that is above 0.
 * Writes change the same shared tables: posting and replying add rows, opening a topic page raises
 * its view count, and favorite() reuses a favourites row for the same user, kind and target before
 * it adds one. These routes exist only once register() has run.
 */
package stubs.server;

import static stubs.server.StubServer.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in routes of the forum server: forums, topic lists, hot topics, search, topic pages (HTML),
 * publishing and replying, a user's topics, favourites (collections) and recommended albums.
 */
final class ForumRoutes {

	static final int FLOORS_PER_PAGE = 10;
	static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

	private ForumRoutes() {
	}

	static Map<String, Object> forum(Map<String, Object> f) {
		List<Map<String, Object>> ts = where("topics", "forumId", f.get("forumId"));
		ts.sort(desc("createAt"));
		int today = 0;
		for (Map<String, Object> t : ts) {
			today += ClubRoutes.day(number(t, "createAt")).equals(ClubRoutes.day(now())) ? 1 : 0;
			for (Map<String, Object> rp : where("replies", "topicId", t.get("topicId"))) {
				today += ClubRoutes.day(number(rp, "createAt")).equals(ClubRoutes.day(now())) ? 1 : 0;
			}
		}
		return obj("forumId", f.get("forumId"), "name", f.get("name"), "forumName", f.get("name"), "logo", f.get("logo"),
				"parentId", f.get("parentId"), "todaypostcount", today,
				"lastTopicTitle", ts.isEmpty() ? "" : ts.get(0).get("title"), "topicCount", ts.size());
	}

	static String nick(Object userId) {
		return text(one("users", "userId", userId), "nickname");
	}

	/** A topic with every key the list parsers read. */
	static Map<String, Object> topic(Map<String, Object> t, String host) {
		List<Map<String, Object>> rs = where("replies", "topicId", t.get("topicId"));
		String author = nick(t.get("authorId"));
		return obj("topicId", t.get("topicId"), "title", t.get("title"), "image", text(t, "image"),
				"flag", text(t, "flag"), "forumId", t.get("forumId"), "forumName", text(one("forums", "forumId", t.get("forumId")), "name"),
				"replyCount", rs.size(), "replycount", rs.size(), "view", t.get("view"), "viewCount", t.get("view"),
				"access", t.get("view"), "ups", number(t, "ups"), "downs", number(t, "downs"),
				"author", obj("userId", t.get("authorId"), "name", author, "nickname", author), "authorId", t.get("authorId"),
				"userName", author, "topicAuthorId", t.get("authorId"), "topicAuthorNickName", author,
				"createAt", t.get("createAt"), "pubDate", t.get("createAt"), "lastpostAt", t.get("lastpostAt"),
				"updateAt", t.get("lastpostAt"), "lastPoster", rs.isEmpty() ? author : nick(rs.get(rs.size() - 1).get("authorId")),
				"floor", rs.size() + 1, "content", text(t, "message"), "uri", "http://" + host + "/v2/bbs/topics/" + t.get("topicId"));
	}

	static Map<String, Object> topics(Req r, List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		int max = (int) r.longParam("maxLength", 0);
		for (Map<String, Object> t : rows) {
			Map<String, Object> m = topic(t, r.host);
			String c = text(m, "content");
			if (max > 0 && c.length() > max) {
				m.put("content", c.substring(0, max));
			}
			list.add(m);
		}
		return r.page(list, "topicList", 20);
	}

	/** A post's text as HTML: [img]url[/img] becomes an image that opens the big-photo viewer. */
	static String html(String message) {
		String e = esc(message);
		StringBuilder b = new StringBuilder();
		Matcher m = IMG.matcher(e);
		int at = 0;
		while (m.find()) {
			b.append(e, at, m.start());
			String url = m.group(1).replace("&amp;", "&");
			String data = URLEncoder.encode(Json.write(obj("currentIndex", 0, "photos", List.of(url))), StandardCharsets.UTF_8);
			b.append("<a href=\"pcaction://big-photo?data=").append(data).append("\"><img src=\"").append(esc(url)).append("\"></a>");
			at = m.end();
		}
		return b.append(e.substring(at)).toString().replace("\n", "<br>");
	}

	static Map<String, Object> favorite(Map<String, Object> u, String kind, Object target, String name, String image) {
		Map<String, Object> f = one("favorites", "userId", u.get("userId"), "kind", kind, "targetId", target);
		if (f == null) {
			f = add("favorites", "id", "userId", u.get("userId"), "kind", kind, "targetId", target, "name", name, "image", image);
		}
		return f;
	}

	/** What to collect from the request: a topic, a forum, a series or a model. */
	static Object[] collectTarget(Req r) {
		for (String kind : new String[] { "topic", "forum", "series", "model" }) {
			if (!r.param(kind + "Id").isEmpty()) {
				return new Object[] { kind, r.param(kind + "Id") };
			}
		}
		return new Object[] { r.param("type").isEmpty() ? "topic" : r.param("type"), r.param("id") };
	}

	static String targetName(String kind, Object id) {
		switch (kind) {
		case "topic":
			return text(one("topics", "topicId", id), "title");
		case "forum":
			return text(one("forums", "forumId", id), "name");
		case "series":
			return text(one("serials", "id", id), "name");
		default:
			return text(one("models", "id", id), "name");
		}
	}

	static Map<String, Object> collections(Object uid) {
		Map<String, Object> out = obj();
		for (String kind : new String[] { "forum", "topic", "series", "model" }) {
			List<Object> l = new ArrayList<>();
			String key = kind.equals("series") ? "seriesId" : kind + "Id";
			for (Map<String, Object> f : where("favorites", "userId", uid, "kind", kind)) {
				Map<String, Object> m = obj("id", f.get("id"), key, f.get("targetId"), "name", f.get("name"), "image", text(f, "image"));
				m.putIfAbsent("topicId", f.get("targetId"));
				l.add(m);
			}
			out.put(kind.equals("series") ? "seriesList" : kind + "List", l);
		}
		return out;
	}

	static void register() {
		under("/v3/bbs/newForums/", r -> {
			Map<String, Object> f = need("forums", "forumId", r.rest);
			List<Map<String, Object>> rows = new ArrayList<>();
			List<Object> top = new ArrayList<>();
			for (Map<String, Object> t : where("topics", "forumId", f.get("forumId"))) {
				if (!r.param("filter").equals("pick") || eq(t.get("flag"), "精")) {
					rows.add(t);
				}
				if (Boolean.TRUE.equals(t.get("top"))) {
					Map<String, Object> m = topic(t, r.host);
					m.put("author", m.get("userName"));
					m.put("seq", top.size() + 1);
					top.add(m);
				}
			}
			rows.sort(desc(r.param("orderby").equals("replyat") ? "lastpostAt" : "createAt"));
			Map<String, Object> out = topics(r, rows);
			Map<String, Object> u = r.user();
			Map<String, Object> fav = u == null ? null : one("favorites", "userId", u.get("userId"), "kind", "forum", "targetId", f.get("forumId"));
			Map<String, Object> fm = forum(f);
			fm.put("favoriteId", fav == null ? 0 : fav.get("id"));
			out.put("forum", fm);
			out.put("topTopics", top);
			return out;
		});
		on("/v3/bbs/hot", r -> {
			List<Map<String, Object>> rows = new ArrayList<>(rowsOf("topics"));
			rows.sort((a, b) -> Long.compare(where("replies", "topicId", b.get("topicId")).size() * 100L + number(b, "view"),
					where("replies", "topicId", a.get("topicId")).size() * 100L + number(a, "view")));
			return topics(r, rows);
		});
		on("/v3/bbs/search", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : rowsOf("topics")) {
				if (has(text(t, "title"), r.param("q")) || has(text(t, "message"), r.param("q"))) {
					rows.add(t);
				}
			}
			rows.sort(desc("createAt"));
			return topics(r, rows);
		});
		on("/intf/common/_block_forums_app.jsp", r -> {
			List<Object> data = new ArrayList<>();
			for (String id : r.param("fids").split(",")) {
				Map<String, Object> f = one("forums", "forumId", id.trim());
				if (f != null) {
					data.add(forum(f));
				}
			}
			return obj("code", 0, "data", data);
		});
		under("/v2/bbs/topics/", r -> {
			Map<String, Object> t = need("topics", "topicId", r.rest);
			t.put("view", number(t, "view") + 1);
			List<Map<String, Object>> floors = new ArrayList<>();
			floors.add(obj("floorId", 0, "authorId", t.get("authorId"), "message", t.get("message"), "createAt", t.get("createAt")));
			for (Map<String, Object> rp : where("replies", "topicId", t.get("topicId"))) {
				floors.add(obj("floorId", rp.get("replyId"), "authorId", rp.get("authorId"), "message", rp.get("message"),
						"createAt", rp.get("createAt"), "replyToId", rp.get("replyToId")));
			}
			for (int i = 0; i < floors.size(); i++) {
				floors.get(i).put("floor", i + 1);
			}
			if (r.longParam("authorId", 0) != 0) {
				floors.removeIf(fl -> !eq(fl.get("authorId"), r.param("authorId")));
			}
			Map<String, Object> pg = r.page(floors, "floors", FLOORS_PER_PAGE);
			pg.put("pageSize", FLOORS_PER_PAGE);
			int pages = Math.max(1, (floors.size() + FLOORS_PER_PAGE - 1) / FLOORS_PER_PAGE);
			int no = (int) Math.min(pages, Math.max(1, r.longParam("pageNo", 1)));
			// links the thread screen handles: the topic's forum, and a reply to each floor below the topic
			StringBuilder b = new StringBuilder("<h1>").append(esc(text(t, "title"))).append("</h1><a href=\"pcautobrowser://bbs-topics/")
					.append(t.get("forumId")).append("\">").append(esc(text(one("forums", "forumId", t.get("forumId")), "name"))).append("</a>");
			for (Map<String, Object> fl : floors.subList((no - 1) * FLOORS_PER_PAGE, Math.min(floors.size(), no * FLOORS_PER_PAGE))) {
				b.append("<div class=\"floor\" id=\"floor-").append(fl.get("floor")).append("\"><b>").append(esc(nick(fl.get("authorId"))))
						.append("</b> <i>").append(fl.get("floor")).append("楼</i><p>").append(html(text(fl, "message"))).append("</p>");
				if (number(fl, "floorId") != 0) {
					b.append("<a href=\"pcautobrowser://reply?floorId=").append(fl.get("floorId")).append("&amp;floorNum=")
							.append(fl.get("floor")).append("\">回复</a>");
				}
				b.append("</div>");
			}
			Map<String, Object> meta = new LinkedHashMap<>();
			meta.put("pageCount", pages);
			meta.put("pageNo", no);
			meta.put("title", t.get("title"));
			meta.put("webUrl", "http://" + r.host + "/v2/bbs/topics/" + t.get("topicId"));
			meta.put("userId", t.get("authorId"));
			meta.put("topicId", t.get("topicId"));
			meta.put("forumId", t.get("forumId"));
			meta.put("replyCount", floors.size() - 1);
			return page(meta, b.toString());
		});
		under("/proxy/bbs/forums/", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> f = need("forums", "forumId", r.rest);
			if (r.param("title").isEmpty() || r.param("message").isEmpty()) {
				throw new Fail(400, "标题和内容不能为空");
			}
			Matcher img = IMG.matcher(r.param("message"));
			Map<String, Object> t = add("topics", "topicId", "forumId", f.get("forumId"), "title", r.param("title"),
					"authorId", u.get("userId"), "createAt", now(), "lastpostAt", now(), "flag", "",
					"image", img.find() ? img.group(1) : "", "view", 0, "ups", 0, "downs", 0, "message", r.param("message"),
					"agent", r.param("agent"));
			return obj("code", 0, "message", "发帖成功", "topicId", t.get("topicId"));
		});
		under("/proxy/bbs/topics/", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> t = need("topics", "topicId", r.rest);
			if (r.param("message").isEmpty()) {
				throw new Fail(400, "回复内容不能为空");
			}
			Map<String, Object> rp = add("replies", "replyId", "topicId", t.get("topicId"), "authorId", u.get("userId"),
					"message", r.param("message"), "title", r.param("title"), "replyToId", r.longParam("replyToId", 0), "createAt", now());
			t.put("lastpostAt", now());
			return obj("code", 0, "message", "回复成功", "replyId", rp.get("replyId"));
		});
		under("/v3/bbs/myTopics/", r -> {
			String uid = r.rest;
			List<Map<String, Object>> rows = new ArrayList<>();
			if (r.param("filter").equals("post")) {
				List<Map<String, Object>> mine = where("replies", "authorId", uid);
				mine.sort(desc("createAt"));
				for (Map<String, Object> rp : mine) {
					Map<String, Object> t = one("topics", "topicId", rp.get("topicId"));
					if (t != null && !rows.contains(t)) {
						rows.add(t);
					}
				}
			} else {
				for (Map<String, Object> t : where("topics", "authorId", uid)) {
					if (!r.param("filter").equals("pick") || eq(t.get("flag"), "精")) {
						rows.add(t);
					}
				}
				rows.sort(desc("createAt"));
			}
			return topics(r, rows);
		});
		under("/v3/bbs/newsfeed/", r -> {
			Map<String, Object> u = need("users", "userId", r.rest);
			List<Map<String, Object>> feed = new ArrayList<>();
			for (Map<String, Object> t : where("topics", "authorId", u.get("userId"))) {
				feed.add(obj("at", t.get("createAt"), "text", "发表了主题：" + text(t, "title")));
			}
			for (Map<String, Object> rp : where("replies", "authorId", u.get("userId"))) {
				feed.add(obj("at", rp.get("createAt"), "text", "回复了：" + text(one("topics", "topicId", rp.get("topicId")), "title")));
			}
			feed.sort(desc("at"));
			StringBuilder b = new StringBuilder("<h1>").append(esc(text(u, "nickname"))).append("</h1><ul>");
			for (Map<String, Object> e : feed) {
				b.append("<li>").append(esc(text(e, "text"))).append("</li>");
			}
			return page(obj("title", text(u, "nickname") + "的动态", "userId", u.get("userId")), b.append("</ul>").toString());
		});
		under("/v3/bbs/collectionDownload/", r -> collections(r.rest));
		on("/v3/bbs/collectionUpload", r -> {
			Map<String, Object> u = r.needUser();
			if (!r.param("data").isEmpty()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) Json.parse(r.param("data"));
				for (String kind : new String[] { "forum", "topic", "series", "model" }) {
					Object l = data.get(kind.equals("series") ? "seriesList" : kind + "List");
					for (Object o : l instanceof List ? (List<?>) l : List.of()) {
						@SuppressWarnings("unchecked")
						Map<String, Object> e = (Map<String, Object>) o;
						Object id = e.containsKey(kind + "Id") ? e.get(kind + "Id") : e.get("id");
						favorite(u, kind, id, e.containsKey("name") ? text(e, "name") : targetName(kind, id), text(e, "image"));
					}
				}
			}
			Map<String, Object> out = collections(u.get("userId"));
			out.put("code", 0);
			return out;
		});
		on("/action/user/favorite.jsp", r -> {
			Map<String, Object> u = r.needUser();
			Object[] k = collectTarget(r);
			String name = targetName((String) k[0], k[1]);
			if (name.isEmpty()) {
				return obj("code", 1, "message", "收藏的内容不存在", "collectId", -1);
			}
			return obj("code", 0, "message", "收藏成功", "collectId", favorite(u, (String) k[0], k[1], name, "").get("id"));
		});
		on("/action/user/check_favorite.jsp", r -> {
			Map<String, Object> u = r.user();
			Object[] k = collectTarget(r);
			Map<String, Object> f = u == null ? null : one("favorites", "userId", u.get("userId"), "kind", k[0], "targetId", k[1]);
			return obj("code", 0, "collectId", f == null ? -1 : f.get("id"));
		});
		on("/action/user/favorite_delete.jsp", r -> {
			Map<String, Object> u = r.needUser();
			int n = 0;
			for (String id : (r.param("collectIds") + "," + r.param("collectId") + "," + r.param("id")).split(",")) {
				Map<String, Object> f = one("favorites", "id", id.trim(), "userId", u.get("userId"));
				if (f != null) {
					rowsOf("favorites").remove(f);
					n++;
				}
			}
			return obj("code", n > 0 ? 0 : 1, "message", n > 0 ? "已取消收藏" : "没有这个收藏");
		});
		under("/v3/bbs/getFavoriteTopics/", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> f : where("favorites", "userId", r.rest, "kind", "topic")) {
				Map<String, Object> t = one("topics", "topicId", f.get("targetId"));
				if (t != null) {
					rows.add(t);
				}
			}
			Map<String, Object> out = topics(r, rows);
			for (Object o : (List<?>) out.get("topicList")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) o;
				m.put("collectId", one("favorites", "userId", r.rest, "kind", "topic", "targetId", m.get("topicId")).get("id"));
			}
			return out;
		});
		on("/v2/photo/recommendAlbums", r -> {
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> a : rowsOf("albums")) {
				List<Map<String, Object>> ps = where("photos", "albumId", a.get("albumId"));
				if (!ps.isEmpty()) {
					data.add(obj("albumId", a.get("albumId"), "albumName", a.get("albumName"), "clubId", a.get("clubId"),
							"clubName", text(one("clubs", "clubId", a.get("clubId")), "name"), "cover", ps.get(0).get("urlsmall"),
							"photoSize", ps.size()));
				}
			}
			data.sort(desc("photoSize"));
			return r.page(data, "data", 20);
		});
	}
}
