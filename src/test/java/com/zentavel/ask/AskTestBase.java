/*
 * Sets up the ask area for the tests. A fixed account gets a mother and a pregnancy in the stub
 * server's store, the app launches logged in, and the question list is opened from home. The other
 * helpers then drive the list's ListView by tapping its footer or by feeding it touch events.
 */
package com.zentavel.ask;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;

import stubserver.Store;

/** The ask-a-doctor area: a mother in her first week of pregnancy opens the question list. */
public abstract class AskTestBase extends AppTestBase {

	protected static final String ACCOUNT = "13912345678";

	/** The logged-in user of the app. */
	protected Store.User me() {
		return server.store.findUser(ACCOUNT);
	}

	/**
	 * A mother in her first week of pregnancy, logged in as after an earlier login (which also
	 * saved her default pregnancy), presses the home screen's ask button: the list opens on the
	 * 备孕 tab.
	 */
	protected AskListFragment openAskList() {
		Store.Yc y = addPregnancy(addMother(ACCOUNT, "小鹿妈妈"), "豆豆", 275);
		launchLoggedIn(ACCOUNT, y);
		// Waiting for the status line to start with the pregnancy's name means home has loaded her
		// data before the ask button is pressed.
		waitUntil(() -> text(R.id.tv_baby_status).startsWith("豆豆"));
		click(R.id.btn_ask);
		return waitFor(AskListFragment.class);
	}

	/** Taps the list's "查看更多" footer (load more). */
	protected void clickLoadMore(ListView l) {
		// A fresh footer view is built from the adapter's last position instead of being taken
		// from the list's laid-out children.
		View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
		TextView more = findText(footer, "查看更多");
		if (more == null) {
			fail("no load-more footer in " + current());
		}
		more.performClick();
		idle();
	}

	/** Pulls the list down and lets go, as the user asks for a refresh. */
	protected void pullDown(ListView l) {
		long t = SystemClock.uptimeMillis();
		// Down at y 20, moves to y 220 and y 420, then up, all within 150 ms: a 400-pixel downward
		// drag at x 50.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 220, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 420, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 420, 0));
		idle();
	}
}
