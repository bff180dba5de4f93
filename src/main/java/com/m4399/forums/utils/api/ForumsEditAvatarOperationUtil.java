/*
 * Runs an avatar change from start to finish: showDialog offers album, camera or cancel,
 * onItemClick launches the chosen picker, and onActivityResult turns the result into an image
 * path, sends it to a crop screen and uploads the cropped file through a NetworkDataProvider. The
 * provider calls back into this object, which can show a progress dialog, then on success loads
 * the new avatar URL into both image views, stores it on the session user and broadcasts the edit.
 * The host activity must forward onActivityResult and the save/restore state calls, because the
 * pending camera path lives in a field that is carried across recreation through the saved Bundle.
 */
package com.m4399.forums.utils.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.provider.AvatarUploadRequest;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像编辑工具：拍照或从相册选择图片，裁剪后上传，并更新两处头像显示
 */
public class ForumsEditAvatarOperationUtil implements ContextDialog.ContextItemClickListener, OnProviderLoadListener {
    private BaseActivity activity;
    private ImageView avatarView;
    private ImageView otherAvatarView;
    private CommonProgressDialog progressDialog;
    /**
     * Defaults to false, so no progress dialog is shown until setProgressDialogEnable(true) is
     * called.
     */
    private boolean progressDialogEnabled;
    private NetworkDataProvider provider;
    /**
     * Image currently in flight: set when the camera opens, replaced by a saved bitmap file or the
     * cropped file, and cleared by any result that is not RESULT_OK.
     */
    private String photoPath;
    /**
     * One request object is reused for every upload; onLoadSuccess recognises it by identity.
     */
    private AvatarUploadRequest uploadModel;

    public ForumsEditAvatarOperationUtil(BaseActivity activity, ImageView avatarView, ImageView otherAvatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
        this.otherAvatarView = otherAvatarView;
        initProvider();
    }

    private void initProvider() {
        uploadModel = new AvatarUploadRequest();
        provider = new NetworkDataProvider(activity);
        provider.setOnProviderListener(this);
    }

    /**
     * {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result, whatever its request code, drops the pending path so a
        // stale camera path is never cropped later.
        if (resultCode != Activity.RESULT_OK) {
            photoPath = null;
            return;
        }
        Bitmap bitmap = null;
        // 108 is the album request started in onItemClick; only the first selected image is
        // cropped, and an empty selection does nothing.
        if (requestCode == 108) {
            List<String> selectImages = PhotoUtil.onActivityResultForOpenAlbum(activity, data);
            if (!CollectionsUtil.isEmpty(selectImages))
                startCrop(selectImages.get(0));
        } else if (requestCode == 107) {
            // 107 is the camera request. If a target path was recorded when the camera opened, the
            // photo is cropped from there; otherwise the thumbnail bitmap in the "data" extra is
            // used.
            if (photoPath != null) {
                startCrop(photoPath);
            } else if (data == null || data.getExtras() == null || (bitmap = data.getExtras().getParcelable("data")) == null) {
                // No recorded path and no bitmap means there is nothing to crop, so only a warning
                // is shown.
                ForumsToastUtil.showWarning(R.string.personal_center_image_load_fail);
            } else {
                // The thumbnail is written to a fresh file and then destroyed, because only the
                // file path is needed from here on.
                photoPath = PhotoUtil.generatePhotoPath();
                BitmapUtils.saveBitmap2file(bitmap, photoPath);
                BitmapUtils.destroyBitmap(bitmap);
                startCrop(photoPath);
            }
        } else if (requestCode == 102) {
            // 102 is the crop result set up in startCrop; the cropped file replaces photoPath and
            // becomes the upload source, and the upload's callbacks return to this object.
            photoPath = data.getStringExtra("intent.extra.croped.image.path");
            uploadModel.setAvatarPath(photoPath);
            provider.loadData(this.uploadModel);
        }
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object mExtraData) {
        // Ids match the items built in showDialog: 1 is camera, 2 is album, and 3 (cancel) falls
        // to default and does nothing.
        int id = item.getId();
        switch (id) {
            case 1:
                // openCamera returns the file the photo will be written to; it is kept so the 107
                // branch can crop it.
                photoPath = PhotoUtil.openCamera(activity, 107);
                break;

            case 2:
                PhotoUtil.openAlbum(activity, 1, null, 108);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // The dialog is kept in a field so the success and failure callbacks can dismiss it.
        if (progressDialogEnabled) {
            progressDialog = DialogUtils.createProgressDialog(activity, R.string.personal_center_modify_submitting);
            progressDialog.show();
        }
    }

    @Override
    public void onLoading(ApiRequest request, int contentLength, int offset) {

    }

    @Override
    public void onLoadEnd(ApiRequest request) {

    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Only the avatar upload updates the views and session; any other request just has its
        // dialog dismissed.
        if (request == uploadModel) {
            ForumsToastUtil.showSuccess(request.getMessage());
            GlideUtil.getInstance().loadUserIcon(avatarView, ((AvatarUploadRequest) request).getAvatarUrl());
            GlideUtil.getInstance().loadUserIcon(otherAvatarView, ((AvatarUploadRequest) request).getAvatarUrl());
            // Persists the new avatar URL on the current session user and saves it, then
            // broadcasts so other screens can refresh.
            UserSession userSession = LoginManager.getInstance().getSession();
            userSession.getCurrentUser().getUserInfo().setAvatar(((AvatarUploadRequest) request).getAvatarUrl());
            userSession.saveUser(userSession.getCurrentUser());
            BroadcastUtil.sendPersonalInfoEditBroadcast();
        }
    }

    @Override
    public void onLoadFailure(Throwable throwable, ApiRequest request) {
        if (progressDialog != null)
            progressDialog.dismiss();
        ForumsToastUtil.showWarning(request.getMessage());
    }

    /**
     * 恢复拍照图片路径
     *
     * @param savedReceivedState {@link Activity#onRestoreInstanceState(Bundle)}
     */
    public void onRestoreInstanceState(Bundle savedReceivedState) {
        // Restores only when nothing is held in memory, so a path already set in this instance is
        // not overwritten.
        if (photoPath == null) {
            photoPath = savedReceivedState.getString("intent.extra.photo_path");
        }
    }

    /**
     * {@link Activity#onSaveInstanceState(Bundle)}
     */
    public void onSaveInstanceState(Bundle outState) {
        // Saved even when null, so a restore after a cancelled pick yields no path.
        outState.putString("intent.extra.photo_path", photoPath);
    }


    /**
     * 设置上传图片时是否显示进度
     */
    public void setProgressDialogEnable(boolean enabled) {
        progressDialogEnabled = enabled;
    }

    public void showDialog() {
        List<ContextDialog.ContextDialogItem> list = new ArrayList<>();
        // Display order is album, camera, cancel; the ids, not the positions, drive onItemClick.
        list.add(new ContextDialog.ContextDialogItem(2, activity.getString(R.string.personal_center_open_album)));
        list.add(new ContextDialog.ContextDialogItem(1, activity.getString(R.string.personal_center_take_photo)));
        list.add(new ContextDialog.ContextDialogItem(3, activity.getString(R.string.common_cancel)));
        DialogUtils.showContextDialog(activity,
                R.string.personal_center_select_photo, list, null, this).show();
    }


    private void startCrop(String path) {
        // 去剪切
        Bundle bundle = new Bundle();
        // The crop screen reads its source from this extra and is opened with request code 102, so
        // its result lands in the crop branch of onActivityResult.
        bundle.putString("intent.extra.image.path", path);
        RouteRegistry.getInstance().getAuthRouter()
                .open(RouteRegistry.imageCropPath, bundle, activity, true,
                        102);

    }
}
