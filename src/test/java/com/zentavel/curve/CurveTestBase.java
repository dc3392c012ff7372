/*
 * Sets up a logged-in mother whose one child record is either a baby or a pregnancy, opens the
 * growth curve screen the way a user does, and seeds or reads assessment records through the
 * server API as the same user. registerMother must run first, because post and the record helpers
 * read user and yc, and openCurves logs in with the same ACCOUNT. chartIn finds the achartengine
 * chart inside a container once it is laid out. tap then turns data coordinates into pixels
 * through that chart and sends a touch there.
 */
package com.zentavel.curve;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.center.PersonalCenterFragment;

import java.time.LocalDate;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store;

/** A mother with a baby or a pregnancy, logged in, who opens the curves from her personal centre. */
public abstract class CurveTestBase extends AppTestBase {

	/**
	 * Shared by registerMother and openCurves, so the account that logs in is the one that was
	 * registered.
	 */
	protected static final String ACCOUNT = "13922223333";

	/**
	 * Set by registerMother and null before it; post and every record helper below read these two
	 * fields.
	 */
	protected Store.User user;
	protected Store.Yc yc;

	/** status 0: a girl born 200 days ago; 1: a pregnancy due in 90 days (week 27). */
	protected void registerMother(int status) {
		user = addMother(ACCOUNT, "小雨妈妈");
		yc = status == 0 ? addBaby(user, "小雨", LocalDate.now().minusDays(200)) : addPregnancy(user, "小雨", 90);
		// Set after either branch, so the baby and the pregnancy both carry the same sex value.
		yc.sex = "1";
	}

	/** Logs in from the launcher and opens 个人中心 → 成长曲线, as the user does. */
	protected CurveMainFragment openCurves() {
		launchLoggedIn(ACCOUNT);
		click(R.id.btn_usercenter);
		waitFor(PersonalCenterFragment.class);
		click(R.id.growCurve);
		return waitFor(CurveMainFragment.class);
	}

	/** The chart drawn in the container, once it is laid out. */
	protected GraphicalView chartIn(final int containerId) {
		waitUntil(() -> {
			ViewGroup g = (ViewGroup) current().getView().findViewById(containerId);
			// The last child is taken to be the chart. A non-zero width shows that layout has
			// happened, so toScreenPoint has real bounds to map against.
			return g != null && g.isShown() && g.getChildCount() > 0 && g.getChildAt(g.getChildCount() - 1).getWidth() > 0;
		});
		// Looked up again because the view found inside the lambda is not kept.
		ViewGroup g = (ViewGroup) current().getView().findViewById(containerId);
		return (GraphicalView) g.getChildAt(g.getChildCount() - 1);
	}

	/** A finger put down and lifted where the data point (x, y) is drawn. */
	protected void tap(GraphicalView chart, double x, double y) {
		// toScreenPoint maps through the chart's current axes, which is why chartIn waits for
		// layout before a tap is made.
		double[] p = chart.toScreenPoint(x, y);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1], 0);
		// UP goes to the same position 60 ms after DOWN, so the pair carries no movement between
		// press and release.
		MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, (float) p[0], (float) p[1], 0);
		chart.dispatchTouchEvent(down);
		chart.dispatchTouchEvent(up);
		// Runs the work the touch posted, so assertions made after tap see its effect.
		idle();
	}

	protected boolean shown(int id) {
		View v = current().getView().findViewById(id);
		return v != null && v.isShown();
	}

	// ---- the stand-in server, reached as another device of the same user would ----

	protected JSONObject post(String path, String... keyValues) throws Exception {
		JSONObject o = new JSONObject(request(user, path, keyValues));
		// The whole response is the failure message, so any resultCode other than 1 fails the test
		// and shows what the server sent.
		assertEquals(o.toString(), 1, o.getInt("resultCode"));
		return o.getJSONObject("body");
	}

	/** A baby record saved before the app starts, daysAgo days ago at 00:00. */
	protected void saveBabyRecord(int daysAgo, String height, String touwei, String weight) throws Exception {
		// todayFlag 0 with an explicit operateDate back-dates the record: daysAgo 30 sends today's
		// date minus 30 days in ISO form followed by " 00:00".
		post("/grow/insertOrUpdateAssessment", "ycId", yc.id, "ycStatus", "0", "todayFlag", "0", "operateDate",
				LocalDate.now().minusDays(daysAgo) + " 00:00", "babyHeight", height, "babyTouwei", touwei,
				"babyWeight", weight);
	}

	/** A pregnancy record saved before the app starts, daysAgo days ago at 00:00. */
	protected void savePregnancyRecord(int daysAgo, String sjd, String ggc, String fwzc, String weight)
			throws Exception {
		// preHeight and preWeight are fixed, so only the four measurements change between calls.
		post("/grow/insertOrUpdateAssessment", "ycId", yc.id, "ycStatus", "1", "todayFlag", "0", "operateDate",
				LocalDate.now().minusDays(daysAgo) + " 00:00", "sjd", sjd, "ggc", ggc, "fwzc", fwzc, "mamiWeight",
				weight, "preHeight", "160", "preWeight", "52");
	}

	/** The records the server keeps for the baby or pregnancy, newest first. */
	protected JSONArray serverRecords() throws Exception {
		// Asks the server as the same user, so records the app saved show up here as well.
		return post("/czqx/loadHistoryRecords").getJSONArray("records");
	}
}
