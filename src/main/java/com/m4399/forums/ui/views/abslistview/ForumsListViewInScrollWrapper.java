package com.m4399.forums.ui.views.abslistview;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.R;

/**
 * 用于在ScrollView中嵌套ListView的情况(如果有条件尽量不要在ScrollView中嵌套ListView组件)
 */
public class ForumsListViewInScrollWrapper extends ForumsListViewWrapper {

    /**
     * <p>Constructor for ForumsListViewInScrollWrapper by using java code to create this view.</p>
     *
     * @param context context param.
     */
    public ForumsListViewInScrollWrapper(Context context) {
        super(context);
    }

    /**
     * <p>Constructor for ForumsListViewInScrollWrapper by using XML to create this view.</p>
     *
     * @param context context param.
     * @param attrs   attrs param.
     */
    public ForumsListViewInScrollWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the layout for a list nested inside a ScrollView.
     */
    @Override
    public int getAbsListViewLayoutId() {
        return R.layout.m4399_forums_listview_in_scroll_pk;
    }
}
