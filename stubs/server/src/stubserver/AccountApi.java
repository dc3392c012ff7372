package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import stubserver.Store.User;
import stubserver.Store.Yc;

/**
 * Accounts: SMS codes, registration, login, forgotten password, invite codes, the user
 * centre profile, password and phone binding, the babies and pregnancies of a user, and the
 * app version check. Seed data: data/users.json, data/config.json, data/invite.json,
 * data/version.json.
 */
final class AccountApi {

	private StubServer server;
	private Store store;
	/** Server settings sent at login as body.config; "{root}" stands for the server's address. */
	private Json.Obj config;
	/** Invite share texts; "{code}" stands for the user's invite code. */
	private Json.Obj inviteTexts;

	void register(StubServer s) {
		server = s;
		store = s.store;
		config = (Json.Obj) Data.json("config.json");
		inviteTexts = (Json.Obj) Data.json("invite.json");
		store.appVersion = (Json.Obj) Data.json("version.json");
		seedUsers((Json.Arr) Data.json("users.json"));

		s.register("/member/sendMobileRegCheck", this::sendRegSms);
		s.register("/member/checkMobileSmsCode", this::checkSms);
		s.register("/member/mobileUserReg", this::registerUser);
		s.register("/member/login", this::login);
		s.register("/extension/sendMobileCheck", this::sendPwdSms);
		s.register("/extension/userEditPwdFor", this::resetPassword);
		s.register("/extension/userEditPwd", this::changePassword);
		s.register("/member/invite", this::invite);
		s.register("/member/getVoucherNum", this::voucherNum);
		s.register("/userCenter/getMyLeyuan", this::userCenter);
		s.register("/userCenter/userSaveEdit", this::saveProfile);
		s.register("/userCenter/checkBindingMobile", this::sendBindSms);
		s.register("/userCenter/bindingMobile", this::bindMobile);
		s.register("/yckz/loadPrengList", this::ycList);
		s.register("/yckz/pregCud", this::ycCud);
		s.register("/yckz/updateDefaultYc", this::ycSetDefault);
		s.register("/yckz/babyBown", this::babyBorn);
		s.register("/yckz/babyToReal", this::babyToReal);
		s.register("/extension/checkVersion", this::checkVersion);
	}

	// ---- registration and login ----

	private Json.Obj sendRegSms(Request r) {
		String mobile = r.param("mobile", "");
		if (mobile.isEmpty()) {
			return Reply.error(Reply.FAIL, "请输入手机号码");
		}
		if (store.findUser(mobile) != null) {
			return Reply.error(Reply.FAIL, "该手机号码已注册，请直接登录");
		}
		store.sendSms(mobile);
		return Reply.ok(Json.obj(), "验证码已发送，请注意查收");
	}

	/** Checks a code sent for registration or a forgotten password; the next step may then run. */
	private Json.Obj checkSms(Request r) {
		String mobile = r.param("mobile", "");
		if (!store.checkSms(mobile, r.param("smsValidCode"))) {
			return Reply.error(Reply.FAIL, "验证码错误，请重新输入");
		}
		store.setVerified(mobile);
		return Reply.ok(Json.obj(), "验证成功");
	}

	private Json.Obj registerUser(Request r) {
		String mobile = r.param("mobile", "");
		String password = r.param("password", "");
		if (mobile.isEmpty() || password.isEmpty()) {
			return Reply.error(Reply.FAIL, "请填写手机号码和密码");
		}
		if (store.findUser(mobile) != null) {
			return Reply.error(Reply.FAIL, "该手机号码已注册，请直接登录");
		}
		if (!store.takeVerified(mobile)) {
			return Reply.error(Reply.FAIL, "请先验证手机号码");
		}
		User u = store.addUser(mobile, password, r.param("nickName", ""));
		return Reply.ok(userBody(u), "注册成功").put("sessionID", store.login(u));
	}

	private Json.Obj login(Request r) {
		User u = store.findUser(r.param("userName"));
		if (u == null || !u.password.equalsIgnoreCase(r.param("password", ""))) {
			return Reply.error(Reply.FAIL, "用户名或密码错误");
		}
		return Reply.ok(userBody(u), "登录成功").put("sessionID", store.login(u));
	}

	/** The user as login and registration send it (read by UserLoginMrg.parseUserInfo). */
	private Json.Obj userBody(User u) {
		Json.Obj cfg = Json.obj();
		for (String k : config.keys()) {
			cfg.put(k, config.str(k).replace("{root}", server.getRootUrl()));
		}
		Yc def = store.defaultYc(u);
		return Json.obj().put("memberId", u.id).put("nickName", u.nickName)
				.put("headImgUrl", store.fileUrl(u.headImg)).put("mobile", u.mobile).put("email", u.email)
				.put("sex", u.sex).put("signature", u.signature).put("isVip", u.vip ? "1" : "0")
				.put("inviteCode", u.inviteCode).put("config", cfg)
				.put("defaultStatus", def == null ? -1 : def.status).put("defPregBean", defBean(def));
	}

	// ---- passwords ----

	/** Sends a code to the mobile number or e-mail address of an existing account. */
	private Json.Obj sendPwdSms(Request r) {
		String account = r.param("mobile", "");
		if (store.findUser(account) == null) {
			return Reply.error(Reply.FAIL, "该账号尚未注册");
		}
		store.sendSms(account);
		return Reply.ok(Json.obj(), account.contains("@") ? "验证码已发送到您的邮箱" : "验证码已发送，请注意查收");
	}

	private Json.Obj resetPassword(Request r) {
		String account = r.param("mobile", "");
		User u = store.findUser(account);
		if (u == null) {
			return Reply.error(Reply.FAIL, "该账号尚未注册");
		}
		if (!store.takeVerified(account)) {
			return Reply.error(Reply.FAIL, "请先验证手机号码或邮箱");
		}
		u.password = r.param("newpwd", "");
		return Reply.ok(Json.obj(), "密码重置成功，请重新登录");
	}

	private Json.Obj changePassword(Request r) {
		User u = r.user();
		if (!u.password.equalsIgnoreCase(r.param("oldpwd", ""))) {
			return Reply.error(Reply.FAIL, "原密码错误");
		}
		u.password = r.param("newpwd", "");
		return Reply.ok(Json.obj(), "密码修改成功");
	}

	// ---- invite codes ----

	private Json.Obj invite(Request r) {
		User u = r.user();
		User inviter = store.userByInviteCode(r.param("inviteCode", ""));
		if (inviter == null || inviter == u) {
			return Reply.error(Reply.FAIL, "邀请码无效");
		}
		if (!u.invitedBy.isEmpty()) {
			return Reply.error(Reply.FAIL, "您已经填写过邀请码了");
		}
		u.invitedBy = inviter.id;
		return Reply.ok(Json.obj(), "邀请码验证成功");
	}

	/** How many users entered this user's invite code, and the texts to invite more. */
	private Json.Obj voucherNum(Request r) {
		User u = r.user();
		int n = 0;
		for (User other : store.users.values()) {
			if (u.id.equals(other.invitedBy)) {
				n++;
			}
		}
		Json.Obj body = Json.obj().put("voucherNum", n);
		for (String k : inviteTexts.keys()) {
			body.put(k, inviteTexts.str(k).replace("{code}", u.inviteCode));
		}
		return Reply.ok(body);
	}

	// ---- user centre ----

	/** The user's counts come from the areas that keep them (Store.counter). */
	private Json.Obj userCenter(Request r) {
		User u = r.user();
		Json.Obj body = Json.obj().put("nickName", u.nickName);
		for (String k : new String[] { "askNum", "answerNum", "appointNum", "collectNum", "newYewd", "newYefx",
				"newAppoint", "newCollect" }) {
			body.put(k, store.count(k, u));
		}
		return Reply.ok(body);
	}

	private Json.Obj saveProfile(Request r) {
		User u = r.user();
		if (r.param("nickName") != null) {
			u.nickName = r.param("nickName", "");
		}
		if (r.param("email") != null) {
			u.email = r.param("email", "");
		}
		if (r.param("signature") != null) {
			u.signature = r.param("signature", "");
		}
		u.sex = r.intParam("sex", u.sex);
		String img = r.param("url", "");
		if (!img.isEmpty()) {
			u.headImg = img;
		}
		return Reply.ok(Json.obj().put("headImgUrl", store.fileUrl(u.headImg)), "保存成功");
	}

	private Json.Obj sendBindSms(Request r) {
		User u = r.user();
		String mobile = r.param("mobile", "");
		if (mobile.isEmpty()) {
			return Reply.error(Reply.FAIL, "请输入手机号码");
		}
		User owner = store.findUser(mobile);
		if (owner != null && owner != u) {
			return Reply.error(Reply.FAIL, "该手机号码已被其他账号绑定");
		}
		store.sendSms(mobile);
		return Reply.ok(Json.obj(), "验证码已发送，请注意查收");
	}

	private Json.Obj bindMobile(Request r) {
		User u = r.user();
		String mobile = r.param("mobile", "");
		User owner = store.findUser(mobile);
		if (owner != null && owner != u) {
			return Reply.error(Reply.FAIL, "该手机号码已被其他账号绑定");
		}
		if (!store.checkSms(mobile, r.param("smsValidCode"))) {
			return Reply.error(Reply.FAIL, "验证码错误，请重新输入");
		}
		u.mobile = mobile;
		return Reply.ok(Json.obj(), "手机号码绑定成功");
	}

	// ---- babies and pregnancies ----

	/** A baby in the fields of babyList, a pregnancy in those of PregingList. */
	private Json.Obj ycJson(Yc y) {
		Json.Obj o = Json.obj().put("bid", y.id).put("status", y.status).put("babyImgUrl", store.fileUrl(y.img));
		if (y.status == 0) {
			o.put("trueName", y.name).put("sex", y.sex).put("birthdayString", y.birthday).put("isAlter", y.real);
		} else {
			o.put("babyName", y.name).put("expectDate", y.dueDate).put("overdue", overdue(y) ? 1 : 0);
		}
		return o;
	}

	/** The default record with its status as defStatus; {} when the user has none. */
	private Json.Obj defBean(Yc def) {
		return def == null ? Json.obj() : ycJson(def).put("defStatus", def.status);
	}

	private static boolean overdue(Yc y) {
		try {
			return LocalDate.parse(y.dueDate).isBefore(LocalDate.now());
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	private Json.Obj ycList(Request r) {
		User u = r.user();
		Json.Arr babies = Json.arr();
		Json.Arr pregnancies = Json.arr();
		for (Yc y : store.ycsOf(u)) {
			if (y.status == 0) {
				babies.add(ycJson(y));
			} else if (y.status == 1) {
				pregnancies.add(ycJson(y));
			}
		}
		return Reply.ok(Json.obj().put("defPregBean", defBean(store.defaultYc(u))).put("babyList", babies)
				.put("PregingList", pregnancies));
	}

	/** crudFlag 0 creates (the new record becomes the default), 1 changes, 2 deletes. */
	private Json.Obj ycCud(Request r) {
		User u = r.user();
		String flag = r.param("crudFlag", "0");
		int status = r.intParam("status", 0);
		if (flag.equals("2")) {
			Yc y = store.ycOf(u, r.param("ycpk"));
			if (y == null) {
				return Reply.error(Reply.FAIL, "宝宝不存在");
			}
			store.removeYc(u, y);
			return Reply.ok(Json.obj(), "删除成功");
		}
		if (status != 0 && status != 1) {
			return Reply.error(Reply.FAIL, "宝宝状态不正确");
		}
		Yc y;
		if (flag.equals("1")) {
			String id = r.param("ycpk", "");
			y = id.isEmpty() ? store.defaultYc(u) : store.ycOf(u, id);
			if (y == null) {
				return Reply.error(Reply.FAIL, "宝宝不存在");
			}
		} else {
			String date = status == 0 ? r.param("bbbir", "") : r.param("mmycq", "");
			if (!Store.isDate(date)) {
				return Reply.error(Reply.FAIL, status == 0 ? "请选择宝宝生日" : "请选择预产期");
			}
			y = store.addYc(u, status);
		}
		fill(y, r, status);
		return Reply.ok(Json.obj().put("ycId", y.id).put("babyImgName", store.fileUrl(y.img)), "保存成功");
	}

	/** Copies the sent fields into the record; empty dates and image keep the old ones. */
	private void fill(Yc y, Request r, int status) {
		y.status = status;
		if (status == 0) {
			y.name = r.param("bbname", y.name);
			y.sex = r.param("bbsex", y.sex);
			String bir = r.param("bbbir", "");
			if (Store.isDate(bir)) {
				y.birthday = bir;
			}
			y.height = r.param("bbsg", y.height);
			y.weight = r.param("bbtz", y.weight);
		} else {
			y.name = r.param("babyName", y.name);
			String due = r.param("mmycq", "");
			if (Store.isDate(due)) {
				y.dueDate = due;
			}
			y.height = r.param("mmsg", y.height);
			y.weight = r.param("mmtz", y.weight);
		}
		y.img = r.param("babyImgName", y.img);
	}

	private Json.Obj ycSetDefault(Request r) {
		User u = r.user();
		Yc y = store.ycOf(u, r.param("ycpk"));
		if (y == null) {
			return Reply.error(Reply.FAIL, "宝宝不存在");
		}
		u.defaultYcId = y.id;
		return Reply.ok(Json.obj().put("ycId", y.id), "切换成功");
	}

	/** The default pregnancy has ended: it becomes a born baby with the data sent. */
	private Json.Obj babyBorn(Request r) {
		User u = r.user();
		Yc y = store.defaultYc(u);
		if (y == null || y.status != 1) {
			return Reply.error(Reply.FAIL, "当前宝宝不在孕期");
		}
		return toRealBaby(y, r);
	}

	/** The default baby still holds the pregnancy's guesses: the real data replaces them. */
	private Json.Obj babyToReal(Request r) {
		User u = r.user();
		Yc y = store.defaultYc(u);
		if (y == null || y.status != 0) {
			return Reply.error(Reply.FAIL, "当前宝宝还未出生");
		}
		return toRealBaby(y, r);
	}

	private Json.Obj toRealBaby(Yc y, Request r) {
		String bir = r.param("bbbir", "");
		if (!Store.isDate(bir)) {
			return Reply.error(Reply.FAIL, "请选择宝宝生日");
		}
		fill(y, r, 0);
		y.real = 1;
		return Reply.ok(Json.obj().put("ycId", y.id), "保存成功");
	}

	// ---- version ----

	private Json.Obj checkVersion(Request r) {
		Json.Obj v = store.appVersion;
		return Reply.ok(Json.obj().put("versionNum", v.num("versionNum", 0))
				.put("download", v.str("download").replace("{root}", server.getRootUrl()))
				.put("message", v.str("message")).put("isChange", v.num("isChange", 0)));
	}

	// ---- seed ----

	/** Seed users: account, password (plain), nickName, sex, and babies/pregnancies. */
	private void seedUsers(Json.Arr list) {
		for (Object o : list) {
			Json.Obj s = (Json.Obj) o;
			User u = store.addUser(s.str("account"), Store.md5(s.str("password")), s.str("nickName"));
			u.sex = (int) s.num("sex", 1);
			if (s.has("inviteCode")) {
				u.inviteCode = s.str("inviteCode");
			}
			Json.Arr ycs = s.arr("ycs");
			String def = "";
			for (int i = 0; ycs != null && i < ycs.size(); i++) {
				Json.Obj b = ycs.obj(i);
				Yc y = store.addYc(u, (int) b.num("status", 0));
				y.name = b.str("name");
				y.sex = b.str("sex");
				if (y.status == 0) {
					y.birthday = Store.daysFromToday(-b.num("ageDays", 0));
				} else {
					y.dueDate = Store.daysFromToday(b.num("dueInDays", 0));
				}
				if (b.has("default")) {
					def = y.id;
				}
			}
			if (!def.isEmpty()) {
				u.defaultYcId = def;
			}
		}
	}
}
