/*
 * Prompt shown when the user is not logged in: it inflates a layout with a main tip, an optional
 * sub tip, a login button and a register button. Both buttons report to this view's click handler,
 * which passes the stored context to the login manager's login or register call. Callers choose
 * the tip text with one of the two setLoginTip overloads, which also decide whether the sub tip is
 * shown.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 未登录的提示界面
 */
public class HavntLoginedView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so the click handler can hand the same context to LoginManager.
     */
    private Context context;
    private TextView tipTextView;
    private TextView subTipTextView;

    public HavntLoginedView(Context context){
        super(context);
        init(context);
    }

    public HavntLoginedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below can find them.
        inflate(context, R.layout.m4399_view_havnt_logined, this);

        setOrientation(VERTICAL);
        setBackgroundResource(R.color.m4399_bai_fffaffff);
        setPadding(0, 0, 0, DensityUtils.dip2px(context, 15));

        findViewById(R.id.m4399_view_havnt_logined_login_btn).setOnClickListener(this);
        findViewById(R.id.m4399_view_havnt_logined_register_btn).setOnClickListener(this);
        tipTextView = (TextView) findViewById(R.id.m4399_view_havnt_logined_tip_tv);
        subTipTextView = (TextView) findViewById(R.id.m4399_view_havnt_logined_sub_tip_tv);
    }

    /**
     * 设置提示语
     * @param strId 提示语String资源ID
     */
    public void setLoginTip(int strId){
        // The one-argument form hides the sub tip, so a sub tip left by an earlier two-argument
        // call is not shown with the new tip.
        tipTextView.setText(strId);
        subTipTextView.setVisibility(GONE);
    }

    /**
     * 设置提示语与副提示语
     * @param strId 提示语String资源ID
     * @param subTipStrId 副提示语String资源ID
     */
    public void setLoginTip(int strId, int subTipStrId){
        tipTextView.setText(strId);
        subTipTextView.setText(subTipStrId);
        // Makes the sub tip visible again after a one-argument call has hidden it.
        subTipTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v){
        // Clicks from views other than the two buttons are ignored.
        switch (v.getId()){
            case R.id.m4399_view_havnt_logined_login_btn://登录按钮
                LoginManager.getInstance().login(context);
                break;
            case R.id.m4399_view_havnt_logined_register_btn://注册按钮
                LoginManager.getInstance().register(context);
                break;
        }
    }
}
