/*
 * Draws a fixed column of index letters, each in an equal-height cell, and turns touches on the
 * column into a selected index. onDraw computes cellHeight, and onTouchEvent uses it to map a
 * finger's y to a cell. Each down or move shows one reused Toast holding the letter and passes the
 * index and letter to the listener; lifting the finger cancels the Toast.
 */
package com.zentavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaRia.R;

public class IndexScrollbar extends View {
    //定义索引数组
    private String[] indexLetters = new String[]{"热", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private Paint paint;
    private IndexScrollListener listener;
    private Toast toast;
    private TextView textView;
    float cellHeight;
    float textSize;


    private Context context;

    public IndexScrollbar(Context context) {
        super(context);
        initView(context);
    }

    public IndexScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public void initView(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setTextAlign(Paint.Align.CENTER);

        // The inflated layout becomes the Toast's custom view, and the textView inside it is
        // rewritten with the current letter on every touch.
        View popup = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.mytoast_view, null);
        textView = (TextView) popup.findViewById(R.id.text);

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(popup);
    }

    /**
     * 设置触摸索引滑动事件监听
     *
     * @param listener
     */
    public void setListener(IndexScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        // The division is integer division before the float assignment. A 470 px view with 23
        // letters gives cellHeight 20 and textSize 16, puts letter i's baseline at 20·i+16, and
        // leaves the last 10 px unused.
        cellHeight = getMeasuredHeight() / indexLetters.length;
        textSize = cellHeight - 4;
        paint.setTextSize(textSize);
        for (int i = 0; i < indexLetters.length; i++) {
            float y = cellHeight * i + textSize;
            canvas.drawText(indexLetters[i], width / 2, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //计算出index索引的位置
                int index = (int) FloatMath.floor(event.getY() / cellHeight);
                index = Math.min(index, indexLetters.length - 1);
                index = Math.max(index, 0);
                textView.setText(indexLetters[index]);
                toast.show();
                if (listener != null) {
                    listener.onIndexSelected(index, indexLetters[index]);
                }
                break;
            case MotionEvent.ACTION_UP:
                toast.cancel();
                break;
        }
        // Consuming every event keeps the whole gesture on this view, including the up event that
        // cancels the Toast.
        return true;
    }
}
