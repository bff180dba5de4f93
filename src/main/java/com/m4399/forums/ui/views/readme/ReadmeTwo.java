/*
 * Second guide screen, built like the others: initView, called from the base constructor, inflates
 * the second layout into this view, and onShown does nothing.
 */
package com.m4399.forums.ui.views.readme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 第二屏引导图
 */
public class ReadmeTwo extends AbstractReadme {

    public ReadmeTwo(Context context) {
        super(context);
    }

    public ReadmeTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = ViewUtils.getLayoutInflater(context);
        // Inflated with this as root, so the layout's views attach directly to the screen.
        inflater.inflate(R.layout.m4399_view_readme_two, this);
    }

    @Override
    public void onShown() {
    }
}
