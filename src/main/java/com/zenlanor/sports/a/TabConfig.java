/*
 * Describes one tab: its id, label id and panel position, styled either with an underline view
 * (kind 1) or with normal and selected backgrounds (kind 2), and optionally holding sub-tabs.
 */
package com.zenlanor.sports.a;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public final class TabConfig {
    public int tabId;
    public int selectedChildId;

    public int textId;
    public int underlineId;
    public int panelId;
    public int kind;

    public int normalBackground;
    public int selectedBackground;

    public boolean hasPanel = true;
    public List<TabConfig> subTabs;

    /**
     * normalBackground and selectedBackground stay 0 for this kind.
     */
    public TabConfig(int id, int position, int labelRes, int underlineId) {
        this.tabId = id;
        this.textId = labelRes;
        this.underlineId = underlineId;
        // The position argument is stored as panelId.
        this.panelId = position;
        kind = 1;
    }

    /**
     * Background style sets kind 2 and underlineId 0, and hasPanel keeps its default of true.
     */
    public TabConfig(int id, int position, int labelRes, int normalBackground, int selectedBackground) {
        this.tabId = id;
        this.textId = labelRes;
        this.underlineId = 0;
        this.panelId = position;
        kind = 2;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
    }

    /**
     * Same as the five-argument constructor, except that visible sets hasPanel, so a tab can be
     * built without a panel.
     */
    public TabConfig(int id, int position, int labelRes, int normalBackground, int selectedBackground, boolean visible) {
        this.tabId = id;
        this.textId = labelRes;
        this.underlineId = 0;
        this.panelId = position;
        kind = 2;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.hasPanel = visible;
    }

    /**
     * subTabs is created on the first add, so it stays null for a tab without children.
     */
    public void addSubTab(TabConfig tc) {
        if (subTabs == null) {
            subTabs = new ArrayList<>();
        }
        subTabs.add(tc);
    }
}
