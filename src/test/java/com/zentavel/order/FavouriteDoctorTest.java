/*
 * Collects a doctor from the booking steps, then reopens that doctor from the personal centre's
 * favourites. The steps activity is closed and its result returned before the hub's back stack is
 * popped to the centre; the favourites list then starts YYGH_TaskActivity again.
 */
package com.zentavel.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.center.PersonalCenterFragment;
import com.zentavel.center.ShowFavFragment;

import org.junit.Test;

public class FavouriteDoctorTest extends OrderTestBase {

	/** The doctor's time page collects the doctor; the centre's favourites open the doctor's time page again. */
	@Test
	public void favouriteDoctorOpensFromCentre() {
		openBooking();
		chooseCity("厦门");
		YYGH_TaskActivity steps = chooseDoctor("厦门市妇幼保健院", "产科", "许静");
		// The top-right button collects the doctor; the store records the doctor's id as the first
		// favourite.
		steps.findViewById(R.id.btn_top_right).performClick();
		waitToast("收藏成功!");
		assertEquals("D20111", server.store.favDoctors.get(0).str("doctorID"));
		steps.findViewById(R.id.btn_top_left).performClick();
		returnResult(steps, activity);

		// Pops the booking hub straight back to the personal centre.
		activity.getSupportFragmentManager().popBackStackImmediate();
		waitFor(PersonalCenterFragment.class);
		click(R.id.myhappyplace_my_r4);
		waitFor(ShowFavFragment.class);
		// The questions tab comes first, with its empty-list tip, and the doctor tab is opened
		// next.
		waitUntil(() -> view(R.id.showanstips).getVisibility() == View.VISIBLE); // no favourite questions
		click(R.id.mydoctor);
		ListView list = (ListView) view(R.id.listview);
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		// Position 1 is the favourite doctor because one header row comes before it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();

		YYGH_TaskActivity doctor = started(activity, YYGH_TaskActivity.class);
		// Opened from favourites, the doctor's time page is page 0, not page 3 as in the booking
		// steps.
		View method = page(doctor, 0);
		waitUntil(() -> method.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		assertEquals("许静", ((TextView) method.findViewById(R.id.tv_name)).getText().toString());
	}
}
