/*
 * Lists feed themes from a FeedSubjectListRequest, whose own item list is shared with the adapter
 * as themeList, so each load updates the rows directly. handleIntent builds the request and list
 * before the adapter needs them. Each row shows the theme picture, title, feed count, a status
 * badge and an optional type icon, and a click opens the theme's detail page.
 */
package com.m4399.forums.controllers.feed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed.FeedSubjectListRequest;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 动态专题列表
 */
public class FeedThemeListActivity extends ForumsCommonListActivity {
    private FeedSubjectListRequest themeLoader;
    private List<FeedThemeModel> themeList;

    @Override
    protected BaseListAdapter createAdapter() {
        // themeList must already be set by handleIntent, since the adapter is bound to that same
        // list.
        adapter = new ForumsViewHolderAdapter<FeedThemeModel>(this, themeList,
                R.layout.m4399_activity_feed_theme_list_item) {
            @Override
            protected void convert(ForumsViewHolder viewHolder, FeedThemeModel item) {
                ImageView logoImage = (ImageView) viewHolder.getView(R.id.m4399_activity_feed_theme_list_adapter_item_logo_iv);
                // 滚动时不加载网络图片
                GlideUtil.getInstance()
                        .loadImage(logoImage, item.getPic(),
                                !FeedThemeListActivity.this.listWrapper.isFlinging(),
                                R.drawable.m4399_picture_loading_placeholder_normal, R.drawable.m4399_picture_loading_placeholder_normal,
                                null, null, null, false);
                viewHolder.setText(R.id.m4399_activity_feed_theme_list_adapter_item_title_tv, item.getTitle());
                viewHolder.setText(R.id.m4399_activity_feed_theme_list_adapter_item_count_tv,
                        FeedThemeListActivity.this.getResources()
                                .getString(R.string.m4399_feed_theme_list_feed_count, item.getTotalFeedCount()));

                ImageView statusImage = (ImageView) viewHolder.getView(R.id.m4399_activity_feed_theme_list_adapter_item_status_iv);
                // Any positive type shows the badge, but only type 1 sets the hot image; other
                // positive types keep whatever image the reused view last held.
                statusImage.setVisibility(item.getType() > 0 ? View.VISIBLE : View.GONE);
                if (1 == item.getType()) { // 最热
                    statusImage.setImageResource(R.drawable.m4399_ic_theme_hot);
                }
                ImageView typeImage = (ImageView) viewHolder.getView(R.id.m4399_activity_feed_theme_list_adapter_item_type_iv);
                if (StringUtils.isNotBlank(item.getTypeIcon())) {
                    typeImage.setVisibility(View.VISIBLE);
                    GlideUtil.getInstance()
                            .loadImage(typeImage, item.getTypeIcon(), !FeedThemeListActivity.this.isAbsListViewWrapperActive(), R.color.m4399_transparent, R.color.m4399_transparent, null, null);
                } else {
                    typeImage.setVisibility(View.GONE);
                }
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the clicked theme to the detail page, which reads its id, title and header
        // fields.
        RouterUtil.goToFeedThemeDetail(this, themeList.get(position));
    }

    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        super.onLoadSuccess(apiRequest);
        // Data already lives in themeList, so only a redraw is needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        themeLoader = new FeedSubjectListRequest();
        // The loader fills this list itself; it must exist before the adapter is created.
        themeList = themeLoader.getItems();
        dataProvider.setApi(themeLoader);
    }
}
