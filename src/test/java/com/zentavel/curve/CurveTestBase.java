package com.zentavel.curve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.center.PersonalCenterFragment;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.achartengine.GraphicalView;
import org.chenai.util.MD5Util;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** A mother with a baby or a pregnancy, logged in, who opens the curves from her personal centre. */
public abstract class CurveTestBase extends AppTestBase {

	protected static final String ACCOUNT = "13922223333";
	protected static final String PASSWORD = "abc123";

	protected Store.User user;
	protected Store.Yc yc;

	/** status 0: a girl born 200 days ago; 1: a pregnancy due in 90 days (week 27). */
	protected void registerMother(int status) {
		ParamConfig.SHOW_CURVE_DIALOG = false;
		user = server.store.addUser(ACCOUNT, MD5Util.getMD5String(PASSWORD), "小雨妈妈");
		yc = server.store.addYc(user, status);
		yc.name = "小雨";
		yc.sex = "1";
		if (status == 0) {
			yc.birthday = LocalDate.now().minusDays(200).toString();
		} else {
			yc.dueDate = LocalDate.now().plusDays(90).toString();
		}
	}

	/** Logs in from the launcher and opens 个人中心 → 成长曲线, as the user does. */
	protected CurveMainFragment openCurves() {
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, ACCOUNT);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		launch();
		waitFor(IndexFragment.class);
		click(R.id.btn_usercenter);
		waitFor(PersonalCenterFragment.class);
		click(R.id.growCurve);
		return waitFor(CurveMainFragment.class);
	}

	/** The chart drawn in the container, once it is laid out. */
	protected GraphicalView chartIn(final int containerId) {
		waitUntil(() -> {
			ViewGroup g = (ViewGroup) current().getView().findViewById(containerId);
			return g != null && g.isShown() && g.getChildCount() > 0 && g.getChildAt(g.getChildCount() - 1).getWidth() > 0;
		});
		ViewGroup g = (ViewGroup) current().getView().findViewById(containerId);
		return (GraphicalView) g.getChildAt(g.getChildCount() - 1);
	}

	/** A finger put down and lifted where the data point (x, y) is drawn. */
	protected void tap(GraphicalView chart, double x, double y) {
		double[] p = chart.toScreenPoint(x, y);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1], 0);
		MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, (float) p[0], (float) p[1], 0);
		chart.dispatchTouchEvent(down);
		chart.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected String dialogText(int id) {
		return ((TextView) latestDialog().findViewById(id)).getText().toString();
	}

	protected void clickInDialog(int id) {
		latestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		return ((TextView) current().getView().findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		View v = current().getView().findViewById(id);
		return v != null && v.isShown();
	}

	// ---- the stand-in server, reached as another device of the same user would ----

	protected JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder("sessionID=").append(server.store.login(user));
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		byte[] reply = c.getInputStream().readAllBytes();
		JSONObject o = new JSONObject(new String(reply, StandardCharsets.UTF_8));
		assertEquals(o.toString(), 1, o.getInt("resultCode"));
		return o.getJSONObject("body");
	}

	/** A baby record saved before the app starts, daysAgo days ago at 00:00. */
	protected void saveBabyRecord(int daysAgo, String height, String touwei, String weight) throws Exception {
		post("/grow/insertOrUpdateAssessment", "ycId", yc.id, "ycStatus", "0", "todayFlag", "0", "operateDate",
				LocalDate.now().minusDays(daysAgo) + " 00:00", "babyHeight", height, "babyTouwei", touwei,
				"babyWeight", weight);
	}

	/** A pregnancy record saved before the app starts, daysAgo days ago at 00:00. */
	protected void savePregnancyRecord(int daysAgo, String sjd, String ggc, String fwzc, String weight)
			throws Exception {
		post("/grow/insertOrUpdateAssessment", "ycId", yc.id, "ycStatus", "1", "todayFlag", "0", "operateDate",
				LocalDate.now().minusDays(daysAgo) + " 00:00", "sjd", sjd, "ggc", ggc, "fwzc", fwzc, "mamiWeight",
				weight, "preHeight", "160", "preWeight", "52");
	}

	/** The records the server keeps for the baby or pregnancy, newest first. */
	protected JSONArray serverRecords() throws Exception {
		return post("/czqx/loadHistoryRecords").getJSONArray("records");
	}
}
