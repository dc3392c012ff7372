/*
 * Shared helpers for the booking tests: open the hub, walk its steps, and pass results between
 * activities as Android would. Robolectric only records activities started for a result, so
 * started() builds the next one from the recorded intent and returnResult() hands its result back;
 * each step must call them in the order the app launches activities. tapRow and page wait for
 * lists and pager pages that fill in later before touching them.
 */
package com.zentavel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.dravaRia.R;
import com.zentavel.center.CenterTestBase;
import com.zentavel.common.CityListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Opens the booking hub from the personal centre ("我的订单") and walks its steps as a user would. */
public abstract class OrderTestBase extends CenterTestBase {

	protected OrderMainFragment openBooking() {
		openHub();
		click(R.id.member_order);
		return waitFor(OrderMainFragment.class);
	}

	/** The activity that from started for a result, created as Android would create it. */
	protected <T extends Activity> T started(Activity from, Class<T> c) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		if (next == null) {
			fail("nothing started from " + from);
		}
		assertEquals(c.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, next.intent).setup().get();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	protected void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		ShadowActivity s = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
		idle();
	}

	/** The hub's city button, then the city's row in CityListActivity. */
	protected void chooseCity(String city) {
		click(R.id.btn_tab0);
		CityListActivity cities = started(activity, CityListActivity.class);
		AdapterView<?> list = (AdapterView<?>) cities.findViewById(R.id.citylist);
		tapRow(list, city);
		returnResult(cities, activity);
	}

	/** Waits until the list shows a row with this text and taps it. */
	protected void tapRow(AdapterView<?> list, String text) {
		// A one-element array lets the lambda store the position it found; the last position found
		// is the one clicked.
		final int[] pos = { -1 };
		waitUntil(() -> (pos[0] = find(list, text)) >= 0);
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], pos[0]);
		idle();
	}

	private static int find(AdapterView<?> list, String text) {
		// The adapter is checked on every pass because it may not be set yet. Fresh row views from
		// getView are searched, and -1 means no row holds the text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The step page the booking steps show (waits until it has its view). */
	protected View page(YYGH_TaskActivity steps, int index) {
		ViewPager pager = (ViewPager) steps.findViewById(R.id.vPager);
		waitUntil(() -> pager.getCurrentItem() == index
				&& ((Fragment) ((TaskPagerAdapter) pager.getAdapter()).getItem(index)).getView() != null);
		return ((Fragment) ((TaskPagerAdapter) pager.getAdapter()).getItem(index)).getView();
	}

	/** Hospital, department and doctor tapped in the steps the hub's hospital button opens. */
	protected YYGH_TaskActivity chooseDoctor(String hospital, String department, String doctor) {
		click(R.id.btn_tab1);
		YYGH_TaskActivity steps = started(activity, YYGH_TaskActivity.class);
		tapRow((AdapterView<?>) page(steps, 0).findViewById(R.id.hos_listview), hospital);
		tapRow((AdapterView<?>) page(steps, 1).findViewById(R.id.hos_listview), department);
		tapRow((AdapterView<?>) page(steps, 2).findViewById(R.id.hos_listview), doctor);
		View method = page(steps, 3).findViewById(R.id.ScrollView01);
		waitUntil(() -> method.getVisibility() == View.VISIBLE);
		return steps;
	}
}
