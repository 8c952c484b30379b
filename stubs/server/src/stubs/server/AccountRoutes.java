/*
 * Answers the account and personal-centre paths from StubServer's in-memory tables instead of a
 * real passport service. register() binds each path to a lambda that reads or changes rows. The
 * session is the users table's sid, sent back as the common_session_id cookie. Counts such as
 * fans, follows and unread replies are worked out from the rows on each request, not stored.
 */
package stubs.server;

import static stubs.server.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in routes of the passport and personal-centre servers: login by user name and password
 * (sets the common_session_id cookie), session check, user info, nickname and avatar, SMS code and
 * captcha, message counts, reply reminders, private messages, system notices, follows, the area
 * tree, and the app's online config, feedback and counter.
 */
final class AccountRoutes {

	static final Random RANDOM = new Random();

	private AccountRoutes() {
	}

	static int fans(Object uid) {
		return where("focus", "friendId", uid).size();
	}

	static int follows(Object uid) {
		return where("focus", "accountId", uid).size();
	}

	static Map<String, Object> account(Map<String, Object> u) {
		return obj("userId", text(u, "userId"), "nickname", u.get("nickname"), "image", u.get("image"), "level", text(u, "level"),
				"type", number(u, "type"), "fans", fans(u.get("userId")), "friends", follows(u.get("userId")),
				"isVip", Boolean.TRUE.equals(u.get("isVip")), "serialId", text(u, "serialId"), "serialName", text(u, "serialName"),
				"common_session_id", u.get("sid"));
	}

	/** Replies by others to the user's topics and floors, newest first. */
	static List<Map<String, Object>> topicReminds(Map<String, Object> u, String host) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> rp : rowsOf("replies")) {
			Map<String, Object> t = one("topics", "topicId", rp.get("topicId"));
			Map<String, Object> to = number(rp, "replyToId") > 0 ? one("replies", "replyId", rp.get("replyToId")) : null;
			Object owner = to != null ? to.get("authorId") : text(t, "authorId");
			if (t == null || !eq(owner, u.get("userId")) || eq(rp.get("authorId"), u.get("userId"))) {
				continue;
			}
			Map<String, Object> from = one("users", "userId", rp.get("authorId"));
			List<Map<String, Object>> all = where("replies", "topicId", t.get("topicId"));
			out.add(obj("id", text(t, "topicId"), "type", to == null ? 1 : 2, "face", text(from, "image"), "userName", text(from, "nickname"),
					"userId", text(from, "userId"), "noticeId", text(rp, "replyId"), "createAt", rp.get("createAt"),
					"toReply", to == null ? text(t, "title") : text(to, "message"), "content", rp.get("message"), "topicId", text(t, "topicId"),
					"topicUrl", "http://" + host + "/v2/bbs/topics/" + t.get("topicId"), "title", t.get("title"),
					"floorId", text(rp, "replyId"), "floor", all.indexOf(rp) + 2));
		}
		out.sort(desc("createAt"));
		return out;
	}

	/** Article comments by others that quote the user's comments, newest first. */
	static List<Map<String, Object>> commentReminds(Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : rowsOf("comments")) {
			Map<String, Object> q = number(c, "quoteId") > 0 ? one("comments", "id", c.get("quoteId")) : null;
			if (q == null || !eq(q.get("userId"), u.get("userId")) || eq(c.get("userId"), u.get("userId"))) {
				continue;
			}
			Map<String, Object> a = one("articles", "id", c.get("topicId"));
			out.add(obj("id", text(c, "topicId"), "type", 3, "face", text(one("users", "userId", c.get("userId")), "image"),
					"userName", c.get("name"), "userId", text(c, "userId"), "noticeId", text(c, "id"), "createAt", c.get("time"),
					"toReply", q.get("content"), "content", c.get("content"), "topicId", text(c, "topicId"),
					"topicUrl", LibraryRoutes.articleUrl(a), "title", text(a, "title"), "floorId", text(c, "id"), "floor", c.get("floor")));
		}
		out.sort(desc("createAt"));
		return out;
	}

	static int newer(List<Map<String, Object>> l, long since) {
		int n = 0;
		for (Map<String, Object> m : l) {
			n += number(m, "createAt") > since ? 1 : 0;
		}
		return n;
	}

	static Map<String, Object> message(Map<String, Object> m, boolean received) {
		Map<String, Object> out = pick(m, "id", "content", "createTime", "senderId", "receiverId", "status");
		out.put("accountId", received ? m.get("senderId") : m.get("receiverId"));
		out.put("replyId", 0);
		out.put("showStatus", 1);
		return out;
	}

	static void register() {
		on("/proxy/passport2/login", r -> {
			// Login accepts the name as username, userName or account and the password as password
			// or pwd, and compares the password as plain text.
			String name = !r.param("username").isEmpty() ? r.param("username") : !r.param("userName").isEmpty() ? r.param("userName") : r.param("account");
			String pass = !r.param("password").isEmpty() ? r.param("password") : r.param("pwd");
			Map<String, Object> u = one("users", "userName", name);
			if (u == null || !eq(u.get("password"), pass)) {
				return obj("status", 1, "message", "用户名或密码错误");
			}
			r.setCookies.put("common_session_id", text(u, "sid"));
			Map<String, Object> out = account(u);
			out.put("status", 0);
			out.put("message", "登录成功");
			out.put("session", u.get("sid"));
			return out;
		});
		on("/v3/bbs/getUserInfo", r -> account(r.param("uid").isEmpty() ? r.needUser() : need("users", "userId", r.param("uid"))));
		on("/passport2/passport/session.jsp", r -> {
			Map<String, Object> u = r.user();
			if (u == null) {
				return obj("status", -1, "message", "会话已失效，请重新登录");
			}
			Map<String, Object> out = account(u);
			out.put("status", 0);
			return out;
		});
		// signing in with a Sina or Tencent account is a service that is not rebuilt
		on("/passport2/api/login_xauth.jsp", r -> obj("status", -1, "message", "第三方账号未绑定"));
		on("/passport2/api/sendVerificationCode.jsp", r -> {
			if (!r.param("mobile").matches("1\\d{10}")) {
				return obj("code", 1, "message", "请输入正确的手机号码");
			}
			rowsOf("smsCodes").removeAll(where("smsCodes", "mobile", r.param("mobile")));
			// The SMS code is only stored in smsCodes for later checks and is never sent anywhere,
			// though the reply says it was sent. A new request replaces the mobile's earlier
			// codes.
			add("smsCodes", null, "mobile", r.param("mobile"), "code", String.valueOf(100000 + RANDOM.nextInt(900000)), "at", now());
			return obj("code", 0, "message", "验证码已发送到" + r.param("mobile"));
		});
		on("/intf/syncNickName.jsp", r -> {
			Map<String, Object> u = r.needUser();
			String nick = r.param("nickName");
			if (nick.isEmpty() || nick.length() > 20) {
				return obj("code", 1, "message", "昵称长度为1到20个字");
			}
			Map<String, Object> other = one("users", "nickname", nick);
			if (other != null && other != u) {
				return obj("code", 2, "message", "该昵称已被使用");
			}
			u.put("nickname", nick);
			return obj("code", 0, "message", "修改成功");
		});
		on("/upload_quick.jsp", r -> {
			r.needUser();
			List<Object> files = new ArrayList<>();
			for (byte[] f : r.files.values()) {
				files.add(obj("url", keepFile(r, f)));
			}
			if (files.isEmpty()) {
				throw new Fail(400, "没有上传文件");
			}
			return obj("files", files);
		});
		on("/upload_head.jsp", r -> {
			Map<String, Object> u = r.needUser();
			byte[] img = r.files.get("image");
			if (img == null || img.length == 0) {
				return obj("retCode", 1, "message", "没有图片");
			}
			String url = keepFile(r, img);
			if (r.param("uploadType").equals("Temp")) {
				u.put("tmpHead", url);
				return obj("retCode", 5, "url", url);
			}
			u.put("image", url);
			return obj("retCode", 0, "url", url);
		});
		on("/process_head_tmp.jsp", r -> {
			Map<String, Object> u = r.needUser();
			if (text(u, "tmpHead").isEmpty()) {
				return obj("retCode", 1, "message", "没有待保存的头像");
			}
			u.put("image", u.remove("tmpHead"));
			return obj("retCode", 0, "url", u.get("image"));
		});
		on("/upload_head_url.jsp", r -> {
			Map<String, Object> u = r.needUser();
			String url = !r.param("url").isEmpty() ? r.param("url") : r.param("image");
			if (!url.startsWith("http")) {
				return obj("retCode", 1, "message", "头像地址不正确");
			}
			u.put("image", url);
			return obj("retCode", 0, "url", url);
		});
		// The captcha is always the same solid-colour PNG with no characters in it.
		// /intf/message.jsp below only checks that some captcha text was given, never what it
		// says.
		on("/captcha/v.jpg", r -> new Bin("image/png", png(0x3070c0)));
		on("/v3/bbs/getNewMsgCount", r -> {
			Map<String, Object> u = r.needUser();
			return obj("forumReplyCount", newer(topicReminds(u, r.host), number(u, "topicRemindsAt")),
					"commentReplyCount", newer(commentReminds(u), number(u, "commentRemindsAt")),
					"messageCount", where("messages", "receiverId", u.get("userId"), "status", 0).size(),
					"systemNoticeCount", where("notices", "userId", u.get("userId"), "read", false).size(),
					"fansCount", fans(u.get("userId")));
		});
		on("/v3/bbs/getTopicReplyReminds", r -> {
			Map<String, Object> u = r.needUser();
			u.put("topicRemindsAt", now());
			return r.page(topicReminds(u, r.host), "resultList", 20);
		});
		on("/v3/bbs/getCommentReplyReminds", r -> {
			Map<String, Object> u = r.needUser();
			u.put("commentRemindsAt", now());
			return r.page(commentReminds(u), "resultList", 20);
		});
		on("/v3/bbs/getMessageList", r -> {
			Map<String, Object> u = r.needUser();
			boolean in = r.longParam("type", 1) == 1;
			List<Map<String, Object>> rows = where("messages", in ? "receiverId" : "senderId", u.get("userId"));
			rows.sort(desc("createTime"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> m : rows) {
				list.add(message(m, in));
			}
			Map<String, Object> out = r.page(list, "resultList", 20);
			if (in) {
				for (Map<String, Object> m : rows) {
					m.put("status", 1);
				}
			}
			return out;
		});
		on("/intf/message.jsp", r -> {
			Map<String, Object> u = r.needUser();
			if (r.param("captcha").isEmpty()) {
				return obj("code", 1, "message", "请输入验证码");
			}
			if (one("users", "userId", r.param("accountId")) == null) {
				return obj("code", 2, "message", "收信人不存在");
			}
			if (r.param("content").isEmpty()) {
				return obj("code", 3, "message", "内容不能为空");
			}
			add("messages", "id", "senderId", u.get("userId"), "receiverId", r.longParam("accountId", 0), "content", r.param("content"),
					"createTime", now(), "status", 0);
			return obj("code", 0, "message", "发送成功");
		});
		on("/intf/sysnotice.jsp", r -> {
			Map<String, Object> u = r.needUser();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> n : where("notices", "userId", u.get("userId"))) {
				if (r.param("typeIds").isEmpty() || ("," + r.param("typeIds") + ",").contains("," + text(n, "typeId") + ",")) {
					list.add(obj("content", n.get("content"), "createTime", n.get("createTime"), "type",
							obj("id", n.get("typeId"), "name", n.get("typeName"), "description", n.get("typeName"),
									"groupType", 1, "siteId", 2, "templateId", 0)));
				}
			}
			list.sort(desc("createTime"));
			return r.page(list, "resultList", 20);
		});
		on("/v3/bbs/setNewMsgState", r -> {
			Map<String, Object> u = r.needUser();
			for (Map<String, Object> n : where("notices", "userId", u.get("userId"))) {
				if (r.param("typeIds").isEmpty() || ("," + r.param("typeIds") + ",").contains("," + text(n, "typeId") + ",")) {
					n.put("read", true);
				}
			}
			return obj("code", 0, "message", "ok");
		});
		on("/intf/app/focus.jsp", r -> {
			boolean fans = r.param("act").equals("findFocusBy");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> f : where("focus", fans ? "friendId" : "accountId", r.param("accountId"))) {
				Map<String, Object> o = one("users", "userId", f.get(fans ? "accountId" : "friendId"));
				if (o != null) {
					list.add(obj("accountId", o.get("userId"), "image", o.get("image"), "nickName", o.get("nickname"),
							"focusNum", follows(o.get("userId")), "fanNum", fans(o.get("userId"))));
				}
			}
			return r.page(list, "resultList", 20);
		});
		on("/bip/intf/focus.jsp", r -> {
			Map<String, Object> u = r.needUser();
			Map<String, Object> friend = one("users", "userId", r.param("friendId"));
			if (friend == null || friend == u) {
				return obj("code", 1, "message", "不能关注该用户");
			}
			Map<String, Object> f = one("focus", "accountId", u.get("userId"), "friendId", friend.get("userId"));
			if (r.param("act").equals("delete")) {
				if (f == null) {
					return obj("code", 2, "message", "你没有关注该用户");
				}
				rowsOf("focus").remove(f);
				return obj("code", 0, "message", "已取消关注");
			}
			if (f != null) {
				return obj("code", 3, "message", "你已关注该用户");
			}
			add("focus", null, "accountId", u.get("userId"), "friendId", friend.get("userId"));
			return obj("code", 0, "message", "关注成功");
		});
		on("/intf/jsonArea.jsp", r -> obj("areas", rowsOf("areas")));
		// The caller's address is not used; the first ipCity row is the answer for everyone.
		on("/intf/getAreaIdByIp.jsp", r -> rowsOf("ipCity").get(0));
		// Mofang online config and feedback, as the stand-ins in stubs/src ask for them.
		on("/api/config", r -> {
			Map<String, Object> out = obj();
			for (Map<String, Object> c : rowsOf("onlineConfig")) {
				out.put(text(c, "key"), c.get("value"));
			}
			return out;
		});
		on("/feedback/submit", r -> {
			if (r.param("content").isEmpty()) {
				throw new Fail(400, "empty feedback");
			}
			return add("feedback", "id", "devId", r.param("dev_id"), "content", r.param("content"), "timestamp", r.param("timestamp"),
					"reply", false);
		});
		on("/feedback/replies", r -> {
			List<Object> replies = new ArrayList<>();
			long since = r.longParam("since", 0);
			for (Map<String, Object> f : where("feedback", "devId", r.param("dev_id"))) {
				if (Boolean.TRUE.equals(f.get("reply")) && Long.parseLong(text(f, "timestamp")) > since) {
					replies.add(obj("content", f.get("content"), "timestamp", text(f, "timestamp")));
				}
			}
			return obj("replies", replies);
		});
		on("/intf/counter.jsp", r -> {
			Map<String, Object> c = one("counters", "channel", r.param("channel"));
			if (c == null) {
				c = add("counters", null, "channel", r.param("channel"), "count", 0L);
			}
			c.put("count", number(c, "count") + 1);
			return obj("code", 0, "count", c.get("count"));
		});
		on("/v3/personal/extends", r -> obj("data", rowsOf("extensions")));
		for (String path : new String[] { "/forum/club/rule/", "/sjzh/ued/app/cyh/android/" }) {
			on(path, r -> {
				Map<String, Object> p = need("pages", "path", r.path);
				return page(obj("title", p.get("title")), "<h1>" + esc(text(p, "title")) + "</h1>" + p.get("body"));
			});
		}
		// Adverts always come back as an empty object.
		on("/v3/cms/ad", r -> obj());
	}
}
