/*
 * Checks the booking confirmation screen on its own. confirm() builds YYGH_ResponseActivity
 * directly from a filled TaskInfo, skipping the booking steps, and refusal() submits the form and
 * returns the alert title. The tests cover the form's refusals at a 妇幼 hospital and filling the
 * form from a past booker, with the store showing whether anything was booked.
 */
package com.zentavel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravaRia.R;
import com.zentavel.model.TaskInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfirmTest extends OrderTestBase {

	/**
	 * Fills a TaskInfo with the city, hospital, doctor and time the booking steps would leave,
	 * passes it as the "obj" extra, and waits for the form's scroll view to show.
	 */
	private YYGH_ResponseActivity confirm(String hospital, String doctorId) {
		TaskInfo task = new TaskInfo();
		task.progress = 4;
		task.mType = 1;
		task.cName = "福州";
		task.hName = hospital;
		task.did = doctorId;
		task.mTime = "明天上午08:30";
		Intent it = new Intent(context, YYGH_ResponseActivity.class).putExtra("obj", task);
		YYGH_ResponseActivity confirm = Robolectric.buildActivity(YYGH_ResponseActivity.class, it).setup().get();
		waitUntil(() -> confirm.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		return confirm;
	}

	/**
	 * Returns the latest alert's title, so each submit must raise a new alert, or an earlier title
	 * is read again.
	 */
	private String refusal(YYGH_ResponseActivity confirm) {
		confirm.findViewById(R.id.yyqr_submit).performClick();
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** An empty name is refused, and a 妇幼 hospital asks for the visit card; nothing is booked. */
	@Test
	public void emptyNameAndMissingVisitCardRefused() {
		openHub();
		YYGH_ResponseActivity confirm = confirm("福建省妇幼保健院", "D10111");
		// At this hospital the visit-card row is visible, which makes a visit card required.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.jzView).getVisibility());

		assertEquals("姓名不能为空!", refusal(confirm));
		((EditText) confirm.findViewById(R.id.yyqr_namevalue)).setText("林小雨");
		((EditText) confirm.findViewById(R.id.yyqr_sfzvalue)).setText("350102199001011238");
		// With the name and a valid ID filled in, the missing visit card is the one refusal left.
		assertEquals("就诊卡不能为空!", refusal(confirm));
		assertTrue(server.store.hospitalOrders.isEmpty());
	}

	/** Someone booked for before is offered by the history button and fills name and ID card. */
	@Test
	public void pastBookerFillsTheForm() throws Exception {
		openHub();
		// Finds a slot id in the raw reply (the doctor id, then eight digits and four digits) and
		// books it directly, so this name and ID card exist as a past booker.
		Matcher slot = Pattern.compile("D10221-\\d{8}-\\d{4}").matcher(request(user(), "/yygh/getDocSource", "docId", "D10221"));
		assertTrue(slot.find());
		assertTrue(request(user(), "/yygh/bookReg", "docId", "D10221", "regId", slot.group(), "regName", "林小雨",
				"paperId", "350102199001011238").contains("\"resultCode\":1"));

		YYGH_ResponseActivity confirm = confirm("福建省立医院", "D10221");
		// The history button opens a dialog that lists past bookers, here exactly one.
		confirm.findViewById(R.id.yyqr_historypic).performClick();
		ListView people = (ListView) latestDialog().findViewById(R.id.hostpitalyyqrdialog_dialog_listview);
		assertEquals(1, people.getAdapter().getCount());
		// Picking the row fills both the name and the ID card fields.
		people.performItemClick(null, 0, 0);
		assertEquals("林小雨", ((EditText) confirm.findViewById(R.id.yyqr_namevalue)).getText().toString());
		assertEquals("350102199001011238", ((EditText) confirm.findViewById(R.id.yyqr_sfzvalue)).getText().toString());
	}
}
