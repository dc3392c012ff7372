/*
 * Shows one image filling the window, taken from the "strFirstPic" intent extra and loaded by a
 * FinalBitmap created with ParamConfig.strImgPath. Any touch that starts a press closes the
 * activity.
 */
package com.zentavel.fragment.infomation;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.comvee.FinalBitmap;
import com.zentavel.tool.ParamConfig;

public class ZoomImageActivity extends Activity {

    private FinalBitmap bitmapLoader;
    boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String imagePath = getIntent().getStringExtra("strFirstPic");
        ImageView image = new ImageView(this);
        bitmapLoader = FinalBitmap.create(this, ParamConfig.strImgPath);
        bitmapLoader.display(image, imagePath);
        image.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        setContentView(image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finishing on ACTION_DOWN closes on first contact, before any move or lift; the event
        // still goes on to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finish();
                break;
        }
        return super.onTouchEvent(event);
    }
}
