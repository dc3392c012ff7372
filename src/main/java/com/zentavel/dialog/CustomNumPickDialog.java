/*
 * Shows a dialog anchored to the bottom of the screen with up to five digit wheels for thousands,
 * hundreds, tens, units and an optional tenths digit, built through the nested Builder. The
 * Builder collects limits, the decimal flag, a default and listeners, and create() reads them once
 * to decide which wheels show, what digit range each offers and which digits start selected.
 * Limits, flag and default must therefore be set before create(), but the button listeners are
 * read from the Builder fields at click time. On confirm the selected digits are joined into text,
 * parsed into a float and passed to OnChangeNumListener.
 */
package com.zentavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.comvee.ui.wheelview.NumericWheelAdapter;
import com.comvee.ui.wheelview.WheelAdapter;
import com.dravaRia.R;

import org.chenai.util.Util;

/**
 * 自定义数字滚轮dialog
 *
 */
public class CustomNumPickDialog extends Dialog {



    /**
     * create() uses this constructor with R.style.Dialog.
     */
    public CustomNumPickDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomNumPickDialog(Context context) {
        super(context);
    }

    /**
     * Holds the settings and the wheel views that create() finds; scrollToNum and getNumString
     * read those views, so they only work after create() has run.
     */
    public static class Builder {
        private Context                            context;
        private View                               btnOK;
        private View                               btnCancel;
        private String                             positiveButtonText;
        private String                             negativeButtonText;
        /**
         * Digit wheels for thousands, hundreds, tens, units and tenths; getNumString reads them in
         * this order, so the order sets each digit's place value.
         */
        private com.comvee.ui.wheelview.WheelView  wheelNum1;
        private com.comvee.ui.wheelview.WheelView  wheelNum2;
        private com.comvee.ui.wheelview.WheelView  wheelNum3;
        private com.comvee.ui.wheelview.WheelView  wheelNum4;
        private com.comvee.ui.wheelview.WheelView  wheelNum5;
        DialogInterface.OnClickListener            positiveButtonClickListener;
        DialogInterface.OnClickListener            negativeButtonClickListener;
        OnChangeNumListener                        listener;
        /**
         * These are read only in create() and scrollToNum. Left unset, min and max are 0, so
         * maxNum < 10 hides the thousands, hundreds and tens wheels and leaves only units, plus
         * tenths when isFloat is set.
         */
        private float defaultNum;
        private float minNum;
        private float maxNum;
        private boolean isFloat;
        public String                              strHeight = "";

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setPositiveButton(int positiveButtonText,final DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                final DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * create() uses these bounds only to choose which wheels show and the digit range each
         * wheel offers.
         */
        public Builder setLimit(float min,float max){
            this.minNum = min;
            this.maxNum = max;
            return this;
        }
        
        /**
         * When true, getNumString appends a decimal part taken from the tenths wheel.
         */
        public Builder setFloat(boolean isFloat){
            this.isFloat = isFloat;
            return this;
        }
        
        public Builder setDefualtNum(float num){
            this.defaultNum = num;
            return this;
        }
        
        public Builder setOnChangeNumListener(OnChangeNumListener l){
            this.listener = l;
            return this;
        }
        @SuppressWarnings("deprecation")
        public CustomNumPickDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomNumPickDialog dialog = new CustomNumPickDialog(context,R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_num_pick, null);
            dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // The dialog sits at the bottom of the screen, and a touch outside it cancels it.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            btnOK = layout.findViewById(R.id.btn_ok);
            btnCancel = layout.findViewById(R.id.btn_cancel);
            // With no negative listener the dialog is cancelled. A supplied listener gets the
            // dialog and R.id.btn_cancel as the which value, and this code then leaves the dialog
            // open.
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog,R.id.btn_cancel);
                    } else {
                        dialog.cancel();
                    }
                }
            });
            // A positive listener replaces the number callback entirely: getNumString is not
            // called and the dialog stays open. Otherwise the picked number goes to
            // OnChangeNumListener, any exception from parsing or from the callback is printed, and
            // the finally block dismisses the dialog either way.
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog,R.id.btn_ok);
                    } else {
                        try {
                            if (listener != null) {
                                listener.onChange(dialog, getNumString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }

                    }
                }
            });

            wheelNum1 = (com.comvee.ui.wheelview.WheelView) layout.findViewById(R.id.num1);
            wheelNum2 = (com.comvee.ui.wheelview.WheelView) layout.findViewById(R.id.num2);
            wheelNum3 = (com.comvee.ui.wheelview.WheelView) layout.findViewById(R.id.num3);
            wheelNum4 = (com.comvee.ui.wheelview.WheelView) layout.findViewById(R.id.num4);
            wheelNum5 = (com.comvee.ui.wheelview.WheelView) layout.findViewById(R.id.num5);
            // All wheels start cyclic; the range blocks below turn this off wherever a wheel's
            // range is not the full 0..9.
            wheelNum1.setCyclic(true);
            wheelNum2.setCyclic(true);
            wheelNum3.setCyclic(true);
            wheelNum4.setCyclic(true);
            wheelNum5.setCyclic(true);
            
            wheelNum1.setVisibleItems(5);
            wheelNum2.setVisibleItems(5);
            wheelNum3.setVisibleItems(5);
            wheelNum4.setVisibleItems(5);
            wheelNum5.setVisibleItems(5);

            // All five wheels get the same text size and added item height through their public
            // fields, before any adapter is attached.
            int iHeight = Util.dip2px(context, 20f);
            int textSize = Util.dip2px(context, 18);
            wheelNum1.TEXT_SIZE = textSize;
            wheelNum2.TEXT_SIZE = textSize;
            wheelNum3.TEXT_SIZE = textSize;
            wheelNum4.TEXT_SIZE = textSize;
            wheelNum5.TEXT_SIZE = textSize;
            wheelNum1.ADDITIONAL_ITEM_HEIGHT = iHeight;
            wheelNum2.ADDITIONAL_ITEM_HEIGHT = iHeight;
            wheelNum3.ADDITIONAL_ITEM_HEIGHT = iHeight;
            wheelNum4.ADDITIONAL_ITEM_HEIGHT = iHeight;
            wheelNum5.ADDITIONAL_ITEM_HEIGHT = iHeight;
            // The units wheel gets the " ." label so the point appears between units and tenths.
            // Without isFloat, the tenths wheel is hidden and gets no adapter here.
            if (isFloat) {
                wheelNum4.setLabel(" .");
                wheelNum5.setVisibility(View.VISIBLE);
                wheelNum5.setAdapter(new NumericWheelAdapter(0, 9));
            }
            else{
                wheelNum5.setVisibility(View.GONE);
            }
            
            // The thousands wheel shows only when maxNum is at least 1000. Its range uses the
            // whole thousands of max and min, with max capped at 9 and a min of 9 or more reset to
            // 0. Example: max 2500 and min 500 give max 2 and min 0, so the range is 0..2 and the
            // wheel is not cyclic.
            if (maxNum < 1000) {
                wheelNum1.setVisibility(View.GONE);
            }else{
                int max = 0;
                int min = 0;
                if ((int)Math.floor(maxNum/1000) < 9) {
                    max = (int)Math.floor(maxNum/1000);
                }else{
                    max = 9;
                }
                if ((int)Math.floor(minNum/1000) < 9) {
                    min = (int)Math.floor(minNum/1000);
                }else{
                    min = 0;
                }
                if(min!=0||max!=9){
                    wheelNum1.setCyclic(false);
                }
                wheelNum1.setAdapter(new NumericWheelAdapter(min, max));
            }

            // The hundreds wheel follows the same rule with whole hundreds, and its range does not
            // depend on the thousands wheel. Example: max 250 and min 30 give max 2 and min 0, so
            // the range is 0..2; max 2500 gives 25, which is capped to 9.
            if (maxNum < 100) {
                wheelNum2.setVisibility(View.GONE);
            }else{
                int max = 0;
                int min = 0;
                if ((int)Math.floor(maxNum/100) < 9) {
                    max = (int)Math.floor(maxNum/100);
                }else{
                    max = 9;
                }
                if ((int)Math.floor(minNum/100) < 9) {
                    min = (int)Math.floor(minNum/100);
                }else{
                    min = 0;
                }
                if(min!=0||max!=9){
                    wheelNum2.setCyclic(false);
                }
                wheelNum2.setAdapter(new NumericWheelAdapter(min, max));
            }

            if (maxNum < 10) {
                wheelNum3.setVisibility(View.GONE);
            }else{
                // Same rule using whole tens, but when a hundreds wheel shows, the tens run 0..9.
                // With max 250 and min 30: max 25 is capped to 9, and min is 0, so the range is 0..9.
                int max = (int)Math.floor(maxNum/10);
                int min = maxNum >= 100 ? 0 : (int)Math.floor(minNum/10);
                if (max >= 9) {
                    max = 9;
                }
                if (min >= 9) {
                    min = 0;
                }
                if(min!=0||max!=9){
                    wheelNum3.setCyclic(false);
                }
                wheelNum3.setAdapter(new NumericWheelAdapter(min, max));
            }
            // The units wheel always offers 0..9 and stays cyclic.
            int min = 0;
            wheelNum4.setAdapter(new NumericWheelAdapter(min, 9));

            // This must run after every adapter is attached, because it selects items by searching
            // the adapters.
            scrollToNum(defaultNum);
            return dialog;
        }

        /**
         * 根据输入的数字滚动到滚轮的center
         * 
         * @param num
         */
        private void scrollToNum(float num) {
            // Splits num into digits by truncation. For 1234.5: q = 1, b = 234.5/100 → 2, s =
            // 34.5/10 → 3, and g = 1234 % 10 → 4.
            int q = (int) (num / 1000f);
            int b = (int) (num % 1000 / 100f);
            int s = (int) (num % 1000 % 100 / 10f);
            int g = (int) num % 1000 % 100 % 10;
            // A wheel whose adapter is null is skipped. A digit outside a wheel's range falls back
            // to index 0. Example: with min 500 and max 2500, the hundreds range is 5..9, so a
            // default of 1200 selects 5 there.
            WheelAdapter adapter = wheelNum1.getAdapter();
            if (adapter != null) {
                wheelNum1.setCurrentItem(getAdapterIndex(adapter, String.valueOf(q)));
            }
            adapter = wheelNum2.getAdapter();
            if (adapter != null) {
                wheelNum2.setCurrentItem(getAdapterIndex(adapter, String.valueOf(b)));
            }
            adapter = wheelNum3.getAdapter();
            if (adapter != null) {
                wheelNum3.setCurrentItem(getAdapterIndex(adapter, String.valueOf(s)));
            }
            adapter = wheelNum4.getAdapter();
            if (adapter != null) {
                wheelNum4.setCurrentItem(getAdapterIndex(adapter, String.valueOf(g)));
            }
            
            if (isFloat) {
                // Tenths digit for the fifth wheel. For 1234.5: round(12345) % 10 = 5.
                int x = Math.round(num * 10) % 10;
                adapter = wheelNum5.getAdapter();
                if (adapter != null) {
                    wheelNum5.setCurrentItem(getAdapterIndex(adapter, String.valueOf(x)));
                }
            }
        }
        
        /**
         * Searches linearly for the item equal to the digit text and returns 0, the first item,
         * when none matches.
         */
        private int getAdapterIndex(WheelAdapter adapter,String num){
            int len = adapter.getItemsCount();
            for (int i = 0; i < len; i++) {
                if (adapter.getItem(i).equals(num)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Joins the selected item of each wheel that has an adapter, in place order, then parses
         * the result. Example: a hidden thousands wheel, then 1, 2, 3 and tenths 5 give "123.5" →
         * 123.5. A 0 on a higher wheel parses away, so "0123" → 123.
         */
        final float getNumString() {
            StringBuffer sb = new StringBuffer();
            WheelAdapter adapter = wheelNum1.getAdapter();
            if(adapter != null){
                sb.append(adapter.getItem(wheelNum1.getCurrentItem()));
            }
            adapter = wheelNum2.getAdapter();
            if(adapter != null){
                sb.append(adapter.getItem(wheelNum2.getCurrentItem()));
            }
            adapter = wheelNum3.getAdapter();
            if(adapter != null){
                sb.append(adapter.getItem(wheelNum3.getCurrentItem()));
            }
            adapter = wheelNum4.getAdapter();
            if(adapter != null){
                sb.append(adapter.getItem(wheelNum4.getCurrentItem()));
            }
            // This relies on create() having attached the tenths adapter under the same isFloat
            // value.
            if(isFloat){
                sb.append(".").append(wheelNum5.getAdapter().getItem(wheelNum5.getCurrentItem()));
            }
            // Float.valueOf throws NumberFormatException on text it cannot parse, and the OK
            // handler catches and prints it.
            return Float.valueOf(sb.toString());
        }

    }
    
    /**
     * 数字改变监听接口
     */
    public static interface OnChangeNumListener{
        /**
         * Receives the dialog, which the OK handler dismisses after this returns, together with
         * the parsed value.
         */
        void onChange(Dialog dialog,float value);
    }

}
