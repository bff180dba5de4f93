/*
 * Lays out group models two per row and sizes a ListView to the combined height of its rows.
 * convert2LineItem refills the caller's list in place, and setListViewHeightBasedOnChildren
 * measures every adapter row so that the ListView's own height covers all of them.
 */
package com.m4399.forums.utils.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.m4399.forums.models.group.GroupSimpleDataModel;

import java.util.List;

public class GroupItemUtils {
    public static void convert2LineItem(List<LineItem> lineItems, List<GroupSimpleDataModel> list) {
        if (lineItems == null)
            return;

        if (lineItems.size() > 0)
            lineItems.clear();
        int len = list.size();
        // Steps by two, so five models give the rows (0,1), (2,3) and (4,null).
        for (int i = 0; i < len; i = i + 2) {
            lineItems.add(i + 1 < len ? new LineItem(list.get(i), list.get(i + 1)) : new LineItem(list.get(i), null));
        }
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them: three rows of 40 with a divider of 2 give 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
