/*
 * PagingInfo for a list of items laid out columnCount by rowCount per page. Its callbacks do
 * nothing, and only the loading flag ever changes after construction.
 */
package com.m4399.forums.ui.widgets.commonsliding.b;

import java.util.List;

public class GridPagingInfo implements PagingInfo {
    private boolean loading = false, finished;
    /**
     * currentPage and selectedPosition are never updated, so the getters always return -1.
     */
    private int columnCount, rowCount, currentPage = -1, selectedPosition = -1;
    private List<? extends PositionAware> items;

    public GridPagingInfo(int columnCount, int rowCount, List<? extends PositionAware> items){
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.items = items;
    }

    @Override
    public int getCurrentPage(){
        return currentPage;
    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    @Override
    public void onPageChanged(int page){

    }

    @Override
    public void onPageSelected(int page) {

    }


    @Override
    public int getColumnCount(){
        return columnCount;
    }

    @Override
    public int getRowCount(){
        return rowCount;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }


    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public int getPageCount() {
        // This rounds up to whole pages; a 3 by 4 grid holds 12 items per page, so 25 items give
        // 24 / 12 + 1 = 3 pages. A null or empty list still counts as 1 page.
        return (items == null || items.size() == 0) ? 1 : ((items.size() - 1) / (rowCount * columnCount) + 1);
    }

    @Override
    public List<? extends PositionAware> getItems() {
        return items;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setLoading(boolean l){
        loading = l;
    }
}
