/*
 * Gives the first child of a HorizontalScrollView a rubber-band pull at the scroll ends. When a
 * move happens at either end, the child's bounds are saved once in contentBounds and the child
 * shifts by half the finger's travel. On release, a non-empty contentBounds triggers animateBack,
 * which lays the child back at the saved bounds. Every event is still passed on to the
 * HorizontalScrollView afterwards.
 */
package com.zentavel.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

    private Rect contentBounds = new Rect();

    private View childView;
    private float lastX;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateBack() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, childView.getTop(), contentBounds.top);

        ta.setDuration(2000);
        childView.startAnimation(ta);
        ta.startNow();
        ta.setFillAfter(true);
        childView.layout(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
        // An empty rect marks the child as back in place, so the next edge drag saves fresh
        // bounds.
        contentBounds.setEmpty();
    }

    public void handleTouch(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float thisX = event.getX();

                int distance = (int) (lastX - thisX);

                scrollBy(0, distance);//contanier自身的滑动，对它包含的childView的影响

                lastX = thisX;
                if (isAtEdge()) {
                    if (contentBounds.isEmpty()) {
                        contentBounds.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
                    }

                    // A finger moving 40 px right gives distance -40, which shifts the child 20 px
                    // right.
                    childView.layout(childView.getLeft() - distance / 2, childView.getTop(), childView.getRight() - distance / 2, childView.getBottom());//这个childView的位置
                }

                break;

            case MotionEvent.ACTION_UP:
                if (hasContentMoved()) {
                    animateBack();
                }
                break;
        }
    }

    public boolean hasContentMoved() {//childView是否已经被移动
        return !contentBounds.isEmpty();
    }

    public boolean isAtEdge() {
        // This offset is the largest scrollX the child allows. A 1200 px child in a 480 px view
        // gives 720, so scrollX 0 or 720 counts as an edge.
        int offset = childView.getMeasuredWidth() - getWidth();
        int scrollX = getScrollX();
        return (scrollX == 0 || scrollX == offset);
    }

    @Override
    protected void onFinishInflate() {//表示所有的子控件都被加载完了
        if (getChildCount() > 0) {
            childView = getChildAt(0);
        }
        System.out.println("getChildCount():" + getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // childView is set only in onFinishInflate, when a child exists. Without one, touches go
        // straight to the base class.
        if (childView == null) {
            return super.onTouchEvent(event);
        }

        handleTouch(event);
        return super.onTouchEvent(event);
    }
}
