/*
 * Lists recommended personal backgrounds in rows of up to three tiles, plus one extra tile for
 * choosing an image of one's own. The background list from BackgroundListRequest is regrouped into
 * groupedImages after each network or cache load, with the custom entry moved to the end. Tapping
 * a recommended tile opens the preview page with that image's big URL and id. Tapping the custom
 * tile offers album or camera; the first chosen image goes to the crop page with request code 102.
 * The activity closes itself without animation when the preview page broadcasts the close action.
 */
package com.m4399.forums.controllers.personal.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed2.BackgroundListRequest;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.models.personal.RecommendBgImgModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendBackgroundPicActivity extends ForumsCommonListActivity implements ContextDialog.ContextItemClickListener, View.OnClickListener, OnLoadCacheListener {

    private BackgroundListRequest api;
    /**
     * Holds the list reference taken from api.getBackgrounds() in handleIntent. onLoadSuccess
     * reads it after the base class has handled the load.
     */
    private List<RecommendBgImgModel> backgroundList;
    /**
     * Each inner list is one adapter row. The adapter binds at most three models per row.
     */
    private List<List<RecommendBgImgModel>> groupedImages = new ArrayList<>();
    /**
     * 最后一个为自定义
     */
    RecommendBgImgModel customBgModel = new RecommendBgImgModel();

    @Override
    protected BaseListAdapter createAdapter() {
        adapter = new ForumsViewHolderAdapter<List<RecommendBgImgModel>>(this, groupedImages, R.layout.m4399_activity_recommend_bg_list_item) {
            @Override
            protected void convert(ForumsViewHolder holder, List<RecommendBgImgModel> item) {
                // Three slots per row. Each tile view is paired by index with its "new" badge
                // view.
                int resIds[] = {R.id.m4399_activity_recommend_bg_item_iv1, R.id.m4399_activity_recommend_bg_item_iv2, R.id.m4399_activity_recommend_bg_item_iv3};
                int ids[] = {R.id.m4399_activity_recommend_bg_item_new_iv1, R.id.m4399_activity_recommend_bg_item_new_iv2, R.id.m4399_activity_recommend_bg_item_new_iv3};
                for (int i = 0; i < resIds.length; i++) {
                    ImageView iconIv = (ImageView) holder.getView(resIds[i]);
                    // Slots past the end of a short row are set INVISIBLE, so they keep their
                    // space. Their listener and tag are cleared so a recycled view cannot report a
                    // model from an earlier row.
                    if (i < item.size()) {
                        RecommendBgImgModel modle = item.get(i);
                        iconIv.setVisibility(View.VISIBLE);
                        iconIv.setOnClickListener(RecommendBackgroundPicActivity.this);
                        iconIv.setTag(R.id.forum_view_set_tag_key_1, modle);
                        // Any model whose id equals the custom model's id (-1) shows the fixed
                        // custom icon with no "new" badge, instead of a remote thumbnail.
                        if (modle.getImageId() == customBgModel.getImageId()) {
                            iconIv.setImageResource(R.drawable.m4399_ic_cust_bg);
                            holder.setVisible(ids[i], false);
                            iconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // Thumbnails load through loadImage2 with the list's fling state, and
                            // the "new" badge follows the model's isNew flag.
                            holder.loadImage2(iconIv, modle.getSmall(), listWrapper.isFlinging());
                            iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.setVisible(ids[i], modle.isNew());
                        }

                    } else {
                        holder.setVisible(ids[i], false);
                        iconIv.setOnClickListener(null);
                        iconIv.setTag(R.id.forum_view_set_tag_key_1, null);
                        iconIv.setVisibility(View.INVISIBLE);
                    }
                }

                View contentView = holder.getItemView();
                // The last row gets 7.5 dp of padding top and bottom, the first row 12 dp on top,
                // and the others 7.5 dp on top. With a single row, position 0 is also the last, so
                // the last-row case wins.
                if (holder.getPosition() == groupedImages.size() - 1) {
                    contentView.setPadding(contentView.getPaddingLeft(),
                            DensityUtils.dip2px(contentView.getContext(), 7.5f),
                            contentView.getPaddingRight(),
                            DensityUtils.dip2px(contentView.getContext(), 7.5f));
                } else if (holder.getPosition() == 0) {
                    contentView.setPadding(contentView.getPaddingLeft(),
                            DensityUtils.dip2px(contentView.getContext(), 12),
                            contentView.getPaddingRight(), 0);
                } else {
                    contentView.setPadding(contentView.getPaddingLeft(),
                            DensityUtils.dip2px(contentView.getContext(), 7.5f),
                            contentView.getPaddingRight(), 0);
                }
            }
        };
        return adapter;
    }

    public void showPhotoSourceDialog() {
        final List<ContextDialog.ContextDialogItem> items = new ArrayList<>();
        // The item ids 2 (album), 1 (camera) and 3 (cancel) are the values onItemClick switches
        // on. Cancel hits the default branch and does nothing.
        items.add(new ContextDialog.ContextDialogItem(2, getString(R.string.personal_center_open_album)));
        items.add(new ContextDialog.ContextDialogItem(1, getString(R.string.personal_center_take_photo)));
        items.add(new ContextDialog.ContextDialogItem(3, getString(R.string.common_cancel)));
        DialogUtils.showContextDialog(this, R.string.personal_center_select_photo, items, null, this).show();
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new FinishActivityReceiver();
    }

    private class FinishActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.finish_activity_without_animation".equals(action)) {
                // A close broadcast from the preview page closes this list as well, without
                // animation.
                closePage(false);
            }
        }
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "com.m4399.forums.base.constance.BroadcastAction.finish_activity_without_animation"
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoUtil turns the activity result into chosen image paths. Only the first one is sent
        // to cropping; an empty or null result is ignored.
        List<String> chosenImages = PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
        if (CollectionsUtil.isNotEmpty(chosenImages)) {
            startCrop(chosenImages.get(0));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is null for empty slots, so taps on them do nothing.
        RecommendBgImgModel bgModel = ((RecommendBgImgModel) v.getTag(R.id.forum_view_set_tag_key_1));
        if (bgModel == null) {
            return;
        }

        if (bgModel == customBgModel) {
            showPhotoSourceDialog();
            EventUtils.onEvent("person_homepage_recommended_custom");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.image.path", bgModel.getBig());
            bundle.putInt("intent.extra.recommended_image_id", bgModel.getImageId());
            // The user info extra this activity received is passed on unchanged, so the preview
            // page can fill the homepage.
            bundle.putParcelable("intent.extra.personal_home_user_info", getIntent().getParcelableExtra("intent.extra.personal_home_user_info"));
            RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.personalHomePreviewPath, bundle, this, true);
        }

    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object data) {
        switch (item.getId()) {
            case 2:
                PhotoUtil.openAlbum(this, 1, null);
                break;
            case 1:
                PhotoUtil.openCamera(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoadCache(ApiRequest apiRequest) {
        // Cached data is handled exactly like a network result, so the list shows before the
        // request returns.
        onLoadSuccess(apiRequest);
    }

    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        super.onLoadSuccess(apiRequest);
        //保证自定义项位于最后
        if (backgroundList.size() > 0) {
            backgroundList.remove(customBgModel);
            backgroundList.add(customBgModel);
        }
        groupedImages.clear();
        // groupedImages is rebuilt in place because the adapter holds this same list object.
        groupedImages.addAll(CollectionsUtil.list2line(backgroundList, 3));
        // After the last page the footer is disabled and refreshed, so no further loading is
        // shown.
        if (api.isLastPage()) {
            listWrapper.setDisableFooterView(true);
            listWrapper.updateFooter();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // PhotoUtil saves and restores its own state in the same bundle as the activity.
        PhotoUtil.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PhotoUtil.onSaveInstanceState(outState);
    }

    @Override
    protected void handleIntent(Intent savedInstanceState) {
        super.handleIntent(savedInstanceState);
        api = new BackgroundListRequest();
        // Each request asks for 15 backgrounds and may be served from cache, which onLoadCache
        // handles.
        api.setPageSize(15);
        api.setCacheEnabled(true);
        backgroundList = api.getBackgrounds();
        dataProvider.setApi(api);
        // Sets the id the adapter uses to spot the custom tile.
        customBgModel.setImageId(-1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Removes the list divider so rows are separated only by the padding set in convert.
        listView.setDivider(null);
    }

    private void startCrop(String imagePath) {
        // A blank path and a missing current activity are each logged and skip cropping.
        if (StringUtils.isBlank(imagePath)) {
            MyLog.warn("crop image path is null");
            return;
        }

        BaseActivity currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
        if (currentActivity == null) {
            MyLog.warn("getTopActivity return null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.image.path", imagePath);
        bundle.putParcelable("intent.extra.personal_home_user_info", getIntent().getParcelableExtra("intent.extra.personal_home_user_info"));
        // Opens the crop route from the current activity with request code 102, passing the image
        // path and the user info but no recommended id.
        RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.backgroundCropPath, bundle, currentActivity, true, 102);
    }
}
