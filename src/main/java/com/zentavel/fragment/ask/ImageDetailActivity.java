package com.zentavel.fragment.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.comvee.ui.touchview.TouchGallery;
import com.zentavel.util.AppConfig;
import com.dravaRia.R;

import java.util.ArrayList;

import net.tsz.afinal.a_2;

/**
 * Shows a swipeable gallery of the images passed to start, opening at the given index.
 */
public class ImageDetailActivity extends Activity {

    private TouchGallery imageGallery;
    private int currentIndex;
    ArrayList imageList = new ArrayList();
    a_2 bitmapUtil;

    /**
     * The list travels as a Serializable extra, so its elements must be serializable as well.
     */
    public static final void start(Context context, ArrayList list, int index) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("obj", list);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_detail);
        initGallery();
    }

    private void initGallery() {
        bitmapUtil = a_2.a(getApplicationContext(), AppConfig.imageCacheDir);
        // Expects the extras that start puts in. If "index" is absent it defaults to 0.
        imageList = (ArrayList) getIntent().getExtras().getSerializable("obj");
        currentIndex = getIntent().getExtras().getInt("index", 0);
        imageGallery = (TouchGallery) findViewById(R.id.gallery);
        // imageList and bitmapUtil are set above, before the adapter is built.
        imageGallery.setAdapter(new ImagePagerAdapter(this, this));
        imageGallery.setSelection(currentIndex);
    }
}
