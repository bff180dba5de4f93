/*
 * Lists the user's friends as selectable rows with a search box, using FriendListRequest for the
 * full list and FriendSearchRequest for nickname search. onClick switches the data provider and
 * list wrapper between the two requests. onLoadSuccess copies the finished request's friends into
 * the shared friends list that FriendsAdapter draws. A row tap toggles the friend's nickname in
 * the inherited selection, up to ten, and notifies the select listener.
 */
package com.m4399.forums.controllers.at;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.im.FriendListRequest;
import com.m4399.forums.base.im.FriendSearchRequest;
import com.m4399.forums.models.im.FriendDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.ui.views.ForumsSearchView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AtFriendsFragment extends AtBaseFragment implements View.OnClickListener {

    /**
     * Full friend list request; also the refresh api and the source restored when the search is
     * cleared.
     */
    private FriendListRequest friendsListApi;
    private List<FriendDataModel> friends;
    /**
     * Search request, given the typed keyword as a nick.
     */
    private FriendSearchRequest friendsSearchApi;
    protected ForumsSearchView searchView;


    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);
        // Created here so that the identity checks in onLoadSuccess and the click handlers always
        // compare against the same two objects.
        friendsListApi = new FriendListRequest();
        friendsSearchApi = new FriendSearchRequest();
        dataProvider.setDataApi(friendsListApi);
        dataProvider.setApi(friendsListApi);
        friends = new ArrayList<FriendDataModel>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUserVisibleHint(true);
        if (listWrapper != null) {
            // Uses the margin given to setBottomMargin, which must be set before this callback to
            // have any effect.
            listWrapper.setBackToTopMarginBottom(bottomMargin, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_view_search_btn:
                String keyword = searchView.getEditContent();
                if (StringUtils.isBlank(keyword)) {
                    return;
                }
                // The list is first refilled with whatever the search request held from its
                // previous run. Then paging restarts at the first page with the new nick and a
                // load starts; onLoadSuccess replaces the rows once results arrive.
                dataProvider.setDataApi(friendsSearchApi);
                friends.clear();
                friends.addAll(friendsSearchApi.getFriends());
                friendsSearchApi.resetPage();
                friendsSearchApi.setNick(keyword);
                listWrapper.setPagedAPI(friendsSearchApi);
                listWrapper.hideFooter();
                dataProvider.loadData(friendsSearchApi);
                KeyboardUtils.hideKeyboard(getActivity(), searchView.getEditText());
                // Redraws at once with the interim rows, since the load finishes later.
                adapter.notifyDataSetChanged();
                break;
            case R.id.m4399_view_search_clear_btn:
                //清空
                dataProvider.setDataApi(friendsListApi);
                friends.clear();
                friends.addAll(friendsListApi.getFriends());
                listWrapper.setPagedAPI(friendsListApi);
                listWrapper.hideFooter();
                onLoadSuccess(friendsListApi);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (object == null) {
            return;
        }
        EventUtils.onEvent("at_follows_click_select", getString(R.string.personal_center_my_friend));
        FriendDataModel user = (FriendDataModel) object;
        String nick = user.getNickName();
        // The uid is compared with equals directly, without a string conversion; a blank nick or
        // one equal to the uid counts as no nickname.
        if (StringUtils.isBlank(nick) || nick.equals(user.getUid())) {
            ForumsToastUtil.showWarning(R.string.personal_homepage_follow_list_no_nick);
            return;
        }
        // The cap counts the selection after this tap: with 10 chosen, picking another gives 11
        // and shows the warning, while unpicking gives 9.
        int count = selectedNicks.size();
        boolean select = !selectedNicks.contains(nick);
        if (select) {
            count++;
        } else {
            count--;
        }
        if (count > 10) {
            ForumsToastUtil.showWarning(getString(R.string.personal_homepage_follow_list_max_select_count,
                    10));
            return;
        }
        ImageView selectIMV = (ImageView) view.findViewById(R.id.m4399_activity_common_user_info_list_item_select_iv);
        if (select) {
            selectedNicks.add(nick);
            // The avatar is stored under the same nick key, keeping the map in step with
            // selectedNicks.
            selectedAvatars.put(nick, user.getAvatar());
            if (null != selectListener){
                selectListener.onSelectChanged(true, nick);
            }
            selectIMV.setImageResource(R.drawable.m4399_ic_check_checked);
        } else {
            selectedNicks.remove(nick);
            selectedAvatars.remove(nick);
            if (null != selectListener){
                selectListener.onSelectChanged(false, nick);
            }
            selectIMV.setImageResource(R.drawable.m4399_ic_check_uncheck);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_activity_feed_user_common_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.m4399_forums_abslistview_pk_lv;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // The adapter is not kept in a field here; later redraws go through the inherited adapter.
        return new FriendsAdapter(getActivity(), friends, R.layout.m4399_view_common_user_info_list_item);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        searchView = (ForumsSearchView) contentView.findViewById(R.id.m4399_fragment_all_group_search_view);
        searchView.setOnSearchClickListener(this);
        searchView.setOnClearClickListener(this);
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_im_no_friend);
    }

    @Override
    public void onRefreshStarted(View view) {
        dataProvider.setApi(friendsListApi);
        super.onRefreshStarted(view);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        // Identity checks choose which request's friends to copy; results from other requests
        // leave the list unchanged but still redraw.
        if (request == friendsListApi) {
            friends.clear();
            friends.addAll(friendsListApi.getFriends());
        }
        if (request == friendsSearchApi) {
            friends.clear();
            friends.addAll(friendsSearchApi.getFriends());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each friend row like the follows list, except that the icon call gets
     * isAbsListViewWrapperActive() as its third argument.
     */
    private class FriendsAdapter extends ForumsViewHolderAdapter<FriendDataModel> {

        public FriendsAdapter(Context context, List<FriendDataModel> data, int... layoutIDs) {
            super(context, data, layoutIDs);
        }

        @Override
        protected void convert(ForumsViewHolder holder, FriendDataModel model) {
            holder.setUserIcon(R.id.m4399_activity_common_user_info_list_item_header_icon_imv,
                    model.getAvatar(),
                    isAbsListViewWrapperActive());
            holder.setText(R.id.m4399_activity_common_user_info_list_item_nick_tv, model.getMark());
            boolean noSign = StringUtils.isBlank(model.getSign());
            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_sign_tv, !noSign);
            if (!noSign) {
                holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, model.getSign());
            }
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_each_other_tv, View.GONE);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_followed_tv, View.GONE);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_tv, View.GONE);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, View.GONE);

            String nick = model.getNickName();
            ImageView selectIMV = (ImageView) holder
                    .getView(R.id.m4399_activity_common_user_info_list_item_select_iv);
            selectIMV.setTag(model);
            // Same no-nickname rule as onItemClick, so rows that cannot be picked hide the check
            // box, and the others show the state from selectedNicks.
            if (StringUtils.isNotBlank(nick) && !nick.equals(model.getUid())) {
                selectIMV.setVisibility(View.VISIBLE);
                selectIMV
                        .setImageResource(selectedNicks.contains(nick) ? R.drawable.m4399_ic_check_checked
                                : R.drawable.m4399_ic_check_uncheck);
            } else {
                selectIMV.setVisibility(View.GONE);
            }

            holder.setTag(R.id.m4399_activity_common_user_info_list_item_follow_tv, model);
        }
    }

}
