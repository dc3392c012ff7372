package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store.User;

/**
 * Ask a doctor: the question list per category, a question's detail with its answers and
 * follow-ups, answering, accepting an answer, a question supplement, follow-ups, and asking a
 * question (to other users, or to a doctor, which uses a free question, the VIP membership or a
 * package; see PayApi). Questions and answers live in Store.questions / Store.answers (the user
 * centre lists them too); a follow-up is kept in its answer's continueList. Seed questions:
 * data/questions.json (askers "seedN" are not app users; "expert" answers come from
 * data/experts.json). The app recognises the logged-in user's own items by comparing ids with
 * its sessionID, so ids of the requesting user are written as the request's sessionID.
 */
final class AskApi {

	/** Follow-ups the asker may add to doctors' answers of one question. */
	static final int MAX_FOLLOW_UPS = 3;
	static final int MAX_TEXT = 500;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private Store store;

	void register(StubServer s) {
		store = s.store;
		seed((Json.Arr) Data.json("questions.json"), (Json.Arr) Data.json("experts.json"));
		s.register("/yewd/questions", this::questions);
		s.register("/yewd/quesInfo", this::questionInfo);
		s.register("/yewd/answer", this::answer);
		s.register("/yewd/answerAccept", this::accept);
		s.register("/yewd/addQuestionAdd", this::supplement);
		s.register("/yewd/addContinueQuestion", this::followUp);
		s.register("/yewd/askDoc", this::ask);
	}

	private void seed(Json.Arr seeds, Json.Arr experts) {
		LocalDateTime now = LocalDateTime.now();
		for (Object o : seeds) {
			Json.Obj sq = (Json.Obj) o;
			String qid = store.newId();
			LocalDateTime at = now.minusMinutes(sq.num("minutesAgo", 0));
			store.questions.add(Json.obj().put("questionId", qid).put("askUid", sq.str("asker"))
					.put("nickName", sq.str("nickName")).put("photoUrl", "").put("questionInfo", sq.str("questionInfo"))
					.put("questionTitle", title(sq.str("questionInfo"))).put("questionType", sq.str("questionType"))
					.put("askTime", at.format(TIME)).put("from", "").put("phase", sq.str("phase")).put("replyNum", "0")
					.put("isAdviser", sq.str("isAdviser")).put("hasAdviserAns", "0").put("questionState", "0")
					.put("attachmentNum", "0").put("imgList", Json.arr()).put("voiceList", Json.arr())
					.put("payWay", "seed").put("packageOwnerId", ""));
			Json.Arr answers = sq.arr("answers");
			for (int i = 0; answers != null && i < answers.size(); i++) {
				Json.Obj sa = answers.obj(i);
				Json.Obj expert = null;
				for (Object e : experts) {
					if (((Json.Obj) e).str("USER_ID").equals(sa.str("expert"))) {
						expert = (Json.Obj) e;
					}
				}
				Json.Obj a = newAnswer(qid, at.plusMinutes(20 + i * 15));
				if (expert != null) {
					a.put("userId", "expert:" + expert.str("USER_ID")).put("answerNickName", expert.str("PER_NAME"))
							.put("origin", expert.str("HOS_NAME")).put("isAdviserAnswer", "1")
							.put("phase", expert.str("PER_POSITION"));
				} else {
					a.put("userId", sa.str("answerer")).put("answerNickName", sa.str("answerNickName"));
				}
				store.answers.add(a.put("ansContent", sa.str("ansContent")));
			}
			recount(Store.find(store.questions, "questionId", qid));
		}
	}

	// ---- list ----

	/** questionType "1".."6", page, rows: that category's questions, newest first. */
	private Json.Obj questions(Request r) {
		String type = r.param("questionType", "");
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (int i = store.questions.size() - 1; i >= 0; i--) {
			Json.Obj q = store.questions.get(i);
			if (q.str("questionType").equals(type)) {
				rows.add(listRow(q));
			}
		}
		return Reply.paged(rows, r.intParam("page", 1), r.intParam("rows", 10));
	}

	private Json.Obj listRow(Json.Obj q) {
		Json.Arr voices = Json.arr();
		for (Object o : q.arr("voiceList")) {
			Json.Obj v = (Json.Obj) o;
			voices.add(Json.obj().put("attUrl", store.fileUrl(v.str("attUrl"))).put("isPrivate", v.str("isPrivate"))
					.put("voiceLength", v.str("voiceLength")));
		}
		return Json.obj().put("questionId", q.str("questionId")).put("photoUrl", store.fileUrl(q.str("photoUrl")))
				.put("questionState", q.str("questionState")).put("replyNum", q.str("replyNum"))
				.put("questionInfo", q.str("questionInfo")).put("isAdviser", q.str("isAdviser"))
				.put("hasAdviserAns", q.str("hasAdviserAns")).put("nickName", q.str("nickName"))
				.put("askTime", q.str("askTime")).put("from", q.str("from")).put("askUid", q.str("askUid"))
				.put("attachmentNum", q.str("attachmentNum")).put("phase", q.str("phase")).put("voiceList", voices);
	}

	// ---- detail ----

	private Json.Obj questionInfo(Request r) {
		Json.Obj q = question(r.param("questionId", ""));
		User viewer = r.session();
		boolean asker = viewer != null && viewer.id.equals(q.str("askUid"));
		boolean collected = false;
		for (Json.Obj f : store.favQuestions) {
			if (viewer != null && f.str("userId").equals(viewer.id) && f.str("questionId").equals(q.str("questionId"))) {
				collected = true;
			}
		}
		Json.Obj question = Json.obj().put("questionInfo", q.str("questionInfo")).put("nickName", q.str("nickName"))
				.put("askTime", q.str("askTime")).put("isCollectQues", collected ? 1 : 0).put("from", q.str("from"))
				.put("replyNum", q.str("replyNum")).put("photoUrl", store.fileUrl(q.str("photoUrl")))
				.put("questionState", Integer.parseInt(q.str("questionState"))).put("askUid", idFor(r, q.str("askUid")))
				.put("phase", q.str("phase")).put("voiceList", voices(q.arr("voiceList")));
		Json.Arr answers = Json.arr();
		for (Json.Obj a : answersOf(q)) {
			Json.Arr cont = Json.arr();
			for (Object o : a.arr("continueList")) {
				Json.Obj c = (Json.Obj) o;
				cont.add(Json.obj().put("ansContent", c.str("ansContent")).put("ansTime", c.str("ansTime"))
						.put("ansFrom", c.str("ansFrom")).put("nickName", c.str("nickName")).put("userId", idFor(r, c.str("userId")))
						.put("photoUrl", store.fileUrl(c.str("photoUrl"))).put("quesType", c.str("quesType"))
						.put("phase", c.str("phase")).put("voiceAttachList", voices(c.arr("voiceAttachList")))
						.put("attachList", images(c.arr("attachList"), viewer != null && viewer.id.equals(c.str("userId")))));
			}
			answers.add(Json.obj().put("photoUrl", store.fileUrl(a.str("photoUrl"))).put("isAccept", a.str("isAccept"))
					.put("isAdviserAnswer", a.str("isAdviserAnswer")).put("ansContent", a.str("ansContent"))
					.put("ansTime", a.str("ansTime")).put("origin", a.str("origin")).put("replyId", a.str("replyId"))
					.put("answerNickName", a.str("answerNickName")).put("userId", idFor(r, a.str("userId")))
					.put("phase", a.str("phase")).put("voiceAttachList", voices(a.arr("voiceAttachList")))
					.put("continueList", cont));
		}
		String text = q.str("questionInfo");
		return Reply.ok(Json.obj().put("nLeaveNum", asker ? followUpsLeft(q) : 0)
				.put("weixinShare", "我在母婴乐园看到一个问题：" + text)
				.put("shortShare", "母婴乐园里有妈妈在问：" + text + "，快来帮帮她吧！")
				.put("weiboShare", "#母婴乐园# " + text)
				.put("friendShare", "这个问题你遇到过吗？" + text)
				.put("imgList", images(q.arr("imgList"), asker)).put("question", question).put("answers", answers));
	}

	/** The requesting user's own id is written as the request's sessionID (see class comment). */
	private static String idFor(Request r, String userId) {
		Store.User u = r.session();
		return u != null && u.id.equals(userId) ? r.param("sessionID") : userId;
	}

	private Json.Arr voices(Json.Arr sent) {
		Json.Arr out = Json.arr();
		for (int i = 0; sent != null && i < sent.size(); i++) {
			Json.Obj v = sent.obj(i);
			out.add(Json.obj().put("attUrl", store.fileUrl(v.str("attUrl"))).put("voiceLength", v.str("voiceLength")));
		}
		return out;
	}

	/** A private image's address is given only to its owner; others get its flag alone. */
	private Json.Arr images(Json.Arr sent, boolean owner) {
		Json.Arr out = Json.arr();
		for (int i = 0; sent != null && i < sent.size(); i++) {
			Json.Obj v = sent.obj(i);
			boolean hidden = v.str("isPrivate").equals("1") && !owner;
			out.add(Json.obj().put("attUrl", hidden ? "" : store.fileUrl(v.str("attUrl"))).put("isPrivate", v.str("isPrivate")));
		}
		return out;
	}

	/** The question's answers, the accepted one first, then oldest first. */
	private List<Json.Obj> answersOf(Json.Obj q) {
		List<Json.Obj> out = new ArrayList<Json.Obj>();
		for (Json.Obj a : store.answers) {
			if (a.str("questionId").equals(q.str("questionId"))) {
				if (a.str("isAccept").equals("1")) {
					out.add(0, a);
				} else {
					out.add(a);
				}
			}
		}
		return out;
	}

	private int followUpsLeft(Json.Obj q) {
		int used = 0;
		for (Json.Obj a : answersOf(q)) {
			if (!a.str("isAdviserAnswer").equals("1")) {
				continue;
			}
			for (Object o : a.arr("continueList")) {
				if (((Json.Obj) o).str("userId").equals(q.str("askUid"))) {
					used++;
				}
			}
		}
		return Math.max(0, MAX_FOLLOW_UPS - used);
	}

	// ---- answering ----

	private Json.Obj answer(Request r) {
		User u = r.user();
		Json.Obj q = question(r.param("questionId", ""));
		if (q.str("questionState").equals("2")) {
			return Reply.error(Reply.FAIL, "问题已关闭，无法回答！");
		}
		if (q.str("askUid").equals(u.id)) {
			return Reply.error(Reply.FAIL, "不能回答自己提出的问题");
		}
		String text = checkText(r.param("answerContents", ""), false, "回答内容不能为空");
		Json.Obj a = newAnswer(q.str("questionId"), LocalDateTime.now()).put("userId", u.id)
				.put("answerNickName", u.nickName).put("photoUrl", u.headImg).put("ansContent", text)
				.put("phase", store.phase(u));
		store.answers.add(a);
		recount(q);
		return Reply.ok(Json.obj(), "回答成功");
	}

	private Json.Obj newAnswer(String qid, LocalDateTime at) {
		return Json.obj().put("replyId", store.newId()).put("questionId", qid).put("userId", "")
				.put("answerNickName", "").put("photoUrl", "").put("ansContent", "").put("ansTime", at.format(TIME))
				.put("origin", "").put("isAdviserAnswer", "0").put("isAccept", "0").put("phase", "")
				.put("voiceAttachList", Json.arr()).put("continueList", Json.arr());
	}

	/** Keeps the question's reply count and "has a doctor's answer" flag in step. */
	private void recount(Json.Obj q) {
		int n = 0;
		boolean adviser = false;
		for (Json.Obj a : answersOf(q)) {
			n++;
			adviser |= a.str("isAdviserAnswer").equals("1");
		}
		q.put("replyNum", String.valueOf(n)).put("hasAdviserAns", adviser ? "1" : "0");
	}

	private Json.Obj accept(Request r) {
		User u = r.user();
		Json.Obj q = question(r.param("questionId", ""));
		if (!q.str("askUid").equals(u.id)) {
			return Reply.error(Reply.FAIL, "只有提问者才能采纳回答");
		}
		if (!q.str("questionState").equals("0")) {
			return Reply.error(Reply.FAIL, "该问题已经采纳过回答了");
		}
		Json.Obj a = answerOf(q, r.param("answerId", ""));
		a.put("isAccept", "1");
		q.put("questionState", "1");
		return Reply.ok(Json.obj(), "采纳成功");
	}

	/** The asker adds to the question text. */
	private Json.Obj supplement(Request r) {
		User u = r.user();
		Json.Obj q = question(r.param("qid", ""));
		if (!q.str("askUid").equals(u.id)) {
			return Reply.error(Reply.FAIL, "只有提问者才能补充问题");
		}
		String text = checkText(r.param("quesAddInfo", ""), false, "补充内容不能为空");
		Json.Arr adds = q.arr("addList");
		if (adds == null) {
			adds = Json.arr();
			q.put("addList", adds);
		}
		adds.add(Json.obj().put("qId", q.str("questionId")).put("quesAddInfo", text)
				.put("insDate", LocalDateTime.now().format(TIME)));
		return Reply.ok(Json.obj(), "补充成功");
	}

	/** A follow-up on an answer, by the asker or by the answer's author. */
	private Json.Obj followUp(Request r) {
		User u = r.user();
		Json.Obj q = question(r.param("questionId", ""));
		if (q.str("questionState").equals("2")) {
			return Reply.error(Reply.FAIL, "问题已关闭，无法回复！");
		}
		Json.Obj a = answerOf(q, r.param("replayId", ""));
		boolean asker = q.str("askUid").equals(u.id);
		if (!asker && !a.str("userId").equals(u.id)) {
			return Reply.error(Reply.FAIL, "只有提问者和回答者才能追问");
		}
		Json.Arr voice = attachments(r.param("voiceParam", ""));
		String text = checkText(r.param("answerContents", ""), voice.size() > 0, "回复内容不能为空！");
		if (asker && a.str("isAdviserAnswer").equals("1") && followUpsLeft(q) < 1) {
			return Reply.error(Reply.FAIL, "亲，您的追问次数已用完了哦！");
		}
		a.arr("continueList").add(Json.obj().put("ansContent", text).put("ansTime", LocalDateTime.now().format(TIME))
				.put("ansFrom", "").put("nickName", u.nickName).put("userId", u.id).put("photoUrl", u.headImg)
				.put("quesType", asker ? "1" : "2").put("phase", store.phase(u)).put("voiceAttachList", voice)
				.put("attachList", attachments(r.param("imgParam", ""))));
		return Reply.ok(Json.obj(), "回复成功");
	}

	// ---- asking ----

	/**
	 * Asks a question. To a doctor (isAdviser 1) it is paid by the VIP membership, by the
	 * package packageOwnerId (a question service with uses left), or, with none sent, by one of
	 * the user's free questions while the day's public free questions last.
	 */
	private Json.Obj ask(Request r) {
		User u = r.user();
		Json.Arr voice = attachments(r.param("voiceParam", ""));
		String text = checkText(r.param("questionContents", ""), voice.size() > 0, "您还没有填写内容呢！");
		String type = r.param("questionType", "");
		if (!type.matches("[1-6]")) {
			return Reply.error(Reply.FAIL, "请选择问题分类");
		}
		Json.Arr imgs = attachments(r.param("imgParam", ""));
		if (imgs.size() > 3) {
			return Reply.error(Reply.FAIL, "最多添加三张图片！");
		}
		String isAdviser = r.param("isAdviser", "0").equals("1") ? "1" : "0";
		String pkOwnId = r.param("packageOwnerId", "");
		String payWay = "";
		if (isAdviser.equals("1")) {
			if (u.vip) {
				payWay = "vip";
			} else if (!pkOwnId.isEmpty()) {
				Json.Obj service = PayApi.usable(store, u, pkOwnId, "TC_SERVER5", "ONE_SERVER3");
				if (service == null) {
					return Reply.error(Reply.FAIL, "您的套餐没有可用的咨询次数了");
				}
				PayApi.useOnce(service);
				payWay = "package";
			} else if (PayApi.freeAsksLeft(store, u) > 0 && PayApi.publicAsksLeftToday(store) > 0) {
				payWay = "free";
			} else {
				return Reply.error(Reply.FAIL, "您的免费咨询次数已用完，开通服务后可继续向医生提问");
			}
		}
		String title = r.param("questionTitle", "");
		store.questions.add(Json.obj().put("questionId", store.newId()).put("askUid", u.id).put("nickName", u.nickName)
				.put("photoUrl", u.headImg).put("questionInfo", text).put("questionTitle", title.isEmpty() ? title(text) : title)
				.put("questionType", type).put("askTime", LocalDateTime.now().format(TIME)).put("from", "")
				.put("phase", store.phase(u)).put("replyNum", "0").put("isAdviser", isAdviser).put("hasAdviserAns", "0")
				.put("questionState", "0").put("attachmentNum", String.valueOf(imgs.size())).put("imgList", imgs)
				.put("voiceList", voice).put("payWay", payWay).put("packageOwnerId", pkOwnId));
		return Reply.ok(Json.obj(), "提问成功");
	}

	// ---- helpers ----

	private Json.Obj question(String id) {
		Json.Obj q = Store.find(store.questions, "questionId", id);
		if (q == null) {
			throw Reply.fail("该问题不存在或已被删除");
		}
		return q;
	}

	private Json.Obj answerOf(Json.Obj q, String replyId) {
		for (Json.Obj a : answersOf(q)) {
			if (a.str("replyId").equals(replyId)) {
				return a;
			}
		}
		throw Reply.fail("该回答不存在");
	}

	/** The trimmed text, 1 to 500 characters (may be empty when emptyOk). */
	private static String checkText(String text, boolean emptyOk, String emptyMsg) {
		String t = text.trim();
		if (t.isEmpty() && !emptyOk) {
			throw Reply.fail(emptyMsg);
		}
		if (t.length() > MAX_TEXT) {
			throw Reply.fail("请输入1-500字符，包含汉字、字母、数字、符号！");
		}
		return t;
	}

	/** The app's imgParam / voiceParam: a JSON array of {attUrl (an uploaded key), ...}, or "". */
	private Json.Arr attachments(String param) {
		if (param.trim().isEmpty()) {
			return Json.arr();
		}
		Object v;
		try {
			v = Json.parse(param);
		} catch (RuntimeException e) {
			throw Reply.fail("附件参数有误");
		}
		Json.Arr out = Json.arr();
		if (!(v instanceof Json.Arr)) {
			throw Reply.fail("附件参数有误");
		}
		for (Object o : (Json.Arr) v) {
			Json.Obj a = (Json.Obj) o;
			if (store.file(a.str("attUrl")) == null) {
				throw Reply.fail("附件不存在，请重新上传");
			}
			out.add(Json.obj().put("attUrl", a.str("attUrl")).put("isPrivate", a.str("isPrivate").equals("1") ? "1" : "0")
					.put("voiceLength", a.str("voiceLength")));
		}
		return out;
	}

	private static String title(String text) {
		return text.length() > 25 ? text.substring(0, 24) : text;
	}
}
