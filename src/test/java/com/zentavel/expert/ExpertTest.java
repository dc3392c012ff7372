/*
 * Drives the phone-expert flow from the ask screen: the expert list, an expert's daily slots,
 * confirming a reservation, paying through the Alipay SDK when no calls remain, and calling a
 * doctor at once. openExperts and openTomorrow navigate and wait for server data. givePackage puts
 * a membership package straight into server.store, and the app reads that package and uses it up.
 * Each test then checks both the screens and the orders and packages the store recorded.
 */
package com.zentavel.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.dravaRia.R;
import com.zentavel.ask.AskTestBase;
import com.zentavel.center.ShowReservationFragment;
import com.zentavel.model.ExpertInfo;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;

/** Phone experts: the list, an expert's slots, booking, paying and calling now. */
public class ExpertTest extends AskTestBase {

	/** The expert list from the ask screen's phone button. */
	private ListView openExperts() {
		openAskList();
		click(R.id.telexpert);
		waitFor(ExpertListFragment.class);
		ListView l = list(R.id.listview);
		// The first page holds 10 experts. bookFreeSlotWithPackage loads more to reach 12.
		waitUntil(() -> rows(l) == 10);
		return l;
	}

	/** The expert's page, showing its slots of the day after today. */
	private GridView openTomorrow(ListView experts, int row, String name) {
		// Header rows shift adapter positions, so row is offset by the header count before the
		// expert's name is checked.
		assertEquals(name, ((ExpertInfo) experts.getItemAtPosition(experts.getHeaderViewsCount() + row)).getPerName());
		clickRow(experts, row);
		waitFor(ExpertDetailFragment.class);
		waitUntil(() -> view(R.id.expertindexlistbg).getVisibility() == View.VISIBLE);
		click(R.id.expertindextomorrow);
		// Builds tomorrow's label from ISO yyyy-MM-dd text: substring(5) keeps MM-dd, the dash
		// becomes 月 and 日 is appended, giving MM月dd日.
		String day = LocalDate.now().plusDays(1).toString().substring(5).replace("-", "月") + "日";
		// Both conditions are needed: the label shows the day has switched, and the visible
		// background shows that its slots have loaded.
		waitUntil(() -> text(R.id.expertindexweek).startsWith(day) && view(R.id.expertindexlistbg).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) view(R.id.view_grid);
		// The slot grid fills in after the day changes, so the test waits for a bookable slot
		// before returning.
		waitUntil(() -> findText(grid, "立即预约") != null);
		return grid;
	}

	/** A membership package holding phone calls with chief physicians (dict 2). */
	private Json.Obj givePackage(long calls) {
		// serverNum is the number of calls left. The detail page shows it and each booking lowers
		// it by one.
		Json.Obj p = Json.obj().put("packageOwnerId", "P1").put("userId", me().id).put("packageCode", "TC199YEAR")
				.put("packageName", "年度会员套餐").put("serverCode", "TC_SERVER3").put("serverName", "主任医生电话咨询")
				.put("serverNum", calls);
		// Added to the store directly, so the app sees it on its next request without any
		// purchase.
		server.store.packages.add(p);
		return p;
	}

	@Test
	public void bookFreeSlotWithPackage() {
		ListView experts = openExperts();
		clickLoadMore(experts);
		waitUntil(() -> rows(experts) == 12);
		// Given after the list loads but before the detail page opens, which is where the
		// remaining count is read.
		Json.Obj pk = givePackage(2);

		GridView grid = openTomorrow(experts, 0, "王丽华");
		assertEquals("您可使用的剩余咨询次数为2次", text(R.id.expertlistmoney));
		findText(grid, "立即预约").performClick();
		waitFor(ConfirmTelFragment.class);
		assertEquals("2次", text(R.id.tv_left_ask_num));
		assertEquals(ACCOUNT, text(R.id.et_confirm_reservation_tel_num));
		click(R.id.btn_confirm_reservation_confirm);

		waitFor(ShowReservationFragment.class);
		assertEquals(1, server.store.telOrders.size());
		Json.Obj order = server.store.telOrders.get(0);
		assertEquals("王丽华", order.str("doctorName"));
		assertEquals(LocalDate.now().plusDays(1).toString(), order.str("planDate"));
		// pk is the object the store holds, so the booking's use of one call shows here: 2 becomes
		// 1.
		assertEquals(1, pk.num("serverNum", 0));
		waitUntil(() -> findText(current().getView(), "王丽华") != null);
		back();
		// Leaving the reservation screen returns to the expert page and nothing else.
		waitForOnly(ExpertDetailFragment.class);
	}

	@Test
	public void paidBookingEndsUnpaidUnlessPaid() {
		GridView grid = openTomorrow(openExperts(), 1, "陈静");
		findText(grid, "立即预约").performClick();
		waitFor(ConfirmTelFragment.class);
		// With no package, the count is 0 and confirming goes through payment.
		assertEquals("0次", text(R.id.tv_left_ask_num));

		// A seven-digit number is refused with a toast when confirm is tapped.
		type(R.id.et_confirm_reservation_tel_num, "1391234");
		click(R.id.btn_confirm_reservation_confirm);
		assertEquals("您输入的手机号码有误，请重新输入！", ShadowToast.getTextOfLatestToast());

		type(R.id.et_confirm_reservation_tel_num, ACCOUNT);
		click(R.id.btn_confirm_reservation_confirm);
		// No payment result is set for the test here, and the payment ends unpaid: the confirm
		// screen stays, and no package or order is created.
		waitToast("您已取消支付，服务未开通");
		assertTrue(current() instanceof ConfirmTelFragment);
		assertEquals(0, server.store.packages.size());
		assertEquals(0, server.store.telOrders.size());

		// With the next result set to paid, confirming creates the order and records a single-use
		// package whose one call is already used, so serverNum is 0.
		AliPay.setNextResultForTest(AliPay.STATUS_PAID);
		click(R.id.btn_confirm_reservation_confirm);
		waitFor(ShowReservationFragment.class);
		assertEquals(1, server.store.telOrders.size());
		assertEquals("陈静", server.store.telOrders.get(0).str("doctorName"));
		Json.Obj pk = server.store.packages.get(0);
		assertEquals("ONE_SERVER2", pk.str("serverCode"));
		assertEquals(0, pk.num("serverNum", -1));
	}

	@Test
	public void consultNowDialsDoctor() {
		ListView experts = openExperts();
		givePackage(2);
		// Consulting now needs a remaining call, so the package is given before the detail page
		// opens.
		clickRow(experts, 0);
		waitFor(ExpertDetailFragment.class);
		GridView grid = (GridView) view(R.id.view_grid);
		waitUntil(() -> findText(grid, "立即咨询") != null);
		findText(grid, "立即咨询").performClick();

		waitUntil(() -> server.store.telOrders.size() == 1);
		// The call intent and the order are awaited separately, and the intent must carry
		// ACTION_CALL with the doctor's tel: number.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0591-88000001", call.getDataString());
		assertNotNull(server.store.telOrders.get(0).str("orderId"));
		assertEquals("1", server.store.telOrders.get(0).str("type"));
	}
}
