/*
 * Hands the ImageURL extra and the enlarge_image view to the shared ImageLoader, which fetches the
 * image and shows it asynchronously.
 */
package com.bradatro.license.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bradatro.license.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image at the "ImageURL" extra over the whole screen.
 */
public class FullScreenImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_imageview);
        ImageView image = (ImageView) findViewById(R.id.enlarge_image);
        // The loader singleton must already be initialised when this runs.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("ImageURL"), image);
    }
}
