package com.zenlanor.sports.a;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public final class TabConfig {
    public int tabId;
    public int selectedChildId;

    public int textId;
    public int iconRes;
    public int panelId;
    public int kind;

    public int startX;
    public int endX;

    public boolean hasPanel = true;
    public List<TabConfig> subTabs;

    /**
     * startX and endX stay 0 for this kind.
     */
    public TabConfig(int id, int position, int labelRes, int iconRes) {
        this.tabId = id;
        this.textId = labelRes;
        this.iconRes = iconRes;
        this.panelId = position;
        kind = 1;
    }

    public TabConfig(int id, int position, int labelRes, int startX, int endX) {
        this.tabId = id;
        this.textId = labelRes;
        this.iconRes = 0;
        this.panelId = position;
        kind = 2;
        this.startX = startX;
        this.endX = endX;
    }

    public TabConfig(int id, int position, int labelRes, int startX, int endX, boolean visible) {
        this.tabId = id;
        this.textId = labelRes;
        this.iconRes = 0;
        this.panelId = position;
        kind = 2;
        this.startX = startX;
        this.endX = endX;
        this.hasPanel = visible;
    }

    /**
     * The child list is created on the first add, so children stays null when a tab has none.
     */
    public void addSubTab(TabConfig tc) {
        if (subTabs == null) {
            subTabs = new ArrayList<>();
        }
        subTabs.add(tc);
    }
}
