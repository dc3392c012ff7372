package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.User;
import stubserver.Store.Yc;

/**
 * Tasks: the task plan (data/tasks.json, see IndexApi) of one kind (type 1 prenatal checks,
 * 2 vaccines, 3 diet, 4 education, 5 care) for the default baby or pregnancy of the logged-in
 * user, or for a visitor's stage (ycPhase, visitorBirthday), each task with its date window;
 * the app also keeps the prenatal check and vaccine tasks as reminders, which ring at rmdTime.
 * Row status: 1 finished (Store.finishedTasks), 2 window over and not finished, 0 to come.
 * One task: its guide (readGuideF, which marks it read), finishing it, comments with up to three
 * uploaded pictures (makeFortum) and praise of the task or of a comment, one per user.
 */
final class TaskApi {

	/** Hour of the day the reminder of a task rings, on the first day of its window. */
	private static final String RMD_HOUR = " 09:00:00";

	private Json.Arr tasks;
	private StubServer server;
	/** "ycId/taskId" -> when the task was finished (yyyy-MM-dd HH:mm:ss). */
	private final Map<String, String> finishTimes = new HashMap<String, String>();
	/** Comments on the tasks, oldest first. */
	private final List<Fortum> fortums = new ArrayList<Fortum>();
	/** taskId -> ids of the users who praised the task. */
	private final Map<String, Set<String>> taskPraise = new HashMap<String, Set<String>>();

	void register(StubServer s) {
		server = s;
		tasks = (Json.Arr) Data.json("tasks.json");
		s.register("/yerw/getTaskList", this::taskList);
		s.register("/yerw/readGuideF", this::readGuide);
		s.register("/yerw/finishTaskF", this::finish);
		s.register("/sytask/makeFortum", this::makeFortum);
		s.register("/sytask/praiseTaskOrFortum", this::praise);
	}

	/**
	 * One page (page, rows) of the tasks of a type, in plan order. Page 0 (or none) is the page
	 * holding the first task whose window is not over yet; the reply's pager says which it is.
	 */
	private Json.Obj taskList(Request r) {
		User u = r.param("ycPhase") == null ? r.user() : r.session();
		int status = 2;
		String date = "";
		String ycId = "";
		if (u != null) {
			Yc y = r.store.defaultYc(u);
			if (y != null) {
				status = y.status;
				date = y.date();
				ycId = y.id;
			}
		} else {
			status = r.intParam("ycPhase", 2);
			date = r.param("visitorBirthday", "");
		}
		if ((status != 0 && status != 1) || !Store.isDate(date)) {
			status = 2;
		}
		String type = r.param("type", "");
		Set<String> finished = r.store.finishedTasks.get(ycId);
		if (finished == null) {
			finished = Collections.emptySet();
		}
		LocalDate today = LocalDate.now();
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		int current = -1;
		for (Object o : tasks) {
			Json.Obj t = (Json.Obj) o;
			if (t.num("status", -1) != status || !t.str("type").equals(type)) {
				continue;
			}
			String id = t.str("taskId");
			Json.Obj row = Json.obj().put("taskId", id).put("taskTitle", t.str("name"))
					.put("taskRmdContent", t.str("desc")).put("taskType", Integer.parseInt(type))
					.put("finishTime", finishTime(ycId, id));
			int rowStatus = finished.contains(id) ? 1 : 0;
			if (status == 2) {
				row.put("taskRmdContentTime", "备孕").put("rmdTime", "").put("rmdStartDate", "").put("rmdEndDate", "");
			} else {
				LocalDate start = Store.windowDay(status, date, t.num("from", 0));
				LocalDate end = Store.windowDay(status, date, t.num("to", 0));
				row.put("taskRmdContentTime", heading(status, t.num("from", 0), t.num("to", 0)))
						.put("rmdTime", start + RMD_HOUR).put("rmdStartDate", start.toString())
						.put("rmdEndDate", end.toString());
				if (rowStatus == 0 && end.isBefore(today)) {
					rowStatus = 2;
				}
				if (current < 0 && !end.isBefore(today)) {
					current = rows.size();
				}
			}
			rows.add(row.put("status", rowStatus));
		}
		// without "rows" (the grouped task screen) the whole plan of the type comes at once
		int perPage = r.intParam("rows", r.param("rows") == null ? Math.max(1, rows.size()) : 10);
		if (perPage < 1) {
			perPage = 10;
		}
		int page = r.intParam("page", 0);
		if (page < 1) {
			page = current < 0 ? 1 : current / perPage + 1;
		}
		Json.Obj reply = Reply.paged(rows, page, perPage);
		// the same page in the shape the grouped task screen reads: title in taskRmdContent,
		// summary in guideContent
		Json.Arr list = Json.arr();
		for (Object o : ((Json.Obj) reply.get("body")).arr("rows")) {
			Json.Obj row = (Json.Obj) o;
			list.add(Json.obj().put("taskRmdContentTime", row.get("taskRmdContentTime")).put("status", row.get("status"))
					.put("guideContent", row.get("taskRmdContent")).put("taskId", row.get("taskId"))
					.put("taskRmdContent", row.get("taskTitle")).put("rmdStartDate", row.get("rmdStartDate"))
					.put("taskRmdId", row.get("taskId")).put("rmdTime", row.get("rmdTime"))
					.put("finishTime", row.get("finishTime")).put("type", type).put("rmdEndDate", row.get("rmdEndDate")));
		}
		((Json.Obj) reply.get("body")).put("list", list);
		return reply;
	}

	/** "孕11-14周", or the baby's age at the window's start: "满1个月", "满1岁6个月". */
	private static String heading(int status, long from, long to) {
		if (status == 1) {
			return "孕" + from + "-" + to + "周";
		}
		if (from < 30) {
			return "出生" + from + "天";
		}
		long months = from / 30;
		if (months < 12) {
			return "满" + months + "个月";
		}
		return "满" + months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : "");
	}

	// ---- one task: guide, finishing, comments and praise ----

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** A comment with at least HOT_MIN praises is hot; the HOT_MAX most praised come first. */
	private static final int HOT_MIN = 3;
	private static final int HOT_MAX = 3;

	/** A comment on a task; imgs are the pictures' URLs. */
	private static final class Fortum {
		final String id;
		final String taskId;
		final User user;
		final String content;
		final String phase;
		final LocalDateTime time;
		final List<String> imgs = new ArrayList<String>();
		final Set<String> praisers = new HashSet<String>();

		Fortum(String id, String taskId, User user, String content, String phase, LocalDateTime time) {
			this.id = id;
			this.taskId = taskId;
			this.user = user;
			this.content = content;
			this.phase = phase;
			this.time = time;
		}
	}

	/**
	 * The guide of a task for its detail screen: list[0] its summary, then for diet, education
	 * and care tasks a picture (title "imgUrl"), then the guide's sections (a prenatal check or
	 * vaccine screen shows a section's title and content apart, the others only the content);
	 * plus its comments under taskFortum. A logged-in user's reading marks the task read for the
	 * default baby or pregnancy; a visitor (ycPhase sent) reads without marks.
	 */
	private Json.Obj readGuide(Request r) {
		User u = r.param("ycPhase") == null ? r.user() : r.session();
		Json.Obj t = task(r.param("taskId", ""));
		String id = t.str("taskId");
		String type = t.str("type");
		String ycId = ycIdOf(r.store, u);
		if (!ycId.isEmpty()) {
			marks(r.store.readTasks, ycId).add(id);
		}
		boolean apart = type.equals("1") || type.equals("2");
		Json.Arr list = Json.arr();
		list.add(item(list, t.str("name"), t.str("desc")));
		if (!apart) {
			list.add(item(list, "imgUrl", server.getRootUrl() + StubServer.STATIC_ROOT + "task" + type + ".png"));
		}
		Json.Arr guide = t.arr("guide");
		for (int i = 0; guide != null && i < guide.size(); i++) {
			Json.Obj g = guide.obj(i);
			list.add(item(list, g.str("title"), apart ? g.str("content") : g.str("title") + "：" + g.str("content")));
		}
		boolean finished = !ycId.isEmpty() && marks(r.store.finishedTasks, ycId).contains(id);
		Set<String> praised = marks(taskPraise, id);
		Json.Obj forum = Json.obj().put("point_num", String.valueOf(praised.size()))
				.put("is_point_this_task", u != null && praised.contains(u.id) ? 1 : 0)
				.put("rows", fortumRows(id, u, r.intParam("page", 1), r.intParam("rows", 10)));
		return Reply.ok(Json.obj().put("status", finished ? "1" : "0").put("taskId", id).put("taskRmdId", id)
				.put("finishTime", finishTime(ycId, id)).put("topic", t.str("name")).put("list", list)
				.put("taskFortum", forum));
	}

	private static Json.Obj item(Json.Arr list, String title, String content) {
		return Json.obj().put("sort", String.valueOf(list.size() + 1)).put("title", title).put("content", content);
	}

	/** One page of a task's comments: the hot ones first, then the others newest first. */
	private Json.Arr fortumRows(String taskId, User u, int page, int perPage) {
		List<Fortum> all = new ArrayList<Fortum>();
		for (Fortum f : fortums) {
			if (f.taskId.equals(taskId)) {
				all.add(0, f);
			}
		}
		List<Fortum> hot = new ArrayList<Fortum>();
		for (Fortum f : all) {
			if (f.praisers.size() >= HOT_MIN) {
				hot.add(f);
			}
		}
		hot.sort((a, b) -> b.praisers.size() - a.praisers.size());
		hot = new ArrayList<Fortum>(hot.subList(0, Math.min(HOT_MAX, hot.size())));
		all.removeAll(hot);
		List<Json.Obj> rows = new ArrayList<Json.Obj>();
		for (Fortum f : hot) {
			rows.add(fortumRow(f, u, 1));
		}
		for (Fortum f : all) {
			rows.add(fortumRow(f, u, 0));
		}
		if (page < 1) {
			page = 1;
		}
		if (perPage < 1) {
			perPage = 10;
		}
		int from = (int) Math.min(rows.size(), (long) (page - 1) * perPage);
		return Json.arr(rows.subList(from, (int) Math.min(rows.size(), (long) from + perPage)));
	}

	private Json.Obj fortumRow(Fortum f, User u, int hot) {
		Json.Arr imgs = Json.arr();
		for (String url : f.imgs) {
			imgs.add(Json.obj().put("att_url", url));
		}
		return Json.obj().put("fortum_id", f.id).put("fortum_time", f.time.format(TIME))
				.put("fortum_content", f.content).put("nickname", f.user.nickName).put("phase", f.phase)
				.put("photoUrl", server.store.fileUrl(f.user.headImg)).put("top_num", String.valueOf(f.praisers.size()))
				.put("is_point_this_fortum", u != null && f.praisers.contains(u.id) ? "1" : "0").put("is_hot", hot)
				.put("imgList", imgs);
	}

	/** Marks the task finished (and read) for the user's default baby or pregnancy. */
	private Json.Obj finish(Request r) {
		User u = r.user();
		String id = task(r.param("taskId", "")).str("taskId");
		String ycId = ycIdOf(r.store, u);
		if (ycId.isEmpty()) {
			throw Reply.fail("请先填写宝宝的生日或预产期");
		}
		marks(r.store.finishedTasks, ycId).add(id);
		marks(r.store.readTasks, ycId).add(id);
		finishTimes.putIfAbsent(ycId + "/" + id, LocalDateTime.now().format(TIME));
		return Reply.ok(Json.obj().put("taskId", id).put("finishTime", finishTime(ycId, id)), "任务已完成");
	}

	/** A comment on a task: text and/or up to 3 uploaded pictures (imgList [{attUrl: key}]). */
	private Json.Obj makeFortum(Request r) {
		User u = r.user();
		String id = task(r.param("taskId", "")).str("taskId");
		String content = r.param("fortum_content", "");
		List<String> imgs = new ArrayList<String>();
		String sent = r.param("imgList", "");
		if (!sent.isEmpty()) {
			Object parsed;
			try {
				parsed = Json.parse(sent);
			} catch (RuntimeException e) {
				throw Reply.fail("图片信息有误");
			}
			if (!(parsed instanceof Json.Arr)) {
				throw Reply.fail("图片信息有误");
			}
			for (Object o : (Json.Arr) parsed) {
				String key = o instanceof Json.Obj ? ((Json.Obj) o).str("attUrl") : "";
				if (!key.isEmpty()) {
					imgs.add(r.store.fileUrl(key));
				}
			}
		}
		if (imgs.size() > 3) {
			throw Reply.fail("最多添加三张图片！");
		}
		if (content.isEmpty() && imgs.isEmpty()) {
			throw Reply.fail("请输入您要回帖的内容！");
		}
		Fortum f = new Fortum(r.store.newId(), id, u, content, r.store.phase(u), LocalDateTime.now());
		f.imgs.addAll(imgs);
		fortums.add(f);
		return Reply.ok(Json.obj().put("fortum_id", f.id), "评论成功");
	}

	/** Praise of the task (praise_type 1) or of one of its comments (2, fortum_id), once a user. */
	private Json.Obj praise(Request r) {
		User u = r.user();
		String id = task(r.param("taskId", "")).str("taskId");
		String kind = r.param("praise_type", "");
		Set<String> praisers = null;
		if (kind.equals("1")) {
			praisers = marks(taskPraise, id);
		} else if (kind.equals("2")) {
			for (Fortum f : fortums) {
				if (f.taskId.equals(id) && f.id.equals(r.param("fortum_id", ""))) {
					praisers = f.praisers;
				}
			}
			if (praisers == null) {
				throw Reply.fail("评论不存在");
			}
		} else {
			throw Reply.fail("点赞类型有误");
		}
		if (!praisers.add(u.id)) {
			throw Reply.fail("已赞过了！");
		}
		return Reply.ok(Json.obj().put("praiseNum", String.valueOf(praisers.size())), "点赞成功");
	}

	private Json.Obj task(String taskId) {
		for (Object o : tasks) {
			Json.Obj t = (Json.Obj) o;
			if (t.str("taskId").equals(taskId)) {
				return t;
			}
		}
		throw Reply.fail("任务不存在");
	}

	/** The default baby or pregnancy the user's task marks are kept under; "" for none. */
	private static String ycIdOf(Store store, User u) {
		Yc y = u == null ? null : store.defaultYc(u);
		return y == null ? "" : y.id;
	}

	private static Set<String> marks(Map<String, Set<String>> all, String key) {
		Set<String> s = all.get(key);
		if (s == null) {
			s = new HashSet<String>();
			all.put(key, s);
		}
		return s;
	}

	private String finishTime(String ycId, String taskId) {
		String t = finishTimes.get(ycId + "/" + taskId);
		return t == null ? "" : t;
	}
}
