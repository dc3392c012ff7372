/*
 * Opens a full-screen gallery. startActivity packs the image list and start index into the intent,
 * and onCreate reads them back. It then creates the FinalBitmap loader and hands the activity to
 * ImagePagerAdapter, which reads imageList and bitmapUtil straight from these fields. Finally the
 * gallery jumps to the requested index.
 */
package com.zentavel.imagelook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.comvee.FinalBitmap;
import com.comvee.ui.touchview.TouchGallery;
import com.zentavel.tool.ParamConfig;
import com.dravaRia.R;

import java.util.ArrayList;

/**
 * Shows a swipeable gallery of the images passed to startActivity, opening at the given index.
 */
public class ImagePagerActivity extends Activity {

    private TouchGallery imageGallery;
    private int currentIndex;
    /**
     * Package-private so ImagePagerAdapter can read it; initGallery replaces it with the intent's
     * list.
     */
    ArrayList imageList = new ArrayList();
    FinalBitmap bitmapUtil;

    /**
     * The list travels as a Serializable extra, so its elements must be serializable as well.
     */
    public static final void startActivity(Context context, ArrayList list, int index) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("obj", list);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        initGallery();
    }

    private void initGallery() {
        bitmapUtil = FinalBitmap.create(getApplicationContext(), ParamConfig.strImgPath);
        // Expects the extras that startActivity puts in. If "index" is absent it defaults to 0.
        imageList = (ArrayList) getIntent().getExtras().getSerializable("obj");
        currentIndex = getIntent().getExtras().getInt("index", 0);
        imageGallery = (TouchGallery) findViewById(R.id.pager);
        // imageList and bitmapUtil are set above, before the adapter is built.
        imageGallery.setAdapter(new ImagePagerAdapter(this, this));
        // The selection is set after the adapter so the index refers to the adapter's pages.
        imageGallery.setSelection(currentIndex);
    }
}
