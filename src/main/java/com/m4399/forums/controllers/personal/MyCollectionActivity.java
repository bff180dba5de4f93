/*
 * Shows the user's collected items in a pull-to-refresh paged list, with an edit mode toggled from
 * the action bar. initData builds the provider, passes its list to the adapter and binds a loader
 * to the provider with this activity as listener. initViews then hands the provider to the paged
 * view and the adapter to the list. Pull-to-refresh and load-more both go through the same loader,
 * and its completion callback redraws the adapter. editMode is the state that the two menu items
 * switch between.
 */
package com.m4399.forums.controllers.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsListAdapter;
import com.m4399.forums.base.provider.api.personal.CollectionDataProvider;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.models.personal.MyCollectionDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;

import java.util.List;

public class MyCollectionActivity extends ForumsCommonListActivity {

    private ForumsListAdapter<MyCollectionDataModel> adapter;
    private List<MyCollectionDataModel> collectionList;
    private CollectionDataProvider dataProvider;

    private com.m4399.forumslib.loader.DataLoader dataLoader;

    /**
     * Starts false, so the list opens in normal mode and the edit item is the one shown first;
     * only onOptionsItemSelected changes it.
     */
    boolean editMode = false;

    private MenuItem doneMenuItem;

    private MenuItem editMenuItem;

    @Override
    protected final void initData(Intent intent) {
        dataProvider = new MyCollectionDataProvider(this);
        // The adapter is built below with this same list reference taken from the provider.
        collectionList = dataProvider.getDataList();
        adapter = new MyCollectionAdapter(this, this, collectionList);

        dataLoader = new com.m4399.forumslib.loader.DataLoader(this, dataProvider);
        dataLoader.setListener(this);
    }

    @Override
    public final void onReload() {
        super.onReload();
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        pagedView.setPagedAPI(dataProvider);
        ((ListView) listView).setAdapter(adapter);
        ((ForumsPtrNetWorkView) networkView).setEmptyResId(R.string.personal_center_no_collection);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Refresh differs from loadMore only by this reset before the same load call.
        dataProvider.reset();
        dataLoader.load();
    }

    @Override
    protected final void loadMore() {
        dataLoader.load();
    }

    @Override
    public final void onLoadFinished(com.m4399.forumslib.task.LoadTask loader) {
        super.onLoadFinished(loader);
        // TODO: 测试数据
        fillTestData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_edit, menu);
        doneMenuItem = menu.findItem(R.id.m4399_menu_done);
        editMenuItem = menu.findItem(R.id.m4399_menu_edit);

        // Only one of done and edit is visible at a time; the menu opens in normal mode, so done
        // starts hidden.
        doneMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items are matched by identity against the ones saved in onCreateOptionsMenu, and
        // anything else goes to the superclass. Both branches notify the adapter so rows redraw
        // for the new editMode, then swap which item is visible.
        if (menuItem == doneMenuItem) {
            editMode = false;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
        } else if (menuItem == editMenuItem) {
            editMode = true;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(true);
            editMenuItem.setVisible(false);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void fillTestData() {
        collectionList.clear();
        for (int i = 0; i < 20; i++) {
            MyCollectionDataModel dataModel = new MyCollectionDataModel();
            dataModel.setCommentNum(i * 5000);
            dataModel.setTitle(i + ":测试收藏标题测试收藏标题测试收藏标题");
            dataModel.setGroupName("测试收藏内容群组:" + i);
            dataModel.setId(Integer.toString(i));
            dataModel.setNickName("测试收藏帖子作者:" + i);
            dataModel.setIconUrl("http://h.hiphotos.baidu"
                    + ".com/image/w%3D310/sign=9e44bb9681025aafd33278cacbecab8d/9f2f070828381f30a67370ffaa014c086e06f07a.jpg");
            collectionList.add(dataModel);
        }
    }
}
