// Stand-in for the jfeinstein10 SlidingMenu library's SlidingMenu view (left menu, right secondary menu, touch modes).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout with the menu layers behind the content layer. Showing a menu moves the content
 * aside (translationX) so that the menu shows in the space it leaves; the content keeps
 * behindOffset pixels on screen. A tap on that visible strip of content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout mMenuLayer;
	private final FrameLayout mSecondaryLayer;
	private final FrameLayout mAboveLayer;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShowing = SHOWING_CONTENT;

	private final int mTouchSlop;
	private final int mTouchMargin;
	private float mDownX, mDownY;
	private boolean mTracking;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mMenuLayer = new FrameLayout(context);
		mMenuLayer.setId(View.generateViewId());
		mSecondaryLayer = new FrameLayout(context);
		mSecondaryLayer.setId(View.generateViewId());
		mAboveLayer = new FrameLayout(context);
		mAboveLayer.setId(View.generateViewId());
		addView(mMenuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAboveLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		applyState();
	}

	// ---- views ----

	public void setContent(View view) {
		mAboveLayer.removeAllViews();
		mAboveLayer.addView(view, matchParent(view));
		showContent();
	}

	public void setMenu(View v) {
		mMenuLayer.removeAllViews();
		mMenuLayer.addView(v, matchParent(v));
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, mSecondaryLayer, false));
	}

	public void setSecondaryMenu(View v) {
		mSecondaryLayer.removeAllViews();
		mSecondaryLayer.addView(v, matchParent(v));
	}

	private static ViewGroup.LayoutParams matchParent(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		return lp;
	}

	// ---- settings ----

	public void setMode(int mode) {
		mMode = mode;
		showContent();
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setBehindOffset(int i) {
		mBehindOffset = i;
		applyState();
	}

	public void setBehindOffsetRes(int resID) {
		setBehindOffset((int) getContext().getResources().getDimension(resID));
	}

	/** A shadow is as wide as the shadow width, which starts at 0; the app never sets it, so no shadow shows. */
	public void setShadowDrawable(int resId) {
	}

	/** See setShadowDrawable. */
	public void setSecondaryShadowDrawable(int resId) {
	}

	// ---- showing ----

	public void showContent() {
		setShowing(SHOWING_CONTENT);
	}

	/** Opens the primary menu: on the left, or on the right in RIGHT mode. */
	public void showMenu() {
		setShowing(SHOWING_MENU);
	}

	/** Opens the right-hand menu in LEFT_RIGHT mode; in the other modes it opens the primary menu. */
	public void showSecondaryMenu() {
		setShowing(mMode == LEFT_RIGHT ? SHOWING_SECONDARY : SHOWING_MENU);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True when either menu is open. */
	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_SECONDARY;
	}

	private void setShowing(int showing) {
		mShowing = showing;
		applyState();
	}

	/** +1 when the open menu is on the left (content moves right), -1 when on the right, 0 when closed. */
	private int openSide() {
		if (mShowing == SHOWING_MENU) {
			return mMode == RIGHT ? -1 : 1;
		}
		if (mShowing == SHOWING_SECONDARY) {
			return -1;
		}
		return 0;
	}

	private void applyState() {
		int side = openSide();
		boolean menuOnLeft = mMode != RIGHT;
		// The layer padding keeps each menu clear of the strip of content left on screen.
		mMenuLayer.setPadding(menuOnLeft ? 0 : mBehindOffset, 0, menuOnLeft ? mBehindOffset : 0, 0);
		mSecondaryLayer.setPadding(mBehindOffset, 0, 0, 0);
		mMenuLayer.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
		mSecondaryLayer.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
		int travel = Math.max(0, getWidth() - mBehindOffset);
		// The content jumps straight to its new position here, with no animation, unlike the
		// library's SlidingMenu, which scrolls the content smoothly to the open or closed
		// position.
		mAboveLayer.setTranslationX(side * travel);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	// ---- touch ----

	private boolean leftMenuAvailable() {
		return mMode == LEFT || mMode == LEFT_RIGHT;
	}

	private boolean rightMenuAvailable() {
		return mMode == RIGHT || mMode == LEFT_RIGHT;
	}

	/** Whether x lies on the part of the content still on screen while a menu is open. */
	private boolean onVisibleContent(float x) {
		float left = mAboveLayer.getLeft() + mAboveLayer.getTranslationX();
		return x >= left && x <= left + mAboveLayer.getWidth();
	}

	private boolean mayStartDrag(float x) {
		if (isMenuShowing()) {
			return onVisibleContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return (leftMenuAvailable() && x <= mTouchMargin)
					|| (rightMenuAvailable() && x >= getWidth() - mTouchMargin);
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// While a menu is open, the visible strip of content belongs to the menu: a tap closes it.
			return mTracking && isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isHorizontalDrag(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/** A finger went down: where, and whether a drag may start there. */
	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mTracking = mayStartDrag(mDownX);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return dx > mTouchSlop && dx > dy;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			// A move only sets the dragging flag: the content does not follow the finger as it
			// does in the library, and nothing moves until the release is handled in
			// finishGesture.
			if (mTracking && !mDragging && isHorizontalDrag(ev)) {
				mDragging = true;
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				finishGesture(ev.getX() - mDownX);
			}
			mTracking = false;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			mDragging = false;
			return true;
		default:
			return mTracking;
		}
	}

	private void finishGesture(float dx) {
		if (isMenuShowing()) {
			// A tap on the content strip, or a swipe back toward the content, closes the menu.
			if (!mDragging || dx * openSide() < 0) {
				showContent();
			}
			return;
		}
		if (!mDragging) {
			return;
		}
		if (dx > 0 && leftMenuAvailable()) {
			showMenu();
		} else if (dx < 0 && rightMenuAvailable()) {
			if (mMode == LEFT_RIGHT) {
				showSecondaryMenu();
			} else {
				showMenu();
			}
		}
	}
}
