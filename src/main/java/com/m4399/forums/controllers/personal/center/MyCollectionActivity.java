/*
 * Lists the signed-in user's saved threads through a FavoriteListRequest and lets them be removed
 * one at a time in an edit mode. collections is assigned from the loader's getThreads in
 * handleIntent, and the removals and additions that follow a successful delete are applied to that
 * list. The Edit and Done menu items switch editMode, which the adapter reads on each bind to show
 * or hide the per-row remove button. That button's tag carries its row's model to onClick, which
 * sends a FavoriteRequest DELETE. A progress dialog covers each FavoriteRequest from load start to
 * load end, and a collect_change broadcast or a login reloads the list.
 */
package com.m4399.forums.controllers.personal.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request2.FavoriteRequest;
import com.m4399.forums.base.provider.FavoriteListRequest;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.personal.MyCollectionDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.ForumsNumberUtil;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.adapter.BaseListAdapter;

import java.util.List;

/**
 * 个人中心-我的收藏
 */
public class MyCollectionActivity extends ForumsCommonListActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, UserSession.AuthListener {
    /** 进度对话框 */
    private CommonProgressDialog progressDialog;
    /** 被操作的收藏 */
    private MyCollectionDataModel selectedItem;
    /** 加载数据列表 */
    private List<MyCollectionDataModel> collections;
    private FavoriteListRequest collectionLoader;

    /**
     * Set by the broadcast receiver so that the next successful load scrolls back to the first
     * row. It is cleared after every success.
     */
    private boolean needScrollToTop;

    private MenuItem editMenuItem;
    private MenuItem doneMenuItem;
    /**
     * Read by the adapter on each bind and changed only through the Edit and Done menu items.
     */
    private boolean editMode = false;
    /**
     * Created on the first remove tap and reused afterwards; later taps change only its tid, local
     * collection and fid.
     */
    private FavoriteRequest quitLoader;

    @Override
    protected BaseListAdapter createAdapter() {
        adapter = new ForumsViewHolderAdapter<MyCollectionDataModel>(this
                , collections
                , R.layout.m4399_activity_my_collection_item) {
            @Override
            protected void convert(ForumsViewHolder holder, MyCollectionDataModel dataModel) {
                // The remove button shows only in edit mode. Its tag holds this row's model, so
                // onClick can tell which entry to delete.
                holder.setVisible(R.id.m4399_activity_my_group_item_quit_btn, editMode);
                holder.setTag(R.id.m4399_activity_my_group_item_quit_btn, dataModel);
                holder.setOnClickListener(R.id.m4399_activity_my_group_item_quit_btn, MyCollectionActivity.this);

                // Deleted and privatized entries show only a grey title; the group, reply count,
                // time and divider are hidden, and any new-post icon is cleared.
                if (dataModel.isDelete() || dataModel.isPrivatize()) {
                    View view = holder.getItemView();
                    TextView mTitle = (TextView) view.findViewById(R.id.m4399_activity_my_collection_item_title_tv);

                    mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.setText(R.id.m4399_activity_my_collection_item_title_tv,
                            dataModel.getTitle());
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_title_tv,
                            View.GONE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_comment_num_tv,
                            View.GONE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_comment_time_tv,
                            View.GONE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_title_divider,
                            View.GONE);
                    holder.setTextColor(R.id.m4399_activity_my_collection_item_title_tv,
                            getResources().getColor(R.color.m4399_hui_808080));

                } else {
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_title_tv,
                            View.VISIBLE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_comment_num_tv,
                            View.VISIBLE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_comment_time_tv,
                            View.VISIBLE);
                    holder.setVisibility2(R.id.m4399_activity_my_collection_item_group_title_divider,
                            View.VISIBLE);
                    holder.setTextColor(R.id.m4399_activity_my_collection_item_title_tv,
                                        getResources().getColor(R.color.m4399_hei_333333));
                    holder.setText(R.id.m4399_activity_my_collection_item_title_tv,
                            dataModel.getTitle());
                    holder.setText(R.id.m4399_activity_my_collection_item_group_title_tv,
                            dataModel.getGroupName());
                    holder.setText(R.id.m4399_activity_my_collection_item_group_comment_num_tv,
                            ForumsStringUtil.getChineseNum(dataModel.getReplyNum()));
                    // getLastPost must be a decimal number string, or Long.parseLong throws
                    // NumberFormatException while the row is bound.
                    holder.setText(R.id.m4399_activity_my_collection_item_group_comment_time_tv,
                            DateUtil.getTime(Long.parseLong(dataModel.getLastPost())));
                    // The new-post icon is set or cleared on every bind, so a reused row view
                    // never keeps the icon of a different entry.
                    if (dataModel.hasNew()) {
                        View view = holder.getItemView();
                        TextView mTitle = (TextView) view.findViewById(R.id.m4399_activity_my_collection_item_title_tv);
                        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_notify, 0);
                    }
                    else {
                        View view = holder.getItemView();
                        TextView mTitle = (TextView) view.findViewById(R.id.m4399_activity_my_collection_item_title_tv);
                        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        };
        return adapter;
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new CollectChangeReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_my_group_item_quit_btn) {

            final MyCollectionDataModel collection = (MyCollectionDataModel) v.getTag();
            String tid = collection.getTid();
            // Nothing is sent when the tid is not all digits or when the list is empty.
            if (!ForumsNumberUtil.isDigital(tid) || collections.isEmpty()) {
                return;
            }

            if (quitLoader == null) {
                quitLoader = new FavoriteRequest(this, FavoriteRequest.FavoriteAction.DELETE, Integer.parseInt(tid));
            }

            quitLoader.setTid(Integer.parseInt(tid));
            quitLoader.setLocalCollection(collection);
            // The fid is read from the last entry in the list, not from the tapped one. It must
            // also be all digits before the request goes out through the data provider.
            String id = collections.get(collections.size() - 1).getFid();
            if (!ForumsNumberUtil.isDigital(id)) {
                return;
            }
            quitLoader.setFid(Integer.valueOf(id));
            dataProvider.loadData(quitLoader);

            EventUtils.onEvent("my_collect_click_cancle_collect");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_edit_done, menu);
        doneMenuItem = menu.findItem(R.id.m4399_menu_done);
        editMenuItem = menu.findItem(R.id.m4399_menu_edit);

        // The menu opens in view mode, with Edit shown and Done hidden.
        doneMenuItem.setVisible(false);
        editMenuItem.setVisible(true);

        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 处于编辑状态时屏蔽点击事件
        if (editMode) {
            return;
        }

        // 超出数据范围的item
        if (collections.isEmpty() || position > (collections.size() - 1)) {
            return;
        }

        selectedItem = collections.get(position);
        // Deleted entries are not opened, but privatized ones still are.
        if (null == selectedItem || selectedItem.isDelete()) return;
        TextView title = (TextView) view.findViewById(R.id.m4399_activity_my_collection_item_title_tv);
        // Opening an entry clears its new-post icon and its hasNew flag at once, so the row stays
        // clear on the next bind. The fid passed to the detail page is again taken from the last
        // entry.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        selectedItem.setHasNew(0);
        String fid = collections.get(collections.size() - 1).getFid();
        RouterUtil.goToTopicDetail(this, selectedItem, fid);
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        if (request instanceof FavoriteRequest) {
            // The dialog is dismissed at load end for any FavoriteRequest, whether it succeeded or
            // failed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onLoadFailure(Throwable error, ApiRequest request) {
        super.onLoadFailure(error, request);
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        super.onLoadStart(request);
        if (request instanceof FavoriteRequest) {
            progressDialog.show();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // On success the removed entry is taken out of the list, and any entry carried by
        // getResponseCollection that has a non-empty tid is appended.
        if (request instanceof FavoriteRequest) {
            progressDialog.dismiss();
            collections.remove(((FavoriteRequest) request).getLocalCollection());
            ForumsToastUtil.showSuccess(com.m4399.forums.R.string.personal_center_had_quit_collection);
            if (((FavoriteRequest) request).getResponseCollection() != null &&
                    !((FavoriteRequest) request).getResponseCollection().getTid().equals("")) {
                collections.add(((FavoriteRequest) request).getResponseCollection());
            }
            // When the removal empties the list, the empty view replaces it and both menu items
            // are hidden.
            if (collections.isEmpty()) {
                ptrView.setRefreshComplete();
                ptrView.showLoadState(true);
                ptrView.showEmptyView(request);
                doneMenuItem.setVisible(false);
                editMenuItem.setVisible(false);
            }
        }

        // For list loads, the menu is updated only after onCreateOptionsMenu has set both items.
        // An empty result hides both; otherwise the current editMode decides which one shows.
        if (request instanceof FavoriteListRequest &&
            editMenuItem != null && doneMenuItem != null) {
            if (request.isEmpty() == true) {
                editMenuItem.setVisible(false);
                doneMenuItem.setVisible(false);
            } else if (editMode) {
                editMenuItem.setVisible(false);
                doneMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(true);
                doneMenuItem.setVisible(false);
            }
        }

        adapter.notifyDataSetChanged();
        if (needScrollToTop) listView.setSelection(0);
        // Clearing the flag after every success makes a scroll-to-top request apply to one load
        // only.
        needScrollToTop = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == doneMenuItem) {
            editMode = false;
            // Leaving edit mode rebinds the rows so that the remove buttons disappear.
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
            return true;
        } else if (item == editMenuItem) {
            // Edit mode is refused while the list is empty.
            if (collections.isEmpty()) {
                return true;
            }

            editMode = true;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(true);
            editMenuItem.setVisible(false);

            EventUtils.onEvent("mycollect_click_edit");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ForumsPtrNetWorkView ptrNetWorkView = (ForumsPtrNetWorkView) ptrView;
        ptrNetWorkView.setEmptyResId(R.string.personal_center_no_collection);
        ptrNetWorkView.setSubEmptyResId(R.string.personal_center_no_collection_sub);
        // The empty view's button leads to the main digest page.
        ptrNetWorkView.setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtil.goToMainDigestPage(MyCollectionActivity.this);
                EventUtils.onEvent("my_collect_empty_click_goto_list");
            }
        });
        // The progress dialog is created here, so onLoadStart and onLoadEnd depend on initViews
        // having run first.
        progressDialog = DialogUtils.createProgressDialog(this, R.string.personal_center_quiting_collection);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        collectionLoader = new FavoriteListRequest();
        dataProvider.setApi(collectionLoader);
        // collections is assigned from this loader's getThreads. onClick, onItemClick and the
        // adapter rows all read that field.
        collections = collectionLoader.getThreads();
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        if (isLogin) {
            // A login reloads the list without resetting paging; a logout does nothing.
            dataProvider.loadData(collectionLoader);
        }
    }

    @Override
    protected String[] getReceiverActions() {
        // The single action here matches the one checked in CollectChangeReceiver.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.collect_change"};
    }

    private class CollectChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.m4399.forums.base.constance.BroadcastAction.collect_change".equals(intent.getAction())) {
                // Paging is reset and the list is reloaded from the start. needScrollToTop makes
                // the following success jump to the top row.
                collectionLoader.resetPage();
                dataProvider.loadData(collectionLoader);
                needScrollToTop = true;
            }
        }
    }
}
