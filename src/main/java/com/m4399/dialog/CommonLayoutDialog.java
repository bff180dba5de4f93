/*
 * Gives subclasses a dialog shell into which they place only their inner views. Construction
 * inflates a shared base layout and makes its inner LinearLayout the window content.
 * setContentView then appends views to that layout, and show resizes the window just before it
 * appears. Priority queuing is inherited from PrioritizedDialog.
 */
package com.m4399.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public abstract class CommonLayoutDialog extends PrioritizedDialog {

    /** 对话框的宽度调整值 */
    protected static final float WIDTH_SCALE = 0.9f;

    private LinearLayout contentLayout;

    public CommonLayoutDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        initView();
    }

    public CommonLayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    /**
     * 初始化对话框各个元素
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.m4399_view_dialog_common_base, null);
        // Later setContentView calls add into this layout, so it is assigned during construction,
        // before any subclass constructor can set content.
        contentLayout = (LinearLayout) layout.findViewById(R.id.ll_dialog_parent);

        setCanceledOnTouchOutside(false); // 默认不允许点空白部分消失

        super.setContentView(contentLayout);
    }



    @Override
    public void show() {
        // Sizing runs on every show, before the window appears, so it uses the display metrics at
        // that moment.
        configDialogSize();
        super.show();
    }

    protected void configDialogSize() {
        // The width is a fraction of the shorter screen side: on a 1080x1920 display, 1080 * 0.9
        // gives 972 pixels.
        int width = (int) (getDeviceWidthPixelsAbs(getContext()) * getWindowWidthScale());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(params);
    }

    protected float getWindowWidthScale() {
        return WIDTH_SCALE;
    }

    public int getDeviceWidthPixelsAbs(Context context) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        // Taking the smaller dimension keeps the dialog width the same in portrait and landscape.
        if (widthPixels < heightPixels) {
            return widthPixels;
        } else {
            return heightPixels;
        }
    }


    /**
     * 设置界面内容
     *
     * @param view
     */
    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }
}
