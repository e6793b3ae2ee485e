/*
 * Wraps the Universal Image Loader singleton with one set of display options that cache in memory
 * and on disk. The options are built once for each instance and reused on every call.
 */
package com.bradatro.license.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads an image URL into a view in the background, through the Universal Image Loader that
 * UILApplication configures, with memory and disk caching.
 */
public class ImageLoader {

    private DisplayImageOptions options;

    /**
     * The context is not used; the options depend on nothing passed in.
     */
    public ImageLoader(Context context) {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void DisplayImage(String url, ImageView imageView) {
        // The singleton must already be initialised with a configuration before this call, or the
        // library throws.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
