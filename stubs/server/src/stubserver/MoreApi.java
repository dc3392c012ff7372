package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubserver.Store.User;

/**
 * The "more" screens: the about text (seed data/about.txt), feedback messages (kept in
 * Store.feedbacks) and the report of a finished share from a web page (kept in
 * Store.shareReports). Visitors may send both; their records carry an empty userId.
 */
final class MoreApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Store store;

	void register(StubServer s) {
		store = s.store;
		s.register("/extension/getAboutMessage", this::about);
		s.register("/extension/upMessage", this::feedback);
		s.register("/extension/shareSuccess", this::shareSuccess);
	}

	private Json.Obj about(Request r) {
		return Reply.ok(Json.obj().put("message", Data.text("about.txt").trim()));
	}

	/** content (at most 500 characters) and the contact the user left. */
	private Json.Obj feedback(Request r) {
		String content = r.param("content", "");
		if (content.isEmpty()) {
			return Reply.error(Reply.FAIL, "请输入您的意见或建议");
		}
		if (content.length() > 500) {
			return Reply.error(Reply.FAIL, "反馈内容不能超过500个字");
		}
		User u = r.session();
		store.feedbacks.add(Json.obj().put("userId", u == null ? "" : u.id).put("content", content)
				.put("contact", r.param("contact", "")).put("time", LocalDateTime.now().format(TIME)));
		return Reply.ok(Json.obj(), "感谢您的反馈，我们会尽快处理！");
	}

	/** shareType: 1 Sina Weibo, 2 Tencent Weibo, 3 WeChat, 4 WeChat Moments, 5 SMS. */
	private Json.Obj shareSuccess(Request r) {
		int type = r.intParam("shareType", 0);
		if (type < 1 || type > 5) {
			return Reply.error(Reply.FAIL, "分享类型有误");
		}
		User u = r.session();
		store.shareReports.add(Json.obj().put("userId", u == null ? "" : u.id).put("shareType", type)
				.put("time", LocalDateTime.now().format(TIME)));
		return Reply.ok(Json.obj(), "分享成功");
	}
}
