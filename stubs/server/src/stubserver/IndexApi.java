/*
 * register loads the three seed files and maps five routes, both home-page paths going to
 * homePage. Every handler first reduces its input to a Stage, and stage() leaves status 2 with an
 * empty date unless the status is 0 or 1 and Store.isDate accepts the date, so position() only
 * parses an accepted date. A task is listed when its status equals the stage's and, for status 0
 * or 1, the position lies within from..to inclusive; for status 2 every task of that status is
 * listed.
 */
package stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import stubserver.Store.User;
import stubserver.Store.Yc;

/**
 * The home screen: its banner, the growth-assessment tip and entry, and the day's task list
 * of the default baby or pregnancy (or of a visitor's stage and date). Seed data:
 * data/index_banners.json, data/index_tips.json and data/tasks.json, the task plan: each task
 * has taskId, status (0 baby, 1 pregnancy, 2 preparing), type (1 prenatal check, 2 vaccine,
 * 3 diet, 4 education, 5 care, 7 tip, 9 mother reading), from/to (pregnancy weeks for status 1,
 * days of age for status 0), name, desc and guide [{title, content}]. Read and finished tasks
 * are kept per yc id in Store.readTasks / Store.finishedTasks.
 */
final class IndexApi {

	private StubServer server;
	private Store store;
	private Json.Arr banners;
	private Json.Obj tips;
	private Json.Arr tasks;

	void register(StubServer s) {
		server = s;
		store = s.store;
		banners = (Json.Arr) Data.json("index_banners.json");
		tips = (Json.Obj) Data.json("index_tips.json");
		tasks = (Json.Arr) Data.json("tasks.json");

		s.register("/info/getAdvise", this::banners);
		s.register("/grow/loadAssessmentTip", this::assessmentTip);
		s.register("/grow/enterAssessment", this::enterAssessment);
		// the app names the home page both ways: homePage until UrlMrg.initUrl runs, then homePageF
		s.register("/member/homePage", this::homePage);
		s.register("/member/homePageF", this::homePage);
	}

	// ---- the stage a request is about ----

	/** A baby (0) with its birthday, a pregnancy (1) with its due date, or neither (2). */
	private static final class Stage {
		int status = 2;
		String date = "";
		String ycId = "";

		/** Pregnancy week (1..42) for status 1, days of age for status 0, 0 otherwise. */
		long position() {
			if (status == 1) {
				return Store.pregWeek(date);
			}
			if (status == 0) {
				return Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()));
			}
			return 0;
		}
	}

	private static Stage stage(int status, String date, String ycId) {
		Stage st = new Stage();
		if ((status == 0 || status == 1) && Store.isDate(date)) {
			st.status = status;
			st.date = date;
		}
		st.ycId = ycId;
		return st;
	}

	private static Stage stageOf(Yc y) {
		return y == null ? stage(2, "", "") : stage(y.status, y.date(), y.id);
	}

	/** "1岁2个月", "3个月5天", "12天" */
	private static String ageText(String birthday) {
		Period p = Period.between(LocalDate.parse(birthday), LocalDate.now());
		if (p.isNegative()) {
			return "0天";
		}
		if (p.getYears() > 0) {
			return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
		}
		if (p.getMonths() > 0) {
			return p.getMonths() + "个月" + (p.getDays() > 0 ? p.getDays() + "天" : "");
		}
		return p.getDays() + "天";
	}

	private String root(String s) {
		return s.replace("{root}", server.getRootUrl());
	}

	// ---- banner ----

	private Json.Obj banners(Request r) {
		Json.Arr list = Json.arr();
		for (Object o : banners) {
			Json.Obj b = (Json.Obj) o;
			list.add(Json.obj().put("type", b.str("type")).put("title", b.str("title"))
					.put("picUrl", root(b.str("picUrl"))).put("photoUrl", root(b.str("photoUrl"))));
		}
		return Reply.ok(Json.obj().put("list", list));
	}

	// ---- growth assessment ----

	/** The tip for the stage sent (ycStatus, babyBirthday). */
	private Json.Obj assessmentTip(Request r) {
		Stage st = stage(r.intParam("ycStatus", 2), r.param("babyBirthday", ""), "");
		String tip = tips.str("other");
		if (st.status == 1) {
			tip = tipFor(tips.arr("pregnant"), st.position()).replace("{week}", String.valueOf(st.position()));
		} else if (st.status == 0) {
			long months = Period.between(LocalDate.parse(st.date), LocalDate.now()).toTotalMonths();
			tip = tipFor(tips.arr("baby"), Math.max(0, months)).replace("{age}", ageText(st.date));
		}
		return Reply.ok(Json.obj().put("tip", tip));
	}

	private String tipFor(Json.Arr ranges, long pos) {
		for (Object o : ranges) {
			Json.Obj t = (Json.Obj) o;
			if (pos >= t.num("from", 0) && pos <= t.num("to", 0)) {
				return t.str("tip");
			}
		}
		return tips.str("other");
	}

	/**
	 * The assessment page of a user's baby (ycId) or of a visitor's stage (ycStatus, birthday);
	 * a baby without birthday (or a pregnancy without due date) cannot be assessed.
	 */
	private Json.Obj enterAssessment(Request r) {
		Stage st;
		if (r.param("sessionID", "").isEmpty()) {
			st = stage(r.intParam("ycStatus", 2), r.param("birthday", ""), "");
		} else {
			User u = r.user();
			Yc y = store.ycOf(u, r.param("ycId"));
			if (y == null) {
				return Reply.error(Reply.FAIL, "宝宝不存在");
			}
			st = stageOf(y);
		}
		if (st.status == 2) {
			return Reply.error(Reply.FAIL, "请先填写宝宝生日或预产期");
		}
		String url = server.getRootUrl() + StubServer.STATIC_ROOT + "assessment.html?ycStatus=" + st.status
				+ "&birthday=" + st.date + "&ycId=" + st.ycId;
		return Reply.ok(Json.obj().put("url", url));
	}

	// ---- home task list ----

	/**
	 * The tasks of the default baby or pregnancy of the logged-in user, or of a visitor's stage
	 * (ycPhase, visitorBirthday), for today, with the user's invite code.
	 */
	private Json.Obj homePage(Request r) {
		// a visitor sends the stage; anyone else must be logged in
		User u = r.param("ycPhase") == null ? r.user() : r.session();
		Stage st;
		String inviteCode = "";
		if (u != null) {
			st = stageOf(store.defaultYc(u));
			inviteCode = u.inviteCode;
		} else {
			st = stage(r.intParam("ycPhase", 2), r.param("visitorBirthday", ""), "");
		}
		Set<String> read = marks(store.readTasks, st.ycId);
		Set<String> finished = marks(store.finishedTasks, st.ycId);
		long pos = st.position();
		Json.Arr list = Json.arr();
		for (Object o : tasks) {
			Json.Obj t = (Json.Obj) o;
			if (t.num("status", -1) != st.status
					|| (st.status != 2 && (pos < t.num("from", 0) || pos > t.num("to", 0)))) {
				continue;
			}
			list.add(taskItem(t, st, pos, read, finished));
		}
		return Reply.ok(Json.obj().put("inviteCode", inviteCode).put("list", list));
	}

	private Set<String> marks(Map<String, Set<String>> all, String ycId) {
		Set<String> s = all.get(ycId);
		return s == null ? Collections.<String>emptySet() : s;
	}

	private Json.Obj taskItem(Json.Obj t, Stage st, long pos, Set<String> read, Set<String> finished) {
		String id = t.str("taskId");
		String type = t.str("type");
		String rmdTime = "";
		String subDesc = "";
		if (st.status == 1) {
			subDesc = "孕" + pos + "周";
		} else if (st.status == 0) {
			subDesc = "宝宝" + ageText(st.date);
		}
		if (type.equals("1") || type.equals("2")) {
			LocalDate start = Store.windowDay(st.status, st.date, t.num("from", 0));
			LocalDate end = Store.windowDay(st.status, st.date, t.num("to", 0));
			rmdTime = start + " 09:00:00";
			subDesc = "建议" + start + "至" + end + "完成";
		}
		long week = st.status == 0 ? pos / 7 + 1 : pos;
		boolean isRead = type.equals("7") || read.contains(id);
		return Json.obj().put("taskId", id).put("name", t.str("name")).put("desc", t.str("desc"))
				.put("img", server.getRootUrl() + StubServer.STATIC_ROOT + "task" + type + ".png")
				.put("type", type).put("rmdTime", rmdTime).put("status", finished.contains(id) ? 1 : 0)
				.put("subDesc", subDesc).put("isRead", isRead ? "1" : "0")
				.put("htmlUrl", type.equals("9") ? server.getRootUrl() + StubServer.STATIC_ROOT + "motherread.html" : "")
				.put("week", st.status == 2 ? "" : String.valueOf(week)).put("ycPhase", String.valueOf(st.status));
	}
}
