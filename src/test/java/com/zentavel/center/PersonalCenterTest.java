/*
 * Checks what the personal centre hub shows for the seed user and that each row opens its screen.
 * The member entry depends on user().vip. When it is set, happyplace_vip shows and
 * grzxmyhappyplace_vip is gone; when it is unset, the reverse.
 */
package com.zentavel.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.comvee.ui.viewbadger.BadgeView;
import com.dravaRia.R;
import com.zentavel.curve.CurveMainFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.order.OrderMainFragment;
import com.zentavel.task.MyTaskListFragment;
import com.zentavel.tool.SettingAppMrg;

import org.junit.Test;

import stubserver.Json;

public class PersonalCenterTest extends CenterTestBase {

	/** Nickname, guide, baby card, "new" badges and the member button the package check picks. */
	@Test
	public void hubShowsUserBabyBadgesAndMemberButton() {
		user().vip = true;
		Json.Obj q = addQuestion(user(), "宝宝六个月了还不会翻身正常吗？");
		addAnswer(q, server.store.findUser("13800000002"), "每个宝宝发育节奏不同，可以多让宝宝趴着练习。");
		openHub();

		assertEquals("小雨妈妈", text(R.id.grzxmyhappyplace_name));
		assertEquals("小雨", text(R.id.tvBabyName));
		// The first-visit guide shows the configured keeper6 text; dismissing it hides the guide
		// and sets the first-centre flag to 0.
		assertEquals(View.VISIBLE, view(R.id.anim_layout).getVisibility());
		assertEquals(SettingAppMrg.getConfig(context, "keeper6"), text(R.id.tv_dialog_body));
		click(R.id.btn_experise);
		assertEquals(View.GONE, view(R.id.anim_layout).getVisibility());
		assertEquals(0, SettingAppMrg.getFirstCenter(context));

		waitUntil(() -> view(R.id.happyplace_vip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.grzxmyhappyplace_vip).getVisibility());
		// Her question has an answer, so the my-questions badge must appear; the bookings badge
		// must not.
		waitUntil(() -> hasBadge(R.id.grzxmyplace_myask_num));
		assertTrue(hasBadge(R.id.grzxmyplace_myanswer_num)); // a reply to her post (seed)
		assertFalse(hasBadge(R.id.grzxmyplace_myyy_num));
	}

	/** Without a membership or package the service entry shows; each row opens its screen. */
	@Test
	public void hubRowsOpenTheirScreens() {
		openHub();
		waitUntil(() -> view(R.id.grzxmyhappyplace_vip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.happyplace_vip).getVisibility());
		// rows and screens are parallel arrays: the i-th row must open the i-th fragment class, so
		// a new row needs its screen at the same index.
		int[] rows = { R.id.grzxmyhappyplace_user, R.id.myhappyplace_my_r1, R.id.myhappyplace_my_r2,
				R.id.myhappyplace_my_r3, R.id.myhappyplace_my_r4, R.id.babyname, R.id.babysex, R.id.babybirthday,
				R.id.pregnant_task, R.id.growCurve, R.id.member_order, R.id.grzxmyhappyplace_vip, R.id.grzx_voucher };
		Class<?>[] screens = { UpdateUserSaveEditFragment.class, ShowAnswerFragment.class, ShareFragment.class,
				ShowReservationFragment.class, ShowFavFragment.class, ModifyBabyFragment.class, ModifyBabyFragment.class,
				ModifyBabyFragment.class, MyTaskListFragment.class, CurveMainFragment.class, OrderMainFragment.class,
				WebFragment.class, WebFragment.class };
		for (int i = 0; i < rows.length; i++) {
			click(rows[i]);
			@SuppressWarnings("unchecked")
			Class<? extends Fragment> c = (Class<? extends Fragment>) screens[i];
			waitFor(c);
			// Popping back and waiting for the hub returns to the starting screen before the next
			// row is clicked.
			activity.getSupportFragmentManager().popBackStackImmediate();
			waitFor(PersonalCenterFragment.class);
		}
	}

	/**
	 * Badges are BadgeView siblings of the given view inside its parent; only a visible one
	 * counts, so a hidden badge reads as false.
	 */
	private boolean hasBadge(int id) {
		ViewGroup frame = (ViewGroup) view(id).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}
}
