/*
 * Measures an ImageView so that its height follows the drawable's aspect ratio at the width
 * offered by the parent. Without a drawable of usable size it measures like a plain ImageView.
 */
package com.bradatro.license.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and sets its height to keep the image's aspect
 * ratio, so grid tiles follow the shape of their pictures.
 */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Colour drawables report -1 for their intrinsic size, and a width of 0 would divide by
        // zero, so these cases use the default measure.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The spec's size is used whatever its mode, so under UNSPECIFIED it can be 0, which gives
        // a 0 by 0 view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math: a width of 300 and a 400 by 200 image give 300*200/400 = 150.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
