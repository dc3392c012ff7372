package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.User;
import stubserver.Store.Yc;

/**
 * The mothers' circle: the post list, a post with its replies, new posts (text, up to three
 * uploaded pictures, the city), replies to a post or to a reply, and praise. Posts and replies
 * live in Store.posts / Store.postReplies (the user centre lists "my posts", "my replies" and
 * favourites from there; favouring a post is CenterApi's /yefx/addCollectShare). Seed data:
 * data/mom_posts.json (posts of the seed users with their replies) and data/mom_share.json (the
 * share texts of a post; "{content}" stands for the start of the post).
 */
final class MomApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final int MIN_POST = 15;
	private static final int MAX_POST = 500;
	private static final int MAX_IMAGES = 3;

	private Store store;
	private Json.Obj shareTexts;
	/** shareId -> ids of the users who praised the post. */
	private final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();

	void register(StubServer s) {
		store = s.store;
		shareTexts = (Json.Obj) Data.json("mom_share.json");
		seed((Json.Arr) Data.json("mom_posts.json"));

		s.register("/yefx/shares", this::list);
		s.register("/yefx/shareInfo", this::detail);
		s.register("/yefx/share", this::newPost);
		s.register("/yefx/replyShare", this::reply);
		s.register("/yefx/addPraiseShare", this::praise);
	}

	// ---- list and detail ----

	/** All posts, newest first, one page of them. */
	private Json.Obj list(Request r) {
		User viewer = r.session();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (int i = store.posts.size() - 1; i >= 0; i--) {
			rows.add(postJson(store.posts.get(i), viewer));
		}
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	private Json.Obj detail(Request r) {
		User viewer = r.session();
		Json.Obj p = post(r.param("shareId", ""));
		String content = p.str("shareDescribe");
		String start = content.length() > 40 ? content.substring(0, 40) + "…" : content;
		Json.Obj body = Json.obj();
		for (String k : shareTexts.keys()) {
			body.put(k, shareTexts.str(k).replace("{content}", start));
		}
		boolean collected = false;
		for (Json.Obj f : store.favPosts) {
			if (viewer != null && f.str("userId").equals(viewer.id) && f.str("shareId").equals(p.str("shareId"))) {
				collected = true;
			}
		}
		Json.Obj share = postJson(p, viewer).put("area", p.str("area")).put("isCollectShare", collected ? 1 : 0);
		Json.Arr replys = Json.arr();
		for (int i = store.postReplies.size() - 1; i >= 0; i--) {
			Json.Obj rep = store.postReplies.get(i);
			if (rep.str("shareId").equals(p.str("shareId"))) {
				replys.add(Json.obj().put("replyId", rep.str("replyId")).put("shareId", rep.str("shareId"))
						.put("answerUserName", rep.str("answerUserName")).put("photoUrl", store.fileUrl(rep.str("photoUrl")))
						.put("replyInfo", rep.str("replyInfo")).put("ansTime", rep.str("shareTime"))
						.put("phase", rep.str("phase")).put("area", rep.str("area")).put("origin", "")
						.put("atWho", rep.str("atWho")).put("atWhoId", rep.str("atWhoUid"))
						.put("atWhoInfo", rep.str("atWhoInfo")).put("imgList", images(rep.arr("imgList"))));
			}
		}
		return Reply.ok(body.put("share", share).put("replys", replys));
	}

	/** A post as the list and the detail read it, for this viewer (null: a visitor). */
	private Json.Obj postJson(Json.Obj p, User viewer) {
		Json.Arr imgs = images(p.arr("imgList"));
		Set<String> praised = praises.get(p.str("shareId"));
		int replies = 0;
		for (Json.Obj rep : store.postReplies) {
			if (rep.str("shareId").equals(p.str("shareId"))) {
				replies++;
			}
		}
		return Json.obj().put("shareId", p.str("shareId")).put("fromUid", p.str("fromUid"))
				.put("fromUname", p.str("fromUname")).put("photoUrl", store.fileUrl(p.str("photoUrl")))
				.put("shareDescribe", p.str("shareDescribe")).put("shareTime", p.str("shareTime"))
				.put("phase", p.str("phase")).put("praiseNum", p.num("praiseNum", 0)).put("shareNum", replies)
				.put("isHot", p.num("isHot", 0)).put("type", p.num("type", 0)).put("wft_url", p.str("wft_url"))
				.put("attachmentNum", imgs.size()).put("imgList", imgs)
				.put("isPraiseShare", viewer != null && praised != null && praised.contains(viewer.id) ? 1 : 0);
	}

	/** The stored picture keys as the app reads them: [{attUrl: http url}]. */
	private Json.Arr images(Json.Arr keys) {
		Json.Arr out = Json.arr();
		for (int i = 0; keys != null && i < keys.size(); i++) {
			out.add(Json.obj().put("attUrl", store.fileUrl(keys.obj(i).str("attUrl"))));
		}
		return out;
	}

	private Json.Obj post(String shareId) {
		for (Json.Obj p : store.posts) {
			if (p.str("shareId").equals(shareId)) {
				return p;
			}
		}
		throw Reply.fail("该帖子不存在或已被删除");
	}

	// ---- writing ----

	/** shareContents (15 to 500 characters), area, imgUrl ("" or [{"attUrl":key}], at most 3). */
	private Json.Obj newPost(Request r) {
		User u = r.user();
		String content = r.param("shareContents", "");
		if (content.length() < MIN_POST) {
			return Reply.error(Reply.FAIL, "发帖内容不能小于15个字");
		}
		if (content.length() > MAX_POST) {
			return Reply.error(Reply.FAIL, "发帖内容不能超过500个字");
		}
		Json.Arr imgs = uploadedImages(r.param("imgUrl", ""));
		store.posts.add(Json.obj().put("shareId", store.newId()).put("fromUid", u.id).put("fromUname", name(u))
				.put("photoUrl", u.headImg).put("shareDescribe", content).put("shareTime", now())
				.put("phase", phase(u)).put("praiseNum", 0).put("isHot", 0).put("type", 0).put("wft_url", "")
				.put("area", r.param("area", "")).put("imgList", imgs));
		return Reply.ok(Json.obj(), "发帖成功");
	}

	/**
	 * A reply to the post (replyContents and/or imgUrl) or, with foreignReplyId, to one of its
	 * replies (text only).
	 */
	private Json.Obj reply(Request r) {
		User u = r.user();
		Json.Obj p = post(r.param("shareId", ""));
		String text = r.param("replyContents", "");
		String to = r.param("foreignReplyId", "");
		Json.Obj rep = Json.obj().put("replyId", store.newId()).put("shareId", p.str("shareId")).put("userId", u.id)
				.put("answerUserName", name(u)).put("photoUrl", u.headImg).put("replyInfo", text)
				.put("shareTime", now()).put("phase", phase(u)).put("area", r.param("area", ""));
		if (to.isEmpty()) {
			Json.Arr imgs = uploadedImages(r.param("imgUrl", ""));
			if (text.isEmpty() && imgs.size() == 0) {
				return Reply.error(Reply.FAIL, "请输入您要回帖的内容！");
			}
			rep.put("imgList", imgs).put("atWho", p.str("fromUname")).put("atWhoUid", p.str("fromUid")).put("atWhoInfo", "");
		} else {
			Json.Obj target = null;
			for (Json.Obj o : store.postReplies) {
				if (o.str("replyId").equals(to) && o.str("shareId").equals(p.str("shareId"))) {
					target = o;
				}
			}
			if (target == null) {
				return Reply.error(Reply.FAIL, "您回复的内容不存在");
			}
			if (text.isEmpty()) {
				return Reply.error(Reply.FAIL, "请输入您要回复的内容！");
			}
			rep.put("imgList", Json.arr()).put("atWho", target.str("answerUserName"))
					.put("atWhoUid", target.str("userId")).put("atWhoInfo", target.str("replyInfo"));
		}
		store.postReplies.add(rep);
		return Reply.ok(Json.obj(), "回复成功");
	}

	/** Each user praises a post once. */
	private Json.Obj praise(Request r) {
		User u = r.user();
		Json.Obj p = post(r.param("shareId", ""));
		Set<String> praised = praisedBy(p.str("shareId"));
		if (!praised.add(u.id)) {
			return Reply.error(Reply.FAIL, "您已经赞过了！");
		}
		long n = p.num("praiseNum", 0) + 1;
		p.put("praiseNum", n);
		return Reply.ok(Json.obj().put("praiseNum", n), "赞成功！");
	}

	private Set<String> praisedBy(String shareId) {
		Set<String> s = praises.get(shareId);
		if (s == null) {
			s = new HashSet<String>();
			praises.put(shareId, s);
		}
		return s;
	}

	/** imgUrl as sent: "" or a JSON array of {attUrl: key of an uploaded file}. */
	private Json.Arr uploadedImages(String imgUrl) {
		Json.Arr out = Json.arr();
		if (imgUrl.isEmpty()) {
			return out;
		}
		Object parsed;
		try {
			parsed = Json.parse(imgUrl);
		} catch (RuntimeException e) {
			throw Reply.fail("图片参数有误");
		}
		if (!(parsed instanceof Json.Arr) || ((Json.Arr) parsed).size() > MAX_IMAGES) {
			throw Reply.fail("最多添加三张图片！");
		}
		for (Object o : (Json.Arr) parsed) {
			String key = o instanceof Json.Obj ? ((Json.Obj) o).str("attUrl") : "";
			if (store.file(key) == null) {
				throw Reply.fail("图片上传失败，请重新添加");
			}
			out.add(Json.obj().put("attUrl", key));
		}
		return out;
	}

	// ---- who and when ----

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** The nickname, else the account with its middle hidden. */
	private static String name(User u) {
		if (!u.nickName.isEmpty()) {
			return u.nickName;
		}
		String a = u.mobile.isEmpty() ? u.email : u.mobile;
		return a.length() > 7 ? a.substring(0, 3) + "****" + a.substring(a.length() - 4) : a;
	}

	/** The stage of the user's default baby or pregnancy: "宝宝3个月", "怀孕12周", "备孕中". */
	private String phase(User u) {
		Yc y = store.defaultYc(u);
		try {
			if (y != null && y.status == 0) {
				Period p = Period.between(LocalDate.parse(y.birthday), LocalDate.now());
				if (p.getYears() > 0) {
					return "宝宝" + p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
				}
				return p.getMonths() > 0 ? "宝宝" + p.getMonths() + "个月" : "宝宝" + Math.max(0, p.getDays()) + "天";
			}
			if (y != null && y.status == 1) {
				return "怀孕" + Store.pregWeek(y.dueDate) + "周";
			}
		} catch (DateTimeParseException e) {
			// a record without its date
		}
		return "备孕中";
	}

	// ---- seed ----

	/** Posts: account, content, hot, minutesAgo, praise, replies [{account, content, minutesAgo}]. */
	private void seed(Json.Arr list) {
		for (Object o : list) {
			Json.Obj s = (Json.Obj) o;
			User u = store.findUser(s.str("account"));
			String shareId = store.newId();
			boolean hot = s.num("hot", 0) == 1;
			store.posts.add(Json.obj().put("shareId", shareId).put("fromUid", u.id).put("fromUname", name(u))
					.put("photoUrl", u.headImg).put("shareDescribe", s.str("content"))
					.put("shareTime", ago(s.num("minutesAgo", 0))).put("phase", phase(u))
					.put("praiseNum", s.num("praise", 0)).put("isHot", hot ? 1 : 0).put("type", hot ? 1 : 0)
					.put("wft_url", "").put("area", s.str("area")).put("imgList", Json.arr()));
			Json.Arr replies = s.arr("replies");
			for (int i = 0; replies != null && i < replies.size(); i++) {
				Json.Obj rs = replies.obj(i);
				User ru = store.findUser(rs.str("account"));
				store.postReplies.add(Json.obj().put("replyId", store.newId()).put("shareId", shareId)
						.put("userId", ru.id).put("answerUserName", name(ru)).put("photoUrl", ru.headImg)
						.put("replyInfo", rs.str("content")).put("shareTime", ago(rs.num("minutesAgo", 0)))
						.put("phase", phase(ru)).put("area", "").put("imgList", Json.arr()).put("atWho", name(u))
						.put("atWhoUid", u.id).put("atWhoInfo", ""));
			}
		}
	}

	private static String ago(long minutes) {
		return LocalDateTime.now().minusMinutes(minutes).format(TIME);
	}
}
