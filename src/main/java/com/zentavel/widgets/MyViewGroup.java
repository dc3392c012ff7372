/*
 * Builds 24 children once, then on each layout positions a subset of them along a horizontal strip
 * chosen by AppConfig.mode and, in mode 2, AppConfig.phaseLayout. The children are 7 divider
 * images (indices 0–6), the 4 phaseLabels texts (7–10), the 6 pregnancyLabels texts (11–16) and
 * the 7 ageLabels texts (17–23), and onLayout addresses them by these indices. onMeasure sets
 * width and the label band labelTop/labelBottom, which onLayout reads. Children that a branch does
 * not place get no layout call there and keep their earlier bounds, or empty ones if they were
 * never laid out.
 */
package com.zentavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.prefs.AppPrefs;
import com.zentavel.util.AppConfig;

public class MyViewGroup extends ViewGroup {

    private static String TAG = "MyViewGroup";
    /**
     * Set in onMeasure from AppPrefs rather than from the measure spec; every x position in
     * onLayout is a fraction of it or an offset built from it.
     */
    private int width;
    private int height;

    private View firstChild;

    private Context context;
    /**
     * This is the vertical band for text labels. For a height of 80, labelTop is 20 and
     * labelBottom is 240.
     */
    private int labelTop;
    private int labelBottom;

    private static String[] phaseLabels = {"月经期", "排卵期", "安全期", "安全期"};
    private static String[] pregnancyLabels = {"受孕", "孕10周", "孕20周", "孕30周", "孕40周", "诞生日"};
    private static String[] ageLabels = {"诞生日", "1岁", "2岁", "3岁", "4岁", "5岁", "6岁"};

    public MyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initChildren();
    }

    public MyViewGroup(Context context) {
        super(context);
        this.context = context;

        initChildren();
    }

    /**
     * The order of additions fixes the child indices that onLayout relies on. Inserting, removing
     * or reordering any loop shifts every later index.
     */
    private void initChildren() {
        int txCol = getResources().getColor(R.color.indexred);
        for (int i = 0; i < 7; i++) {
            ImageView myimg = new ImageView(context);
            myimg.setBackgroundResource(R.drawable.vershortline);
            addView(myimg);
        }

        for (int j = 0; j < 4; j++) {
            TextView mytv = new TextView(context);
            mytv.setText(phaseLabels[j]);
            mytv.setTextSize(12);
            mytv.setTextColor(txCol);
            addView(mytv);
        }

        for (int i = 0; i < 6; i++) {
            TextView mytv = new TextView(context);
            mytv.setText(pregnancyLabels[i]);
            mytv.setTextColor(txCol);
            mytv.setTextSize(12);
            addView(mytv);
        }

        for (int i = 0; i < 7; i++) {
            TextView mytv = new TextView(context);
            mytv.setText(ageLabels[i]);
            mytv.setTextSize(12);
            mytv.setTextColor(txCol);
            addView(mytv);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    //给这个ViewGroup下的childView布局,左右依次
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = 0;

        int rightImg = 0;
        int leftImg = 0;
        int midImg = 0;
        int rightImg2 = 0;

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View xy = this.getChildAt(i);

            if (AppConfig.mode == 0) {
                // Mode 0: image 0 sits at the left edge, and images 1–6 end at 1/7 to 6/7 of the
                // width; for width 700, image 3 ends at 300. Each image spans from y 5 down to 6
                // px above its measured height.
                if (i == 0) {
                    firstChild = xy;
                    xy.layout(0, 5, xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    leftImg = width / 7;
                } else if (i == 1) {
                    xy.layout(leftImg - xy.getMeasuredWidth(), 5, leftImg, xy.getMeasuredHeight() - 6);
                    midImg = width * 2 / 7;
                } else if (i == 2) {
                    xy.layout(midImg - xy.getMeasuredWidth(), 5, midImg, xy.getMeasuredHeight() - 6);
                    rightImg = width * 3 / 7;
                } else if (i == 3) {
                    xy.layout(rightImg - xy.getMeasuredWidth(), 5, rightImg, xy.getMeasuredHeight() - 6);
                    rightImg2 = width * 4 / 7;
                } else if (i == 4) {
                    xy.layout(rightImg2 - xy.getMeasuredWidth(), 5, rightImg2, xy.getMeasuredHeight() - 6);
                    right = width * 5 / 7;
                } else if (i == 5) {
                    xy.layout(right - xy.getMeasuredWidth(), 5, right, xy.getMeasuredHeight() - 6);
                    right = width * 6 / 7;
                } else if (i == 6) {
                    xy.layout(right - xy.getMeasuredWidth(), 5, right, xy.getMeasuredHeight() - 6);
                } else if (i == 17) {
                    xy.layout(width / 14 - xy.getMeasuredWidth() / 2, labelTop, width / 12 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 18) {
                    xy.layout(width * 3 / 14 - xy.getMeasuredWidth() / 2, labelTop, width * 3 / 14 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 19) {
                    xy.layout(width * 5 / 14 - xy.getMeasuredWidth() / 2, labelTop, width * 5 / 14 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 20) {
                    xy.layout(width / 2 - xy.getMeasuredWidth() / 2, labelTop, width / 2 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 21) {
                    xy.layout(width * 9 / 14 - xy.getMeasuredWidth() / 2, labelTop, width * 9 / 14 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 22) {
                    xy.layout(width * 11 / 14 - xy.getMeasuredWidth() / 2, labelTop, width * 11 / 14 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 23) {
                    xy.layout(width * 13 / 14 - xy.getMeasuredWidth() / 2, labelTop, width * 13 / 14 + xy.getMeasuredWidth() / 2, labelBottom);
                }
            } else if (AppConfig.mode == 1) {
                // Mode 1: image 0 is laid out but made invisible. Images 1–4 start at 1/6 to 4/6
                // of the width and image 5 ends at 5/6; for width 600, image 2 starts at 200.
                if (i == 0) {
                    firstChild = xy;
                    xy.layout(0, 5, xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    firstChild.setVisibility(View.INVISIBLE);
                    leftImg = width / 6;
                } else if (i == 1) {
                    xy.layout(leftImg, 5, leftImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    midImg = width / 3;
                } else if (i == 2) {
                    xy.layout(midImg, 5, midImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    rightImg = width / 2;
                } else if (i == 3) {
                    xy.layout(rightImg, 5, rightImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    rightImg2 = width * 2 / 3;
                } else if (i == 4) {
                    xy.layout(rightImg2, 5, rightImg2 + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                    right = width * 5 / 6;
                } else if (i == 5) {
                    xy.layout(right - xy.getMeasuredWidth(), 5, right, xy.getMeasuredHeight() - 6);
                } else if (i == 11) {
                    xy.layout(width / 12 - xy.getMeasuredWidth() / 2, labelTop, width / 10 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 12) {
                    xy.layout(width / 4 - xy.getMeasuredWidth() / 2, labelTop, width / 4 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 13) {
                    xy.layout(width * 5 / 12 - xy.getMeasuredWidth() / 2, labelTop, width * 5 / 12 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 14) {
                    xy.layout(width * 7 / 12 - xy.getMeasuredWidth() / 2, labelTop, width * 7 / 12 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 15) {
                    xy.layout(width * 3 / 4 - xy.getMeasuredWidth() / 2, labelTop, width * 3 / 4 + xy.getMeasuredWidth() / 2, labelBottom);
                } else if (i == 16) {
                    xy.layout(width * 11 / 12 - xy.getMeasuredWidth() / 2, labelTop, width * 11 / 12 + xy.getMeasuredWidth() / 2, labelBottom);
                }
            } else if (AppConfig.mode == 2) {
                // Mode 2 lays out segments whose pixel widths come from AppConfig. leftImg, midImg
                // and rightImg accumulate the segment ends, and images mark the boundaries, with
                // the last placed image flush with the right edge. Each placed label among 7–10 is
                // centered inside a segment.
                if (AppConfig.phaseLayout == 1) {
                    // The segments are menstrualWidth then safeWidth. Image 1 starts at
                    // menstrualWidth and image 2 is flush right. Label 7 is centered at
                    // menstrualWidth / 2 and label 9 at menstrualWidth + safeWidth / 2, while
                    // labels 8 and 10 are not placed.
                    if (i == 0) {
                        firstChild = xy;
                        xy.layout(0, 5, xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        leftImg = AppConfig.menstrualWidth;
                    } else if (i == 1) {
                        xy.layout(leftImg, 5, leftImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        midImg = leftImg + AppConfig.safeWidth;
                    } else if (i == 2) {
                        xy = this.getChildAt(2);
                        xy.layout(width - xy.getMeasuredWidth(), 5, width, xy.getMeasuredHeight() - 6);
                    } else if (i == 7) {
                        xy.layout(leftImg - AppConfig.menstrualWidth / 2 - xy.getMeasuredWidth() / 2, labelTop, leftImg - AppConfig.menstrualWidth / 2 + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 9) {
                        xy.layout(midImg - AppConfig.safeWidth / 2 - xy.getMeasuredWidth() / 2, labelTop, midImg - AppConfig.safeWidth / 2 + xy.getMeasuredWidth() / 2, labelBottom);
                    }
                } else if (AppConfig.phaseLayout == 2) {
                    // The segments are menstrualWidth, ovulationWidth and safeWidth. Images 1 and
                    // 2 start at the first two segment ends, and image 3 is flush right. Widths
                    // 100, 80 and 300 put the centers of labels 7, 8 and 9 at 50, 140 and 330.
                    if (i == 0) {
                        firstChild = xy;
                        xy.layout(0, 5, xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        leftImg = AppConfig.menstrualWidth;
                    } else if (i == 1) {
                        xy.layout(leftImg, 5, leftImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        midImg = leftImg + AppConfig.ovulationWidth;
                    } else if (i == 2) {
                        xy.layout(midImg, 5, midImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        rightImg = midImg + AppConfig.safeWidth;
                    } else if (i == 3) {
                        xy.layout(width - xy.getMeasuredWidth(), 5, width, xy.getMeasuredHeight() - 6);
                    } else if (i == 7) {
                        xy.layout(leftImg / 2 - xy.getMeasuredWidth() / 2, labelTop, leftImg / 2 + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 8) {
                        xy.layout(AppConfig.ovulationWidth / 2 + leftImg - xy.getMeasuredWidth() / 2, labelTop, AppConfig.ovulationWidth / 2 + leftImg + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 9) {
                        xy.layout(AppConfig.safeWidth / 2 + midImg - xy.getMeasuredWidth() / 2, labelTop, AppConfig.safeWidth / 2 + midImg + xy.getMeasuredWidth() / 2, labelBottom);
                    }
                } else if (AppConfig.phaseLayout == 3) {
                    // The segments are menstrualWidth, safeWidth, ovulationWidth and
                    // secondSafeWidth. Images 1–3 start at the first three segment ends, and image
                    // 4 is flush right.
                    if (i == 0) {
                        firstChild = xy;
                        xy.layout(0, 5, xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        leftImg = AppConfig.menstrualWidth;
                    } else if (i == 1) {
                        xy.layout(leftImg, 5, leftImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        midImg = leftImg + AppConfig.safeWidth;
                    } else if (i == 2) {
                        xy.layout(midImg, 5, midImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        rightImg = midImg + AppConfig.ovulationWidth;
                    } else if (i == 3) {
                        xy.layout(rightImg, 5, rightImg + xy.getMeasuredWidth(), xy.getMeasuredHeight() - 6);
                        rightImg2 = rightImg + AppConfig.secondSafeWidth;
                    } else if (i == 4) {
                        xy.layout(width - xy.getMeasuredWidth(), 5, width, xy.getMeasuredHeight() - 6);
                    } else if (i == 7) {
                        xy.layout(leftImg / 2 - xy.getMeasuredWidth() / 2, labelTop, leftImg / 2 + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 8) {
                        // The swap places child 9 (phaseLabels[2]) in the middle of the safeWidth
                        // segment and child 8 (phaseLabels[1]) in the middle of the ovulationWidth
                        // segment. This makes the label order follow this layout's segment order,
                        // with label 10 centered in the last segment.
                        xy = this.getChildAt(9);
                        xy.layout(AppConfig.safeWidth / 2 + leftImg - xy.getMeasuredWidth() / 2, labelTop, AppConfig.safeWidth / 2 + leftImg + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 9) {
                        xy = this.getChildAt(8);
                        xy.layout(AppConfig.ovulationWidth / 2 + midImg - xy.getMeasuredWidth() / 2, labelTop, AppConfig.ovulationWidth / 2 + midImg + xy.getMeasuredWidth() / 2, labelBottom);
                    } else if (i == 10) {
                        xy.layout(AppConfig.secondSafeWidth / 2 + rightImg - xy.getMeasuredWidth() / 2, labelTop, AppConfig.secondSafeWidth / 2 + rightImg + xy.getMeasuredWidth() / 2, labelBottom);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ///////////////获取自己宽度值以及kid宽度值

        int childCount = this.getChildCount();

        // The width comes from AppPrefs.getScreenWidth, whose setter MyViewGroup2.onMeasure calls
        // with its own measured width. So widthMeasureSpec does not size this view; only the
        // height follows the spec.
        width = AppPrefs.getScreenWidth(context);

        height = MeasureSpec.getSize(heightMeasureSpec);

        labelTop = height / 4;
        labelBottom = height * 3;

        //////////////设置该组件的大小
        this.setMeasuredDimension(width, height);

        for (int i = 0; i < childCount; i++) {
            View kid = this.getChildAt(i);

            // measureChild runs right after this and re-measures the child with the parent's specs
            // and padding. Its result is the measured size that onLayout reads.
            kid.measure(50, 50);
            measureChild(kid, widthMeasureSpec, heightMeasureSpec);
        }
    }
}
