/*
 * Describes one group of items paged into rows and columns, with its loading state and callbacks
 * for selection, page and scroll changes.
 */
package com.m4399.forums.ui.widgets.commonsliding.b;

import java.util.List;

public interface PagingInfo{
    List<? extends PositionAware> getItems();
    int getSelectedPosition();
    int getColumnCount();
    int getRowCount();
    int getPageCount();
    int getCurrentPage();
    boolean isLoading();
    boolean isFinished();
    void setLoading(boolean loading);
    void onItemSelected(int itemPosition);
    void onPageSelected(int pagePosition);
    void onPageChanged(int pageCount);
    void onScrollStateChanged(int state);
}
