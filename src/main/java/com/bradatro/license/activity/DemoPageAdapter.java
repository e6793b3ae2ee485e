/*
 * Feeds a ViewPager nine fixed image pages: the pager asks getCount, instantiateItem builds and
 * attaches the page for a position, and destroyItem detaches it when the page leaves the range the
 * pager keeps.
 */
package com.bradatro.license.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradatro.license.R;

/**
 * Pages the demo images in order, one demo_pager_item per page.
 */
public class DemoPageAdapter extends PagerAdapter {

    /**
     * Array order is page order: position 0 shows demo_1 and position 8, the last, shows demo_9.
     */
    private static final int[] images = {R.drawable.demo_1, R.drawable.demo_2, R.drawable.demo_3,
            R.drawable.demo_4, R.drawable.demo_5, R.drawable.demo_6, R.drawable.demo_7,
            R.drawable.demo_8, R.drawable.demo_9};

    private Context context;

    public DemoPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object that instantiateItem returns is the page view itself, so matching is by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.demo_pager_item, container, false);
        ((ImageView) page.findViewById(R.id.imageView)).setImageResource(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
