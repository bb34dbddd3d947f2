package com.zenlanor.sports.common;

import com.zenlanor.sports.view.PullUpLoadListViewFooter;

public abstract interface PullUpFooterHolder {
    abstract void setFooter(final PullUpLoadListViewFooter footer);

    abstract boolean hasMore();

    abstract boolean isLoading();

    abstract int getCurrentPage();

    abstract PullUpLoadListViewFooter getFooter();

    abstract int getTotalPages();

    abstract void reload();
}
