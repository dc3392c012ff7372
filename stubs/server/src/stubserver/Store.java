package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

/**
 * The stand-in's in-memory state shared by all areas: users, sessions, the babies and
 * pregnancies of each user ("yc" records), SMS codes, uploaded files and an id counter.
 * Every method is synchronized on the store, and the server runs each handler while holding
 * the same lock, so a handler may read and change these objects freely. An area keeps its
 * own data (questions, posts, ...) in fields of its XxxApi object and refers to users by
 * {@link User#id}; per-user numbers the user centre shows come from {@link #counter}.
 */
public final class Store {

	public static final class User {
		public final String id;
		public String mobile = "";
		public String email = "";
		/** MD5 hex of the password, as the app sends it. */
		public String password = "";
		public String nickName = "";
		/** 0 male, 1 female (as the profile screen sends it). */
		public int sex = 1;
		public String signature = "";
		/** Uploaded file key (or an http URL) of the head image; "" for none. */
		public String headImg = "";
		public String inviteCode = "";
		/** Id of the user whose invite code this user entered; "" for none. */
		public String invitedBy = "";
		public boolean vip;
		/** The default yc record's id; "" for none. */
		public String defaultYcId = "";

		User(String id) {
			this.id = id;
		}
	}

	/** A baby (status 0) or a pregnancy (status 1); 2 is the old pre-pregnancy state. */
	public static final class Yc {
		public final String id;
		public final String userId;
		public int status;
		public String name = "";
		/** "0" boy, "1" girl, "" unknown. */
		public String sex = "";
		/** Baby's birthday, yyyy-MM-dd. */
		public String birthday = "";
		/** Pregnancy's due date, yyyy-MM-dd. */
		public String dueDate = "";
		/** Uploaded file key (or an http URL) of the photo; "" for none. */
		public String img = "";
		/** Baby: 1 when the real data was entered, 0 when it is still the pregnancy's guess. */
		public int real = 1;
		/** Height and weight sent with the record (bbsg/bbtz or mmsg/mmtz). */
		public String height = "";
		public String weight = "";

		Yc(String id, String userId, int status) {
			this.id = id;
			this.userId = userId;
			this.status = status;
		}

		/** The date the record is keyed on: the birthday of a baby, the due date otherwise. */
		public String date() {
			return status == 0 ? birthday : dueDate;
		}
	}

	public static final class StoredFile {
		public final String key;
		public final byte[] data;

		StoredFile(String key, byte[] data) {
			this.key = key;
			this.data = data;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** sessionID -> user id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final Map<String, Yc> ycs = new LinkedHashMap<String, Yc>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** The app version offered by extension/checkVersion (seed data/version.json). */
	public Json.Obj appVersion = Json.obj();
	/**
	 * Task plan ids (data/tasks.json) each baby or pregnancy (yc id) has read / finished: the
	 * task endpoints add to them, the home task list shows them.
	 */
	public final Map<String, Set<String>> readTasks = new HashMap<String, Set<String>>();
	public final Map<String, Set<String>> finishedTasks = new HashMap<String, Set<String>>();

	// ---- content several areas share: the area that creates an item adds it here, the user
	// centre (CenterApi) lists a user's items. Each item is a Json object with the app's keys. ----

	/**
	 * Questions (ask area): questionId, askUid, nickName, photoUrl, questionInfo, askTime, from,
	 * phase, replyNum, isAdviser, hasAdviserAns, questionState, attachmentNum,
	 * voiceList[{attUrl, isPrivate, voiceLength}].
	 */
	public final List<Json.Obj> questions = new ArrayList<Json.Obj>();
	/**
	 * Answers to questions: replyId, questionId, userId, answerNickName, photoUrl, ansContent,
	 * ansTime, origin, isAdviserAnswer, phase.
	 */
	public final List<Json.Obj> answers = new ArrayList<Json.Obj>();
	/**
	 * Mothers' circle posts: shareId, fromUid, fromUname, photoUrl, shareDescribe, shareTime,
	 * phase, praiseNum, shareNum, isHot, type, wft_url, attachmentNum, imgList[{attUrl}].
	 */
	public final List<Json.Obj> posts = new ArrayList<Json.Obj>();
	/**
	 * Replies to posts: replyId, shareId, userId, answerUserName (who replied), photoUrl,
	 * replyInfo, shareTime, phase, atWho / atWhoUid (the one replied to; the post's author when
	 * the reply is to the post).
	 */
	public final List<Json.Obj> postReplies = new ArrayList<Json.Obj>();
	/** Feedback messages ("more" area): userId ("" for a visitor), content, contact, time. */
	public final List<Json.Obj> feedbacks = new ArrayList<Json.Obj>();
	/** Reported shares ("more" area): userId ("" for a visitor), shareType (1..5), time. */
	public final List<Json.Obj> shareReports = new ArrayList<Json.Obj>();
	/** Favourite questions: userId, questionId. */
	public final List<Json.Obj> favQuestions = new ArrayList<Json.Obj>();
	/** Favourite posts: userId, shareId. */
	public final List<Json.Obj> favPosts = new ArrayList<Json.Obj>();
	/**
	 * Favourite doctors (hospital booking): userId, doctorID, doctorName, docPhoto, docPosition,
	 * hospitalID, hospitalName, departmentID, departmentName, areaName, collectDocType.
	 */
	public final List<Json.Obj> favDoctors = new ArrayList<Json.Obj>();
	/**
	 * Phone-consultation bookings (expert area): orderId, userId, doctorName, docHospital,
	 * docDepart, position, spacil, docUrl, planDate, startTime, endTime, unit, money, mobile,
	 * orderNum. A cancelled booking is removed.
	 */
	public final List<Json.Obj> telOrders = new ArrayList<Json.Obj>();
	/**
	 * Paid services the users hold (PayApi opens them, the ask and expert areas use them up):
	 * packageOwnerId (one per purchase; a package's services share it), userId, packageCode,
	 * packageName, serverCode, serverName, serverNum (uses left; -1 = unlimited).
	 */
	public final List<Json.Obj> packages = new ArrayList<Json.Obj>();
	/**
	 * Hospital registrations (order area): RegNoteId, userId, DocId, DocName, HostName, depName,
	 * RegName, UserName, paperId, preDate, sequence, waitTime. A cancelled one is removed.
	 */
	public final List<Json.Obj> hospitalOrders = new ArrayList<Json.Obj>();
	/** Push channels (PushApi): user id -> {channelId, pushTokenKey} the user's device bound last. */
	public final Map<String, Json.Obj> pushBindings = new HashMap<String, Json.Obj>();

	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, ToIntFunction<User>> counters = new HashMap<String, ToIntFunction<User>>();
	private final SecureRandom random = new SecureRandom();
	private long lastId = 1000;
	/** http://127.0.0.1:port/fileuploader/files/ once the server runs. */
	private String filesBase = "";

	// ---- ids ----

	public synchronized long nextId() {
		return ++lastId;
	}

	public synchronized String newId() {
		return String.valueOf(nextId());
	}

	// ---- users and sessions ----

	/** Creates a user; account is a mobile number or, when it holds '@', an e-mail address. */
	public synchronized User addUser(String account, String passwordMd5, String nickName) {
		User u = new User(newId());
		if (account.contains("@")) {
			u.email = account;
		} else {
			u.mobile = account;
		}
		u.password = passwordMd5;
		u.nickName = nickName == null ? "" : nickName;
		do {
			u.inviteCode = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
		} while (userByInviteCode(u.inviteCode) != null);
		users.put(u.id, u);
		return u;
	}

	/** The user whose mobile number or e-mail address is account; null if none. */
	public synchronized User findUser(String account) {
		if (account == null || account.trim().isEmpty()) {
			return null;
		}
		String a = account.trim();
		for (User u : users.values()) {
			if (a.equals(u.mobile) || a.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByInviteCode(String code) {
		for (User u : users.values()) {
			if (u.inviteCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	/** Opens a session for the user and returns its sessionID. */
	public synchronized String login(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		return sid;
	}

	/** The user of a sessionID; null when none or unknown. */
	public synchronized User session(String sessionID) {
		if (sessionID == null) {
			return null;
		}
		return users.get(sessions.get(sessionID));
	}

	public static String md5(String plain) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- SMS codes (the SMS gateway's stand-in) ----

	/** Makes a new random 6-digit code for the number (or e-mail), logs and keeps it. */
	public synchronized String sendSms(String mobile) {
		String code = randomCode("0123456789", 6);
		smsCodes.put(mobile, code);
		verified.remove(mobile);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	/** The last code sent to the number; null if none is pending. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** True when code is the pending code of the number; the code is then used up. */
	public synchronized boolean checkSms(String mobile, String code) {
		String want = smsCodes.get(mobile);
		if (want == null || code == null || !want.equals(code.trim())) {
			return false;
		}
		smsCodes.remove(mobile);
		return true;
	}

	/** Marks the number as proven by a checked SMS code (for the step that follows). */
	public synchronized void setVerified(String mobile) {
		verified.add(mobile);
	}

	/** True (once) when the number was proven by a checked SMS code. */
	public synchronized boolean takeVerified(String mobile) {
		return verified.remove(mobile);
	}

	// ---- babies and pregnancies ----

	/** A new record of the user; it becomes the user's default. */
	public synchronized Yc addYc(User u, int status) {
		Yc y = new Yc(newId(), u.id, status);
		ycs.put(y.id, y);
		u.defaultYcId = y.id;
		return y;
	}

	/** The user's records in creation order. */
	public synchronized List<Yc> ycsOf(User u) {
		List<Yc> list = new ArrayList<Yc>();
		for (Yc y : ycs.values()) {
			if (y.userId.equals(u.id)) {
				list.add(y);
			}
		}
		return list;
	}

	/** The user's record with this id; null when it is not the user's. */
	public synchronized Yc ycOf(User u, String id) {
		Yc y = id == null ? null : ycs.get(id);
		return y != null && y.userId.equals(u.id) ? y : null;
	}

	public synchronized Yc defaultYc(User u) {
		return ycOf(u, u.defaultYcId);
	}

	/** Removes a record; if it was the default, the user's first remaining one takes over. */
	public synchronized void removeYc(User u, Yc y) {
		ycs.remove(y.id);
		if (y.id.equals(u.defaultYcId)) {
			List<Yc> rest = ycsOf(u);
			u.defaultYcId = rest.isEmpty() ? "" : rest.get(0).id;
		}
	}

	// ---- uploaded files ----

	/** Keeps an uploaded file and returns its key. */
	public synchronized String putFile(String platCode, String filename, byte[] data) {
		String ext = "";
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		if (dot >= 0 && filename.length() - dot <= 6) {
			ext = filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		}
		String key = (platCode == null || platCode.isEmpty() ? "0" : platCode.replaceAll("\\W", ""))
				+ "-" + nextId() + ext;
		files.put(key, new StoredFile(key, data));
		return key;
	}

	public synchronized StoredFile file(String key) {
		return files.get(key);
	}

	/** The http URL of an uploaded file's key; a value that already is a URL (or "") is kept. */
	public synchronized String fileUrl(String key) {
		if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
			return key == null ? "" : key;
		}
		return filesBase + key;
	}

	synchronized void setFilesBase(String base) {
		filesBase = base;
	}

	// ---- per-user counts from other areas (shown by the user centre) ----

	/** An area registers how to count something of a user, e.g. counter("askNum", u -> ...). */
	public synchronized void counter(String name, ToIntFunction<User> f) {
		counters.put(name, f);
	}

	/** The registered count for the user; 0 when no area counts it. */
	public synchronized int count(String name, User u) {
		ToIntFunction<User> f = counters.get(name);
		return f == null ? 0 : f.applyAsInt(u);
	}

	// ---- helpers ----

	private String randomCode(String alphabet, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	/** yyyy-MM-dd (the form of the dates in the store), days from today (negative = in the past). */
	public static String daysFromToday(long days) {
		return LocalDate.now().plusDays(days).toString();
	}

	/** Pregnancy length in days, counted from the last period. */
	public static final int PREG_DAYS = 280;

	/** True when s is a yyyy-MM-dd date. */
	public static boolean isDate(String s) {
		try {
			LocalDate.parse(s);
			return true;
		} catch (DateTimeParseException | NullPointerException e) {
			return false;
		}
	}

	/** Today's week (1..42) of the pregnancy due on dueDate. */
	public static long pregWeek(String dueDate) {
		long days = PREG_DAYS - ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(dueDate));
		return Math.max(1, Math.min(42, days / 7 + 1));
	}

	/** The day a task window point falls on: a pregnancy week's first day (status 1), else a day of age. */
	public static LocalDate windowDay(int status, String date, long point) {
		if (status == 1) {
			return LocalDate.parse(date).minusDays(PREG_DAYS).plusDays((point - 1) * 7);
		}
		return LocalDate.parse(date).plusDays(point);
	}

	/** The user's stage as the questions and task comments show it: 备孕, 孕N周 or 宝宝N岁N个月. */
	public synchronized String phase(User u) {
		Yc y = defaultYc(u);
		try {
			if (y != null && y.status == 1) {
				return "孕" + pregWeek(y.dueDate) + "周";
			}
			if (y != null && y.status == 0) {
				Period p = Period.between(LocalDate.parse(y.birthday), LocalDate.now());
				if (p.getYears() > 0) {
					return "宝宝" + p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
				}
				return "宝宝" + Math.max(0, p.getMonths()) + "个月";
			}
		} catch (DateTimeParseException e) {
			// a record without its date
		}
		return "备孕";
	}

	/** The first item of the list whose key holds value; null if none. */
	public static Json.Obj find(List<Json.Obj> all, String key, String value) {
		for (Json.Obj o : all) {
			if (o.str(key).equals(value)) {
				return o;
			}
		}
		return null;
	}
}
