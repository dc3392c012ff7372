package com.zentavel.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.comvee.ui.wheelview.WheelView;
import com.dravaRia.R;
import com.zentavel.more.WebFragment;
import com.zentavel.weibo.OnekeyShare;
import com.zentavel.widget.CusCircleView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The growth and pregnancy curves, reached from the personal centre. */
public class CurveTest extends CurveTestBase {

	/** Sets the number wheels of the picker of a field to value (as the user scrolls them) and confirms. */
	private void pick(int fieldId, String value) {
		// Opens the picker dialog; the wheels below are read from the latest dialog, so this must
		// come first.
		click(fieldId);
		// Splits into integer and decimal parts: "52.0" gives ["52", "0"], "160" gives ["160"].
		String[] parts = value.split("\\.");
		List<WheelView> wheels = new ArrayList<WheelView>();
		for (int id : new int[] { R.id.num1, R.id.num2, R.id.num3, R.id.num4 }) {
			WheelView w = (WheelView) latestDialog().findViewById(id);
			// Only wheels with an adapter are used for this field, so the number of integer digits
			// can differ between fields.
			if (w.getAdapter() != null) {
				wheels.add(w);
			}
		}
		// Left-pads the integer part with zeros to one digit per wheel: with three wheels, "52"
		// formats to " 52" and becomes "052".
		String digits = String.format("%" + wheels.size() + "s", parts[0]).replace(' ', '0');
		for (int i = 0; i < wheels.size(); i++) {
			turn(wheels.get(i), digits.charAt(i));
		}
		// Only the first decimal digit is used, and it always goes to the separate fifth wheel.
		if (parts.length > 1) {
			turn((WheelView) latestDialog().findViewById(R.id.num5), parts[1].charAt(0));
		}
		clickInDialog(R.id.btn_ok);
	}

	private void turn(WheelView w, char digit) {
		// Searches the adapter's items for the digit's text, since an item's index and its digit
		// need not match; a missing digit fails the test.
		for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
			if (w.getAdapter().getItem(i).equals(String.valueOf(digit))) {
				w.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError("no digit " + digit);
	}

	private CurveAddFdataFragment openAddScreen() {
		openCurves();
		click(R.id.btn_top_right);
		CurveAddFdataFragment add = waitFor(CurveAddFdataFragment.class);
		// Waits for the form's loaded text before any picker is opened.
		waitUntil(() -> text(R.id.tv_addf_con1).length() > 0);
		return add;
	}

	/** Step 1 of a first pregnancy record: 160 cm and 52.0 kg before pregnancy. */
	private void saveFirstStep() {
		waitFor(CurveAddSdataFragment.class);
		pick(R.id.tv_adds_height, "160");
		pick(R.id.tv_adds_weigth, "52.0");
		click(R.id.btn_top_right);
	}

	/** Step 2 of a pregnancy record, once its form has loaded, then save. */
	private void saveSecondStep(String sjd, String ggc, String fwzc, String weight) {
		waitFor(CurveAddTdataFragment.class);
		waitUntil(() -> text(R.id.tv_addt_con1).length() > 0);
		pick(R.id.tv_addt_name1, sjd);
		pick(R.id.tv_addt_name2, ggc);
		pick(R.id.tv_addt_name3, fwzc);
		pick(R.id.tv_addt_weight, weight);
		click(R.id.btn_top_right);
	}

	/** Home → 成长测评 → the report page's 开始测评, as its script calls the bridge. */
	private void startAssessmentFromHome() {
		// Launches logged in and taps the home screen's assessment entry, which opens the report
		// page in a WebFragment.
		launchLoggedIn(ACCOUNT).getView().findViewById(R.id.layout_index_session).performClick();
		WebView page = (WebView) waitFor(WebFragment.class).getView().findViewById(R.id.web);
		((WebFragment.JSClient) shadowOf(page).getJavascriptInterface("js")).toPageChengzhangceping();
		// Lets the screen change started by the bridge call run before the caller waits on it.
		idle();
	}

	/** The share page opened in the form's place; back shows the report page alone. */
	private void shareThenBackToReport(String query) {
		WebView share = (WebView) waitFor(CurveShareFragment.class).getView().findViewById(R.id.webView);
		// The share page's URL is set after the fragment shows, so the check waits for the first
		// load.
		waitUntil(() -> shadowOf(share).getLastLoadedUrl() != null);
		assertTrue(shadowOf(share).getLastLoadedUrl(), shadowOf(share).getLastLoadedUrl().contains(query));
		back();
		// waitForOnly also proves that the add form was removed rather than left under the report
		// page.
		waitForOnly(WebFragment.class);
	}

	@Test
	public void babyAssessmentFromHomeSharesTheRecord() throws Exception {
		registerMother(0);
		startAssessmentFromHome();
		waitFor(CurveAddFdataFragment.class);
		assertEquals("成长测评", text(R.id.tv_center));
		waitUntil(() -> text(R.id.tv_addf_con1).length() > 0);
		pick(R.id.tv_addf_height, "66.5");
		pick(R.id.tv_addf_headwidth, "42.1");
		pick(R.id.tv_addf_weigth, "7.6");
		// the picker reopens on the value shown, and confirming it keeps the value
		click(R.id.tv_addf_weigth);
		clickInDialog(R.id.btn_ok);
		assertEquals("7.6", text(R.id.tv_addf_weigth));
		click(R.id.btn_top_right);
		// The query lists height, weight, then head width (touwei), an order unlike the order of
		// entry.
		shareThenBackToReport("height=66.5&weight=7.6&touwei=42.1");
	}

	@Test
	public void firstPregnancyAssessmentFromHomeTakesBothStepsThenShares() throws Exception {
		registerMother(1);
		startAssessmentFromHome();
		saveFirstStep();
		saveSecondStep("6.8", "5.0", "22.9", "56.5");
		// The query order sjd, fwzc, ggc, weight differs from the order the fields were filled in.
		shareThenBackToReport("sjd=6.8&fwzc=22.9&ggc=5.0&weight=56.5");
	}

	/** The baby's curves with two records: at 1 month (55 cm, 4.6 kg) and at 4 months (62 cm, 6.6 kg). */
	private void openCurvesWithTwoBabyRecords() throws Exception {
		registerMother(0);
		// The first argument is how many days ago the record was taken, as the history test's
		// expected date of today minus 80 days shows for the second record.
		saveBabyRecord(170, "55.0", "37.5", "4.6");
		saveBabyRecord(80, "62.0", "40.5", "6.6");
		openCurves();
	}

	@Test
	public void tappingAPointOfTheBabyCurveOpensItsRecord() throws Exception {
		openCurvesWithTwoBabyRecords();
		assertEquals("体重与年龄曲线", text(R.id.tv_curve_title));

		// x is the age in months and y the weight: the newer record, 80 days back, sits at 4
		// months and 6.6 kg.
		tap(chartIn(R.id.tendency), 4.0, 6.6);
		assertEquals("6.6kg", dialogText(R.id.tv_label3_value1));
		assertEquals("62.0cm", dialogText(R.id.tv_label1_value1));
		latestDialog().dismiss();

		// the height tab: the same record is the point at (4 months, 62 cm)
		((ViewGroup) current().getView().findViewById(R.id.layout_tab)).getChildAt(1).performClick();
		waitUntil(() -> "身高与年龄曲线".equals(text(R.id.tv_curve_title)));
		// Keeps the weight chart so the wait below can tell when the height chart has replaced it;
		// tapping before that would hit the old chart.
		final GraphicalView old = chartIn(R.id.tendency);
		waitUntil(() -> chartIn(R.id.tendency) != old);
		// The older record, taken 170 days back, is the point at 1 month and 55 cm.
		tap(chartIn(R.id.tendency), 1.0, 55.0);
		assertEquals("55.0cm", dialogText(R.id.tv_label1_value1));
	}

	@Test
	public void addedRecordIsShownOnTheCurve() throws Exception {
		registerMother(0);
		openAddScreen();
		pick(R.id.tv_addf_height, "67.5");
		pick(R.id.tv_addf_headwidth, "43.1");
		pick(R.id.tv_addf_weigth, "7.8");
		assertEquals("67.5", text(R.id.tv_addf_height));
		click(R.id.btn_top_right);

		// back on the curve, the new record's dialog opens by itself, and its point is drawn
		waitFor(CurveMainFragment.class);
		GraphicalView chart = chartIn(R.id.tendency);
		waitUntil(() -> latestDialog() instanceof CurveShareDialog && latestDialog().isShowing());
		assertEquals("67.5cm", dialogText(R.id.tv_label1_value1));
		latestDialog().dismiss();
		// A record made today sits at x = 200 / 30.0, about 6.67 months, and y = 7.8 kg.
		tap(chart, 200 / 30.0, 7.8);
		assertEquals("43.1cm", dialogText(R.id.tv_label2_value1));
		assertEquals(1, serverRecords().length());
	}

	@Test
	public void anEmptyValueIsRefused() throws Exception {
		registerMother(0);
		openAddScreen();
		pick(R.id.tv_addf_height, "67.5");
		// Head width was never picked, so the save is refused with a toast, the form stays open
		// and nothing is posted.
		click(R.id.btn_top_right);
		assertEquals("请输入头围!", ShadowToast.getTextOfLatestToast());
		assertTrue(current() instanceof CurveAddFdataFragment);
		assertEquals(0, serverRecords().length());
	}

	@Test
	public void todaysRecordIsOverwrittenOnlyAfterConfirmation() throws Exception {
		registerMother(0);
		// Dated today, so the next save on the same day meets the overwrite warning.
		saveBabyRecord(0, "66.0", "42.0", "7.4");
		openAddScreen();
		pick(R.id.tv_addf_height, "67.5");
		pick(R.id.tv_addf_headwidth, "43.1");
		pick(R.id.tv_addf_weigth, "7.8");
		click(R.id.btn_top_right);
		waitForDialog(R.id.tv_msg);
		assertEquals("当天的测评以最后一次为准，前面的测评结果会被覆盖哦，亲！", dialogText(R.id.tv_msg));
		assertEquals(66.0, serverRecords().getJSONObject(0).getDouble("babyHeight"), 0.001);

		clickInDialog(R.id.btn_ok);
		waitFor(CurveMainFragment.class);
		JSONArray records = serverRecords();
		// Confirming replaces the day's record instead of adding a second one.
		assertEquals(1, records.length());
		assertEquals(67.5, records.getJSONObject(0).getDouble("babyHeight"), 0.001);
	}

	@Test
	public void historyListsTheRecordsAndSharesOne() throws Exception {
		openCurvesWithTwoBabyRecords();
		click(R.id.tv_history);
		CurveHistoryFragment history = waitFor(CurveHistoryFragment.class);
		final ListView list = (ListView) history.getView().findViewById(R.id.lv_doctor_recommend);
		// Waits until a data row past the header has been laid out, so row(list, 0) returns the
		// view on screen.
		waitUntil(() -> list.getLastVisiblePosition() > list.getHeaderViewsCount());

		// newest first, below the header: date and the three circles
		ViewGroup row = (ViewGroup) row(list, 0);
		// The date cell shows month and day: YYYY-MM-DD loses its first five characters and its
		// dash becomes a slash, giving MM/DD.
		String date = LocalDate.now().minusDays(80).toString().substring(5).replace("-", "/");
		assertEquals(date, ((TextView) row.findViewById(R.id.tv_his_date)).getText().toString());
		assertEquals(LocalDate.now().minusDays(80).getYear() + "年", ((TextView) row.findViewById(R.id.tv_his_year)).getText().toString());
		CusCircleView height = (CusCircleView) row.findViewById(R.id.cv_his_sg);
		// CusCircleView draws its texts itself, so they are read from its fields by reflection.
		assertEquals("62.0cm", ReflectionHelpers.getField(height, "strTop"));
		assertEquals("身长", ReflectionHelpers.getField(height, "strBottom"));

		row.findViewById(R.id.layout_his_content).performClick();
		assertEquals("6.6kg", dialogText(R.id.tv_label3_value1));
		clickInDialog(R.id.btn_ok);
		waitFor(CurveShareFragment.class);
		// Cleared so that the wait below passes only for this share.
		OnekeyShare.lastShared = null;
		click(R.id.tv_sina);
		waitUntil(() -> OnekeyShare.lastShared != null);
		assertEquals("SinaWeibo", OnekeyShare.lastPlatform.getName());
		assertTrue(OnekeyShare.lastShared.getText().contains(user.inviteCode));
		// recreated by the system, then closed: the share page kept on the back stack never made its view again
		controller.recreate().pause().stop().destroy();
	}

	@Test
	public void pregnancyCurveShowsTheRecordsOfBothViews() throws Exception {
		registerMother(1);
		// Records from 14 days ago and from today; the taps below pick today's record.
		savePregnancyRecord(14, "6.5", "4.9", "21.5", "58");
		savePregnancyRecord(0, "7.2", "5.4", "24.0", "60");
		openCurves();
		assertTrue(shown(R.id.relative_pregnant));
		assertFalse(shown(R.id.relative_baby));

		// BMI view: 60 kg at 160 cm is 23.4, in week 190 / 7
		tap(chartIn(R.id.linearLayout1), 190 / 7.0, 23.4);
		assertEquals("7.2cm", dialogText(R.id.tv_label1_value1));
		latestDialog().dismiss();

		// the fetus's weight view: (1.07·7.2³ + 0.3·24²·5.4) / 1000 = 1.3 kg
		click(R.id.righthalfwhite);
		tap(chartIn(R.id.linearLayout2), 190 / 7.0, 1.3);
		assertEquals("24.0cm", dialogText(R.id.tv_label2_value1));
		// The dialog shows the fetus's weight to two places: 1.07 × 373.248 + 0.3 × 576 × 5.4 =
		// 399.38 + 933.12 = 1332.5 g, so 1.33 kg, while the chart point sits near 1.3.
		assertEquals("1.33kg", dialogText(R.id.tv_label5_value1));
	}

	@Test
	public void firstPregnancyRecordAsksForTheHeightBeforePregnancyFirst() throws Exception {
		registerMother(1);
		openCurves();
		chartIn(R.id.linearLayout1);
		click(R.id.btn_top_right);
		saveFirstStep();
		saveSecondStep("7.2", "5.4", "24.0", "60.0");

		waitFor(CurveMainFragment.class);
		waitUntil(() -> latestDialog() instanceof CurveShareDialog && latestDialog().isShowing());
		// BMI from step 1's 160 cm and step 2's 60.0 kg: 60 / 1.6² = 23.44, shown as 23.4.
		assertEquals("23.4", dialogText(R.id.tv_label4_value1));
		// The height before pregnancy is stored with the record as the text "160.0".
		assertEquals("160.0", serverRecords().getJSONObject(0).getString("ycHeight"));

		// a second record goes to step 2 alone and comes back to the curve
		latestDialog().dismiss();
		click(R.id.btn_top_right);
		// No step 1 this time: the height is already known, so the add button leads straight to
		// step 2.
		saveSecondStep("7.4", "5.5", "24.5", "61.0");
		// This record falls on the same day as the first, so the overwrite warning must be
		// confirmed.
		waitForDialog(R.id.tv_msg);
		clickInDialog(R.id.btn_ok);
		// Only the curve screen remains; neither step screen is left behind.
		waitForOnly(CurveMainFragment.class);
		waitUntil(() -> latestDialog() instanceof CurveShareDialog && latestDialog().isShowing());
		// 61.0 / 1.6² = 23.83, shown as 23.8.
		assertEquals("23.8", dialogText(R.id.tv_label4_value1));
	}

	@Test
	public void nothingIsRecordedBeforeTheThirteenthWeek() throws Exception {
		registerMother(1);
		yc.dueDate = LocalDate.now().plusDays(250).toString();
		openCurves();
		click(R.id.btn_top_right);
		assertEquals("亲，您怀孕还未满13周，这个时候妈妈和胎儿的体重不会有太大变化，无需记录。",
				ShadowToast.getTextOfLatestToast());
		assertTrue(current() instanceof CurveMainFragment);
	}

	@Test
	public void titleMenuSwitchesToThePregnancyCurve() throws Exception {
		registerMother(0);
		openCurves();
		chartIn(R.id.tendency);
		click(R.id.tv_center);
		// Tapping the title opens the curve-type popup.
		assertTrue(shown(R.id.my_curve_popdialog));
		click(R.id.pop_item1);
		assertEquals("怀孕曲线", text(R.id.tv_center));
		assertTrue(shown(R.id.relative_pregnant));
		chartIn(R.id.linearLayout1);
	}
}
