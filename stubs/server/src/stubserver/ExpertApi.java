/*
 * register must run first: it loads the expert array and wires the three routes to list, slots and
 * order. Slots are never stored; daySlots rebuilds them for each request, so the sid (USER_ID, the
 * date without dashes and the start time without colon, joined by underscores) is the only link
 * between a listed slot, its booked count and an order. order rebuilds the slot from that sid,
 * then checks timing, capacity, a repeat booking by the same user, the mobile number and payment,
 * in that order, before appending to store.telOrders.
 */
package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store.User;

/**
 * Phone experts: the paged expert list, an expert's consultation slots of one day (today up to
 * six days ahead) with the price, and booking a slot (TEL_EXPERT_ORDER). Experts and their
 * weekly slots are seed data (data/experts.json: days = ISO weekdays, slots = start, end and
 * how many calls each takes). A booking is paid by the VIP membership (no packageOwnerId sent)
 * or by a phone service of the user's package packageOwnerId that matches the expert (dict 1:
 * ONE_SERVER1 / TC_SERVER4, dict 2: ONE_SERVER2 / TC_SERVER3); bookings go to Store.telOrders,
 * which the user centre lists.
 */
final class ExpertApi {

	private Store store;
	private Json.Arr experts;

	void register(StubServer s) {
		store = s.store;
		experts = (Json.Arr) Data.json("experts.json");
		s.register("/doctor/loadAdvisoryList", this::list);
		s.register("/doctor/loadAdvisoryConsult", this::slots);
		s.register("/yewd/addOrder", this::order);
	}

	// ---- list ----

	/** currentpage, pageSize: body.pageInfo{rowCount, atPage}, body.list. */
	private Json.Obj list(Request r) {
		int page = Math.max(1, r.intParam("currentpage", 1));
		int size = r.intParam("pageSize", 10);
		if (size < 1) {
			size = 10;
		}
		Json.Arr list = Json.arr();
		int from = Math.min(experts.size(), (page - 1) * size);
		int to = Math.min(experts.size(), from + size);
		for (int i = from; i < to; i++) {
			Json.Obj e = experts.obj(i);
			list.add(Json.obj().put("USER_ID", e.str("USER_ID")).put("PER_NAME", e.str("PER_NAME"))
					.put("DICT_CODE", e.num("DICT_CODE", 1)).put("ISONDUTY", onDuty(e) ? 1 : 0)
					.put("HOS_NAME", e.str("HOS_NAME")).put("DEPARTMENT", e.str("DEPARTMENT"))
					.put("PER_PER_REAL_PHOTO", "").put("PER_REAL_PHOTO", store.fileUrl(e.str("PER_REAL_PHOTO")))
					.put("PER_SPACIL", e.str("PER_SPACIL")).put("PER_POSITION", e.str("PER_POSITION"))
					.put("PER_CONTENT", e.str("PER_CONTENT")));
		}
		return Reply.ok(Json.obj().put("pageInfo", Json.obj().put("rowCount", experts.size()).put("atPage", page))
				.put("list", list));
	}

	/** On duty while one of today's slots is running. */
	private boolean onDuty(Json.Obj e) {
		LocalDateTime now = LocalDateTime.now();
		for (Json.Obj s : daySlots(e, now.toLocalDate())) {
			if (!now.isBefore(start(s)) && now.isBefore(end(s))) {
				return true;
			}
		}
		return false;
	}

	// ---- slots ----

	/** doctorId, dateStr (yyyy-MM-dd): the day's slots with how many are booked, and the price. */
	private Json.Obj slots(Request r) {
		Json.Obj e = expert(r.param("doctorId", ""));
		LocalDate day;
		try {
			day = LocalDate.parse(r.param("dateStr", ""));
		} catch (DateTimeParseException ex) {
			return Reply.error(Reply.FAIL, "日期有误");
		}
		Json.Arr list = Json.arr();
		for (Json.Obj s : daySlots(e, day)) {
			list.add(Json.obj().put("docId", e.str("USER_ID")).put("planDate", s.str("planDate"))
					.put("startTime", s.str("start")).put("endTime", s.str("end")).put("sid", s.str("sid"))
					.put("planId", s.str("planId")).put("use", booked(s.str("sid"))).put("total", s.num("total", 1)));
		}
		Json.Obj service = PayApi.service(singleCode(e));
		long fee = service.num("fee", 0);
		return Reply.ok(Json.obj().put("body", service.str("serverName")).put("subject", "单次电话咨询服务")
				.put("phoneNum", e.str("phoneNum")).put("payCode", service.str("serverCode"))
				.put("payMoney", String.valueOf(fee)).put("unit", fee / 100 + "元/次").put("list", list));
	}

	/** The expert's slots on a day from today up to six days ahead (none on other days). */
	private List<Json.Obj> daySlots(Json.Obj e, LocalDate day) {
		List<Json.Obj> out = new ArrayList<Json.Obj>();
		LocalDate today = LocalDate.now();
		if (day.isBefore(today) || day.isAfter(today.plusDays(6))) {
			return out;
		}
		boolean works = false;
		DayOfWeek dow = day.getDayOfWeek();
		for (Object d : e.arr("days")) {
			works |= ((Number) d).intValue() == dow.getValue();
		}
		if (!works) {
			return out;
		}
		for (Object o : e.arr("slots")) {
			Json.Obj t = (Json.Obj) o;
			String hhmm = t.str("start").replace(":", "");
			out.add(Json.obj().put("planDate", day.toString()).put("start", t.str("start")).put("end", t.str("end"))
					.put("total", t.num("total", 1)).put("planId", e.str("USER_ID") + "_" + hhmm)
					.put("sid", e.str("USER_ID") + "_" + day.toString().replace("-", "") + "_" + hhmm));
		}
		return out;
	}

	private int booked(String sid) {
		int n = 0;
		for (Json.Obj o : store.telOrders) {
			if (o.str("sid").equals(sid)) {
				n++;
			}
		}
		return n;
	}

	// ---- booking ----

	/**
	 * type 0 books a slot that has not started, type 1 a slot running now; docId, docWorkId (the
	 * slot's sid), money, orderNum, mobile, packageOwnerId (left out by a VIP).
	 */
	private Json.Obj order(Request r) {
		User u = r.user();
		Json.Obj e = expert(r.param("docId", ""));
		String sid = r.param("docWorkId", "");
		Json.Obj slot = null;
		String[] parts = sid.split("_");
		if (parts.length == 3 && parts[0].equals(e.str("USER_ID")) && parts[1].length() == 8) {
			LocalDate day = LocalDate.of(Integer.parseInt(parts[1].substring(0, 4)),
					Integer.parseInt(parts[1].substring(4, 6)), Integer.parseInt(parts[1].substring(6, 8)));
			for (Json.Obj s : daySlots(e, day)) {
				if (s.str("sid").equals(sid)) {
					slot = s;
				}
			}
		}
		if (slot == null) {
			return Reply.error(Reply.FAIL, "该咨询时段不存在");
		}
		LocalDateTime now = LocalDateTime.now();
		boolean callNow = r.param("type", "0").equals("1");
		if (!callNow && !now.isBefore(start(slot))) {
			return Reply.error(Reply.FAIL, "该时段已开始，无法预约");
		}
		if (callNow && (now.isBefore(start(slot)) || !now.isBefore(end(slot)))) {
			return Reply.error(Reply.FAIL, "该时段不在咨询时间内");
		}
		if (booked(sid) >= slot.num("total", 1)) {
			return Reply.error(Reply.FAIL, "亲，该时段预约人数已满，无法咨询！");
		}
		for (Json.Obj o : store.telOrders) {
			if (o.str("sid").equals(sid) && o.str("userId").equals(u.id)) {
				return Reply.error(Reply.FAIL, "您已预约过该时段");
			}
		}
		String mobile = r.param("mobile", "");
		if (!mobile.matches("1\\d{10}")) {
			return Reply.error(Reply.FAIL, "您输入的手机号码有误，请重新输入！");
		}
		String pkOwnId = r.param("packageOwnerId");
		if (pkOwnId == null && !u.vip) {
			return Reply.error(Reply.FAIL, "您还不是会员，请先购买咨询服务");
		}
		if (pkOwnId != null && !(u.vip && pkOwnId.isEmpty())) {
			Json.Obj service = PayApi.usable(store, u, pkOwnId, singleCode(e), packageCode(e));
			if (service == null) {
				return Reply.error(Reply.FAIL, "您没有可用的电话咨询次数，请先购买");
			}
			PayApi.useOnce(service);
		}
		Json.Obj price = PayApi.service(singleCode(e));
		store.telOrders.add(Json.obj().put("orderId", store.newId()).put("userId", u.id).put("sid", sid)
				.put("docId", e.str("USER_ID")).put("doctorName", e.str("PER_NAME")).put("docHospital", e.str("HOS_NAME"))
				.put("docDepart", e.str("DEPARTMENT")).put("position", e.str("PER_POSITION")).put("spacil", e.str("PER_SPACIL"))
				.put("docUrl", e.str("PER_REAL_PHOTO")).put("planDate", slot.str("planDate")).put("startTime", slot.str("start"))
				.put("endTime", slot.str("end")).put("unit", price.num("fee", 0) / 100 + "元/次")
				.put("money", r.param("money", "")).put("mobile", mobile).put("orderNum", r.param("orderNum", "1"))
				.put("type", callNow ? "1" : "0"));
		return Reply.ok(Json.obj(), callNow ? "下单成功，正在为您接通医生" : "预约成功，医生将在预约时段给您来电");
	}

	// ---- helpers ----

	private Json.Obj expert(String id) {
		for (Object o : experts) {
			if (((Json.Obj) o).str("USER_ID").equals(id)) {
				return (Json.Obj) o;
			}
		}
		throw Reply.fail("该专家不存在");
	}

	/** The single-call service of the expert's kind. */
	private static String singleCode(Json.Obj e) {
		return e.num("DICT_CODE", 1) == 2 ? "ONE_SERVER2" : "ONE_SERVER1";
	}

	/** The membership package's phone service of the expert's kind. */
	private static String packageCode(Json.Obj e) {
		return e.num("DICT_CODE", 1) == 2 ? "TC_SERVER3" : "TC_SERVER4";
	}

	private static LocalDateTime start(Json.Obj slot) {
		return LocalDate.parse(slot.str("planDate")).atTime(LocalTime.parse(slot.str("start")));
	}

	private static LocalDateTime end(Json.Obj slot) {
		return LocalDate.parse(slot.str("planDate")).atTime(LocalTime.parse(slot.str("end")));
	}
}
