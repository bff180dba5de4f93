/*
 * Shows the users that the uid in otherUid follows, on top of FeedUserCommonListActivity, which
 * supplies otherUid, userList, dataProvider, ptrView, searchView and editMenuItem. createListApi
 * and createSearchApi each build a FeedFollowListRequest for that uid, and onLoadSuccess switches
 * the empty-state text and image depending on whether the finished request is the search one. On
 * the current user's own list, initViews adds a bottom banner that offers a friend import. The
 * banner appears after a list load when followListModel reports isShowImport and
 * NetworkSwitchListener is enabled, and confirming it sends the FriendImportRequest built in
 * handleIntent. Long-pressing a row opens a dialog whose item 1 unfollows that user.
 */
package com.m4399.forums.controllers.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.NetworkSwitchListener;
import com.m4399.forums.base.request.feed2.FeedFollowListRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.base.request.feed2.FriendImportRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */

public class FollowListActivity extends FeedUserCommonListActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,ContextDialog.ContextItemClickListener {

    /** 好友导入以及移除 */
    private View insertFriendsView;
    /**
     * Latest list request, kept so onLoadSuccess can read isShowImport from it; each createListApi
     * call replaces it.
     */
    private FeedFollowListRequest followListModel;
    /**
     * Built in handleIntent and handed userList as its import list; dataProvider loads it only
     * when the user confirms the banner dialog.
     */
    private FriendImportRequest insertFriendsData;

    @Override
    public FeedUserListRequest createListApi() {
        // Stored in the field rather than only returned, because onLoadSuccess later checks this
        // object's isShowImport flag.
        followListModel = new FeedFollowListRequest();
        followListModel.setOwnerUid(otherUid);
        return followListModel;
    }

    @Override
    public FeedUserListRequest createSearchApi(){
        // A separate instance from followListModel, so the import flag is never read from a search
        // request; it uses the same owner uid.
        FeedFollowListRequest searchApi = new FeedFollowListRequest();
        searchApi.setOwnerUid(otherUid);
        return searchApi;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the cases below only add banner behaviour and
        // analytics events.
        super.onClick(v);
        switch (v.getId()){
            case R.id.m4399_view_insert_friends_follow:
                // Confirming the dialog hides the banner and starts the import through
                // dataProvider; the tip text comes from resources.
                DialogUtils.showMessageDialog(this, getString(R.string.m4399_feed_insert_friends_insert_tips), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // insertFriendsView is only created for the user's own list, so both
                        // banner cases check for null.
                        if(insertFriendsView != null) {
                            insertFriendsView.setVisibility(View.GONE);
                            dataProvider.loadData(insertFriendsData);
                            EventUtils.onEvent("insert_friends_insert");
                        }
                    }
                }).show();
                break;
            case R.id.m4399_view_insert_friends_close:
                if(insertFriendsView != null) {
                    insertFriendsView.setVisibility(View.GONE);
                    EventUtils.onEvent("insert_friends_close");
                }
                // Clearing the shared switch stops onLoadSuccess from showing the banner again on
                // later loads; a finished import clears it too.
                NetworkSwitchListener.getInstance().setEnabled(false);
                break;
            case R.id.m4399_view_search_btn:
                EventUtils.onEvent("follows_click_search");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // The superclass may not have created editMenuItem. When it exists, its icon is swapped
        // for the add-follow one, because onOptionsItemSelected opens search for it.
        if(editMenuItem != null) {
            editMenuItem.setIcon(R.drawable.m4399_menu_ic_add_follow);
        }
        return true;
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object args) {
        switch (item.getId()){
            // The ids match the items built in onItemLongClick: 1 unfollows, and 2 is cancel,
            // which needs no action.
            case 1:
                // selectedUser is set by the long press that opened this dialog.
                if(selectedUser != null) {  //取消关注
                    unfollowUser(selectedUser.getUid());
                    EventUtils.onEvent("follows_click_edit_unfollow");
                }
                break;
            case 2:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes userList directly. A null entry returns false, so the long press is
        // not consumed and no dialog opens.
        selectedUser = userList.get(position);
        if(selectedUser == null){
            return false;
        }
        List<ContextDialog.ContextDialogItem> itemList = new ArrayList<ContextDialog.ContextDialogItem>();
        itemList.add(new ContextDialog.ContextDialogItem(1, getString(R.string.m4399_feed_follow_remove)));
        itemList.add(new ContextDialog.ContextDialogItem(2, getString(R.string.common_cancel)));
        // The dialog is titled with the user's nick, and this activity receives the item clicks
        // through onItemClick.
        DialogUtils.showContextDialog(this, selectedUser.getNick(), itemList, null, this).show();
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // Search and list requests are told apart by object identity with searchApi, not by type,
        // because both are FeedFollowListRequest.
        if(request == searchApi){
            ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_follow_empty_search_tips);
            ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(0);
            ((ForumsPtrNetWorkView)ptrView).setGoListener(null);
            ((ForumsPtrNetWorkView)ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);
        }else{
            ((ForumsPtrNetWorkView)ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
            ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
            ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(R.string.m4399_feed_follows_empty_sub_tips);
            ((ForumsPtrNetWorkView)ptrView).setGoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouterUtil.gotoSearch(FollowListActivity.this, 2);
                }
            });
        }
        // The empty-state settings are applied before the superclass processes the result, so any
        // empty view it shows uses the right text.
        super.onLoadSuccess(request);

        // Search results also pass the instanceof check, but the flag is read from
        // followListModel, not from request. The banner needs the server's import flag, the switch
        // still enabled and a banner to exist (own list only).
        if(request instanceof FeedUserListRequest && followListModel.isShowImport() && NetworkSwitchListener.getInstance().isEnabled() && insertFriendsView != null){  //导入联系人
            insertFriendsView.setVisibility(View.VISIBLE);
        }
        if(request instanceof FriendImportRequest){
            // After a successful import the switch is turned off, so the banner does not come
            // back.
            NetworkSwitchListener.getInstance().setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The edit item leads to search instead of an edit mode. The method returns true for every
        // item, including ones passed to super.
        if (item == editMenuItem) {
            RouterUtil.gotoSearch(this, 2);
            EventUtils.onEvent("my_follow_menu_add_follow");
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Created after the base intent handling, handed the same userList reference the list
        // shows, and reused for each import.
        insertFriendsData = new FriendImportRequest();
        insertFriendsData.setImportList(userList);
    }

    @Override
    protected void initViews(Bundle b) {
        super.initViews(b);

        // Long presses are handled by this class, which opens the unfollow dialog.
        listView.setOnItemLongClickListener(this);


        // Another user's list gets its own title, hides search and gets no import banner.
        if(isOtherUser){//从别的用户资料过来
            setTitle(getResources().getString(R.string.m4399_feed_others_follows));
            setSearchVisible(false);
        }else{
            // The banner is inflated without a parent, starts hidden and is added to the window
            // pinned to the bottom, over the content.
            insertFriendsView = getLayoutInflater().inflate(R.layout.m4399_view_insert_friends,null);
            insertFriendsView.findViewById(R.id.m4399_view_insert_friends_close).setOnClickListener(this);
            insertFriendsView.findViewById(R.id.m4399_view_insert_friends_follow).setOnClickListener(this);
            if(insertFriendsView != null) {
                insertFriendsView.setVisibility(View.GONE);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().addContentView(insertFriendsView, layoutParams);
        }



        ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
        ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(R.string.m4399_feed_follows_empty_sub_tips);
        ((ForumsPtrNetWorkView)ptrView).setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterUtil.goToAllGroup(FollowListActivity.this);
            }
        });

        searchView.setHint(getResources().getString(R.string.m4399_feed_search_follows));
        setEditable(true);
    }

}
