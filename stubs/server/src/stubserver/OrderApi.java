package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;

/**
 * Hospital booking: the city list (hot cities and A to Z), a city's hospitals, a hospital's
 * departments, a department's doctors (each with its detail), a doctor's free time slots for the
 * next seven days, favouriting a doctor, the user's past bookers and booking a slot. Cities,
 * hospitals, departments, doctors and their weekly hours are seed data (data/order.json: days =
 * ISO weekdays, am/pm = start times). A booking goes to Store.hospitalOrders (with the regId of its
 * slot), which the user centre lists and cancels; a slot is free while no booking holds its regId,
 * so a cancelled booking frees it again. Favourite doctors go to Store.favDoctors.
 */
final class OrderApi {

	/** Keys of the city list body, as the app's letter bar lists them. */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
			"P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private Store store;
	private Json.Arr cities;
	private Json.Arr hospitals;
	private Json.Arr departments;
	private Json.Arr doctors;
	/** user id -> ID card number -> name of the people the user has booked for. */
	private final Map<String, Map<String, String>> bookers = new HashMap<String, Map<String, String>>();

	void register(StubServer s) {
		store = s.store;
		Json.Obj seed = (Json.Obj) Data.json("order.json");
		cities = seed.arr("cities");
		hospitals = seed.arr("hospitals");
		departments = seed.arr("departments");
		doctors = seed.arr("doctors");
		s.register("/yygh/loadAreaCity", this::cityList);
		s.register("/yygh/getAreaHospList", this::hospitalList);
		s.register("/yygh/getAreaHospInfo", this::hospitalDetail);
		s.register("/yygh/getAreaSpecList", this::departmentList);
		s.register("/yygh/getAreaDocList", this::doctorList);
		s.register("/yygh/getAreaDocInfo", this::doctorDetail);
		s.register("/yygh/getDocSource", this::source);
		s.register("/yygh/addRegDoc", this::favourite);
		s.register("/yygh/getUsersInfoByComveeui", this::bookerList);
		s.register("/yygh/bookReg", this::book);
	}

	// ---- cities, hospitals, departments, doctors ----

	/** body.pointCity = hot cities, body.A .. body.Z = the cities of each letter ({areaid, areaname}). */
	private Json.Obj cityList(Request r) {
		Json.Obj body = Json.obj();
		Json.Arr hot = Json.arr();
		for (int i = 0; i < cities.size(); i++) {
			if (Boolean.TRUE.equals(cities.obj(i).get("hot"))) {
				hot.add(city(cities.obj(i)));
			}
		}
		body.put("pointCity", hot);
		for (String letter : LETTERS) {
			Json.Arr list = Json.arr();
			for (int i = 0; i < cities.size(); i++) {
				if (cities.obj(i).str("letter").equals(letter)) {
					list.add(city(cities.obj(i)));
				}
			}
			body.put(letter, list);
		}
		return Reply.ok(body);
	}

	private static Json.Obj city(Json.Obj c) {
		return Json.obj().put("areaid", c.str("areaid")).put("areaname", c.str("areaname"));
	}

	/** areaName: body.list of the city's hospitals. */
	private Json.Obj hospitalList(Request r) {
		String area = r.param("areaName", "");
		Json.Arr list = Json.arr();
		for (int i = 0; i < hospitals.size(); i++) {
			Json.Obj h = hospitals.obj(i);
			if (h.str("area").equals(area)) {
				list.add(Json.obj().put("hid", h.str("hid")).put("hName", h.str("hName")).put("hRank", h.str("hRank"))
						.put("addr", h.str("addr")).put("hPhoto", store.fileUrl(h.str("hPhoto"))));
			}
		}
		return Reply.ok(Json.obj().put("list", list));
	}

	private Json.Obj hospitalDetail(Request r) {
		Json.Obj h = hospital(r.param("hospId", ""));
		return Reply.ok(Json.obj().put("hid", h.str("hid")).put("hName", h.str("hName")).put("hRank", h.str("hRank"))
				.put("addr", h.str("addr")).put("traffic", h.str("traffic")).put("intro", h.str("intro"))
				.put("hPhoto", store.fileUrl(h.str("hPhoto"))));
	}

	/** hospId: body.list of its departments. */
	private Json.Obj departmentList(Request r) {
		Json.Obj h = hospital(r.param("hospId", ""));
		Json.Arr list = Json.arr();
		for (int i = 0; i < departments.size(); i++) {
			Json.Obj d = departments.obj(i);
			if (d.str("hid").equals(h.str("hid"))) {
				list.add(Json.obj().put("sid", d.str("sid")).put("sName", d.str("sName")));
			}
		}
		return Reply.ok(Json.obj().put("list", list));
	}

	/** hospId, specId: body.list of the department's doctors. */
	private Json.Obj doctorList(Request r) {
		String hid = r.param("hospId", "");
		String sid = r.param("specId", "");
		Json.Arr list = Json.arr();
		for (int i = 0; i < doctors.size(); i++) {
			Json.Obj d = doctors.obj(i);
			if (d.str("hid").equals(hid) && d.str("sid").equals(sid)) {
				list.add(Json.obj().put("did", d.str("did")).put("dName", d.str("dName"))
						.put("dPosition", d.str("dPosition")).put("dStrong", d.str("dStrong"))
						.put("dPhoto", store.fileUrl(d.str("dPhoto"))));
			}
		}
		return Reply.ok(Json.obj().put("list", list));
	}

	private Json.Obj doctorDetail(Request r) {
		Json.Obj d = doctor(r.param("docId", ""));
		return Reply.ok(Json.obj().put("did", d.str("did")).put("dName", d.str("dName"))
				.put("dPosition", d.str("dPosition")).put("dStrong", d.str("dStrong")).put("intro", d.str("intro"))
				.put("dPhoto", store.fileUrl(d.str("dPhoto"))).put("hid", d.str("hid"))
				.put("hName", hospital(d.str("hid")).str("hName")).put("sid", d.str("sid"))
				.put("sName", find(departments, "sid", d.str("sid"), "该科室不存在").str("sName")));
	}

	// ---- time slots ----

	/**
	 * docId: body.flag {regType 0 no hours / 1 all booked / 2 free slots},
	 * body.source = the next seven days {date, week (1 = Sunday), am/pm = free slots {regId, timeNum}},
	 * body.tele = the hospital's phone booking lines {phone, text}.
	 */
	private Json.Obj source(Request r) {
		Json.Obj d = doctor(r.param("docId", ""));
		Json.Arr days = Json.arr();
		int all = 0;
		int free = 0;
		for (int i = 1; i <= 7; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			Json.Arr am = Json.arr();
			Json.Arr pm = Json.arr();
			if (works(d, day)) {
				all += d.arr("am").size() + d.arr("pm").size();
				free += freeSlots(d, day, "am", am) + freeSlots(d, day, "pm", pm);
			}
			days.add(Json.obj().put("date", day.toString()).put("week", day.getDayOfWeek().getValue() % 7 + 1)
					.put("am", am).put("pm", pm));
		}
		int regType = all == 0 ? 0 : free == 0 ? 1 : 2;
		Json.Arr tele = hospital(d.str("hid")).arr("tele");
		return Reply.ok(Json.obj().put("flag", Json.obj().put("regType", regType))
				.put("source", days).put("tele", tele == null ? Json.arr() : tele));
	}

	private static boolean works(Json.Obj d, LocalDate day) {
		for (Object o : d.arr("days")) {
			if (((Number) o).intValue() == day.getDayOfWeek().getValue()) {
				return true;
			}
		}
		return false;
	}

	/** Adds the half-day's free slots to out and returns how many there are. */
	private int freeSlots(Json.Obj d, LocalDate day, String half, Json.Arr out) {
		int n = 0;
		for (Object o : d.arr(half)) {
			String id = regId(d, day, (String) o);
			if (booking(id) == null) {
				out.add(Json.obj().put("regId", id).put("timeNum", o));
				n++;
			}
		}
		return n;
	}

	private static String regId(Json.Obj d, LocalDate day, String time) {
		return d.str("did") + "-" + day.format(DAY) + "-" + time.replace(":", "");
	}

	private Json.Obj booking(String regId) {
		for (Json.Obj o : store.hospitalOrders) {
			if (o.str("regId").equals(regId)) {
				return o;
			}
		}
		return null;
	}

	// ---- favourites ----

	/** docId (the rest of the doctor's fields come from the seed): adds the doctor to the user's favourites. */
	private Json.Obj favourite(Request r) {
		User u = r.user();
		Json.Obj d = doctor(r.param("docId", ""));
		for (Json.Obj f : store.favDoctors) {
			if (f.str("userId").equals(u.id) && f.str("doctorID").equals(d.str("did"))) {
				return Reply.error(Reply.FAIL, "您已经收藏过该医生");
			}
		}
		Json.Obj h = hospital(d.str("hid"));
		store.favDoctors.add(Json.obj().put("userId", u.id).put("doctorID", d.str("did"))
				.put("doctorName", d.str("dName")).put("docPhoto", d.str("dPhoto")).put("docPosition", d.str("dPosition"))
				.put("hospitalID", h.str("hid")).put("hospitalName", h.str("hName")).put("departmentID", d.str("sid"))
				.put("departmentName", find(departments, "sid", d.str("sid"), "该科室不存在").str("sName"))
				.put("areaName", h.str("area")).put("collectDocType", "1"));
		return Reply.ok(Json.obj(), "收藏成功");
	}

	// ---- booking ----

	/** body.count and body.list {name, id} of the people the user has booked for. */
	private Json.Obj bookerList(Request r) {
		User u = r.user();
		Json.Arr list = Json.arr();
		Map<String, String> mine = bookers.get(u.id);
		if (mine != null) {
			for (Map.Entry<String, String> e : mine.entrySet()) {
				list.add(Json.obj().put("name", e.getValue()).put("id", e.getKey()));
			}
		}
		return Reply.ok(Json.obj().put("count", String.valueOf(list.size())).put("list", list));
	}

	/**
	 * docId, regId, userPhone, regName (patient), paperId (ID card), attendCard (visit card, asked by
	 * the 妇幼 hospitals), date, time: books the free slot; body.RegNoteId.
	 */
	private Json.Obj book(Request r) {
		User u = r.user();
		Json.Obj d = doctor(r.param("docId", ""));
		String regId = r.param("regId", "");
		String name = r.param("regName", "");
		String idCard = r.param("paperId", "").toUpperCase();
		String card = r.param("attendCard", "");
		Json.Obj h = hospital(d.str("hid"));
		if (name.isEmpty()) {
			return Reply.error(Reply.FAIL, "姓名不能为空");
		}
		if (!idCard.matches("\\d{15}|\\d{17}[0-9X]")) {
			return Reply.error(Reply.FAIL, "身份证号码有误");
		}
		if (h.str("hName").contains("妇幼") && (card.length() < 7 || card.length() > 20)) {
			return Reply.error(Reply.FAIL, "请输入7-20位就诊卡号");
		}
		String half = null;
		String time = null;
		String date = null;
		int sequence = 0;
		for (int i = 1; i <= 7 && half == null; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			if (!works(d, day)) {
				continue;
			}
			for (String hh : new String[] { "am", "pm" }) {
				List<Object> times = d.arr(hh).list();
				for (int k = 0; k < times.size(); k++) {
					if (regId(d, day, (String) times.get(k)).equals(regId)) {
						half = hh;
						time = (String) times.get(k);
						date = day.toString();
						sequence = k + 1;
					}
				}
			}
		}
		if (half == null) {
			return Reply.error(Reply.FAIL, "该号源不存在");
		}
		if (booking(regId) != null) {
			return Reply.error(Reply.FAIL, "该号源已被预约，请选择其他时间");
		}
		String noteId = store.newId();
		store.hospitalOrders.add(Json.obj().put("RegNoteId", noteId).put("userId", u.id).put("regId", regId)
				.put("DocId", d.str("did")).put("DocName", d.str("dName")).put("HostName", h.str("hName"))
				.put("depName", find(departments, "sid", d.str("sid"), "该科室不存在").str("sName"))
				.put("RegName", half.equals("am") ? "上午" : "下午").put("UserName", name).put("paperId", idCard)
				.put("preDate", date).put("sequence", String.valueOf(sequence)).put("waitTime", time)
				.put("userPhone", r.param("userPhone", "")).put("attendCard", card));
		Map<String, String> mine = bookers.get(u.id);
		if (mine == null) {
			mine = new LinkedHashMap<String, String>();
			bookers.put(u.id, mine);
		}
		mine.put(idCard, name);
		return Reply.ok(Json.obj().put("RegNoteId", noteId), "预约成功");
	}

	// ---- helpers ----

	private Json.Obj hospital(String hid) {
		return find(hospitals, "hid", hid, "该医院不存在");
	}

	private Json.Obj doctor(String did) {
		return find(doctors, "did", did, "该医生不存在");
	}

	private static Json.Obj find(Json.Arr all, String key, String value, String missing) {
		for (int i = 0; i < all.size(); i++) {
			if (all.obj(i).str(key).equals(value)) {
				return all.obj(i);
			}
		}
		throw Reply.fail(missing);
	}
}
