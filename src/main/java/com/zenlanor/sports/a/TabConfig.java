package com.zenlanor.sports.a;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public final class TabConfig {
    public int id;
    public int flags;

    public int labelRes;
    public int iconRes;
    public int position;
    public int kind;

    public int startX;
    public int endX;

    public boolean visible = true;
    public List<TabConfig> children;

    /**
     * startX and endX stay 0 for this kind.
     */
    public TabConfig(int id, int position, int labelRes, int iconRes) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.position = position;
        kind = 1;
    }

    public TabConfig(int id, int position, int labelRes, int startX, int endX) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = 0;
        this.position = position;
        kind = 2;
        this.startX = startX;
        this.endX = endX;
    }

    public TabConfig(int id, int position, int labelRes, int startX, int endX, boolean visible) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = 0;
        this.position = position;
        kind = 2;
        this.startX = startX;
        this.endX = endX;
        this.visible = visible;
    }

    /**
     * The child list is created on the first add, so children stays null when a tab has none.
     */
    public void addChild(TabConfig tc) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(tc);
    }
}
