package stubs.server;

import static stubs.server.StubServer.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in routes of the car library, article, comment and product-library servers: car brands,
 * series by brand or price, price ranges, model and compare pages, photo sets, article channels and pages (HTML
 * and offline zip), comments, votes and comment settings, article search, and products (hot words,
 * brands, lists, search, criteria, pages, pictures, scores).
 */
final class LibraryRoutes {

	private LibraryRoutes() {
	}

	static String articleUrl(Map<String, Object> a) {
		return a == null ? "" : "http://api.example/v3/cms/articles/" + a.get("id");
	}

	static String price(Map<String, Object> serial) {
		return String.format("%.2f-%.2f万", decimal(serial, "minPrice"), decimal(serial, "maxPrice"));
	}

	static Map<String, Object> serial(Map<String, Object> s) {
		return obj("id", s.get("id"), "name", s.get("name"), "kind", s.get("kind"), "priceRange", price(s), "photo", s.get("photo"),
				"count", where("models", "serialId", s.get("id")).size());
	}

	/** An article as the list parsers read it. */
	static Map<String, Object> item(Map<String, Object> a, int seq) {
		Map<String, Object> m = obj("id", text(a, "id"), "to-uri", articleUrl(a), "title", a.get("title"), "image", a.get("image"),
				"pubDate", a.get("pubDate"), "cmtCount", where("comments", "topicId", a.get("id")).size(), "preView", a.get("preView"),
				"tags", "", "counter", "", "vc-uri", "", "cc-uri", "", "vc3d-uri", "", "seq", seq);
		m.put("cc3d-uri ", "");
		return m;
	}

	static String time(Object ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms instanceof Number ? ((Number) ms).longValue() : 0));
	}

	/** A comment with the floors it quotes: keys "1".."current", the comment itself last. */
	static Map<String, Object> comment(Map<String, Object> c) {
		List<Map<String, Object>> chain = new ArrayList<>();
		for (Map<String, Object> x = c; x != null && chain.size() < 10; x = number(x, "quoteId") > 0 ? one("comments", "id", x.get("quoteId")) : null) {
			chain.add(0, x);
		}
		Map<String, Object> m = obj("current", chain.size(), "support", number(c, "support"), "expand", false);
		for (int i = 0; i < chain.size(); i++) {
			Map<String, Object> x = chain.get(i);
			m.put(String.valueOf(i + 1), obj("id", text(x, "id"), "name", text(x, "name"), "time", time(x.get("time")),
					"content", text(x, "content"), "floor", text(x, "floor")));
		}
		return m;
	}

	static Map<String, Object> product(Map<String, Object> p) {
		Map<String, Object> m = pick(p, "id", "hotNew", "idxPic", "items", "noPriceMsg", "price", "shortName");
		m.put("is-ultrabook", number(p, "isUltrabook"));
		m.put("url", "http://api.catalog.example/v3/product/abstact/" + p.get("id") + "?ver=33");
		m.put("noPriceMsg", text(p, "noPriceMsg"));
		return m;
	}

	/** Products of the request's query: typeId, brandId, keyword, queryJson {"brand":[..],"price":["min_max"]}, order. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> products(Req r, String typeId, boolean ultrabook) {
		String q = !r.param("q").isEmpty() ? r.param("q") : r.param("keyword");
		Map<String, Object> query = r.param("queryJson").isEmpty() ? obj() : (Map<String, Object>) Json.parse(r.param("queryJson"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : rowsOf("products")) {
			boolean ok = (ClubRoutes.any(typeId) || eq(p.get("typeId"), typeId))
					&& (ClubRoutes.any(r.param("brandId")) || eq(p.get("brandId"), r.param("brandId")))
					&& (!ultrabook || number(p, "isUltrabook") == 1) && (q.isEmpty() || has(text(p, "shortName"), q));
			Object brands = query.get("brand");
			if (brands instanceof List && !((List<Object>) brands).isEmpty()) {
				ok &= ((List<Object>) brands).contains(p.get("brandId"));
			}
			Object prices = query.get("price");
			if (prices instanceof List && !((List<Object>) prices).isEmpty()) {
				boolean in = false;
				for (Object band : (List<Object>) prices) {
					String[] mm = String.valueOf(band).split("_");
					in |= decimal(p, "price") >= Double.parseDouble(mm[0]) && decimal(p, "price") < Double.parseDouble(mm[1]);
				}
				ok &= in;
			}
			if (ok) {
				rows.add(p);
			}
		}
		long order = r.longParam("orderId", r.longParam("order", 1));
		if (order == 3 || order == 4) {
			rows.sort((a, b) -> Double.compare(decimal(a, "price"), decimal(b, "price")) * (order == 3 ? -1 : 1));
		} else {
			rows.sort(desc(order == 5 ? "createAt" : "heat"));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : rows) {
			list.add(product(p));
		}
		return r.page(list, "data", 20);
	}

	static String table(String title, List<String[]> rows) {
		StringBuilder b = new StringBuilder("<h1>").append(esc(title)).append("</h1><table>");
		for (String[] row : rows) {
			b.append("<tr>");
			for (String c : row) {
				b.append("<td>").append(esc(c)).append("</td>");
			}
			b.append("</tr>");
		}
		return b.append("</table>").toString();
	}

	/** A product or car model by id, for the compare and detail pages. */
	static Map<String, Object> productOrModel(String id) {
		Map<String, Object> p = one("products", "id", id);
		if (p != null) {
			return obj("name", p.get("shortName"), "price", "￥" + p.get("price"), "items", p.get("items"));
		}
		Map<String, Object> m = need("models", "id", id);
		Map<String, Object> s = one("serials", "id", m.get("serialId"));
		return obj("name", text(s, "name") + " " + text(m, "name"), "price", m.get("price") + "万", "items",
				List.of("级别", text(s, "kind"), "厂商", text(s, "manufacturer")));
	}

	static String compare(Req r) {
		Map<String, Object> a = productOrModel(r.param("id1")), b = productOrModel(r.param("id2"));
		List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "名称", text(a, "name"), text(b, "name") });
		rows.add(new String[] { "价格", text(a, "price"), text(b, "price") });
		List<?> ia = (List<?>) a.get("items"), ib = (List<?>) b.get("items");
		for (int i = 0; i + 1 < Math.min(ia.size(), ib.size()); i += 2) {
			rows.add(new String[] { String.valueOf(ia.get(i)), String.valueOf(ia.get(i + 1)), String.valueOf(ib.get(i + 1)) });
		}
		return page(obj("title", text(a, "name") + " VS " + text(b, "name")), table("对比", rows));
	}

	static String productPage(Req r, String kind) {
		Map<String, Object> p = need("products", "id", r.rest);
		List<String[]> rows = new ArrayList<>();
		String body;
		if (kind.equals("comments")) {
			for (Map<String, Object> c : where("productComments", "productId", p.get("id"))) {
				rows.add(new String[] { text(c, "name"), c.get("score") + "分", text(c, "title"), text(c, "content") });
			}
			body = table(p.get("shortName") + " 点评", rows) + "<a href=\"pcaction://postComment/" + p.get("id") + "\">我要点评</a>";
		} else if (kind.equals("price")) {
			rows.add(new String[] { "参考价", "￥" + p.get("price") });
			rows.add(new String[] { "地区", r.param("areaId").isEmpty() ? "全国" : r.param("areaId") });
			body = table(p.get("shortName") + " 报价", rows);
		} else {
			List<?> items = (List<?>) p.get("items");
			for (int i = 0; i + 1 < items.size(); i += 2) {
				rows.add(new String[] { String.valueOf(items.get(i)), String.valueOf(items.get(i + 1)) });
			}
			body = "<a href=\"pcaction://pconline-product-album/" + p.get("id") + "\"><img src=\"" + p.get("idxPic") + "\"></a>"
					+ table(text(p, "shortName"), rows);
		}
		return page(obj("title", p.get("shortName"), "productId", p.get("id")), body);
	}

	static void register() {
		under("/v3/price/getSerialListByBrandId/", r -> {
			Map<String, Object> brand = need("brands", "id", r.rest);
			Map<String, Map<String, Object>> byMaker = new LinkedHashMap<>();
			for (Map<String, Object> s : where("serials", "brandId", brand.get("id"))) {
				Map<String, Object> m = byMaker.computeIfAbsent(text(s, "manufacturer"), k -> obj("brandName", brand.get("name"),
						"name", k, "brandIntroduction", brand.get("introduction"), "serials", new ArrayList<>()));
				@SuppressWarnings("unchecked")
				List<Object> l = (List<Object>) m.get("serials");
				l.add(serial(s));
			}
			if (byMaker.isEmpty()) { // a brand with no series on sale still answers as itself, with none
				byMaker.put("", obj("brandName", brand.get("name"), "name", brand.get("name"), "brandIntroduction",
						brand.get("introduction"), "serials", new ArrayList<>()));
			}
			return obj("manufacturers", new ArrayList<>(byMaker.values()));
		});
		on("/v3/price/getSerialListByPrice", r -> {
			double min = r.longParam("minPrice", 0), max = r.longParam("maxPrice", 100000);
			TreeMap<String, Map<String, Object>> groups = new TreeMap<>();
			for (Map<String, Object> s : rowsOf("serials")) {
				if (decimal(s, "minPrice") < max && decimal(s, "maxPrice") >= min) {
					Map<String, Object> b = one("brands", "id", s.get("brandId"));
					Map<String, Object> g = groups.computeIfAbsent(text(b, "letter") + text(s, "manufacturer"), k -> obj("manufacturerName",
							s.get("manufacturer"), "letter", text(b, "letter"), "photo", text(b, "logo"), "serials", new ArrayList<>()));
					Map<String, Object> m = serial(s);
					m.put("id", text(s, "id"));
					@SuppressWarnings("unchecked")
					List<Object> l = (List<Object>) g.get("serials");
					l.add(m);
				}
			}
			return obj("data", new ArrayList<>(groups.values()));
		});
		on("/interface/iphone/brand_list.jsp", r -> {
			TreeMap<String, List<Object>> sections = new TreeMap<>();
			for (Map<String, Object> b : rowsOf("brands")) {
				sections.computeIfAbsent(text(b, "letter"), k -> new ArrayList<>()).add(pick(b, "id", "name", "logo", "letter"));
			}
			List<Object> out = new ArrayList<>();
			sections.forEach((k, v) -> out.add(obj("index", k, "rowNum", v.size(), "brands", v)));
			return obj("total", rowsOf("brands").size(), "sections", out);
		});
		on("/v3/price/getPriceList", r -> obj("data", rowsOf("priceRanges")));
		on("/v2/price/models/criterion", r -> obj("criterion", rowsOf("carCriteria")));
		on("/v3/price/modelsForSearch", r -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : rowsOf("models")) {
				Map<String, Object> s = one("serials", "id", m.get("serialId"));
				if (r.param("q").isEmpty() || has(text(s, "name") + text(m, "name"), r.param("q"))) {
					list.add(obj("id", m.get("id"), "name", m.get("name"), "serialId", m.get("serialId"), "serialName", text(s, "name"),
							"price", m.get("price")));
				}
			}
			return r.page(list, "data", 20);
		});
		under("/v3/price/modelsv33/", r -> {
			Map<String, Object> m = productOrModel(r.rest);
			List<String[]> rows = new ArrayList<>();
			rows.add(new String[] { "厂商指导价", text(m, "price") });
			List<?> items = (List<?>) m.get("items");
			for (int i = 0; i + 1 < items.size(); i += 2) {
				rows.add(new String[] { String.valueOf(items.get(i)), String.valueOf(items.get(i + 1)) });
			}
			return page(obj("title", m.get("name"), "modelId", r.rest), table(text(m, "name"), rows));
		});
		under("/v2/photos/catalog/", r -> {
			Map<String, Object> set = need("photoSets", "id", r.rest);
			List<Object> photos = new ArrayList<>();
			for (Map<String, Object> p : where("photos", "setId", set.get("id"))) {
				String base = "http://" + r.host + "/photos/" + set.get("id") + "_" + p.get("id");
				photos.add(obj("name", p.get("name"), "thumb", base + "_s.jpg", "thumbUrl", base + "_s.jpg", "url", base + ".jpg"));
			}
			return obj("count", photos.size(), "num", photos.size(), "photos", photos);
		});
		on("/v3/price/detailComparev33", LibraryRoutes::compare);
		on("/v3/product/detailComparev33", LibraryRoutes::compare);

		under("/v2/cms/channels/", r -> {
			List<Map<String, Object>> list = new ArrayList<>(), top = new ArrayList<>(), focus = new ArrayList<>();
			List<Map<String, Object>> rows = where("articles", "channelId", r.rest);
			rows.sort((a, b) -> text(b, "pubDate").compareTo(text(a, "pubDate")));
			for (Map<String, Object> a : rows) {
				(Boolean.TRUE.equals(a.get("top")) ? top : list).add(item(a, top.size() + 1));
				if (Boolean.TRUE.equals(a.get("focus"))) {
					focus.add(item(a, focus.size() + 1));
				}
			}
			Map<String, Object> out = r.page(list, "articleList", 20);
			out.put("topArticle", top);
			out.put("focus", focus);
			out.put("topFocus", new ArrayList<>());
			return out;
		});
		under("/v3/cms/articles/", r -> {
			boolean zip = r.rest.endsWith(".zip");
			Map<String, Object> a = need("articles", "id", r.rest.replace(".zip", ""));
			@SuppressWarnings("unchecked")
			List<Object> pages = (List<Object>) a.get("pages");
			List<Object> urls = new ArrayList<>();
			for (int i = 1; i <= pages.size(); i++) {
				urls.add(articleUrl(a) + "?pageNo=" + i + "&articleTemplate=3.4.0");
			}
			Map<String, Object> meta = obj("pageCount", pages.size(), "title", a.get("title"), "url", articleUrl(a),
					"topicUrl", articleUrl(a), "wap_url", articleUrl(a), "pages", urls, "preView", a.get("preView"));
			String script = "<script>function firstPic(){var i=document.images[0];return i?i.src:'';}</script>";
			String cls = r.params.containsKey("readingMode") ? " class=\"" + esc(r.param("readingMode")) + "\"" : "";
			if (!zip) {
				int no = (int) Math.min(pages.size(), Math.max(1, r.longParam("pageNo", 1)));
				return page(meta, script + "<div" + cls + "><h1>" + esc(text(a, "title")) + "</h1><img src=\"" + a.get("image")
						+ "\">" + pages.get(no - 1) + "</div>");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bytes)) {
				List<Object> names = new ArrayList<>();
				for (int i = 0; i < pages.size(); i++) {
					names.add((i + 1) + ".html");
					z.putNextEntry(new ZipEntry((i + 1) + ".html"));
					z.write(page(meta, script + "<h1>" + esc(text(a, "title")) + "</h1><img src=\"" + a.get("image") + "\">"
							+ pages.get(i)).getBytes(StandardCharsets.UTF_8));
				}
				String img = text(a, "image");
				z.putNextEntry(new ZipEntry("meta.json"));
				z.write(Json.write(obj("html", names, "ad-img", new ArrayList<>())).getBytes(StandardCharsets.UTF_8));
				if (!img.isEmpty()) {
					z.putNextEntry(new ZipEntry(img.replace("http://", "") + ".cache"));
					z.write(png(img.hashCode() & 0xffffff));
				}
			}
			return new Bin("application/zip", bytes.toByteArray());
		});
		on("/v3/cmt/get_newest_floor", r -> {
			Map<String, Object> a = null;
			for (Map<String, Object> x : rowsOf("articles")) {
				if (articleUrl(x).equals(r.param("url"))) {
					a = x;
				}
			}
			return obj("id", text(a, "id"), "floor", a == null ? "0" : String.valueOf(where("comments", "topicId", a.get("id")).size()),
					"url43g", r.param("url"));
		});
		under("/v3/cmt/new_topics/", r -> {
			List<Map<String, Object>> rows = where("comments", "topicId", r.rest);
			rows.sort(desc("time"));
			List<Object> list = new ArrayList<>(), hot = new ArrayList<>();
			for (Map<String, Object> c : rows) {
				list.add(comment(c));
			}
			List<Map<String, Object>> best = new ArrayList<>(rows);
			best.removeIf(c -> number(c, "support") < 3);
			best.sort(desc("support"));
			for (Map<String, Object> c : best.subList(0, Math.min(3, best.size()))) {
				hot.add(comment(c));
			}
			Map<String, Object> out = r.page(list, "comments", 20);
			out.put("hot-comments", r.longParam("pageNo", 1) == 1 ? hot : new ArrayList<>());
			return out;
		});
		on("/cmt4_setting.jsp", r -> {
			Map<String, Object> out = obj();
			rowsOf("commentSettings").get(0).forEach((k, v) -> out.put(k, String.valueOf(v)));
			return out;
		});
		on("/action/comment/support_json.jsp", r -> {
			Map<String, Object> c = need("comments", "id", r.param("cid"));
			Map<String, Object> u = r.user();
			String voter = u != null ? text(u, "userId") : "guest";
			if (one("votes", "cid", c.get("id"), "voter", voter) != null) {
				return obj("status", "-1");
			}
			add("votes", null, "cid", c.get("id"), "voter", voter);
			c.put("support", number(c, "support") + 1);
			return obj("status", "0");
		});
		on("/action/comment/create_utf8.jsp", r -> {
			long limit = number(rowsOf("commentSettings").get(0), "contentLimit");
			if (r.param("content").isEmpty()) {
				return obj("resultCode", 1, "resultMsg", "评论内容不能为空");
			}
			if (r.param("content").length() > limit) {
				return obj("resultCode", 2, "resultMsg", "评论不能超过" + limit + "字");
			}
			Map<String, Object> u = r.user();
			boolean anon = u == null || r.param("anonymous").equals("1");
			List<Map<String, Object>> same = where("comments", "topicId", r.param("id"));
			Map<String, Object> quote = r.param("replyFloor2").isEmpty() ? null : one("comments", "topicId", r.param("id"), "floor", r.param("replyFloor2"));
			add("comments", "id", "topicId", r.longParam("id", 0), "userId", anon ? 0 : u.get("userId"),
					"name", anon ? (r.param("username").isEmpty() ? "网友" : r.param("username")) : u.get("nickname"),
					"content", r.param("content"), "time", now(), "floor", same.size() + 1, "support", 0,
					"quoteId", quote == null ? 0 : quote.get("id"));
			return obj("resultCode", 0, "resultMsg", "发表成功");
		});
		on("/v2/cms/search", r -> {
			Map<String, Integer> counts = new LinkedHashMap<>();
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> a : rowsOf("articles")) {
				String channel = text(one("channels", "id", a.get("channelId")), "name");
				if ((has(text(a, "title"), r.param("q")) || has(text(a, "preView"), r.param("q"))) && (r.param("channel").isEmpty() || r.param("channel").equals(channel))) {
					counts.merge(channel, 1, Integer::sum);
					hits.add(item(a, hits.size() + 1));
				}
			}
			List<Object> cluster = new ArrayList<>();
			counts.forEach((k, v) -> cluster.add(k + "_" + v));
			Map<String, Object> out = r.page(hits, "articleList", 20);
			out.put("statistic", obj("cluster_channel", cluster));
			return out;
		});
		on("/v3/cms/rewrite", r -> page(obj("title", "分享", "url", r.param("u")), "<a href=\"" + esc(r.param("u")) + "\">" + esc(r.param("u")) + "</a>"));

		on("/v3/product/hotspot/", r -> obj("words", rowsOf("hotwords")));
		under("/v3/product/brand/", r -> {
			List<Object> recommend = new ArrayList<>();
			TreeMap<String, List<Object>> sections = new TreeMap<>();
			for (Map<String, Object> b : rowsOf("productBrands")) {
				if (where("products", "brandId", b.get("id"), "typeId", r.rest).isEmpty()) {
					continue;
				}
				if (Boolean.TRUE.equals(b.get("recommend"))) {
					recommend.add(pick(b, "id", "logo", "name"));
				}
				sections.computeIfAbsent(text(b, "letter"), k -> new ArrayList<>()).add(pick(b, "id", "letter", "name", "logo"));
			}
			List<Object> list = new ArrayList<>();
			sections.forEach((k, v) -> list.add(obj("index", k, "brands", v)));
			return obj("partition", obj("recommondBrands", obj("index", "荐", "brands", recommend), "totalBrands", obj("sections", list)));
		});
		under("/v3/product/types/", r -> products(r, r.rest, false));
		on("/v2/product/models/search_ultrabook", r -> products(r, "", true));
		on("/v3/product/models/search", r -> products(r, r.param("typeId"), false));
		under("/v3/product/models/search/", r -> products(r, r.rest, false));
		on("/v3/product/models/search-type", r -> {
			List<Object> types = new ArrayList<>();
			int total = 0;
			for (Map<String, Object> ty : rowsOf("productTypes")) {
				int n = 0;
				for (Map<String, Object> p : where("products", "typeId", ty.get("sid"))) {
					n += has(text(p, "shortName"), r.param("kw")) || has(text(ty, "name"), r.param("kw")) ? 1 : 0;
				}
				if (n > 0) {
					types.add(obj("name", ty.get("name"), "num", n, "sid", text(ty, "sid")));
					total += n;
				}
			}
			return obj("kw", r.param("kw"), "total", total, "types", types);
		});
		under("/v2/product/models/criterion/", r -> {
			List<Object> brands = new ArrayList<>(), prices = new ArrayList<>();
			for (Map<String, Object> b : rowsOf("productBrands")) {
				int n = where("products", "brandId", b.get("id"), "typeId", r.rest).size();
				if (n > 0) {
					brands.add(obj("name", b.get("name"), "value", b.get("id"), "count", String.valueOf(n), "criId", text(b, "id")));
				}
			}
			for (Map<String, Object> band : rowsOf("productPriceBands")) {
				String[] mm = text(band, "value").split("_");
				int n = 0;
				for (Map<String, Object> p : where("products", "typeId", r.rest)) {
					n += decimal(p, "price") >= Double.parseDouble(mm[0]) && decimal(p, "price") < Double.parseDouble(mm[1]) ? 1 : 0;
				}
				prices.add(obj("name", band.get("name"), "value", band.get("value"), "count", String.valueOf(n), "criId", band.get("value")));
			}
			return obj("criterion", List.of(obj("name", "品牌", "value", "brand", "cris", brands), obj("name", "价格", "value", "price", "cris", prices)));
		});
		under("/v3/product/information/", r -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> a : where("articles", "productId", r.rest)) {
				list.add(obj("channel", text(one("channels", "id", a.get("channelId")), "name"), "id", text(a, "id"), "image", a.get("image"),
						"title", a.get("title")));
			}
			Map<String, Object> out = r.page(list, "articleList", 20);
			out.put("productId", r.rest);
			return out;
		});
		for (String kind : new String[] { "abstact", "detail", "price", "comments" }) {
			under("/v3/product/" + kind + "/", r -> productPage(r, kind));
		}
		under("/v3/product/comparePrice/", r -> {
			Map<String, Object> p = need("products", "id", r.rest);
			List<String[]> rows = new ArrayList<>();
			for (Map<String, Object> shop : rowsOf("shops")) {
				rows.add(new String[] { text(shop, "name"), "￥" + Math.round(decimal(p, "price") * decimal(shop, "factor")) });
			}
			return page(obj("title", p.get("shortName") + " 比价"), table(p.get("shortName") + " 比价", rows));
		});
		on("/ub/", r -> {
			List<String[]> rows = new ArrayList<>();
			for (Map<String, Object> p : where("products", "isUltrabook", 1)) {
				rows.add(new String[] { text(p, "shortName"), "￥" + p.get("price") });
			}
			return page(obj("title", "超极本"), table("超极本", rows));
		});
		on("/v3/product/post_comment/", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> p = one("products", "id", r.param("productId"));
			long score = Math.round(Double.parseDouble("0" + r.param("score")));
			if (u == null || p == null || score < 1 || score > 5 || r.param("summary").isEmpty()) {
				return obj("stats", "fail", "msg", u == null ? "请先登录" : p == null ? "产品不存在" : "请打分并填写点评");
			}
			add("productComments", "id", "productId", p.get("id"), "userId", u.get("userId"), "name", u.get("nickname"),
					"score", score, "title", r.param("title"), "content", r.param("summary"), "createAt", now());
			return obj("stats", "ok", "msg", "评论成功");
		});
		on("/v2/product/pictures/", r -> {
			String id = !r.param("modelId").isEmpty() ? r.param("modelId") : r.param("serialGroupId");
			if (r.param("modelId").isEmpty()) {
				need("serials", "id", id);
			} else {
				productOrModel(id);
			}
			List<Object> data = new ArrayList<>();
			for (int i = 1; i <= 3; i++) {
				data.add(obj("smallPath", "http://" + r.host + "/pictures/" + id + "_" + i + "_s.jpg",
						"bigPath", "http://" + r.host + "/pictures/" + id + "_" + i + ".jpg"));
			}
			return r.page(data, "data", 1000);
		});
	}
}
