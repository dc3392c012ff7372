// Stand-in for the maker's in-house UI library (BadgeView: a small badge over another view), written for this project.
package com.comvee.ui.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red rounded badge drawn over a corner of its target: the target is put in a FrameLayout in
 * its place in the parent, with the badge above it. Hidden until show().
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int mPosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			FrameLayout frame;
			if (parent.getTag() == BadgeView.class) {
				frame = (FrameLayout) parent;// the target already has a badge frame
			} else {
				int index = parent.indexOfChild(target);
				ViewGroup.LayoutParams lp = target.getLayoutParams();
				parent.removeView(target);
				frame = new FrameLayout(context);
				frame.setTag(BadgeView.class);
				parent.addView(frame, index, lp);
				frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
			frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, gravity()));
		}
	}

	/** One of the POSITION_ constants. */
	public void setBadgePosition(int position) {
		mPosition = position;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity();
			requestLayout();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int gravity() {
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			return Gravity.TOP | Gravity.LEFT;
		case POSITION_BOTTOM_LEFT:
			return Gravity.BOTTOM | Gravity.LEFT;
		case POSITION_BOTTOM_RIGHT:
			return Gravity.BOTTOM | Gravity.RIGHT;
		case POSITION_CENTER:
			return Gravity.CENTER;
		default:
			return Gravity.TOP | Gravity.RIGHT;
		}
	}
}
