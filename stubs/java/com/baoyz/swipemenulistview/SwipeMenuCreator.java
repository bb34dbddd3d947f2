// Stand-in for the swipe-menu list library (not served by the registry): only the members the app calls.
package com.baoyz.swipemenulistview;

/** Fills the menu shown behind each row. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
