/*
 * Sizes itself to whatever its measure specs give and records the width through
 * AppPrefs.setScreenWidth, which MyViewGroup reads back as its width. onLayout is empty, so
 * children are never positioned.
 */
package com.zentavel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zentavel.prefs.AppPrefs;

public class MyViewGroup2 extends ViewGroup {

    private static String TAG = "MyViewGroup";

    private Context context;

    public MyViewGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyViewGroup2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // This runs on every measure pass, so the stored width follows the latest spec size.
        AppPrefs.setScreenWidth(context, width);

        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
