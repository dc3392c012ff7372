package com.zentavel.ask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.chenai.util.MD5Util;
import org.chenai.util.Util;

import stubserver.Json;
import stubserver.Store;

/** Helpers for the ask-a-doctor and phone-expert tests. */
public abstract class AskTestBase extends AppTestBase {

	protected static final String ACCOUNT = "13912345678";
	protected static final String PASSWORD = "abc123";

	/** The logged-in user of the app. */
	protected Store.User me() {
		return server.store.findUser(ACCOUNT);
	}

	/**
	 * A mother in her first week of pregnancy, logged in as after an earlier login (which also
	 * saved her default pregnancy), presses the home screen's ask button: the list opens on the
	 * 备孕 tab.
	 */
	protected AskListFragment openAskList() {
		Store.User u = server.store.addUser(ACCOUNT, MD5Util.getMD5String(PASSWORD), "小鹿妈妈");
		Store.Yc y = server.store.addYc(u, 1);
		y.name = "豆豆";
		y.dueDate = LocalDate.now().plusDays(275).toString();
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, ACCOUNT);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		DefBabyInfo def = SettingMrg.getDefBabyInfo(context);
		def.setStrYcpk(y.id);
		def.setStrStatus(1);
		def.setStrBabyBirthday(y.dueDate);
		def.setStrBabyName(y.name);
		SettingMrg.setDefBabyInfo(context, def);
		launch();
		waitFor(IndexFragment.class);
		waitUntil(() -> text(R.id.tv_baby_status).startsWith("豆豆"));
		click(R.id.btn_ask);
		return waitFor(AskListFragment.class);
	}

	/** Another registered user of the stand-in. */
	protected Store.User otherUser(String mobile, String nickName) {
		return server.store.addUser(mobile, MD5Util.getMD5String("abc123"), nickName);
	}

	/** Calls an endpoint of the stand-in as user u (as that user's phone would). */
	protected Json.Obj call(Store.User u, String path, String... keyValues) {
		try {
			StringBuilder sb = new StringBuilder("sessionID=" + server.store.login(u));
			for (int i = 0; i < keyValues.length; i += 2) {
				sb.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			os.close();
			return (Json.Obj) Json.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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

	/** Rows of a list without its header and footer views. */
	protected static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	protected ListView list(int id) {
		return (ListView) view(id);
	}

	/** Taps the data row at index (header views not counted). */
	protected void clickRow(ListView l, int index) {
		int pos = l.getHeaderViewsCount() + index;
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's "查看更多" footer (load more). */
	protected void clickLoadMore(ListView l) {
		View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
		TextView more = findText(footer, "查看更多");
		if (more == null) {
			fail("no load-more footer in " + current());
		}
		more.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the data row at index: the one on screen, else the adapter's. */
	protected static View row(ListView l, int index) {
		int pos = l.getHeaderViewsCount() + index;
		if (pos >= l.getFirstVisiblePosition() && pos <= l.getLastVisiblePosition() && l.getChildCount() > 0) {
			return l.getChildAt(pos - l.getFirstVisiblePosition());
		}
		return l.getAdapter().getView(pos, null, l);
	}

	/** Pulls the list down and lets go, as the user asks for a refresh. */
	protected void pullDown(ListView l) {
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 220, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 420, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 420, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view below root showing exactly this text, or null. */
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

	/** Taps the visible view showing this text in the current screen. */
	protected void clickText(String s) {
		TextView t = findText(current().getView(), s);
		if (t == null) {
			fail("no \"" + s + "\" in " + current());
		}
		t.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
