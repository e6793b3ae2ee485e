/*
 * Fades in each loaded image only the first time its URI is shown. One shared instance is used,
 * and a static synchronized list records which URIs have already been displayed.
 */
package com.bradatro.license.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @description: Displays animated image
 */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * listener.
     */
    public static AnimateFirstDisplayListener animateDiplayListener = new AnimateFirstDisplayListener();

    public static AnimateFirstDisplayListener getInstance() {
        return animateDiplayListener;
    }

    private AnimateFirstDisplayListener() {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The cast assumes the loader was given an ImageView; any other view type throws
            // ClassCastException here.
            ImageView imageView = (ImageView) view;
            // The list is static and nothing here clears it, so a URI fades in once per process. A
            // later load of the same URI in any view shows with no animation, and a null bitmap
            // records nothing.
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

}
