package stubserver;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;
import stubserver.Store.Yc;

/**
 * Growth and pregnancy curves: the standard growth curves of babies (percentiles 3, 15, 50, 85
 * and 97 by month of age, seed data/curve_growth.json, per sex), the pregnancy bands by week
 * (mother's BMI, the fetus's estimated weight and its three measures, seed
 * data/curve_pregnancy.json), and the assessment records of each baby or pregnancy (yc id),
 * kept in memory newest first, at most one per day and kind. A record's result page is
 * data/static/curve_result.html with the record's values in its query.
 */
final class CurveApi {

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] LISTS = { "stand_one_list", "stand_two_list", "stand_three_list",
			"stand_four_list", "stand_five_list" };
	private static final String[] PERCENTILES = { "p3", "p15", "p50", "p85", "p97" };

	/** One assessment: a baby's (status 0) or a pregnancy's (status 1) measures on a day. */
	private static final class Rec {
		String id;
		int status;
		LocalDateTime time;
		double height, weight, touwei;
		double sjd, fwzc, ggc, mamiWeight;
	}

	private StubServer server;
	private Store store;
	private Json.Obj growth;
	private Json.Obj preg;
	/** yc id -> its records, newest first. */
	private final Map<String, List<Rec>> records = new HashMap<String, List<Rec>>();

	void register(StubServer s) {
		server = s;
		store = s.store;
		growth = (Json.Obj) Data.json("curve_growth.json");
		preg = (Json.Obj) Data.json("curve_pregnancy.json");

		s.register("/czqx/loadStandardDatas", this::standardCurves);
		s.register("/czqx/loadYcRecords", this::babyRecords);
		s.register("/czqx/loadHistoryRecords", this::history);
		s.register("/czqx/loadAutoDatas", this::autoValues);
		s.register("/grow/isHaveAssessment", this::hasAssessment);
		s.register("/grow/insertOrUpdateAssessment", this::saveAssessment);
		s.register("/yckz/loadPregLogList", this::logList);
		s.register("/yckz/loadStandardDataList", this::pregnancyBand);
	}

	// ---- standards ----

	private Json.Obj growthCurve(Yc y, String code) {
		Json.Obj bySex = growth.obj("0".equals(y.sex) ? "boy" : "girl");
		return bySex.obj(code);
	}

	/** The curve's value at a (fractional) month of age, months clamped to the table. */
	private static double at(Json.Obj curve, String percentile, double month) {
		Json.Arr months = curve.arr("months");
		Json.Arr values = curve.arr(percentile);
		double first = num(months.get(0));
		double last = num(months.get(months.size() - 1));
		double m = Math.max(first, Math.min(last, month));
		for (int i = 1; i < months.size(); i++) {
			double a = num(months.get(i - 1));
			double b = num(months.get(i));
			if (m <= b) {
				double t = (m - a) / (b - a);
				return num(values.get(i - 1)) + t * (num(values.get(i)) - num(values.get(i - 1)));
			}
		}
		return num(values.get(values.size() - 1));
	}

	/** The pregnancy table's value at a week (clamped to the weeks of the table). */
	private double weekValue(String measure, String bound, int week) {
		Json.Arr weeks = preg.arr("weeks");
		int first = (int) num(weeks.get(0));
		int i = Math.max(0, Math.min(weeks.size() - 1, week - first));
		return num(preg.obj(measure).arr(bound).get(i));
	}

	private static double num(Object o) {
		return ((Number) o).doubleValue();
	}

	/** Months of age as the app counts them (30 days a month). */
	private static double ageMonths(Yc y, LocalDate day) {
		return ChronoUnit.DAYS.between(LocalDate.parse(y.birthday), day) / 30.0;
	}

	/** Days of pregnancy (from the last period) on a day. */
	private static long pregDays(Yc y, LocalDate day) {
		return Store.PREG_DAYS - ChronoUnit.DAYS.between(day, LocalDate.parse(y.dueDate));
	}

	private Json.Obj standardCurves(Request r) {
		User u = r.user();
		Yc y = babyOf(u, r.param("ycpk"));
		String code = r.param("operate", "");
		Json.Obj curve = growthCurve(y, code);
		if (curve == null) {
			return Reply.error(Reply.FAIL, "没有这个类型的曲线");
		}
		Json.Obj lists = Json.obj();
		Json.Arr months = curve.arr("months");
		for (int k = 0; k < LISTS.length; k++) {
			Json.Arr values = curve.arr(PERCENTILES[k]);
			Json.Arr list = Json.arr();
			for (int i = 0; i < months.size(); i++) {
				list.add(Json.obj().put("data_value", months.get(i)).put("data_unit", "月")
						.put("standardvalue", values.get(i)).put("standardunit", curve.str("unit")).put("num", i));
			}
			lists.put(LISTS[k], list);
		}
		return Reply.ok(Json.obj().put("operate", code).put("dataList", Json.arr().add(lists)));
	}

	/** type 3: the mother's BMI band, type 4: the fetus's estimated weight (kg), by week. */
	private Json.Obj pregnancyBand(Request r) {
		r.user();
		String type = r.param("type", "");
		Json.Arr list = Json.arr();
		String measure = type.equals("3") ? "bmi" : type.equals("4") ? "weight" : null;
		if (measure != null) {
			Json.Arr weeks = preg.arr("weeks");
			for (int i = 0; i < weeks.size(); i++) {
				list.add(Json.obj().put("dataValue", weeks.get(i))
						.put("floatDown", preg.obj(measure).arr("down").get(i))
						.put("floatUp", preg.obj(measure).arr("up").get(i)));
			}
		}
		return Reply.ok(Json.obj().put("dataList", list));
	}

	// ---- records ----

	private List<Rec> recordsOf(Yc y) {
		List<Rec> list = records.get(y.id);
		if (list == null) {
			list = new ArrayList<Rec>();
			records.put(y.id, list);
		}
		return list;
	}

	private List<Rec> recordsOf(Yc y, int status) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec rec : recordsOf(y)) {
			if (rec.status == status) {
				list.add(rec);
			}
		}
		return list;
	}

	private Yc defaultYc(User u) {
		Yc y = store.defaultYc(u);
		if (y == null) {
			throw Reply.fail("请先添加宝宝信息");
		}
		return y;
	}

	/** The user's yc with this id, else the default one. */
	private Yc babyOf(User u, String id) {
		Yc y = store.ycOf(u, id);
		if (y == null) {
			y = defaultYc(u);
		}
		return y;
	}

	private Json.Obj babyRecords(Request r) {
		Yc y = defaultYc(r.user());
		Json.Arr list = Json.arr();
		for (Rec rec : recordsOf(y, 0)) {
			list.add(recJson(y, rec));
		}
		return Reply.ok(Json.obj().put("babylogs", list));
	}

	/** status 1: the pregnancy's records with its due date as ycDate; status 0: the baby's. */
	private Json.Obj logList(Request r) {
		User u = r.user();
		Yc y = store.ycOf(u, r.param("ycpk"));
		if (y == null) {
			return Reply.error(Reply.FAIL, "宝宝不存在");
		}
		int status = r.intParam("status", y.status);
		Json.Arr list = Json.arr();
		for (Rec rec : recordsOf(y, status)) {
			Json.Obj o = recJson(y, rec);
			if (status == 1) {
				o.put("ycDate", y.dueDate);
			}
			list.add(o);
		}
		return Reply.ok(Json.obj().put("list", list));
	}

	/** Every record of the default baby or pregnancy, newest first. */
	private Json.Obj history(Request r) {
		Yc y = defaultYc(r.user());
		Json.Arr list = Json.arr();
		for (Rec rec : recordsOf(y)) {
			list.add(recJson(y, rec).put("ycDate", ""));
		}
		return Reply.ok(Json.obj().put("records", list));
	}

	private Json.Obj recJson(Yc y, Rec rec) {
		LocalDate day = rec.time.toLocalDate();
		Json.Obj o = Json.obj().put("sid", rec.id).put("status", rec.status).put("insertDate", day.toString())
				.put("year", day.getYear() + "年").put("mood", "").put("notepad", "").put("url", resultUrl(y, rec));
		if (rec.status == 0) {
			double month = ageMonths(y, day);
			o.put("babyId", y.id).put("agedes", ageText(y, day)).put("babyHeight", one(rec.height))
					.put("babyWeight", one(rec.weight)).put("babyTouwei", one(rec.touwei)).put("bmi", one(babyBmi(rec)));
			String[][] keys = { { "Height", "BBSG" }, { "Weight", "BBTZ" }, { "Touwei", "BBTW" }, { "Bmi", "BBBMI" } };
			for (String[] k : keys) {
				Json.Obj curve = growthCurve(y, k[1]);
				o.put(k[0] + "Standards1", one(at(curve, "p3", month)))
						.put(k[0] + "Standards2", one(at(curve, "p97", month)));
			}
		} else {
			int week = (int) (pregDays(y, day) / 7);
			double bmi = motherBmi(y, rec);
			o.put("pregnancyIngId", y.id).put("agedes", weekText(pregDays(y, day)))
					.put("mamiWeight", one(rec.mamiWeight)).put("ycHeight", y.height).put("ycWeight", y.weight)
					.put("mamiDoubleNeck", one(rec.sjd)).put("mamiAbdomenCirum", one(rec.fwzc))
					.put("mamiBoneLength", one(rec.ggc)).put("babyWeight", two(fetusWeight(rec)))
					.put("bmi", Double.isNaN(bmi) ? "" : one(bmi));
			String[][] keys = { { "standardMmSjd", "sjd" }, { "standardMmFwzc", "fwzc" }, { "standardMmGgc", "ggc" },
					{ "standardWeight", "weight" }, { "standaerdBmi", "bmi" } };
			for (String[] k : keys) {
				o.put(k[0] + "_float", String.valueOf(weekValue(k[1], "down", week)))
						.put(k[0] + "_up", String.valueOf(weekValue(k[1], "up", week)));
			}
		}
		return o;
	}

	private static double babyBmi(Rec rec) {
		return rec.weight / Math.pow(rec.height / 100, 2);
	}

	/** The mother's BMI from her height before pregnancy; NaN when it is not known. */
	private static double motherBmi(Yc y, Rec rec) {
		try {
			double h = Double.parseDouble(y.height);
			return h > 0 ? rec.mamiWeight / Math.pow(h / 100, 2) : Double.NaN;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The fetus's estimated weight in kg from its measures in cm (1.07·BPD³ + 0.3·AC²·FL grams). */
	private static double fetusWeight(Rec rec) {
		return (1.07 * Math.pow(rec.sjd, 3) + 0.3 * rec.fwzc * rec.fwzc * rec.ggc) / 1000;
	}

	private static String one(double v) {
		return String.format("%.1f", v);
	}

	private static String two(double v) {
		return String.format("%.2f", v);
	}

	private static String ageText(Yc y, LocalDate day) {
		Period p = Period.between(LocalDate.parse(y.birthday), day);
		if (p.getYears() >= 2) {
			return p.getYears() + "岁" + p.getMonths() + "个月";
		}
		return p.toTotalMonths() + "个月" + p.getDays() + "天";
	}

	private static String weekText(long days) {
		return "孕" + days / 7 + "周" + (days % 7 == 0 ? "" : days % 7 + "天");
	}

	private String resultUrl(Yc y, Rec rec) {
		StringBuilder sb = new StringBuilder(server.getRootUrl()).append(StubServer.STATIC_ROOT)
				.append("curve_result.html?status=").append(rec.status).append("&name=").append(enc(y.name))
				.append("&date=").append(rec.time.toLocalDate());
		if (rec.status == 0) {
			sb.append("&age=").append(enc(ageText(y, rec.time.toLocalDate()))).append("&height=").append(rec.height)
					.append("&weight=").append(rec.weight).append("&touwei=").append(rec.touwei).append("&bmi=")
					.append(one(babyBmi(rec)));
		} else {
			sb.append("&age=").append(enc(weekText(pregDays(y, rec.time.toLocalDate())))).append("&sjd=")
					.append(rec.sjd).append("&fwzc=").append(rec.fwzc).append("&ggc=").append(rec.ggc)
					.append("&weight=").append(rec.mamiWeight).append("&fetus=").append(two(fetusWeight(rec)));
		}
		return sb.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- the add screens ----

	/** The default measures and the standard ranges for the add screen of the default yc. */
	private Json.Obj autoValues(Request r) {
		Yc y = defaultYc(r.user());
		LocalDate today = LocalDate.now();
		Json.Obj v = Json.obj().put("type", String.valueOf(y.status));
		List<Rec> mine = recordsOf(y, y.status);
		Rec last = mine.isEmpty() ? null : mine.get(0);
		if (y.status == 0) {
			double month = Math.max(0, ageMonths(y, today));
			Json.Obj w = growthCurve(y, "BBTZ"), h = growthCurve(y, "BBSG"), t = growthCurve(y, "BBTW");
			v.put("phase", "宝宝" + ageText(y, today))
					.put("babyWeight", last != null ? one(last.weight) : one(at(w, "p50", month)))
					.put("babyHeight", last != null ? one(last.height) : one(at(h, "p50", month)))
					.put("babyTouwei", last != null ? one(last.touwei) : one(at(t, "p50", month)))
					.put("babyWeightStand", range(w, month)).put("babyHeightStand", range(h, month))
					.put("babyTouweiStand", range(t, month)).put("babyNotice", notice(growth, (long) month));
		} else {
			long days = pregDays(y, today);
			int week = (int) (days / 7);
			v.put("phase", weekText(Math.max(0, days)))
					.put("mamiSdj", last != null ? one(last.sjd) : String.valueOf(weekValue("sjd", "mid", week)))
					.put("mamiFwzc", last != null ? one(last.fwzc) : String.valueOf(weekValue("fwzc", "mid", week)))
					.put("mamiGgc", last != null ? one(last.ggc) : String.valueOf(weekValue("ggc", "mid", week)))
					.put("mamiSdjStand", weekValue("sjd", "down", week) + "-" + weekValue("sjd", "up", week))
					.put("mamiFwzcStand", weekValue("fwzc", "down", week) + "-" + weekValue("fwzc", "up", week))
					.put("mamiGgcStand", weekValue("ggc", "down", week) + "-" + weekValue("ggc", "up", week))
					.put("fetusNotice", notice(preg, week));
		}
		return Reply.ok(Json.obj().put("autoValue", v));
	}

	private static String range(Json.Obj curve, double month) {
		return one(at(curve, "p3", month)) + "-" + one(at(curve, "p97", month));
	}

	private static String notice(Json.Obj table, long pos) {
		for (Object o : table.arr("notices")) {
			Json.Obj n = (Json.Obj) o;
			if (pos >= n.num("from", 0) && pos <= n.num("to", 0)) {
				return n.str("text");
			}
		}
		return "";
	}

	/** The yc of the request that must be the user's and in the state sent as ycStatus. */
	private Yc ycOfRequest(Request r) {
		Yc y = store.ycOf(r.user(), r.param("ycId"));
		if (y == null) {
			throw Reply.fail("宝宝不存在");
		}
		if (y.status != r.intParam("ycStatus", -1)) {
			throw Reply.fail("宝宝状态已改变，请刷新后再试");
		}
		return y;
	}

	private static LocalDateTime time(String text) {
		try {
			return LocalDateTime.parse(text == null ? "" : text.trim(), MINUTE);
		} catch (DateTimeParseException e) {
			throw Reply.fail("请选择记录时间");
		}
	}

	private Rec sameDay(Yc y, int status, LocalDate day) {
		for (Rec rec : recordsOf(y)) {
			if (rec.status == status && rec.time.toLocalDate().equals(day)) {
				return rec;
			}
		}
		return null;
	}

	/** flag "1" when the yc already has a record of its kind on that day. */
	private Json.Obj hasAssessment(Request r) {
		Yc y = ycOfRequest(r);
		LocalDate day = time(r.param("insertDate")).toLocalDate();
		return Reply.ok(Json.obj().put("flag", sameDay(y, y.status, day) != null ? "1" : "0"));
	}

	/** Saves a record; one already there on that day is replaced (the last one counts). */
	private Json.Obj saveAssessment(Request r) {
		Yc y = ycOfRequest(r);
		Rec rec = new Rec();
		rec.status = y.status;
		rec.time = time(r.param("operateDate"));
		if (rec.time.isAfter(LocalDateTime.now().plusMinutes(1))) {
			return Reply.error(Reply.FAIL, "记录时间不能晚于现在");
		}
		if (y.status == 0) {
			if (rec.time.toLocalDate().isBefore(LocalDate.parse(y.birthday))) {
				return Reply.error(Reply.FAIL, "记录时间不能早于宝宝生日");
			}
			rec.height = measure(r, "babyHeight", "身长");
			rec.touwei = measure(r, "babyTouwei", "头围");
			rec.weight = measure(r, "babyWeight", "体重");
		} else {
			rec.sjd = measure(r, "sjd", "双顶径");
			rec.ggc = measure(r, "ggc", "股骨长");
			rec.fwzc = measure(r, "fwzc", "腹围周长");
			rec.mamiWeight = measure(r, "mamiWeight", "体重");
			if (!r.param("preHeight", "").isEmpty()) {
				y.height = String.valueOf(measure(r, "preHeight", "孕前身高"));
			}
			if (!r.param("preWeight", "").isEmpty()) {
				y.weight = String.valueOf(measure(r, "preWeight", "孕前体重"));
			}
		}
		List<Rec> list = recordsOf(y);
		Rec old = sameDay(y, rec.status, rec.time.toLocalDate());
		if (old != null) {
			list.remove(old);
		}
		rec.id = store.newId();
		int at = 0;
		while (at < list.size() && !list.get(at).time.isBefore(rec.time)) {
			at++;
		}
		list.add(at, rec);
		return Reply.ok(Json.obj().put("url", resultUrl(y, rec)), "保存成功");
	}

	/** A positive number sent in the field; anything else is refused. */
	private static double measure(Request r, String field, String name) {
		try {
			double v = Double.parseDouble(r.param(field, ""));
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw Reply.fail("请输入" + name);
	}
}
