package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;

/**
 * Paid packages and payment, shared by the ask, expert and "more" (AliPayFragment) screens:
 * the package catalogue (FEE_PACKAGE, seed data/packages.json), what a user may use
 * (FEE_PACKAGE_CANDO), signing an Alipay order (PAY_SIGN_TRADE) and opening the package once
 * the app hands back the payment result (PAY_RETURN_OPEN_PK). A package is opened only when that
 * result says paid (resultStatus 9000, success="true") for this server's signed, unopened
 * trade of the same user; anything else answers an error and opens nothing. Opened services go
 * to Store.packages; the static helpers let the ask and expert areas check and use them up.
 */
final class PayApi {

	/** Free doctor questions every user has (besides one more per invited friend). */
	static final int FREE_ASKS = 1;
	/** Free public doctor questions all users share per day. */
	static final int PUBLIC_ASKS_PER_DAY = 150;

	private static final String PARTNER = "2088000000000000";

	private StubServer server;
	private Store store;
	private final String secret;
	/** out_trade_no -> trade: tradeNo, userId, packageCode, serverCode, fee, opened. */
	private final Map<String, Json.Obj> trades = new HashMap<String, Json.Obj>();

	PayApi() {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		secret = sb.toString();
	}

	void register(StubServer s) {
		server = s;
		store = s.store;
		s.register("/feePackage/getPackageList", this::packageList);
		s.register("/feePackage/canDoServer", this::canDo);
		s.register("/pay/rSATrade", this::signTrade);
		s.register("/feePackage/openFeePackage", this::openPackage);
	}

	// ---- catalogue ----

	static Json.Arr catalogue() {
		return (Json.Arr) Data.json("packages.json");
	}

	static Json.Obj catalogueEntry(String packageCode) {
		for (Object o : catalogue()) {
			if (((Json.Obj) o).str("packageCode").equals(packageCode)) {
				return (Json.Obj) o;
			}
		}
		return null;
	}

	/** The catalogue's service with this code (from any package); null if none. */
	static Json.Obj service(String serverCode) {
		for (Object o : catalogue()) {
			for (Object s : ((Json.Obj) o).arr("serverList")) {
				if (((Json.Obj) s).str("serverCode").equals(serverCode)) {
					return (Json.Obj) s;
				}
			}
		}
		return null;
	}

	private Json.Obj packageList(Request r) {
		User u = r.session();
		Json.Arr list = Json.arr();
		boolean anyOpen = false;
		for (Object o : catalogue()) {
			Json.Obj p = (Json.Obj) o;
			Json.Arr items = Json.arr();
			for (Object s : p.arr("serverList")) {
				Json.Obj it = (Json.Obj) s;
				items.add(Json.obj().put("fee", it.num("fee", 0)).put("payCode", it.str("payCode"))
						.put("serverCode", it.str("serverCode")).put("serverName", it.str("serverName"))
						.put("serverNum", it.str("serverNum")));
			}
			boolean open = u != null && holds(u, p.str("packageCode"));
			anyOpen |= open;
			list.add(Json.obj().put("fee", p.num("fee", 0)).put("memo", p.str("memo"))
					.put("packageCode", p.str("packageCode")).put("packageName", p.str("packageName"))
					.put("payCode", p.str("payCode")).put("useFlag", p.str("useFlag"))
					.put("trueFee", p.num("trueFee", 0)).put("openFlag", open ? 1 : 0).put("serverList", items));
		}
		return Reply.ok(Json.obj().put("openPackageFlag", anyOpen ? 1 : 0).put("hlxkRequestUrl", server.getRootUrl() + StubServer.STATIC_ROOT + "hlxk.html")
				.put("isVip", u != null && u.vip ? 1 : 0).put("isHlxk", 0).put("list", list));
	}

	private boolean holds(User u, String packageCode) {
		for (Json.Obj p : store.packages) {
			if (p.str("userId").equals(u.id) && p.str("packageCode").equals(packageCode) && p.num("serverNum", 0) != 0) {
				return true;
			}
		}
		return false;
	}

	// ---- what the user may use ----

	/**
	 * serverCode "A,B,...": the user's services of those codes with uses left, whether the user
	 * is a VIP, the public free questions left today (useCount) and the user's own free
	 * questions left (askLeave).
	 */
	private Json.Obj canDo(Request r) {
		User u = r.user();
		List<String> codes = Arrays.asList(r.param("serverCode", "").split(","));
		Json.Arr list = Json.arr();
		for (Json.Obj p : store.packages) {
			if (p.str("userId").equals(u.id) && codes.contains(p.str("serverCode")) && p.num("serverNum", 0) != 0) {
				list.add(Json.obj().put("packageName", p.str("packageName")).put("packageOwnerId", p.str("packageOwnerId"))
						.put("serverName", p.str("serverName")).put("serverNum", p.num("serverNum", 0)));
			}
		}
		return Reply.ok(Json.obj().put("isVip", u.vip ? "1" : "0").put("statu", list.size() > 0 ? "2" : "0")
				.put("useCount", publicAsksLeftToday(store)).put("askLeave", freeAsksLeft(store, u)).put("list", list));
	}

	/** The user's own free doctor questions left. */
	static int freeAsksLeft(Store store, User u) {
		int earned = FREE_ASKS;
		for (User o : store.users.values()) {
			if (o.invitedBy.equals(u.id)) {
				earned++;
			}
		}
		int used = 0;
		for (Json.Obj q : store.questions) {
			if (q.str("askUid").equals(u.id) && q.str("payWay").equals("free")) {
				used++;
			}
		}
		return Math.max(0, earned - used);
	}

	/** Public free doctor questions left today. */
	static int publicAsksLeftToday(Store store) {
		String today = LocalDate.now().toString();
		int used = 0;
		for (Json.Obj q : store.questions) {
			if (q.str("payWay").equals("free") && q.str("askTime").startsWith(today)) {
				used++;
			}
		}
		return Math.max(0, PUBLIC_ASKS_PER_DAY - used);
	}

	/**
	 * The user's service under this packageOwnerId whose code is one of codes and that has
	 * uses left; null if none.
	 */
	static Json.Obj usable(Store store, User u, String packageOwnerId, String... codes) {
		for (Json.Obj p : store.packages) {
			if (p.str("userId").equals(u.id) && p.str("packageOwnerId").equals(packageOwnerId)
					&& Arrays.asList(codes).contains(p.str("serverCode")) && p.num("serverNum", 0) != 0) {
				return p;
			}
		}
		return null;
	}

	/** Uses one use of the service (unlimited ones stay unlimited). */
	static void useOnce(Json.Obj service) {
		long n = service.num("serverNum", 0);
		if (n > 0) {
			service.put("serverNum", n - 1);
		}
	}

	// ---- payment ----

	/**
	 * Checks the package (and the service when serverCode is sent) against the catalogue and the
	 * fee against its price, keeps an unpaid trade and answers the signed order string (result)
	 * and the trade number (temp).
	 */
	private Json.Obj signTrade(Request r) {
		User u = r.user();
		Json.Obj p = catalogueEntry(r.param("packageCode", ""));
		if (p == null) {
			return Reply.error(Reply.FAIL, "该套餐不存在");
		}
		String serverCode = r.param("serverCode", "");
		long price = p.num("fee", 0);
		if (!serverCode.isEmpty()) {
			Json.Obj item = null;
			for (Object o : p.arr("serverList")) {
				if (((Json.Obj) o).str("serverCode").equals(serverCode)) {
					item = (Json.Obj) o;
				}
			}
			if (item == null) {
				return Reply.error(Reply.FAIL, "该套餐没有此项服务");
			}
			price = item.num("fee", 0);
		}
		long fee;
		try {
			fee = Math.round(Double.parseDouble(r.param("totalFee", "")));
		} catch (NumberFormatException e) {
			fee = -1;
		}
		if (fee != price) {
			return Reply.error(Reply.FAIL, "支付金额有误");
		}
		String tradeNo = "T" + store.newId();
		trades.put(tradeNo, Json.obj().put("tradeNo", tradeNo).put("userId", u.id)
				.put("packageCode", p.str("packageCode")).put("serverCode", serverCode).put("fee", fee).put("opened", false));
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("partner", PARTNER);
		f.put("seller", PARTNER);
		f.put("out_trade_no", tradeNo);
		f.put("subject", r.param("subject", p.str("packageName")));
		f.put("body", r.param("body", p.str("memo")));
		f.put("total_fee", String.format("%.2f", fee / 100.0));
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet()) {
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(e.getKey()).append("=\"").append(e.getValue().replace("\"", "")).append('"');
		}
		String order = content + "&sign=\"" + sign(content.toString()) + "\"&sign_type=\"MD5\"";
		return Reply.ok(Json.obj().put("result", order).put("temp", tradeNo));
	}

	private String sign(String content) {
		return Store.md5(content + secret);
	}

	/**
	 * responseStr is the Alipay result (resultStatus={..};memo={..};result={order&success="true"
	 * &sign..}); temp the trade number. Opens the trade's package for its user only when paid.
	 */
	private Json.Obj openPackage(Request r) {
		User u = r.user();
		String resp = r.param("responseStr", "");
		String status = between(resp, "resultStatus={", "}");
		if ("6001".equals(status)) {
			return Reply.error(Reply.FAIL, "您已取消支付，服务未开通");
		}
		if (!"9000".equals(status)) {
			return Reply.error(Reply.FAIL, "支付未成功，服务未开通");
		}
		String result = between(resp, "result={", null);
		int end = result == null ? -1 : result.lastIndexOf('}');
		if (end < 0) {
			return Reply.error(Reply.FAIL, "支付结果无效");
		}
		result = result.substring(0, end);
		Map<String, String> f = fields(result);
		Json.Obj trade = trades.get(r.param("temp", ""));
		int signAt = result.indexOf("&sign=");
		String signed = signAt < 0 ? "" : result.substring(0, signAt).replace("&success=\"true\"", "");
		if (trade == null || !trade.str("userId").equals(u.id) || !trade.str("tradeNo").equals(f.get("out_trade_no"))
				|| !"true".equals(f.get("success")) || !sign(signed).equals(f.get("sign"))) {
			return Reply.error(Reply.FAIL, "支付结果无效");
		}
		if (Boolean.TRUE.equals(trade.get("opened"))) {
			return Reply.error(Reply.FAIL, "该订单已开通");
		}
		Json.Obj p = catalogueEntry(trade.str("packageCode"));
		String ownerId = "P" + store.newId();
		for (Object o : p.arr("serverList")) {
			Json.Obj it = (Json.Obj) o;
			if (!trade.str("serverCode").isEmpty() && !it.str("serverCode").equals(trade.str("serverCode"))) {
				continue;
			}
			store.packages.add(Json.obj().put("packageOwnerId", ownerId).put("userId", u.id)
					.put("packageCode", p.str("packageCode")).put("packageName", p.str("packageName"))
					.put("serverCode", it.str("serverCode")).put("serverName", it.str("serverName"))
					.put("serverNum", it.num("serverNum", 0)));
		}
		trade.put("opened", true);
		return Reply.ok(Json.obj().put("packageOwnerId", ownerId), "支付成功，服务已开通");
	}

	/** Text after start up to end (or to the end of s when end is null); null if start is absent. */
	private static String between(String s, String start, String end) {
		int a = s.indexOf(start);
		if (a < 0) {
			return null;
		}
		a += start.length();
		if (end == null) {
			return s.substring(a);
		}
		int b = s.indexOf(end, a);
		return b < 0 ? null : s.substring(a, b);
	}

	/** key="value" pairs joined with &amp;. */
	private static Map<String, String> fields(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : s.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				m.put(part.substring(0, eq), part.substring(eq + 1).replace("\"", ""));
			}
		}
		return m;
	}
}
