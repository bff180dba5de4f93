/*
 * Base list screen for one message group chosen by getGroupType. Three requests share the data
 * provider: historyController pages the list whose items are notices, newController fetches the
 * newest page when the new-message tip is tapped, and deleteRequest removes the selected notices
 * by id. The load callbacks branch on which request finished, updating lastClearTime, the tip,
 * edit mode and the edit menu item. Edit mode adds per-row selection, select-all and a delete bar,
 * and refreshSelectState keeps the bar labels and list in step after every change.
 */
package com.m4399.forums.controllers.msg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.notice.NoticeDeleteRequest;
import com.m4399.forums.base.notice.NoticeFetchByTypeRequest;
import com.m4399.forums.manager.push.PushListener;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.msg.GroupMessageReadManager;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 分组消息列表(@我、小组、粉丝、评论、赞、好友请求)的基类：
 * 分页加载某一分组的通知，收到推送时提示新消息，编辑模式下可多选删除
 */
public abstract class MessageBaseActivity extends ForumsCommonListActivity implements PushListener, View.OnClickListener {

    /** 列表显示的通知，即historyController的数据 */
    protected List<NoticeModel> notices;
    /** 分页加载通知列表 */
    protected NoticeFetchByTypeRequest historyController;
    /** 点击新消息提示时加载最新一页 */
    protected NoticeFetchByTypeRequest newController;
    /** 删除选中的通知 */
    protected NoticeDeleteRequest deleteRequest;
    /** 各分组消息的已读记录 */
    protected GroupMessageReadManager unreadManager;
    /**
     * Shown while deleteRequest runs and dismissed in onLoadEnd.
     */
    protected CommonProgressDialog deletingDialog;

    /** 最后一次界面刷新时服务器的时间，早于它的推送已经包含在列表中 */
    protected long lastClearTime;
    /** 推送来的新消息数 */
    protected int newMsgCount;

    /**
     * While true, rows show a check icon and taps toggle selection instead of opening the topic.
     */
    protected boolean isEditMode;
    /**
     * Recomputed on each toggle; reset when edit mode ends and after a deletion.
     */
    protected boolean isAllSelected;
    /** 删光后重新加载时，需要重新设置适配器 */
    protected boolean needResetAdapter;
    protected View deleteBar;

    private TextView newMessageTipView;
    private TextView selectAllView;
    private TextView deleteView;
    private MenuItem editMenuItem;
    private MenuItem doneMenuItem;

    /**
     * 分组类型，与服务器的分组名一致(at、notAt、follow、feed、good、friend)
     */
    public abstract String getGroupType();

    /**
     * 删除确认的提示文字
     */
    protected abstract int getDeleteMessageRes();

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_message_base;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        unreadManager = GroupMessageReadManager.getInstance();
        historyController = new NoticeFetchByTypeRequest();
        historyController.setType(getGroupType());
        newController = new NoticeFetchByTypeRequest();
        newController.setType(getGroupType());
        deleteRequest = new NoticeDeleteRequest();
        // The adapter and all selection and delete code work on this list taken from
        // historyController.
        notices = historyController.getList();
        // Only the history request is the provider's API; newController and deleteRequest are
        // started explicitly with loadData.
        dataProvider.setApi(historyController);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        deletingDialog = DialogUtils.createProgressDialog(this, R.string.m4399_group_msg_deleting);

        newMessageTipView = (TextView) findViewById(R.id.m4399_activity_message_base_new_tip_tv);
        newMessageTipView.setOnClickListener(this);
        deleteBar = findViewById(R.id.m4399_activity_message_base_delete_bar_ll);
        selectAllView = (TextView) findViewById(R.id.m4399_activity_message_base_select_all_tv);
        deleteView = (TextView) findViewById(R.id.m4399_activity_message_base_delete_tv);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    /**
     * @我和小组消息的列表项：发送者、时间、小组、内容和所在帖子
     */
    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter wraps notices, so every change to that list must be followed by
        // notifyDataSetChanged, which refreshSelectState does.
        return new ForumsViewHolderAdapter<NoticeModel>(this, notices, R.layout.m4399_activity_group_msg_item) {

            @Override
            protected void convert(ForumsViewHolder holder, NoticeModel item) {
                holder.setUserIcon(R.id.m4399_activity_group_msg_item_icon_imv, item.getAvatar(), isAbsListViewWrapperActive());
                holder.setText(R.id.m4399_activity_group_msg_item_nick_name_tv, item.getNick());
                holder.setText(R.id.m4399_activity_group_msg_item_at_time_tv, DateUtil.getTime(item.getDateline()));
                holder.setText(R.id.m4399_activity_group_msg_item_group_name_tv, item.getTagName());
                holder.setText(R.id.m4399_activity_group_msg_item_msg_content_tv, item.getContent());
                // The content and topic rows hide when their text is blank; the follow row is
                // never shown here.
                holder.setVisible(R.id.m4399_activity_group_msg_item_msg_content_tv, !StringUtils.isBlank(item.getContent()));
                holder.setVisible(R.id.m4399_activity_group_msg_item_topic_ll, !StringUtils.isBlank(item.getSubject()));
                holder.setText(R.id.m4399_activity_group_msg_item_topic_tv, item.getSubject());
                holder.setVisible(R.id.m4399_activity_group_msg_item_follow_ll, false);
                // The unread dot is looked up per notice id and group, so marking a notice read
                // and then notifying is enough to clear it.
                holder.setVisible(R.id.m4399_activity_group_msg_item_unread_imv, unreadManager.isUnread(item.getNid(), getGroupType()));

                ImageView deleteIcon = (ImageView) holder.getView(R.id.m4399_activity_group_msg_item_delete_iv);
                // In edit mode the icon carries its notice as a tag for onClick to toggle. Outside
                // edit mode the tag is cleared, so a stale click finds null and does nothing.
                if (isEditMode) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setImageResource(item.isSelected() ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck);
                    deleteIcon.setOnClickListener(MessageBaseActivity.this);
                    deleteIcon.setTag(item);
                } else {
                    deleteIcon.setTag(null);
                    deleteIcon.setVisibility(View.GONE);
                }
                // The verified badge prefers the sender info model when present and otherwise uses
                // the notice's own flag.
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv,
                        item.getFromInfoModel() == null ? item.getVerified() : item.getFromInfoModel().isVerified());
            }
        };
    }

    /**
     * 点击通知打开所在的帖子
     */
    protected void openTopicDetail(NoticeModel item) {
        RouterUtil.goToTopicDetail(this, item, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Rows that are not notices, such as headers or footers, are ignored.
        if (!(object instanceof NoticeModel)) {
            return;
        }
        NoticeModel item = (NoticeModel) object;
        if (isEditMode) {
            toggleSelected(item);
            return;
        }
        // Marked read before opening, so the unread dot is gone when the user comes back.
        unreadManager.markRead(getGroupType(), new NoticeModel[]{item});
        adapter.notifyDataSetChanged();
        openTopicDetail(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m4399_activity_group_msg_item_delete_iv) {
            NoticeModel item = (NoticeModel) v.getTag();
            if (item != null) {
                toggleSelected(item);
            }
        } else if (id == R.id.m4399_activity_message_base_select_all_tv) {
            // Flips the whole list, e.g. when every notice is selected, one tap clears them all.
            isAllSelected = !isAllSelected;
            for (NoticeModel model : notices) {
                model.setSelected(isAllSelected);
            }
            refreshSelectState();
        } else if (id == R.id.m4399_activity_message_base_delete_tv) {
            // With nothing selected, no confirmation dialog is shown.
            if (getSelectedCount() == 0) {
                return;
            }
            DialogUtils.showMessageDialog(this, getDeleteMessageRes(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteSelected();
                }
            }).show();
        } else if (id == R.id.m4399_activity_message_base_new_tip_tv) {
            // Resets the page so the tip always fetches the first, newest page; onLoadStart keeps
            // the current list on screen for this request.
            newController.resetPage();
            dataProvider.loadData(newController);
        }
    }

    private void toggleSelected(NoticeModel item) {
        item.setSelected(!item.isSelected());
        // Becomes true only when the selected count equals the list size, e.g. 3 of 3.
        isAllSelected = getSelectedCount() == notices.size();
        refreshSelectState();
    }

    private int getSelectedCount() {
        int count = 0;
        for (NoticeModel model : notices) {
            if (model.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 按选中状态刷新列表和底部删除栏
     */
    protected void refreshSelectState() {
        int count = getSelectedCount();
        selectAllView.setText(isAllSelected ? R.string.m4399_group_msg_cancel_select_all : R.string.m4399_group_msg_select_all);
        deleteView.setText(getString(R.string.m4399_group_msg_delete_count, count));
        deleteView.setEnabled(count > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的通知
     */
    protected void deleteSelected() {
        // Builds the id string from the selected notices; unselected ones contribute an empty
        // string to writeToString.
        deleteRequest.setIds(CollectionsUtil.writeToString(notices, ",", new CollectionsUtil.Converter<NoticeModel>() {
            @Override
            public String toString(NoticeModel item) {
                return item.isSelected() ? String.valueOf(item.getNid()) : "";
            }
        }));
        // The selection stays in place until success, when the selected notices are removed from
        // the list.
        dataProvider.loadData(deleteRequest);
    }

    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // Leaving edit mode clears every selection, so re-entering starts with nothing selected.
        if (!editMode) {
            isAllSelected = false;
            for (NoticeModel model : notices) {
                model.setSelected(false);
            }
        }
        deleteBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Menu items exist only after onCreateOptionsMenu, so the null check covers calls made
        // before that.
        if (editMenuItem != null) {
            editMenuItem.setVisible(!editMode && !notices.isEmpty());
            doneMenuItem.setVisible(editMode);
        }
        refreshSelectState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_edit_done, menu);
        editMenuItem = menu.findItem(R.id.m4399_menu_edit);
        doneMenuItem = menu.findItem(R.id.m4399_menu_done);
        editMenuItem.setVisible(!isEditMode && !notices.isEmpty());
        doneMenuItem.setVisible(isEditMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == editMenuItem) {
            // Ignored on an empty list, so edit mode is never entered with nothing to select.
            if (!notices.isEmpty()) {
                setEditMode(true);
            }
            return true;
        } else if (item == doneMenuItem) {
            setEditMode(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示新消息提示
     */
    protected void showNewMessageTip(int count) {
        newMessageTipView.setText(getString(R.string.m4399_group_msg_new_message_tip, count));
        newMessageTipView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏新消息提示
     */
    protected void hideNewMessageTip() {
        newMsgCount = 0;
        newMessageTipView.setVisibility(View.GONE);
    }

    /**
     * 是否是本页面刷新列表后服务器清零计数时的推送
     */
    protected boolean isClearedPush(ForumsMsgNumModel data) {
        // A push counts as the echo of this screen's own refresh when its time equals
        // lastClearTime, the server time saved by the latest first-page or newest-page load.
        return data.getTime() == lastClearTime;
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // Delete shows its dialog instead of the base loading state.
        if (request == deleteRequest) {
            deletingDialog.setMessageResource(R.string.m4399_group_msg_deleting);
            deletingDialog.show();
        } else if (request != newController) {
            // 加载最新一页时保留当前列表，不显示整页的加载状态
            super.onLoadStart(request);
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        // Dismissed when any request ends, which covers both success and failure of a delete.
        if (deletingDialog.isShowing()) {
            deletingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // A failed newest-page fetch only shows a warning with the request's message and leaves
        // the list unchanged.
        if (request == newController) {
            ForumsToastUtil.showWarning(request.getMessage());
        } else {
            super.onLoadFailure(e, request);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // newController skips the base success handling, matching onLoadStart, which skips the
        // base loading state for it.
        if (request != newController) {
            super.onLoadSuccess(request);
        }
        if (request == historyController) {
            // A first-page history load saves the server time and hides the tip, because that page
            // already contains the pushed messages.
            if (historyController.getPage() == 1) {
                lastClearTime = historyController.getTime();
                hideNewMessageTip();
            }
            // Set after the list was emptied by a delete; the adapter is reattached once the
            // following reload succeeds.
            if (needResetAdapter) {
                setListAdapter(adapter);
                needResetAdapter = false;
            }
        } else if (request == newController) {
            // The newest notices are merged onto the front of notices, then the list scrolls to
            // the top so they are visible.
            CollectionsUtil.addFirstAndRemoveOldIfNeed(notices, newController.getList());
            lastClearTime = newController.getTime();
            hideNewMessageTip();
            ptrView.hideLoadState();
            listView.setSelection(0);
        } else if (request == deleteRequest) {
            // Removes selected notices in place; i-- rechecks the slot the next item shifted into,
            // e.g. in [A*, B*, C], removing A moves B to index 0, and B is then removed too.
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).isSelected()) {
                    notices.remove(i);
                    i--;
                }
            }
            isAllSelected = false;
            // When the list empties, edit mode ends and a refresh starts; needResetAdapter makes
            // that reload's success reattach the adapter.
            if (notices.isEmpty()) {
                setEditMode(false);
                onRefreshStarted(null);
                needResetAdapter = true;
            } else if (!historyController.isLastPage() && !historyController.isLoading()) {
                loadNextPage();
            }
            // Sends the data-change action, which MessageCenterActivity listens for to reload its
            // counts.
            BroadcastUtil.sendGroupMessageBroadcast("com.m4399.forums.base.constance.BroadcastAction.group_message_data_set_change", getGroupType());
        }
        // The edit item's visibility follows whether the list is empty after every successful
        // load.
        if (editMenuItem != null) {
            editMenuItem.setVisible(!isEditMode && !notices.isEmpty());
        }
        refreshSelectState();
    }
}
