// Small stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry serves.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable mBackground;
    String mTitle;
    int mTitleColor;
    int mTitleSize;
    int mWidth;

    /**
     * Drops the context; the library's item keeps it for resource-id setters.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
