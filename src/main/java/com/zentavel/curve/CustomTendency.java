/*
 * A compound view that inflates its own child layout and fills labels around a chart-area
 * container. The setters write text and make the matching label visible, and the X-label setters
 * also place an icon to the left of the text. hideLable hides both Y labels.
 */
package com.zentavel.curve;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaRia.R;

public class CustomTendency extends RelativeLayout 
{

    public RelativeLayout tendency;
    private TextView lable1, lable2;
    private TextView high, low;

    public CustomTendency(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public CustomTendency(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CustomTendency(Context context)
    {
        super(context);
        init();
    }

    /**
     * All three constructors call this, so the children exist however the view is created.
     */
    private void init()
    {

        // Passing this as the root attaches the inflated views directly to this layout, and the
        // lookups below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.bt_item_img, this);
        lable1 = (TextView) findViewById(R.id.lable1);
        lable2 = (TextView) findViewById(R.id.lable2);
        tendency = (RelativeLayout) findViewById(R.id.tendency);
        high = (TextView) findViewById(R.id.high);
        low = (TextView) findViewById(R.id.low);
    }

    public void hideLable()
    {
        // Only hideLable checks for missing labels; the setters call the views directly and fail
        // if the layout has no such id.
        if (lable1 != null)
        {
            lable1.setVisibility(View.GONE);
        }
        if (lable2 != null)
        {
            lable2.setVisibility(View.GONE);
        }
    }

    public void setYLable1(String lable, int drawableLeft)
    {
        lable1.setText(lable);
        lable1.setVisibility(View.VISIBLE);
    }

    public void setYLable2(String lable, int drawableLeft)
    {
        lable2.setText(lable);
        lable2.setVisibility(View.VISIBLE);
    }

    public void setXLable2(String lable, int drawableLeft)
    {
        high.setText(lable);
        // drawableLeft is a drawable resource id; the zeros leave the top, right and bottom
        // positions empty.
        high.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
        high.setVisibility(View.VISIBLE);
    }

    /**
     * XLable1 writes to the low view and XLable2 to the high view.
     */
    public void setXLable1(String lable, int drawableLeft)
    {
        low.setText(lable);
        low.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
        low.setVisibility(View.VISIBLE);
    }
}
