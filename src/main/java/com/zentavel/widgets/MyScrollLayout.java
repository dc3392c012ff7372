/*
 * Horizontal pager: children sit side by side, and a finger drag moves this layout's own scrollX.
 * On release, the tracked x velocity picks the previous or next page, or snapToNearestPage rounds
 * to the closest one. scrollToPage then starts a Scroller animation, which computeScroll steps
 * through frame by frame. currentPage is shared by these paths and by onMeasure, which re-aligns
 * the scroll to it.
 */
package com.zentavel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {
    /**
     * Scroller 的作用就是使视图 View 的滚动效果更加丝滑
     */
    private Scroller scroller;

    /**
     * 用来追踪用户滑动速度的,这里追踪的速度，主要用于用手指滑动屏幕失去焦点时，屏幕滚动到某一屏上实现的，
     * 简单理解用手指滑动的速度key来判断什么时候滚动到下一屏比较合适。
     */
    private VelocityTracker velocityTracker;

    /**
     * This holds the page last targeted by scrollToPage, and it changes when the animation starts,
     * not when it ends.
     */
    private int currentPage;// 当前第几页

    private int initialPage = 0;//初始化第几页

    private float lastX;//用于记录手指最后所触的坐标值,这里只记录了X轴的坐标,每次计算滚屏的距离都使用此变式


    private PageChangeListener pageListener;

    public MyScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        currentPage = initialPage;
        scroller = new Scroller(context);
    }


    /**
     * Blocks moves past the ends. With 3 pages of width 500 the upper limit is scrollX 1000, where
     * dx = 30 is refused and dx = -30 is allowed; at scrollX 0 only dx >= 0 passes. Only the
     * current position is tested, so one accepted move can carry scrollX past a limit by up to its
     * dx.
     */
    private boolean canScroll(int dx) {
        return (getScrollX() > 0 || dx >= 0)
                && (getScrollX() < (getChildCount() - 1) * getWidth() || dx <= 0);
    }

    //根据手势的滚动的距离确定currentpage
    public void snapToNearestPage() {
        int width = getWidth();
        // Adding half a width rounds to the nearest page. With width 500, scrollX 740 gives 990 /
        // 500 = 1 and scrollX 760 gives 1010 / 500 = 2.
        int xDistance = getScrollX() + width / 2;
        int scrollToPageIndex = xDistance / width;
        scrollToPage(scrollToPageIndex);
    }

    public void scrollToPage(int page) {
        // With no children the inner min gives -1, and the outer max lifts it to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));//当前结束页面不能大于getChildCount()
        if (getScrollX() != (page * getWidth())) {//如果尚未滚动到目标页面
            int dx = page * getWidth() - getScrollX();
            // The duration is 2 ms per pixel, so a 500 px page takes 1000 ms. currentPage and the
            // listener update only when the target differs from the current scrollX.
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);// x方向的滑动(目标页位置-当前位置)
            currentPage = page;
            invalidate();// 重新执行computeScroll

            if (pageListener != null) {
                pageListener.onPageChanged(currentPage);
            }
        }
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {// 调scroller.startScroll生效
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // This keeps frames coming until the Scroller reports the animation finished;
            // startScroll alone moves nothing.
            postInvalidate();// 重新执行此方法
        }
    }


    //给这个ViewGroup下的childView布局,左右依次
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each visible child is placed at its own measured width, and GONE children take no space.
        // Pages therefore line up with the page * getWidth() math only when every child is exactly
        // as wide as this layout.
        if (changed) {
            int childLeft = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE) {
                    int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get the size of this view
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        //width的方式可以有3种取值(MeasureSpec.UNSPECIFIED,MeasureSpec.EXACTLY,MeasureSpec.AT_MOST)
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        // Measure each child
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);// 寻找这个视图的大小
        }
        // Re-applies the current page's offset after a size change, using the new width.
        scrollTo(currentPage * widthSpecSize, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {

            case MotionEvent.ACTION_DOWN: {

                //如果速度追踪器为空，获取速度追踪器,这个是检测子View的速度的，用来处理手指松开时候怎么滚屏的
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }

                //中断滚动动画
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                //记录按下点的x坐标
                lastX = touchX;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //每次滑动的相对距离
                int deltaX = (int) (lastX - touchX);
                if (canScroll(deltaX)) {//是否可以滚动
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    lastX = touchX;
                    scrollBy(deltaX, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                int velocityX = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Passing 1000 gives velocity in pixels per second. A positive value means the
                    // finger moved right, so more than 600 px/s that way goes back one page and
                    // more than 600 px/s the other way goes forward one.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                }

                if (velocityX > 600 && currentPage > 0) {
                    // 这里是处理 抬起手指的时候，如果滑动的速度大于600，将滚屏之前的那个屏
                    scrollToPage(currentPage - 1);
                } else if (velocityX < -600 && currentPage < getChildCount() - 1) {
                    // 这里是处理 抬起手指的时候，如果滑动的速度小于-600的时候，将滚屏到下一屏
                    scrollToPage(currentPage + 1);
                } else {
                    // 这里是处理 抬起手指的时候，速度很小，那么屏幕应该在哪滚回到哪里，这里主要是通过
                    // 松开手指时候，当前的边界的坐标（currentX）进行判断的，大于屏幕的一半就滚到
                    // 下一屏，小于就滚到上一屏
                    snapToNearestPage();
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
