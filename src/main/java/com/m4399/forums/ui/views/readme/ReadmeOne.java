/*
 * First guide screen: initView, run from the base constructor, inflates its layout into this view,
 * and onShown does nothing, so it has no show-time animation.
 */
package com.m4399.forums.ui.views.readme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ViewUtils;

public class ReadmeOne extends AbstractReadme {

    public ReadmeOne(Context context) {
        super(context);
    }

    public ReadmeOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = ViewUtils.getLayoutInflater(context);
        // With this as root, the layout's views become children of the screen.
        inflater.inflate(R.layout.m4399_view_readme_one, this);
    }

    @Override
    public void onShown() {
    }
}
