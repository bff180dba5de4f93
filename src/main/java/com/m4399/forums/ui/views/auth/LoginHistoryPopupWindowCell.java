/*
 * Row view for a list of user names. It inflates its layout into itself, keeps the name text and
 * the image button, and lets the owner set the name and attach a separate click listener to each.
 */
package com.m4399.forums.ui.views.auth;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 登陆历史列表每一个列自定义View
 */
public class LoginHistoryPopupWindowCell extends LinearLayout {

    private TextView userNameView;
    private ImageView deleteButton;

    public LoginHistoryPopupWindowCell(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = ViewUtils.getLayoutInflater(context);
        inflater.inflate(R.layout.m4399_view_adapter_login_history_item, this);
        userNameView = (TextView) findViewById(R.id.tv_name);
        deleteButton = (ImageView) findViewById(R.id.ib_del);
    }

    public void setDeleteButtonClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setUserName(String name) {
        // TextUtils.isEmpty is also true for null, so null and empty names both end up as "" and
        // the cell always shows a string.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        userNameView.setText(name);
    }

    public void setUserNameViewClickListener(OnClickListener listener) {
        userNameView.setOnClickListener(listener);
    }
}
