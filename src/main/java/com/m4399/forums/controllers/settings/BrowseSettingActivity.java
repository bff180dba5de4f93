/*
 * Lets the user pick one of four browse modes and saves the chosen index in preferences under
 * SETTING_USER_BROWSE_TYPE. That index (0–3) selects the matching entry in rowIds, checkIconIds,
 * checkIcons and eventLabels. handleIntent reads the saved value and the labels, initViews wires
 * the rows and ticks the saved mode, and onClick moves the tick, saves the new mode and logs it.
 */
package com.m4399.forums.controllers.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.EventUtils;

/**
 * 浏览模式设置
 */
public class BrowseSettingActivity extends ForumsBaseActivity implements View.OnClickListener {

    /**
     * rowIds, checkIconIds, checkIcons and eventLabels are parallel: position i is the same mode
     * in each, in the order ai, high, normal, none.
     */
    private int[] rowIds = {R.id.m4399_activity_browse_setting_ai_ll, R.id.m4399_activity_browse_setting_high_ll, R.id.m4399_activity_browse_setting_normal_ll, R.id.m4399_activity_browse_setting_none_ll};
    private int[] checkIconIds = {R.id.m4399_activity_browse_setting_ai_iv, R.id.m4399_activity_browse_setting_high_iv, R.id.m4399_activity_browse_setting_normal_iv, R.id.m4399_activity_browse_setting_none_iv};
    private ImageView[] checkIcons = new ImageView[4];
    /** 当前选中的浏览模式 */
    private int selectedType;
    private String[] eventLabels;

    @Override
    protected void handleIntent(Intent intent) {
        // The stored value is used directly as an array index in initViews and onClick, so it must
        // be 0–3.
        selectedType = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_USER_BROWSE_TYPE);
        eventLabels = new String[]{getResources().getString(R.string.setting_browse_ai), getResources().getString(R.string.setting_browse_high),
                getResources().getString(R.string.setting_browse_normal), getResources().getString(R.string.setting_browse_none)};
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        for (int i = 0; i < rowIds.length; i++) {
            findViewById(rowIds[i]).setOnClickListener(this);
            checkIcons[i] = (ImageView) findViewById(checkIconIds[i]);
        }
        checkIcons[selectedType].setImageResource(R.drawable.m4399_ic_check_box_checked);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping the row that is already selected does nothing, so no repeat save or event
        // happens.
        if (viewId == rowIds[selectedType]) return;

        // An id that is not found maps to 0, see indexOfRowId.
        int currentSelectedType = indexOfRowId(viewId);
        checkIcons[selectedType].setImageResource(R.drawable.m4399_ic_check_uncheck);
        checkIcons[currentSelectedType].setImageResource(R.drawable.m4399_ic_check_box_checked);
        selectedType = currentSelectedType;
        // The new mode is saved right away; there is no confirm step.
        SharedPrefsUtil.putValue(SettingKey.SETTING_USER_BROWSE_TYPE, selectedType);
        // 渠道统计
        EventUtils.onEvent("setting_browse_set", eventLabels[selectedType]);
    }

    private int indexOfRowId(int rowId) {
        for (int i = 0; i < rowIds.length; i++) {
            if (rowId == rowIds[i]) return i;
        }
        // Fallback index 0 for an id that is not in rowIds.
        return 0;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_settings_browse;
    }

}
