/*
 * Books a hospital registration slot through the booking steps, then cancels it, checking both the
 * screens and the server's store. The steps run across separate activities. chooseCity and
 * chooseDoctor drive CityListActivity and YYGH_TaskActivity, started() builds each started
 * activity, and returnResult() passes its result back to the hub, so calls must follow the order
 * in which the app launches them. The store's hospitalOrders and the doctor's slot list from
 * /yygh/getDocSource show the slot being taken and released.
 */
package com.zentavel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.center.ReservationDetailFragment;
import com.zentavel.center.ShowReservationFragment;
import com.zentavel.model.ReservationInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Json;

public class BookingTest extends OrderTestBase {

	/**
	 * City, hospital, department, doctor and a morning slot; the confirmation refuses a bad ID card,
	 * then books; the booking is listed in the centre's registrations, and cancelling it frees the slot.
	 */
	@Test
	public void bookSlotThenCancelIt() throws Exception {
		openBooking();
		chooseCity("福州");
		assertEquals("福州", text(R.id.value_0));
		YYGH_TaskActivity steps = chooseDoctor("福建省立医院", "妇产科", "郑丽");
		View method = page(steps, 3);
		assertEquals("郑丽", ((TextView) method.findViewById(R.id.tv_name)).getText().toString());

		// The seven morning cells of the doctor's page. The first cell labelled "预约" is taken; the
		// seeded schedule must have one, or cell stays null.
		int[] ams = { R.id.tv_am_1, R.id.tv_am_2, R.id.tv_am_3, R.id.tv_am_4, R.id.tv_am_5, R.id.tv_am_6, R.id.tv_am_7 };
		TextView cell = null;
		// Only the first matching cell is kept, because cell is assigned only while it is still
		// null.
		for (int id : ams) {
			TextView c = (TextView) method.findViewById(id);
			if (cell == null && "预约".equals(c.getText().toString())) {
				cell = c;
			}
		}
		cell.performClick();
		// Clicking the cell reveals the morning slot grid; its first slot, labelled 08:00, is the
		// one booked.
		GridView grid = (GridView) method.findViewById(R.id.gridAM);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("08:00", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());
		grid.performItemClick(null, 0, 0);
		returnResult(steps, activity); // the slot leads on to the confirmation

		// The steps activity started the confirmation from the hub, so it is built from the hub's
		// recorded intent.
		YYGH_ResponseActivity confirm = started(activity, YYGH_ResponseActivity.class);
		waitUntil(() -> confirm.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		assertEquals(SEED_ACCOUNT, ((TextView) confirm.findViewById(R.id.yyqr_phonetext)).getText().toString());
		((EditText) confirm.findViewById(R.id.yyqr_namevalue)).setText("林小雨");
		((EditText) confirm.findViewById(R.id.yyqr_sfzvalue)).setText("350102199001011230");
		confirm.findViewById(R.id.yyqr_submit).performClick();
		// The two ID numbers differ only in their last digit. The first is refused with an alert,
		// and the store shows no order.
		assertEquals("您输入的身份证号码有误，请重新输入!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(server.store.hospitalOrders.isEmpty());

		((EditText) confirm.findViewById(R.id.yyqr_sfzvalue)).setText("350102199001011238");
		confirm.findViewById(R.id.yyqr_submit).performClick();
		// Waits for both the stored order and the alert titled "温馨提示" before going on.
		waitUntil(() -> !server.store.hospitalOrders.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "温馨提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		Json.Obj order = server.store.hospitalOrders.get(0);
		assertEquals("郑丽", order.str("DocName"));
		assertEquals("林小雨", order.str("UserName"));
		// The booked regId is no longer among the doctor's offered slots; after cancelling it is
		// offered again.
		assertFalse(request(user(), "/yygh/getDocSource", "docId", "D10211").contains(order.str("regId")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		returnResult(confirm, activity); // on to the registrations tab

		waitFor(ShowReservationFragment.class);
		ListView list = (ListView) view(R.id.listview);
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		ReservationInfo info = (ReservationInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
		assertEquals("福建省立医院", info.getHospital());
		// Position 1 is the booking row because the wrapped adapter's item 0 sits behind one
		// header row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();
		waitFor(ReservationDetailFragment.class);
		// Cancelling asks for confirmation in a dialog; after OK the order leaves the store and
		// its slot is free again.
		click(R.id.btn_cancel);
		waitForDialog(R.id.btn_ok);
		clickInDialog(R.id.btn_ok);
		assertTrue(server.store.hospitalOrders.isEmpty());
		assertTrue(request(user(), "/yygh/getDocSource", "docId", "D10211").contains(order.str("regId")));
	}
}
