package com.zentavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.comvee.cache.CacheMrg;
import com.dravaRia.R;
import com.zentavel.curve.AverageTemperatureChart;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.remind.RemindMrg;
import com.zentavel.tool.LocationMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.weibo.OnekeyShare;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.chenai.util.MD5Util;
import org.chenai.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1, points the app's host setting at it
 * and launches MainActivity from its launcher intent, as Android would; each test runs as a new
 * process of the app. Holds the helpers every area's tests drive the app with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The password of the users the tests add, and of the stand-in's seed users. */
	protected static final String PASSWORD = "abc123";
	/** A seed user of the stand-in (data/users.json): 小雨妈妈 with the baby 小雨 as default. */
	protected static final String SEED_ACCOUNT = "13800000001";

	/** ParamConfig's mutable fields as the process starts (taken on first use). */
	private static Map<Field, Object> paramConfigAtStart;

	protected StubServer server;
	protected Context context;
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0).start();
		context = RuntimeEnvironment.getApplication();
		SettingAppMrg.setHostAddr(context, server.getBaseUrl());
	}

	/**
	 * A new process: the tests share one JVM, so the app's process-wide singletons and static
	 * fields start over as they do when Android starts the app (and the stand-ins' recorders too).
	 */
	@Before
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { RemindMrg.class, LocationMrg.class, CacheMrg.class,
				MediaPlayerUtils.class, AverageTemperatureChart.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		RemindMrg.IS_PREPARE_REMINDED = false;
		if (paramConfigAtStart == null) {
			paramConfigAtStart = new LinkedHashMap<Field, Object>();
			for (Field f : ParamConfig.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					paramConfigAtStart.put(f, f.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> e : paramConfigAtStart.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		OnekeyShare.lastShared = null;
		OnekeyShare.lastPlatform = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- users of the stand-in and the earlier session on the phone ----

	/** A registered user of the stand-in, with PASSWORD. */
	protected Store.User addMother(String account, String nickName) {
		return server.store.addUser(account, MD5Util.getMD5String(PASSWORD), nickName);
	}

	/** A born baby of the user. */
	protected Store.Yc addBaby(Store.User u, String name, LocalDate birthday) {
		Store.Yc y = server.store.addYc(u, 0);
		y.name = name;
		y.birthday = birthday.toString();
		return y;
	}

	/** A pregnancy of the user, due in this many days. */
	protected Store.Yc addPregnancy(Store.User u, String name, int dueInDays) {
		Store.Yc y = server.store.addYc(u, 1);
		y.name = name;
		y.dueDate = LocalDate.now().plusDays(dueInDays).toString();
		return y;
	}

	/** An earlier session went through the guide and the first registration. */
	protected void afterFirstRun() {
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
	}

	/** An earlier session logged in and kept name and password (auto-login): the launch logs in by itself. */
	protected IndexFragment launchLoggedIn(String account) {
		return launchLoggedIn(account, null);
	}

	/** As launchLoggedIn(account), the earlier session also having saved this default baby or pregnancy. */
	protected IndexFragment launchLoggedIn(String account, Store.Yc defaultBaby) {
		afterFirstRun();
		SettingMrg.setLoginName(context, account);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		if (defaultBaby != null) {
			DefBabyInfo def = new DefBabyInfo();
			def.setStrStatus(defaultBaby.status);
			def.setStrYcpk(defaultBaby.id);
			def.setStrBabyName(defaultBaby.name);
			def.setStrBabyBirthday(defaultBaby.status == 0 ? defaultBaby.birthday : defaultBaby.dueDate);
			SettingMrg.setDefBabyInfo(context, def);
		}
		launch();
		return waitFor(IndexFragment.class);
	}

	/** Launches MainActivity from the launcher intent. */
	protected MainActivity launch() {
		Intent it = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, it).setup();
		activity = controller.get();
		return activity;
	}

	// ---- waiting ----

	/** Runs the main looper (advancing its clock) until the condition holds, for at most 10 s. */
	protected void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; showing " + current());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitToast(String s) {
		waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- the screen ----

	/** The fragment shown in the content frame. */
	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_center);
	}

	/** Waits until the content frame shows a fragment of this class, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitFor(final Class<T> c) {
		waitUntil(() -> c.isInstance(current()) && current().getView() != null);
		return (T) current();
	}

	/** As waitFor, and waits until the content frame holds that screen alone (no screen left behind). */
	protected <T extends Fragment> T waitForOnly(final Class<T> c) {
		T f = waitFor(c);
		waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.frame_center)).getChildCount() == 1);
		return f;
	}

	protected View view(int id) {
		View v = current().getView().findViewById(id);
		if (v == null) {
			fail("no view " + id + " in " + current());
		}
		return v;
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void type(int id, String s) {
		((EditText) view(id)).setText(s);
	}

	/** Clicks the view with this id in the current screen. */
	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The back key, as MainActivity receives it. */
	protected void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A view of the sliding menu in frameId (R.id.frame_left or R.id.frame_right). */
	protected View menuView(int frameId, int id) {
		return activity.getSupportFragmentManager().findFragmentById(frameId).getView().findViewById(id);
	}

	protected void clickMenu(int frameId, int id) {
		menuView(frameId, id).performClick();
		idle();
	}

	/** The first visible view below root showing exactly this text, or null. */
	protected static TextView findText(View root, String s) {
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())
				&& root.getVisibility() == View.VISIBLE) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	// ---- lists ----

	protected ListView list(int id) {
		return (ListView) view(id);
	}

	/** Rows of a list without its header and footer views. */
	protected static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The view of the data row at index: the one on screen, else the adapter's. */
	protected static View row(ListView l, int index) {
		int pos = l.getHeaderViewsCount() + index;
		if (pos >= l.getFirstVisiblePosition() && pos <= l.getLastVisiblePosition() && l.getChildCount() > 0) {
			return l.getChildAt(pos - l.getFirstVisiblePosition());
		}
		return l.getAdapter().getView(pos, null, l);
	}

	/** Taps the data row at index (header views not counted). */
	protected void clickRow(ListView l, int index) {
		int pos = l.getHeaderViewsCount() + index;
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		idle();
	}

	// ---- dialogs ----

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the latest dialog shows and has a view with this id, and returns it. */
	protected Dialog waitForDialog(int id) {
		waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(id) != null);
		return latestDialog();
	}

	protected String dialogText(int id) {
		return ((TextView) latestDialog().findViewById(id)).getText().toString();
	}

	protected void clickInDialog(int id) {
		latestDialog().findViewById(id).performClick();
		idle();
	}

	/** Sets the date dialog that is showing to d and confirms it. */
	protected void pickDate(LocalDate d) {
		Dialog dlg = latestDialog();
		((NumberPicker) dlg.findViewById(R.id.wheel_year)).setValue(d.getYear());
		((NumberPicker) dlg.findViewById(R.id.wheel_month)).setValue(d.getMonthValue());
		((NumberPicker) dlg.findViewById(R.id.wheel_day)).setValue(d.getDayOfMonth());
		clickInDialog(R.id.btn_ok);
	}

	// ---- pictures ----

	/** A picture file on the phone. */
	protected File pictureFile() throws Exception {
		File f = new File(context.getCacheDir(), "photo" + System.nanoTime() + ".png");
		Files.copy(Paths.get("stubs/server/data/static/banner1.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** Answers the gallery the app opened for a result with this picture; the app's intent. */
	protected Intent answerGallery(Uri picture) {
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		return pick.intent;
	}

	/** Chooses "相册" in the picture dialog and answers the gallery with a picture file. */
	protected void pickPictureFromAlbum() throws Exception {
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		idle();
		answerGallery(Uri.fromFile(pictureFile()));
	}

	// ---- the stand-in reached from another phone ----

	/** A form post to the stand-in as user u, as that user's phone would send it; the reply text. */
	protected String request(Store.User u, String path, String... keyValues) {
		try {
			StringBuilder sb = new StringBuilder("sessionID=" + server.store.login(u));
			for (int i = 0; i < keyValues.length; i += 2) {
				sb.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream os = c.getOutputStream()) {
				os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** request(...) with the reply parsed. */
	protected Json.Obj call(Store.User u, String path, String... keyValues) {
		return (Json.Obj) Json.parse(request(u, path, keyValues));
	}
}
