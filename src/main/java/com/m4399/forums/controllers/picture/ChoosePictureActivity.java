/*
 * Lets the user pick local pictures from a paged three-column grid, filtered by album, and returns
 * the chosen paths as the activity result. handleIntent builds two providers, one for picture
 * paths and one for album names, plus the grid adapter. initViews then wires the views and reads
 * fields made there, so it relies on handleIntent running first. prepareData starts both loads,
 * and onLoadSuccess tells the results apart by request object, feeding either the album popup or
 * the grid list. selectedUrls is the shared selection: the adapter reads it to draw badges, the
 * gallery screen's result replaces it, and closePage always returns it with RESULT_OK.
 */
package com.m4399.forums.controllers.picture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsPtrNetWorkActivity;
import com.m4399.forums.base.network.request.localdata.LocalCacheRequest;
import com.m4399.forums.base.network.request.localdata.LocalDataRequest;
import com.m4399.forums.media.AlbumListProvider;
import com.m4399.forums.media.PhotoPathProvider;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.views.SpinnerPopup;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoosePictureActivity extends ForumsPtrNetWorkActivity implements View.OnClickListener, SpinnerPopup.OnItemSelectListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private GridView gridView;
    private ForumsViewHolderAdapter<String> pictureAdapter;

    private TextView categoryText;
    private TextView backText;
    private TextView previewText;
    private TextView doneCountText;
    private View doneView;

    protected boolean singleSelect;     // 是否为单图选择

    private SpinnerPopup bucketPopup;   // 图片分类Popup

    /**
     * Kept in pick order, so a path's index plus one is the number drawn on its badge.
     */
    private ArrayList<String> selectedUrls;
    /**
     * Backing list handed to the adapter; it is cleared and appended in place so the adapter
     * always sees the current contents.
     */
    private ArrayList<String> allPictureUrls = new ArrayList<>();

    /**
     * 我会根据改参数控制图片获取的时间
     */
    protected boolean isScrolling;
    private int maxSelectCount;
    /**
     * Position of the last bound cell, updated on every bind, so the paging check only fires while
     * binding moves to higher positions.
     */
    private int lastLoadedPosition;

    private LocalCacheRequest pictureQuery;
    private NetworkDataProvider pictureProvider;

    private LocalDataRequest bucketQuery;
    private NetworkDataProvider bucketProvider;

    @Override
    protected void handleIntent(Intent intent) {
        pictureQuery = new LocalCacheRequest();
        pictureProvider = new PhotoPathProvider(this, pictureQuery);
        pictureProvider.setOnProviderListener(this);

        bucketQuery = new LocalDataRequest();
        bucketProvider = new AlbumListProvider(this, bucketQuery);
        bucketProvider.setOnProviderListener(this);

        // A caller may pass an existing selection; without one the screen starts empty.
        selectedUrls = intent.getStringArrayListExtra("intent.extra.picture.selected_urls");
        if (selectedUrls == null) {
            selectedUrls = new ArrayList<>();
        }

        final int imageSize;
        // Defaults to 4 when the extra is absent; a limit of exactly 1 switches the whole screen
        // into single-select mode.
        maxSelectCount = intent.getIntExtra("intent.extra.max_select_picture", 4);
        singleSelect = maxSelectCount == 1;

        int margin = DensityUtils.dip2px(this, 6);
        // Three columns share the width minus four 6dp gaps; if 6dp is 18px on a 1080px screen,
        // each cell is (1080 - 72) / 3 = 336px square.
        imageSize = (DeviceUtils.getDeviceWidthPixels(this) - margin * 4) / 3;
        pictureAdapter = new ForumsViewHolderAdapter<String>(this, allPictureUrls, R.layout.m4399_activity_choose_picture_adapter_item) {
            @Override
            protected void convert(ForumsViewHolder holder, String imageUrl) {
                // 图片显示
                ImageView itemIv = (ImageView) holder.getView(R.id.m4399_activity_choose_picture_adapter_item_iv);
                itemIv.getLayoutParams().width = imageSize;
                itemIv.getLayoutParams().height = imageSize;
                // The last argument is true only while the grid is not scrolling;
                // onScrollStateChanged rebinds every cell once scrolling stops.
                GlideUtil.getInstance().loadImage(itemIv, imageUrl, !isScrolling);

                // 选中显示
                int index = selectedUrls.indexOf(imageUrl);
                final TextView numIv = (TextView) holder.getView(R.id.m4399_view_check_num_tv);
                if (index != -1) {
                    numIv.setSelected(true);
                    numIv.setText(Integer.toString(index + 1));
                } else {
                    numIv.setSelected(false);
                    numIv.setText("");
                }
                View selectOuter = holder.getView(R.id.m4399_view_check_num_fl);
                // In single-select mode the check box is hidden, and a tap on the cell itself
                // picks the picture through onItemClick.
                if (singleSelect) {
                    selectOuter.setVisibility(View.GONE);
                } else {
                    selectOuter.setOnClickListener(ChoosePictureActivity.this);
                    // The tag carries the path so onClick knows which picture the check box
                    // belongs to.
                    selectOuter.setTag(imageUrl);
                }

                // 处理上拉加载更多数据
                int position = holder.getPosition();
                // With the page size of 33, (int)(33 * 0.8) is 26, so binding positions 26, 52, 78
                // and so on, moving downward past the start index, requests the next page. Nothing
                // is requested once the last page is reached.
                if (position > lastLoadedPosition && position > pictureQuery.getStartIndex() && (position) % (int) (pictureQuery.getPageSize() * 0.8) == 0 && !pictureQuery.isLastPage()) {
                    pictureQuery.nextPage();
                    pictureProvider.loadData(pictureQuery);
                }
                lastLoadedPosition = position;
            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        initActionBar();

        // Pull-to-refresh is switched off, and onRefreshStarted does nothing.
        ptrView.setEnabled(false);

        // The bottom bar with preview and done is only shown when more than one picture may be
        // picked.
        findViewById(R.id.m4399_activity_bottom_ll).setVisibility(singleSelect ? View.GONE : View.VISIBLE);
        previewText = (TextView) findViewById(R.id.m4399_activity_choose_picture_preview_tv);
        previewText.setOnClickListener(this);
        previewText.setEnabled(!selectedUrls.isEmpty());

        doneView = findViewById(R.id.m4399_activity_choose_picture_done_ll);
        doneView.setOnClickListener(this);
        doneCountText = (TextView) findViewById(R.id.m4399_activity_choose_picture_done_count_tv);
        // Fills the indicator string with the current count and the maximum; updateSelectionState
        // repeats this after every change.
        doneCountText.setText(getString(R.string.common_indicator, selectedUrls.size(), maxSelectCount));

        gridView = (GridView) findViewById(R.id.m4399_activity_choose_picture_gv);
        gridView.setAdapter(pictureAdapter);
        gridView.setOnItemClickListener(this);

        // Sets the page size that the adapter's 80% paging trigger is computed from.
        pictureQuery.setPageSize(33);
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        View view = getLayoutInflater().inflate(R.layout.m4399_view_choose_picture_actionbar, null);
        categoryText = (TextView) view.findViewById(R.id.m4399_view_choose_picture_category_tv);
        categoryText.setOnClickListener(this);
        backText = (TextView) view.findViewById(R.id.m4399_view_choose_picture_homeasup);
        backText.setOnClickListener(this);
        bucketPopup = new SpinnerPopup(this, categoryText.getRootView());
        bucketPopup.setOnItemSelectListener(this);
        // Albums cached from an earlier load are shown at once; onLoadSuccess replaces them if the
        // fresh list differs.
        List<String> buckets = (List<String>) SharedPrefsUtil.getValue(SettingKey.PICTURE_BUCKET_LIST);
        if (CollectionsUtil.isNotEmpty(buckets)) {
            showBucketList(buckets);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_choose_picture;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fling and touch scroll both count as scrolling; returning to idle rebinds the grid so
        // cells bound during the scroll get loaded.
        isScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        if (!isScrolling) {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void prepareData() {
        // Both results come back through onLoadSuccess, which matches them by request identity.
        bucketProvider.loadData(bucketQuery);
        pictureProvider.loadData(pictureQuery);
    }

    /**
     * 刷新选择信息状态
     */
    private void updateSelectionState() {
        // Rebinds every cell, because removing a path renumbers the badges of every path after it.
        pictureAdapter.notifyDataSetChanged();
        int selectCount = selectedUrls.size();
        previewText.setEnabled(selectCount > 0);
        doneCountText.setText(getString(R.string.common_indicator, selectCount, maxSelectCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // A result for request code 110 replaces the whole selection with the returned list, so
        // edits made on the gallery screen carry back here.
        if (110 == requestCode) {
            selectedUrls.clear();
            selectedUrls.addAll(data.getStringArrayListExtra("intent.extra.picture.selected_urls"));
            updateSelectionState();
            // 为了解决单图选择时，如果在图片预览页返回的情况
            if ((selectedUrls.size() == 1 && maxSelectCount == 1) ||
                    data.getBooleanExtra("done", false)) {
                closePage(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_choose_picture_done_ll: {
                closePage(true);
                break;
            }
            case R.id.m4399_activity_choose_picture_preview_tv: {
                // Previews only the selected pictures, passing them both as the selection and as
                // the list to browse, starting at the first.
                RouterUtil.goToPictureGallery(this, selectedUrls, selectedUrls, 0, true, maxSelectCount);
                break;
            }
            case R.id.m4399_view_check_num_fl: {
                String url = (String) v.getTag();
                int selectedCount = selectedUrls.size();
                // Tapping an already selected picture only removes it. selectedCount is taken
                // before any change, so with a limit of 4 and 4 already picked, a new tap shows
                // the limit warning.
                if (selectedCount > 0 && selectedUrls.remove(url)) {
                    updateSelectionState();
                    return;
                }
                if (selectedCount == maxSelectCount) {
                    ForumsToastUtil.showWarning(getString(R.string.m4399_common_select_picture_limit, maxSelectCount));
                    return;
                }
                // Gif图片容量大小限制
                if (FileUtils.getImageType(url) == ImageHeaderParser.ImageType.GIF
                        && FileUtils.getFileAllSize(url) > 2097152L) {
                    ForumsToastUtil.showWarning(R.string.personal_center_image_load_exceed_gif_max_file_size);
                    return;
                }
                selectedUrls.add(url);
                updateSelectionState();

                // 判断是否单图加载
                if (selectedCount == 0 && maxSelectCount == 1) {
                    closePage(false);
                }
                break;
            }
            case R.id.m4399_view_choose_picture_category_tv: {
                int dropDownXOffset = DensityUtils.dip2px(this, 20);
                // Opens the album list below the title, shifted 20dp to the left.
                bucketPopup.showDropDown(v, -dropDownXOffset, 0);
                break;
            }
            case R.id.m4399_view_choose_picture_homeasup: {
               // Back closes with isCancel true, but closePage still returns the current
               // selection.
               closePage(true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the image load on every ImageView in the grid before the Glide memory cache is
        // dropped.
        ViewUtils.recursionChildView(gridView, new ViewUtils.RecursionChildViewHandler() {
            @Override
            public boolean handle(View childView) {
                if (childView instanceof ImageView) {
                    GlideUtil.clear(childView);
                }
                return false;
            }
        });
        GlideUtil.getInstance().clearMemoryCache(this);
        ApplicationBase applicationBase = ForumsApplication.getApplication();
        // Only clears the application's current-activity reference if it still points to this
        // screen.
        if (applicationBase.getCurrentActivity2() == this) {
            applicationBase.updateCurrentActivity(null);
        }
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        String url = (String) adapter.getItem(position);
        if (url == null) {
            return;
        }

        // In single-select mode a tap replaces the selection with this picture and closes the
        // screen.
        if (singleSelect) {
            selectedUrls.clear();
            selectedUrls.add(url);
            updateSelectionState();
            closePage(false);
            return;
        }
        int selectedIndex = allPictureUrls.indexOf(url);
        // Otherwise opens the gallery over all loaded pictures at the tapped one, falling back to
        // the first if the path is not found.
        RouterUtil.goToPictureGallery(this, selectedUrls, allPictureUrls, selectedIndex < 0 ? 0 : selectedIndex, true, maxSelectCount);
    }

    @Override
    public void closePage(boolean isCancel) {
        // The result is RESULT_OK whatever isCancel is, so the caller always receives the
        // selection as it stands.
        Intent result = new Intent();
        result.putStringArrayListExtra("intent.extra.picture.selected_urls", selectedUrls);
        setResult(RESULT_OK, result);
        super.closePage(isCancel);
    }

    @Override
    public void onLoadStart(ApiRequest request) {
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == bucketQuery) {
            List<String> newBuckets = (List<String>) bucketQuery.getData();
            List<String> oldBuckets = (List<String>) SharedPrefsUtil.getValue(SettingKey.PICTURE_BUCKET_LIST);
            // Prefs and popup are only rewritten when CollectionsUtil.equalsIgnoreIndex reports
            // that the fresh album list differs from the cached one.
            if (!CollectionsUtil.equalsIgnoreIndex(newBuckets, oldBuckets)) {
                SharedPrefsUtil.putValue(SettingKey.PICTURE_BUCKET_LIST, newBuckets);
                showBucketList(newBuckets);
            }
        } else if (request == pictureQuery) {
            List<String> pictures = (List<String>) pictureQuery.getData();
            // An empty page leaves the grid unchanged.
            if (pictures.isEmpty()) {
                return;
            }
            // The first page replaces the grid contents, and each later page is appended.
            if (pictureQuery.isFirstPage()) {
                allPictureUrls.clear();
            }
            allPictureUrls.addAll(pictures);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(SpinnerPopup.SpinnerItem selectedItem) {
        String bucketName = selectedItem.getTitle();
        // Choosing the album already shown does nothing.
        if (bucketName.equals(categoryText.getText())) {
            return;
        }

        gridView.setSelection(0);
        categoryText.setText(bucketName);

        // The album name becomes the cache key. Paging is reset and cached data cleared before
        // reloading from the first page, and the grid is scrolled back to the top.
        pictureQuery.setCacheKey(bucketName);
        pictureQuery.resetPage();
        pictureQuery.clear();
        pictureProvider.loadData(pictureQuery);
    }

    /**
     * 显示相册列表
     */
    private void showBucketList(List<String> buckets) {
        // With more than 5 albums the popup is capped at 250dp and scrolls; otherwise it wraps its
        // items.
        if (buckets.size() > 5) {
            bucketPopup.setPopupHeight(DensityUtils.dip2px(this, 250));
        } else {
            bucketPopup.setPopupHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ArrayList<SpinnerPopup.SpinnerItem> items = new ArrayList<>();
        for (String bucket : buckets) {
            if (bucket == null) {
                continue;
            }
            // Null names are skipped, and each item's id is the hash of its album name.
            items.add(new SpinnerPopup.SpinnerItem(bucket.hashCode(), 0, bucket));
        }
        bucketPopup.setItems(items);
    }

    @Override
    public void onRefreshStarted(View view) {
    }
}
