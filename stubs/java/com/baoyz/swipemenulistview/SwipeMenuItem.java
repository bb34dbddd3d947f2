// Stand-in for the swipe-menu list library (not served by the registry): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/** One button of a row's menu: background, width in pixels, icon and icon size. */
public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width;
    int icon;
    /** Size of the icon. */
    public ViewGroup.LayoutParams iconSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
