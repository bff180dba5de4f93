/*
 * Lists recommended groups with a tick on each and joins all ticked ones in one request.
 * RecommendGroupRequest fills the list, and the adapter reads the same groups. The tick lives on
 * each model as its MSelected flag, which taps toggle. Every change recounts the ticks to update
 * the join button. The join request reports through JoinListener rather than the list's own load
 * callbacks, and closes the page with RESULT_OK on success.
 */
package com.m4399.forums.controllers.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.group.RecommendGroupRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.api.GroupOpeartionAPIUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;

import java.util.ArrayList;

/**
 * 兴趣圈子推荐：推荐的圈子默认全选，可取消后一次加入选中的圈子
 */
public class JoinGroupActivity extends ForumsCommonListActivity implements View.OnClickListener {

    private RecommendGroupRequest recommendApi;
    private TextView joinButton;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        recommendApi = new RecommendGroupRequest();
        // The provider loads the recommendations through this request.
        dataProvider.setApi(recommendApi);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_join_group;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_join_group_title);
        joinButton = (TextView) findViewById(R.id.m4399_activity_join_group_btn);
        joinButton.setOnClickListener(this);
        // Before any data arrives the count is 0, so the button starts disabled.
        updateJoinButton();
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new ForumsViewHolderAdapter<GroupSimpleDataModel>(this, recommendApi.getRecommendedGroups(),
                R.layout.m4399_activity_join_group_item) {
            @Override
            protected void convert(ForumsViewHolder holder, GroupSimpleDataModel group) {
                holder.setImageUrl(R.id.m4399_activity_join_group_item_icon_imv, group.getIconUrl());
                holder.setText(R.id.m4399_activity_join_group_item_name_tv, group.getTagName());
                holder.setText(R.id.m4399_activity_join_group_item_topic_num_tv,
                        getString(R.string.main_group_topic_num, ForumsStringUtil.format(group.getNumTopic())));
                // The check icon follows the model's flag, so toggling it and calling
                // notifyDataSetChanged is enough to redraw it.
                holder.setImageResource(R.id.m4399_activity_join_group_item_check_iv,
                        group.isMSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupSimpleDataModel group = (GroupSimpleDataModel) parent.getAdapter().getItem(position);
        // Positions without a group item are ignored.
        if (group == null) {
            return;
        }
        // Flips the flag on the model; the redraw and the button count follow.
        group.setMSelected(!group.isMSelected());
        adapter.notifyDataSetChanged();
        updateJoinButton();
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == recommendApi) {
            adapter.notifyDataSetChanged();
            // Recounts after loading so the button reflects how many loaded groups arrive ticked;
            // for example, 6 groups all ticked shows 6 and enables it.
            updateJoinButton();
        }
    }

    /**
     * Walks the whole list on each call and builds a new list holding only the ticked groups.
     */
    private ArrayList<GroupSimpleDataModel> getSelectedGroups() {
        ArrayList<GroupSimpleDataModel> selected = new ArrayList<>();
        for (GroupSimpleDataModel group : recommendApi.getRecommendedGroups()) {
            if (group.isMSelected()) {
                selected.add(group);
            }
        }
        return selected;
    }

    private void updateJoinButton() {
        int count = getSelectedGroups().size();
        joinButton.setText(getString(R.string.m4399_join_group_btn, count));
        // Disabled at 0 so a join can't start with nothing ticked; onClick also checks for an
        // empty selection.
        joinButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.m4399_activity_join_group_btn) {
            return;
        }
        // Login is checked before the selection is read; if the user is not logged in, nothing
        // else runs.
        if (!VerifyUtil.verfiyLogin(this)) {
            return;
        }
        ArrayList<GroupSimpleDataModel> selected = getSelectedGroups();
        if (selected.isEmpty()) {
            return;
        }
        // Logs the number of groups being joined.
        EventUtils.onEvent("join_group_click_join", String.valueOf(selected.size()));
        // A new JoinListener receives this request's callbacks, so the list's load handling is not
        // involved.
        GroupOpeartionAPIUtil.joinGroup(selected, this, new JoinListener());
    }

    /**
     * 批量加入的回调，与列表的加载状态分开处理
     */
    private class JoinListener implements OnProviderLoadListener {

        @Override
        public void onLoadStart(ApiRequest request) {
            // Reuses the activity's loading dialog with the joining message.
            loadingDialog.setMessageResource(R.string.group_joining);
            loadingDialog.show();
        }

        @Override
        public void onLoadEnd(ApiRequest request) {
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {
            ForumsToastUtil.showSuccess(request.getMessage());
            // RESULT_OK tells the caller that groups were joined, and then the page closes.
            setResult(RESULT_OK);
            closePage(true);
        }

        @Override
        public void onLoadFailure(Throwable throwable, ApiRequest request) {
            // On failure the page stays open with the ticks intact, so the user can try again.
            ForumsToastUtil.showWarning(request.getMessage());
        }

        @Override
        public void onLoading(ApiRequest request, int readBytes, int totalBytes) {
        }
    }
}
