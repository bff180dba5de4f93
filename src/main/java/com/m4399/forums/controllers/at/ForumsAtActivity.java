/*
 * Lets the user pick people to @ from two tabbed lists, follows and friends, which are given one
 * shared list of selected nicknames and one avatar map. handleIntent seeds the selection from the
 * intent and builds both fragments around those shared objects. Each change comes back through
 * onSelectChanged, which updates the count on the done button and redraws both pages. Pressing
 * done returns the whole list with RESULT_OK.
 */
package com.m4399.forums.controllers.at;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsViewPagerActivity;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要@的用户：关注和好友两页共用一份选中列表，完成后把选中的昵称返回给调用页面
 */
public class ForumsAtActivity extends ForumsViewPagerActivity implements AtBaseFragment.SelectListener, View.OnClickListener {

    private ArrayList<String> selectedNicks;
    private Map<String, String> selectedAvatars = new HashMap<>();
    private List<Fragment> fragments;
    private TextView doneButton;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Nicknames picked earlier arrive under the same extra key used for the result, so
        // reopening keeps them ticked; a missing extra becomes an empty list.
        selectedNicks = intent.getStringArrayListExtra("intent.extra.selected_follow_nick");
        if (selectedNicks == null) {
            selectedNicks = new ArrayList<>();
        }
        // The same 60dp bottom margin, converted to pixels, goes to both pages.
        int bottomMargin = DensityUtils.dip2px(this, 60);
        fragments = new ArrayList<>();
        AtBaseFragment followsFragment = new AtFollowsFragment();
        AtBaseFragment friendsFragment = new AtFriendsFragment();
        for (AtBaseFragment fragment : new AtBaseFragment[]{followsFragment, friendsFragment}) {
            // Both fragments are handed the very same list and map objects that this activity
            // holds and later returns.
            fragment.setSelectedNicks(selectedNicks);
            fragment.setSelectedAvatars(selectedAvatars);
            fragment.setSelectListener(this);
            fragment.setBottomMargin(bottomMargin);
            fragments.add(fragment);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_forums_at;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_at_title);
        doneButton = (TextView) findViewById(R.id.m4399_activity_forums_at_done_btn);
        doneButton.setOnClickListener(this);
        // Shows the starting count, for example 2 when two nicknames were passed in.
        updateDoneButton();
    }

    @Override
    public List<Fragment> unlockScreenOrientation() {
        return fragments;
    }

    @Override
    public List<String> isTranslucentActivity() {
        return Arrays.asList(getString(R.string.m4399_feed_my_follows), getString(R.string.personal_center_my_friend));
    }

    @Override
    public List<View> registerLocalReceiver() {
        return null;
    }

    @Override
    public void onSelectChanged(boolean select, String nick) {
        updateDoneButton();
        // 两页共用选中列表，另一页也要刷新勾选状态
        for (Fragment fragment : fragments) {
            ((AtBaseFragment) fragment).refreshAdapter();
        }
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.m4399_at_done, selectedNicks.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_forums_at_done_btn) {
            Intent data = new Intent();
            // Returns the same list the pages edited, including any nicknames that were passed in
            // and never unticked.
            data.putStringArrayListExtra("intent.extra.selected_follow_nick", selectedNicks);
            setResult(RESULT_OK, data);
            closePage(true);
        }
    }
}
