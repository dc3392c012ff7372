package com.zentavel.order;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.TextView;

import com.dravaRia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TmpDetailTest extends OrderTestBase {
	@Test
	public void details() {
		openBooking();
		chooseCity("福州");
		click(R.id.btn_tab1);
		YYGH_TaskActivity steps = started(activity, YYGH_TaskActivity.class);
		AdapterView<?> l = (AdapterView<?>) page(steps, 0).findViewById(R.id.hos_listview);
		waitUntil(() -> l.getAdapter().getCount() == 2);
		l.getAdapter().getView(0, null, l).findViewById(R.id.btn_detail).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_traffic) != null);
		assertEquals("交通：乘1路、5路公交至道山路站", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_traffic)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		tapRow(l, "福建省妇幼保健院");
		tapRow((AdapterView<?>) page(steps, 1).findViewById(R.id.hos_listview), "产科");
		AdapterView<?> d = (AdapterView<?>) page(steps, 2).findViewById(R.id.hos_listview);
		waitUntil(() -> d.getAdapter().getCount() == 2);
		d.getAdapter().getView(1, null, d).findViewById(R.id.btn_detail).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("DETAIL " + org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / " + org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// reopen hospital tab and choose another
		steps.findViewById(R.id.text0).performClick();
		idle();
		tapRow((AdapterView<?>) page(steps, 0).findViewById(R.id.hos_listview), "福建省立医院");
		tapRow((AdapterView<?>) page(steps, 1).findViewById(R.id.hos_listview), "儿科");
		tapRow((AdapterView<?>) page(steps, 2).findViewById(R.id.hos_listview), "吴晓明");
		page(steps, 3);
		steps.findViewById(R.id.btn_top_left).performClick();
		returnResult(steps, activity);
		System.out.println("HUB " + text(R.id.value_1) + "|" + text(R.id.value_2) + "|" + text(R.id.value_3) + "|" + text(R.id.value_4));
	}
}
