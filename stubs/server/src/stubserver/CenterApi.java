package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;

/**
 * The personal centre's lists: my questions and answers, my posts and replies, my favourite
 * questions, posts and doctors (with un-collecting), my phone-consultation bookings and hospital
 * registrations (with cancelling). They read the content the other areas keep in the Store
 * (questions, answers, posts, postReplies, fav*, telOrders, hospitalOrders), newest first.
 * It also counts, for the user centre's badges, what is new since the user last opened a list.
 */
final class CenterApi {

	private Store store;
	/** "userId/kind" -> the count the user saw when last opening that list. */
	private final Map<String, Integer> seen = new HashMap<String, Integer>();

	void register(StubServer s) {
		store = s.store;
		s.register("/yewd/myAsk", this::myQuestions);
		s.register("/yewd/userAnswer", this::myAnswers);
		s.register("/yefx/myShare", this::myPosts);
		s.register("/yefx/myShareAnswer", this::myReplies);
		s.register("/yewd/collectQuestions", this::favQuestionList);
		s.register("/yefx/collectShares", this::favPostList);
		s.register("/yygh/collectDoctorList", this::favDoctorList);
		s.register("/yewd/addCollectQuestion", this::toggleFavQuestion);
		s.register("/yefx/addCollectShare", this::toggleFavPost);
		s.register("/yygh/removeCollectDoctor", this::removeFavDoctor);
		s.register("/yewd/loadUserOrder", this::telOrderList);
		s.register("/yewd/deleteOrder", this::cancelTelOrder);
		s.register("/yygh/getOrderList", this::hospitalOrderList);
		s.register("/yygh/cancelBook", this::cancelHospitalOrder);

		store.counter("askNum", u -> mine(store.questions, "askUid", u).size());
		store.counter("answerNum", u -> mine(store.answers, "userId", u).size());
		store.counter("appointNum", u -> bookings(u));
		store.counter("collectNum", u -> favourites(u));
		store.counter("newYewd", u -> unseen(u, "yewd", answersToMe(u)));
		store.counter("newYefx", u -> unseen(u, "yefx", repliesToMe(u)));
		store.counter("newAppoint", u -> unseen(u, "appoint", bookings(u)));
		store.counter("newCollect", u -> unseen(u, "collect", favourites(u)));
	}

	// ---- questions and answers ----

	private Json.Obj myQuestions(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj q : mine(store.questions, "askUid", u)) {
			rows.add(questionRow(q));
		}
		markSeen(u, "yewd", answersToMe(u));
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	/** The question as the list rows read it; the reply count is that of its answers. */
	private Json.Obj questionRow(Json.Obj q) {
		Json.Arr voices = Json.arr();
		Json.Arr sent = q.arr("voiceList");
		for (int i = 0; sent != null && i < sent.size(); i++) {
			Json.Obj v = sent.obj(i);
			voices.add(Json.obj().put("attUrl", store.fileUrl(v.str("attUrl"))).put("isPrivate", v.str("isPrivate"))
					.put("voiceLength", v.str("voiceLength")));
		}
		int replies = 0;
		for (Json.Obj a : store.answers) {
			if (a.str("questionId").equals(q.str("questionId"))) {
				replies++;
			}
		}
		return Json.obj().put("questionId", q.str("questionId")).put("askUid", q.str("askUid"))
				.put("photoUrl", store.fileUrl(q.str("photoUrl"))).put("questionInfo", q.str("questionInfo"))
				.put("nickName", q.str("nickName")).put("askTime", q.str("askTime")).put("from", q.str("from"))
				.put("phase", q.str("phase")).put("replyNum", String.valueOf(replies))
				.put("isAdviser", q.str("isAdviser")).put("hasAdviserAns", q.str("hasAdviserAns"))
				.put("questionState", q.str("questionState")).put("attachmentNum", q.str("attachmentNum"))
				.put("voiceList", voices);
	}

	private Json.Obj myAnswers(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj a : mine(store.answers, "userId", u)) {
			Json.Obj q = Store.find(store.questions, "questionId", a.str("questionId"));
			if (q == null) {
				continue;
			}
			rows.add(Json.obj().put("questionId", q.str("questionId")).put("photoUrl", store.fileUrl(a.str("photoUrl")))
					.put("questionInfo", q.str("questionInfo")).put("fromNickName", q.str("nickName"))
					.put("origin", a.str("origin")).put("isAdviserAnswer", a.str("isAdviserAnswer"))
					.put("ansContent", a.str("ansContent")).put("ansUserName", a.str("answerNickName"))
					.put("phase", a.str("phase")));
		}
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	// ---- posts and replies ----

	private Json.Obj myPosts(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj p : mine(store.posts, "fromUid", u)) {
			rows.add(postRow(p));
		}
		markSeen(u, "yefx", repliesToMe(u));
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	/** The post as the list rows read it; the comment count is that of its replies. */
	private Json.Obj postRow(Json.Obj p) {
		Json.Arr imgs = Json.arr();
		Json.Arr sent = p.arr("imgList");
		for (int i = 0; sent != null && i < sent.size(); i++) {
			imgs.add(Json.obj().put("attUrl", store.fileUrl(sent.obj(i).str("attUrl"))));
		}
		return Json.obj().put("shareId", p.str("shareId")).put("fromUid", p.str("fromUid"))
				.put("fromUname", p.str("fromUname")).put("photoUrl", store.fileUrl(p.str("photoUrl")))
				.put("shareDescribe", p.str("shareDescribe")).put("shareTime", p.str("shareTime"))
				.put("phase", p.str("phase")).put("praiseNum", p.num("praiseNum", 0))
				.put("shareNum", replyCount(p.str("shareId"))).put("isHot", p.num("isHot", 0))
				.put("type", p.num("type", 0)).put("wft_url", p.str("wft_url"))
				.put("attachmentNum", imgs.size()).put("imgList", imgs);
	}

	private int replyCount(String shareId) {
		int n = 0;
		for (Json.Obj rep : store.postReplies) {
			if (rep.str("shareId").equals(shareId)) {
				n++;
			}
		}
		return n;
	}

	private Json.Obj myReplies(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj rep : mine(store.postReplies, "userId", u)) {
			Json.Obj p = Store.find(store.posts, "shareId", rep.str("shareId"));
			if (p == null) {
				continue;
			}
			Json.Obj row = postRow(p);
			row.put("atWho", rep.str("atWho").isEmpty() ? p.str("fromUname") : rep.str("atWho"))
					.put("atWhoInfo", rep.str("atWhoInfo").isEmpty() ? p.str("shareDescribe") : rep.str("atWhoInfo"))
					.put("shareTime", rep.str("shareTime"))
					.put("photoUrl", store.fileUrl(rep.str("photoUrl"))).put("answerUserName", rep.str("answerUserName"))
					.put("replyInfo", rep.str("replyInfo"));
			rows.add(row);
		}
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	// ---- favourites ----

	private Json.Obj favQuestionList(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj f : mine(store.favQuestions, "userId", u)) {
			Json.Obj q = Store.find(store.questions, "questionId", f.str("questionId"));
			if (q != null) {
				rows.add(questionRow(q));
			}
		}
		markSeen(u, "collect", favourites(u));
		return Reply.paged(Json.obj(), "list", rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	private Json.Obj favPostList(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj f : mine(store.favPosts, "userId", u)) {
			Json.Obj p = Store.find(store.posts, "shareId", f.str("shareId"));
			if (p != null) {
				rows.add(postRow(p));
			}
		}
		markSeen(u, "collect", favourites(u));
		return Reply.paged(Json.obj(), "list", rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	private Json.Obj favDoctorList(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj d : mine(store.favDoctors, "userId", u)) {
			rows.add(Json.obj().put("doctorID", d.str("doctorID")).put("doctorName", d.str("doctorName"))
					.put("docPhoto", store.fileUrl(d.str("docPhoto"))).put("docPosition", d.str("docPosition"))
					.put("hospitalID", d.str("hospitalID")).put("hospitalName", d.str("hospitalName"))
					.put("departmentID", d.str("departmentID")).put("departmentName", d.str("departmentName"))
					.put("areaName", d.str("areaName")).put("collectDocType", d.str("collectDocType")));
		}
		markSeen(u, "collect", favourites(u));
		return Reply.paged(Json.obj(), "list", rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	/** Collects the question, or un-collects it when it is collected already. */
	private Json.Obj toggleFavQuestion(Request r) {
		User u = r.user();
		String qid = r.param("qid", "");
		if (Store.find(store.questions, "questionId", qid) == null) {
			return Reply.error(Reply.FAIL, "该问题不存在");
		}
		if (removeMine(store.favQuestions, u, "questionId", qid)) {
			return Reply.ok(Json.obj(), "取消收藏成功");
		}
		store.favQuestions.add(Json.obj().put("userId", u.id).put("questionId", qid));
		return Reply.ok(Json.obj(), "收藏成功");
	}

	/** Collects the post, or un-collects it when it is collected already. */
	private Json.Obj toggleFavPost(Request r) {
		User u = r.user();
		String shareId = r.param("shareId", "");
		if (Store.find(store.posts, "shareId", shareId) == null) {
			return Reply.error(Reply.FAIL, "该帖子不存在");
		}
		if (removeMine(store.favPosts, u, "shareId", shareId)) {
			return Reply.ok(Json.obj(), "取消收藏成功");
		}
		store.favPosts.add(Json.obj().put("userId", u.id).put("shareId", shareId));
		return Reply.ok(Json.obj(), "收藏成功");
	}

	private Json.Obj removeFavDoctor(Request r) {
		User u = r.user();
		if (!removeMine(store.favDoctors, u, "doctorID", r.param("docId", ""))) {
			return Reply.error(Reply.FAIL, "您没有收藏该医生");
		}
		return Reply.ok(Json.obj(), "取消收藏成功");
	}

	// ---- bookings ----

	private Json.Obj telOrderList(Request r) {
		User u = r.user();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Json.Obj o : mine(store.telOrders, "userId", u)) {
			Json.Obj row = Json.obj();
			for (String k : new String[] { "orderId", "orderNum", "doctorName", "docHospital", "docDepart",
					"position", "spacil", "planDate", "startTime", "endTime", "unit", "money", "mobile" }) {
				row.put(k, o.str(k));
			}
			rows.add(row.put("docUrl", store.fileUrl(o.str("docUrl"))));
		}
		markSeen(u, "appoint", bookings(u));
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	private Json.Obj cancelTelOrder(Request r) {
		User u = r.user();
		if (!removeMine(store.telOrders, u, "orderId", r.param("orderId", ""))) {
			return Reply.error(Reply.FAIL, "该预约不存在或已退订");
		}
		markSeen(u, "appoint", bookings(u));
		return Reply.ok(Json.obj(), "退订成功");
	}

	private Json.Obj hospitalOrderList(Request r) {
		User u = r.user();
		Json.Arr list = Json.arr();
		for (Json.Obj o : mine(store.hospitalOrders, "userId", u)) {
			Json.Obj row = Json.obj();
			for (String k : new String[] { "RegNoteId", "DocId", "DocName", "HostName", "depName", "RegName",
					"UserName", "paperId", "preDate", "sequence", "waitTime" }) {
				row.put(k, o.str(k));
			}
			list.add(row);
		}
		markSeen(u, "appoint", bookings(u));
		return Reply.ok(Json.obj().put("list", list));
	}

	private Json.Obj cancelHospitalOrder(Request r) {
		User u = r.user();
		if (!removeMine(store.hospitalOrders, u, "RegNoteId", r.param("regId", ""))) {
			return Reply.error(Reply.FAIL, "该预约不存在或已退订");
		}
		markSeen(u, "appoint", bookings(u));
		return Reply.ok(Json.obj(), "退订成功");
	}

	// ---- counts ----

	/** Answers other users gave to the user's questions. */
	private int answersToMe(User u) {
		int n = 0;
		for (Json.Obj q : mine(store.questions, "askUid", u)) {
			for (Json.Obj a : store.answers) {
				if (a.str("questionId").equals(q.str("questionId")) && !a.str("userId").equals(u.id)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Replies other users wrote to the user's posts. */
	private int repliesToMe(User u) {
		int n = 0;
		for (Json.Obj p : mine(store.posts, "fromUid", u)) {
			for (Json.Obj rep : store.postReplies) {
				if (rep.str("shareId").equals(p.str("shareId")) && !rep.str("userId").equals(u.id)) {
					n++;
				}
			}
		}
		return n;
	}

	private int bookings(User u) {
		return mine(store.telOrders, "userId", u).size() + mine(store.hospitalOrders, "userId", u).size();
	}

	private int favourites(User u) {
		return mine(store.favQuestions, "userId", u).size() + mine(store.favPosts, "userId", u).size()
				+ mine(store.favDoctors, "userId", u).size();
	}

	/** How many more there are than when the user last opened the list (0 if not more). */
	private int unseen(User u, String kind, int now) {
		Integer before = seen.get(u.id + "/" + kind);
		return Math.max(0, now - (before == null ? 0 : before));
	}

	private void markSeen(User u, String kind, int now) {
		seen.put(u.id + "/" + kind, now);
	}

	// ---- helpers ----

	/** The user's items of a list (key holds the user's id), newest first. */
	private static List<Json.Obj> mine(List<Json.Obj> all, String key, User u) {
		List<Json.Obj> out = new ArrayList<Json.Obj>();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).str(key).equals(u.id)) {
				out.add(all.get(i));
			}
		}
		return out;
	}

	/** Removes the user's item whose key holds value; false when there is none. */
	private static boolean removeMine(List<Json.Obj> all, User u, String key, String value) {
		for (Iterator<Json.Obj> it = all.iterator(); it.hasNext();) {
			Json.Obj o = it.next();
			if (o.str("userId").equals(u.id) && o.str(key).equals(value)) {
				it.remove();
				return true;
			}
		}
		return false;
	}
}
