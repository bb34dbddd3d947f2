// Stand-in for the swipe-menu list library (not served by the registry): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows show a menu when swiped to the left; a tap on a menu item calls the
 * OnMenuItemClickListener with the row position and the item index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, int index);
    }

    SwipeMenuCreator creator;
    OnMenuItemClickListener listener;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View openMenu;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    void closeMenu() {
        if (openMenu != null) {
            openMenu.setVisibility(View.GONE);
            openMenu = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /** Opens the menu of the row under a left swipe; true when the event was used for that. */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe to the right is ignored here; in the library it closes an open menu.
                if (downPosition == INVALID_POSITION || -dx < ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
                    return false;
                }
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2) {
                    View menu = ((ViewGroup) row).getChildAt(1);
                    if (menu != openMenu) {
                        closeMenu();
                        // The menu appears at once, with no slide; the library moves it with the
                        // finger.
                        menu.setVisibility(View.VISIBLE);
                        openMenu = menu;
                    }
                    downPosition = INVALID_POSITION;
                    // The list's own gesture ends here, so lifting the finger does not also click the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
