/*
 * Answers the club paths from StubServer's in-memory tables, and the routes add, change or remove
 * rows in place. club() builds each club reply anew on every request: it counts members,
 * activities, albums, photos, topics and leave-words, and ranks clubs by totalPetrol. A club's
 * topics are simply the forum topics posted by its members. Membership is a members row whose
 * state is "member" or "apply".
 */
package stubs.server;

import static stubs.server.StubServer.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes of the club server: clubs, members and applicants, check-in, club topics,
 * activities, albums and photos, leave-words, and the club's hot forums.
 */
final class ClubRoutes {

	static final int PETROL_PER_CHECKIN = 5;

	private ClubRoutes() {
	}

	/** A filter value the app sends for "any" (empty, 0, -1 or the text null). */
	static boolean any(String v) {
		return v.isEmpty() || v.equals("0") || v.equals("-1") || v.equals("null");
	}

	/** Whether a province or city code is in the area list. */
	static boolean known(String code) {
		for (Map<String, Object> province : rowsOf("areas")) {
			if (eq(province.get("areaCode"), code)) {
				return true;
			}
			for (Object city : (List<?>) province.get("citys")) {
				if (eq(((Map<?, ?>) city).get("cityCode"), code)) {
					return true;
				}
			}
		}
		return false;
	}

	static List<Map<String, Object>> members(Object clubId) {
		return where("members", "clubId", clubId, "state", "member");
	}

	static Map<String, Object> membership(Object clubId, Map<String, Object> u) {
		return u == null ? null : one("members", "clubId", clubId, "userId", u.get("userId"), "state", "member");
	}

	static boolean admin(Map<String, Object> m) {
		return m != null && number(m, "type") > 0;
	}

	/** The clubs a user is a member of. */
	static List<Map<String, Object>> joined(Object userId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : where("members", "userId", userId, "state", "member")) {
			Map<String, Object> c = one("clubs", "clubId", m.get("clubId"));
			if (c != null) {
				out.add(c);
			}
		}
		return out;
	}

	static int rankOf(Map<String, Object> c, boolean inCity) {
		int rank = 1;
		for (Map<String, Object> o : rowsOf("clubs")) {
			if (number(o, "totalPetrol") > number(c, "totalPetrol") && (!inCity || eq(o.get("cityId"), c.get("cityId")))) {
				rank++;
			}
		}
		return rank;
	}

	/** Topics of a club: the forum topics its members posted, newest first. */
	static List<Map<String, Object>> clubTopics(Object clubId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : members(clubId)) {
			out.addAll(where("topics", "authorId", m.get("userId")));
		}
		out.sort(desc("createAt"));
		return out;
	}

	/** A club as every club parser reads it, counts worked out from the data. */
	static Map<String, Object> club(Map<String, Object> c, Map<String, Object> u) {
		Map<String, Object> m = obj();
		m.putAll(c);
		Object id = c.get("clubId");
		int n = members(id).size();
		m.put("memberSum", n);
		m.put("memberNum", n);
		List<Map<String, Object>> acts = where("activities", "clubId", id);
		acts.sort(desc("createAt"));
		m.put("activitySum", acts.size());
		m.put("activityName", acts.isEmpty() ? "" : acts.get(0).get("title"));
		List<Map<String, Object>> albums = where("albums", "clubId", id);
		int photos = 0;
		for (Map<String, Object> a : albums) {
			photos += where("photos", "albumId", a.get("albumId")).size();
		}
		m.put("albumSum", albums.size());
		m.put("photoSum", photos);
		m.put("topicSum", clubTopics(id).size());
		m.put("commentSum", where("words", "clubId", id).size());
		m.put("rank", rankOf(c, false));
		m.put("regionRank", rankOf(c, true));
		m.put("reginRank", rankOf(c, true));
		Map<String, Object> me = membership(id, u);
		m.put("memberId", me == null ? 0 : me.get("memberId"));
		m.put("adminType", me == null ? -1 : me.get("type"));
		if (me != null) {
			m.put("userName", me.get("name"));
			m.put("userNikeName", u.get("nickname"));
			m.put("userPhone", me.get("phone"));
			m.put("userCar", u.get("car"));
			m.put("userProvince", u.get("province"));
			m.put("userCity", u.get("city"));
			m.put("userGener", u.get("gender"));
		}
		return m;
	}

	static List<Map<String, Object>> clubs(List<Map<String, Object>> rows, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : rows) {
			out.add(club(c, u));
		}
		return out;
	}

	static Map<String, Object> member(Map<String, Object> m) {
		Map<String, Object> out = pick(m, "memberId", "userId", "name", "phone", "vipInfo", "province", "city", "type");
		out.put("photo", text(one("users", "userId", m.get("userId")), "image"));
		return out;
	}

	static Map<String, Object> code(int code, String message) {
		return obj("code", code, "message", message);
	}

	static Map<String, Object> status(int status, String desc) {
		return obj("status", status, "desc", desc);
	}

	static String day(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
	}

	static Map<String, Object> word(Map<String, Object> w) {
		Map<String, Object> m = pick(w, "msgId", "userId", "msg", "createAt", "image1small", "image1big", "image2small", "image2big");
		m.put("userName", text(one("users", "userId", w.get("userId")), "nickname"));
		List<Object> replays = new ArrayList<>();
		for (Map<String, Object> r : where("words", "replyId", w.get("msgId"))) {
			Map<String, Object> x = obj("replayId", r.get("msgId"), "replyUserId", r.get("userId"),
					"replayName", text(one("users", "userId", r.get("userId")), "nickname"), "replayContent", r.get("msg"),
					"createAt", r.get("createAt"));
			for (String k : new String[] { "image1small", "image1big", "image2small", "image2big" }) {
				x.put(k, text(r, k));
			}
			replays.add(x);
		}
		m.put("replays", replays);
		return m;
	}

	static Map<String, Object> activity(Map<String, Object> a, Map<String, Object> u) {
		Map<String, Object> m = pick(a, "activityId", "clubId", "title", "signupDate", "beginDate", "endDate");
		m.put("isSignUp", u != null && one("signups", "activityId", a.get("activityId"), "userId", u.get("userId")) != null);
		return m;
	}

	static void register() {
		on("/club/listTopClubWeekly.do", r -> {
			List<Map<String, Object>> all = clubs(rowsOf("clubs"), r.user());
			all.sort(desc(r.longParam("type", 0) == 1 ? "totalPetrol" : "memberSum"));
			return r.page(all, "data", 20);
		});
		on("/club/getClubByUIdOrRegionId.do", r -> {
			Map<String, Object> u = r.user();
			String city = !r.param("regionId").isEmpty() ? r.param("regionId") : r.param("cityId");
			List<Map<String, Object>> rows;
			if (u != null && any(city)) {
				rows = joined(u.get("userId"));
			} else {
				if (any(city) || !known(city)) { // no region, or one the server doesn't know: the caller's IP city
					// A region that is missing, means "any", or is not in the area list falls back
					// to the first ipCity row's city, whoever calls.
					city = text(rowsOf("ipCity").get(0), "cityCode");
				}
				rows = new ArrayList<>();
				for (Map<String, Object> c : rowsOf("clubs")) {
					if (eq(c.get("cityId"), city) || eq(c.get("provinceId"), city)) {
						rows.add(c);
					}
				}
				rows.sort(desc("totalPetrol"));
			}
			Map<String, Object> out = r.page(clubs(rows, u), "data", 20);
			out.put("userId", u == null ? "" : u.get("userId"));
			return out;
		});
		on("/club/getClubByCityOrRegionId.do", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : rowsOf("clubs")) {
				if ((any(r.param("clubId")) || eq(c.get("clubId"), r.param("clubId")))
						&& (r.param("clubName").isEmpty() || has(text(c, "name"), r.param("clubName")))
						&& (any(r.param("cityId")) || eq(c.get("cityId"), r.param("cityId")) || eq(c.get("provinceId"), r.param("cityId")))
						&& (any(r.param("provinceId")) || eq(c.get("provinceId"), r.param("provinceId")))
						&& (any(r.param("brandId")) || eq(c.get("brandId"), r.param("brandId")))
						&& (any(r.param("seriesId")) || eq(c.get("seriesId"), r.param("seriesId")))) {
					rows.add(c);
				}
			}
			rows.sort(desc("totalPetrol"));
			return r.page(clubs(rows, r.user()), "data", 20);
		});
		on("/club/getJoinedClubList.do", r -> {
			Map<String, Object> u = r.user();
			Object uid = !r.param("uid").isEmpty() ? r.param("uid") : u == null ? "" : u.get("userId");
			Map<String, Object> out = r.page(clubs(joined(uid), one("users", "userId", uid)), "data", 50);
			out.put("code", 0);
			return out;
		});
		on("/club/countClubByForumId.do", r -> r.page(clubs(where("clubs", "forumId", r.param("forumId")), r.user()), "data", 20));
		on("/club/checkClubName.do", r -> r.param("name").isEmpty() ? code(0, "请输入车友会名称")
				: one("clubs", "name", r.param("name")) != null ? code(0, "该名称已被使用") : code(1, "名称可以使用"));
		on("/club/checkClubUrl.do", r -> !r.param("clubUrl").matches("[a-z0-9]{3,20}") ? code(0, "域名只能是3到20位小写字母或数字")
				: one("clubs", "clubUrl", r.param("clubUrl")) != null ? code(0, "该域名已被使用") : code(1, "域名可以使用"));
		on("/club/createClub.do", r -> {
			Map<String, Object> u = r.needUser();
			if (r.param("clubName").isEmpty() || one("clubs", "name", r.param("clubName")) != null) {
				return code(1, "车友会名称不可用");
			}
			if (!r.param("clubUrl").matches("[a-z0-9]{3,20}") || one("clubs", "clubUrl", r.param("clubUrl")) != null) {
				return code(1, "车友会域名不可用");
			}
			Map<String, Object> sms = one("smsCodes", "mobile", r.param("phone"));
			// The SMS code only has to match the one stored for the phone. Its age in "at" is not
			// checked, and the code is not used up.
			if (sms == null || !eq(sms.get("code"), r.param("code"))) {
				return code(1, "手机验证码不正确");
			}
			Map<String, Object> c = add("clubs", "clubId", "name", r.param("clubName"), "clubUrl", r.param("clubUrl"),
					"logo", "", "introduce", r.param("introduce"), "announcement", "", "provinceId", r.longParam("provinceId", 0),
					"provinceName", r.param("provinceName"), "cityId", r.longParam("cityId", 0), "cityName", r.param("cityName"),
					"brandId", r.longParam("brandId", 0), "brandName", r.param("brandName"), "seriesId", r.longParam("seriesId", 0),
					"seriesName", r.param("seriesName"), "forumId", 0, "level", 1, "levelName", "铜牌车友会", "totalPetrol", 0,
					"vipNum", 0, "createAt", now(), "addressDetail", r.param("address"), "addressPostcode", r.param("postCode"),
					"phone", r.param("phone"));
			add("members", "memberId", "clubId", c.get("clubId"), "userId", u.get("userId"), "type", 2, "state", "member",
					"name", r.param("realName"), "phone", r.param("phone"), "vipInfo", "", "province", r.param("clubAddressProvinceName"),
					"city", r.param("clubAddressCityName"));
			return code(0, "创建成功");
		});
		on("/club/editClub.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			if (!admin(membership(c.get("clubId"), u))) {
				return code(1, "只有管理员可以修改");
			}
			String field = new String[] { "", "logo", "introduce", "announcement" }[(int) Math.min(3, Math.max(0, r.longParam("editType", 0)))];
			if (field.isEmpty()) {
				return code(1, "editType 不正确");
			}
			c.put(field, r.param("content"));
			return code(0, "修改成功");
		});
		on("/checkIn.do", r -> {
			Map<String, Object> u = r.user();
			if (u == null) {
				return status(1, "请先登录");
			}
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			if (membership(c.get("clubId"), u) == null) {
				return status(2, "只有会员才能签到");
			}
			List<Map<String, Object>> mine = where("checkins", "clubId", c.get("clubId"), "userId", u.get("userId"));
			for (Map<String, Object> k : mine) {
				if (day(number(k, "at")).equals(day(now()))) {
					return status(3, "今天已经签到过了");
				}
			}
			add("checkins", null, "clubId", c.get("clubId"), "userId", u.get("userId"), "at", now());
			c.put("totalPetrol", number(c, "totalPetrol") + PETROL_PER_CHECKIN);
			int run = 0;
			for (long at = now();; at -= DAY) {
				boolean hit = false;
				for (Map<String, Object> k : where("checkins", "clubId", c.get("clubId"), "userId", u.get("userId"))) {
					hit |= day(number(k, "at")).equals(day(at));
				}
				if (!hit) {
					break;
				}
				run++;
			}
			// The check-in figures are a JSON string inside desc. The run counts back day by day
			// from today while each day has a check-in for this club, so a check-in yesterday plus
			// today gives 2. totalCheckIns is the earlier rows plus this one.
			return status(0, Json.write(obj("continuousCheckIns", run, "totalCheckIns", mine.size() + 1, "petrol", PETROL_PER_CHECKIN)));
		});
		on("/member/apply.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			Map<String, Object> m = one("members", "clubId", c.get("clubId"), "userId", u.get("userId"));
			if (m != null) {
				return status(1, eq(m.get("state"), "member") ? "你已经是该车友会会员" : "你已申请过，请等待审核");
			}
			add("members", "memberId", "clubId", c.get("clubId"), "userId", u.get("userId"), "type", 0, "state", "apply",
					"name", r.param("truename"), "phone", r.param("phone"), "vipInfo", "", "province", r.param("provinceName"),
					"city", r.param("cityName"), "gender", r.param("gender"), "brandName", r.param("brandName"), "serialName", r.param("serialName"));
			return status(0, "申请已提交，请等待审核");
		});
		on("/member/audit.do", r -> {
			Map<String, Object> u = r.needUser();
			if (!admin(membership(r.param("clubId"), u))) {
				return status(1, "只有管理员可以审核");
			}
			Map<String, Object> m = one("members", "clubId", r.param("clubId"), "userId", r.param("applicationId"), "state", "apply");
			if (m == null) {
				return status(2, "没有这个申请");
			}
			if (r.longParam("action", 0) == 1) {
				m.put("state", "member");
				m.put("joinAt", now());
			} else {
				rowsOf("members").remove(m);
			}
			return status(0, "审核完成");
		});
		on("/member/operation.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> me = membership(r.param("clubId"), u);
			Map<String, Object> target = null;
			for (Map<String, Object> m : members(r.param("clubId"))) {
				if (eq(m.get("memberId"), r.param("targetId")) || eq(m.get("userId"), r.param("targetId"))) {
					target = m;
				}
			}
			if (me == null || target == null) {
				return code(1, "不是该车友会会员");
			}
			long type = r.longParam("type", 0);
			if (type == 4 && target == me) {
				if (number(me, "type") == 2 && members(r.param("clubId")).size() > 1) {
					return code(1, "会长请先转让车友会再退出");
				}
				rowsOf("members").remove(me);
				return code(0, "已退出车友会");
			}
			if (!admin(me) || (type != 4 && number(me, "type") != 2) || number(target, "type") == 2) {
				return code(1, "没有权限");
			}
			if (type == 1) {
				target.put("type", 2);
				me.put("type", 1);
			} else if (type == 2 || type == 3) {
				target.put("type", type == 2 ? 1 : 0);
			} else if (type == 4) {
				rowsOf("members").remove(target);
			} else {
				return code(1, "未知操作");
			}
			return code(0, "操作成功");
		});
		on("/member/getMemberByClubId.do", r -> {
			List<Map<String, Object>> ms = members(r.param("clubId"));
			ms.sort(desc("type"));
			List<Map<String, Object>> data = new ArrayList<>(), applys = new ArrayList<>();
			for (Map<String, Object> m : ms) {
				data.add(member(m));
			}
			for (Map<String, Object> m : where("members", "clubId", r.param("clubId"), "state", "apply")) {
				applys.add(member(m));
			}
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("clubId", r.longParam("clubId", 0));
			out.put("applys", applys);
			return out;
		});
		on("/topic/listTopicByClubId.do", r -> {
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> t : clubTopics(r.param("clubId"))) {
				Map<String, Object> a = one("users", "userId", t.get("authorId"));
				String img = text(t, "image");
				// Only the first image slot is filled; image2 and image3 are always empty, and
				// contribution is just the topic's reply count.
				data.add(obj("topicId", t.get("topicId"), "topicTitle", t.get("title"), "pubTime", t.get("createAt"),
						"forumId", t.get("forumId"), "forumName", text(one("forums", "forumId", t.get("forumId")), "name"),
						"isPick", eq(t.get("flag"), "精"), "isRecommend", eq(t.get("flag"), "荐"), "isHasImg", !img.isEmpty(),
						"image1", img, "image2", "", "image3", "", "authorId", t.get("authorId"), "authorName", text(a, "nickname"),
						"authorPhoto", text(a, "image"), "contribution", where("replies", "topicId", t.get("topicId")).size()));
			}
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("clubId", r.longParam("clubId", 0));
			return out;
		});
		on("/activity/listActivityByClubId.do", r -> {
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> a : where("activities", "clubId", c.get("clubId"))) {
				data.add(activity(a, r.user()));
			}
			data.sort(desc("beginDate"));
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("clubId", c.get("clubId"));
			out.put("clubName", c.get("name"));
			return out;
		});
		on("/activity/listActivityByUserId.do", r -> {
			Object uid = !r.param("userId").isEmpty() ? r.param("userId") : text(r.user(), "userId");
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> sgn : where("signups", "userId", uid)) {
				Map<String, Object> a = one("activities", "activityId", sgn.get("activityId"));
				if (a != null) {
					Map<String, Object> m = activity(a, one("users", "userId", uid));
					m.put("clubName", text(one("clubs", "clubId", a.get("clubId")), "name"));
					data.add(m);
				}
			}
			data.sort(desc("beginDate"));
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("clubId", data.isEmpty() ? 0 : data.get(0).get("clubId"));
			out.put("clubName", data.isEmpty() ? "" : data.get(0).get("clubName"));
			return out;
		});
		on("/activity/getActivityById.do", r -> {
			Map<String, Object> a = need("activities", "activityId", r.param("activityId"));
			Map<String, Object> u = r.user(), me = membership(a.get("clubId"), u);
			Map<String, Object> out = obj();
			out.putAll(a);
			out.put("isSignUp", activity(a, u).get("isSignUp"));
			out.put("adminType", me == null ? -1 : me.get("type"));
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> sgn : where("signups", "activityId", a.get("activityId"))) {
				Map<String, Object> p = one("users", "userId", sgn.get("userId"));
				data.add(obj("name", sgn.get("name"), "nickname", text(p, "nickname"), "joinNum", sgn.get("joinNum"),
						"phone", sgn.get("phone"), "pic", text(p, "image")));
			}
			out.put("data", data);
			return out;
		});
		on("/activity/applyActivity.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> a = need("activities", "activityId", r.param("activityId"));
			if (one("signups", "activityId", a.get("activityId"), "userId", u.get("userId")) != null) {
				return code(1, "你已报名该活动");
			}
			if (number(a, "signupDate") < now()) {
				return code(2, "报名已截止");
			}
			add("signups", null, "activityId", a.get("activityId"), "userId", u.get("userId"), "name", r.param("name"),
					"phone", r.param("phone"), "joinNum", r.longParam("joinNum", 1), "lincensePlate", r.param("lincensePlate"),
					"descript", r.param("descript"));
			return code(0, "报名成功");
		});
		on("/activity/cancelActivity.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> sgn = one("signups", "activityId", r.param("activityId"), "userId", u.get("userId"));
			if (sgn == null) {
				return code(1, "你没有报名该活动");
			}
			rowsOf("signups").remove(sgn);
			return code(0, "已取消报名");
		});
		on("/album/getAlbumByClubId.do", r -> {
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> a : where("albums", "clubId", c.get("clubId"))) {
				List<Map<String, Object>> ps = where("photos", "albumId", a.get("albumId"));
				List<Object> some = new ArrayList<>();
				for (Map<String, Object> p : ps.subList(0, Math.min(4, ps.size()))) {
					some.add(pick(p, "urlsmall", "urlbig"));
				}
				data.add(obj("albumId", a.get("albumId"), "albumName", a.get("albumName"), "photoSize", ps.size(), "photos", some));
			}
			return obj("clubId", c.get("clubId"), "clubName", c.get("name"), "data", data);
		});
		on("/album/getPhotoByAlbumId.do", r -> {
			Map<String, Object> a = need("albums", "albumId", r.param("albumId"));
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> p : where("photos", "albumId", a.get("albumId"))) {
				data.add(pick(p, "urlsmall", "urlbig"));
			}
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("albumId", a.get("albumId"));
			out.put("albumName", a.get("albumName"));
			return out;
		});
		on("/album/updateSaveAlbum.do", r -> {
			Map<String, Object> u = r.needUser();
			if (membership(r.param("clubId"), u) == null) {
				return code(1, "只有会员可以创建相册");
			}
			if (r.param("name").isEmpty()) {
				return code(1, "请输入相册名称");
			}
			Map<String, Object> a = one("albums", "albumId", r.param("albumId"), "clubId", r.param("clubId"));
			if (a == null) {
				a = add("albums", "albumId", "clubId", r.longParam("clubId", 0), "albumName", r.param("name"), "createAt", now());
			} else {
				a.put("albumName", r.param("name"));
			}
			return obj("code", 0, "message", "保存成功", "albumId", a.get("albumId"));
		});
		on("/album/uploadPic.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> a = need("albums", "albumId", r.param("albumId"));
			int n = 0;
			for (String pair : r.param("urls").split(",")) {
				// Each comma-separated entry keeps the text after its last '@' as the URL. That
				// URL is used for both the small and the big photo, so no thumbnail is made.
				String url = pair.substring(pair.lastIndexOf('@') + 1).trim();
				if (!url.isEmpty()) {
					add("photos", "photoId", "albumId", a.get("albumId"), "urlsmall", url, "urlbig", url, "userId", u.get("userId"));
					n++;
				}
			}
			return obj("code", 0, "message", "上传了" + n + "张照片");
		});
		on("/comment/listCommentByUserClubId.do", r -> {
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> w : where("words", "clubId", c.get("clubId"), "replyId", 0)) {
				data.add(word(w));
			}
			data.sort(desc("createAt"));
			Map<String, Object> out = r.page(data, "data", 20);
			out.put("code", 0);
			out.put("clubId", c.get("clubId"));
			out.put("clubName", c.get("name"));
			return out;
		});
		on("/comment/addComment.do", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> c = need("clubs", "clubId", r.param("clubId"));
			if (r.param("content").isEmpty()) {
				return code(1, "留言内容不能为空");
			}
			long replyId = Math.max(0, r.longParam("replyId", 0));
			if (replyId > 0 && one("words", "msgId", replyId, "clubId", c.get("clubId")) == null) {
				return code(2, "回复的留言不存在");
			}
			add("words", "msgId", "clubId", c.get("clubId"), "userId", u.get("userId"), "msg", r.param("content"),
					"createAt", now(), "replyId", replyId, "image1small", r.param("imgUrl1"), "image1big", r.param("imgUrl1"),
					"image2small", r.param("imgUrl2"), "image2big", r.param("imgUrl2"));
			return code(0, "留言成功");
		});
		on("/forum/clubHotForum.do", r -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> f : where("forums", "hot", true)) {
				Map<String, Object> m = ForumRoutes.forum(f);
				m.put("lastTopicName", m.get("lastTopicTitle"));
				data.add(m);
			}
			return obj("code", 0, "data", data);
		});
	}
}
