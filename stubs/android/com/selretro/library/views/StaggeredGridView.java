package com.selretro.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selretro.library.R;

/*
 * Stand-in for the StaggeredGridView library view. A framework GridView does the work: it shows
 * its ListAdapter's items in columns (attribute numColumns, 2 when not set) with itemMargin between
 * them, and reports a tap through its own OnItemClickListener. Rows are not staggered: each row is
 * as tall as its tallest item.
 */
public class StaggeredGridView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        setNumColumns(a.getInt(R.styleable.StaggeredGridView_numColumns, 2));
        setDrawSelectorOnTop(a.getBoolean(R.styleable.StaggeredGridView_drawSelectorOnTop, false));
        setItemMargin(a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0));
        a.recycle();
    }

    public void setItemMargin(int margin) {
        setHorizontalSpacing(margin);
        setVerticalSpacing(margin);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(StaggeredGridView.this, view, position, id);
            }
        });
    }
}
