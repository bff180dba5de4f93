/*
 * Manages a panel of up to maxPhotoNum attached pictures. The panel switches between a menu row
 * (camera, album, @) and a picture strip that holds one PictureCellView per entry, followed by the
 * add button. The pictures list and the children of picturesLayout are kept in step by index:
 * addPicture, removePicture, clearPictures and restoreState each change both, then refresh the
 * count text, the photo button mark and the add button. The host must forward album and camera
 * results to onActivityResult, and saveState/restoreState keep the list and the pending camera
 * path across recreation.
 */
package com.m4399.forums.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.MediaScanner;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons and for every cell it creates, as the delete
 * listener of those cells, and as the item listener of the add-picture chooser dialog.
 */
public class PicturePanelView extends LinearLayout implements View.OnClickListener,
        PictureCellView.OnPictureDeleteListener, ContextDialog.ContextItemClickListener {

    public interface OnPictureChangedListener {

        /**
         * Called after each add or removal with the panel's live list, not a copy, and the entry
         * that was added or removed.
         */
        void onPicturesChanged(List<PictureInfo> paths, PictureInfo pictureInfo);
    }

    private Context context;
    /**
     * Ordered entries; index i matches child i of picturesLayout, and the add button sits after
     * the last cell.
     */
    private ArrayList<PictureInfo> pictures;

    private LinearLayout picturesLayout;
    private View addImageView;
    private TextView selectedCountText;
    private View picContainer;

    private OnPictureChangedListener pictureChangedListener;

    /**
     * Path returned by openCamera, used when the camera result arrives; reset to null on any
     * non-OK result.
     */
    private String photoPath;
    /**
     * Defaults to 4 in initView; setPhotoMaxNum can change it.
     */
    private int maxPhotoNum;

    private MarkableImageView photoBtn;
    private View menuView;
    private View atBtn;
    /**
     * Set through setCustEditText; its nicks are passed to the follow list when @ is tapped, so it
     * has to be set before that click.
     */
    private CustEditText editText;

    public PicturePanelView(Context context) {
        super(context);
        initView(context);
    }

    public PicturePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.pictures = new ArrayList<PictureInfo>();
        // Inflates into this view itself, so the findViewById calls below resolve children of the
        // inflated layout.
        LinearLayout.inflate(context, R.layout.m4399_view_picture_add_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        picturesLayout = (LinearLayout) findViewById(R.id.m4399_view_add_picture_layout_pictures_layout);
        addImageView = findViewById(R.id.m4399_view_add_picture_layout_add_imv);
        selectedCountText = (TextView) findViewById(R.id.m4399_view_add_picture_layout_added_pic_tv);
        menuView = findViewById(R.id.m4399_view_add_picture_menu);
        picContainer = findViewById(R.id.m4399_view_add_picture_container);

        addImageView.setOnClickListener(this);
        photoBtn = (MarkableImageView) findViewById(R.id.m4399_view_add_picture_menu_photo_btn);
        findViewById(R.id.m4399_view_add_picture_menu_camera_btn).setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        atBtn = findViewById(R.id.m4399_view_add_picture_menu_at_btn);
        atBtn.setOnClickListener(this);

        maxPhotoNum = 4;

        // Runs last because it needs picContainer and menuView already resolved.
        adjustMenuHeight();
    }

    /**
     * Gives the menu the strip's natural height so that swapping the two does not change the panel
     * height, then leaves the menu showing and the strip hidden.
     */
    private void adjustMenuHeight() {
        // UNSPECIFIED lets the container report its full content height, free of parent limits.
        picContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        menuView.setVisibility(VISIBLE);
        menuView.getLayoutParams().height = picContainer.getMeasuredHeight();
        picContainer.setVisibility(GONE);
    }

    private void updateAddButtonVisibility() {
        // Uses >= so the add button also stays hidden if the maximum is lowered below the current
        // count.
        if (pictures.size() >= maxPhotoNum) {
            addImageView.setVisibility(GONE);
        } else {
            addImageView.setVisibility(VISIBLE);
        }
    }

    private void updateSelectedCount() {
        int count = pictures.size();
        // The format string receives the current count and the maximum, for example 2 and 4.
        String countNotice = context.getString(R.string.group_post_topic_selected_pic, count,
                maxPhotoNum);
        // The mark on the photo button signals that at least one picture is attached.
        if (count == 0) {
            photoBtn.setShowMark(false);
        } else {
            photoBtn.setShowMark(true);
        }
        selectedCountText.setText(countNotice);
    }

    public void saveState(Bundle outState) {
        outState.putString("intent.extra.photo_path", photoPath);
        // Saved as a Serializable ArrayList; restoreState reads it back under the same key.
        outState.putSerializable("intent.extra.photo_exists_path", pictures);
    }

    public boolean hasPictures() {
        return pictures.size() > 0;
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    public void showPanel() {
        setVisibility(VISIBLE);
    }

    public void openAlbum() {
        // Passes the current paths along with the limit so the album screen receives the existing
        // selection.
        ArrayList<String> picturePaths = (ArrayList<String>) CollectionsUtil.collect(pictures,
                new CollectionsUtil.Collector<PictureInfo, String>() {
            @Override
            public String collect(PictureInfo pictureInfo) {
                return pictureInfo.getPath();
            }
        });
        // The cast requires this view to be hosted directly by an Activity.
        PhotoUtil.openAlbum((Activity) context, maxPhotoNum, picturePaths);
    }

    public void openCamera() {
        // Keeps the returned path so the camera branch of onActivityResult can add that file.
        photoPath = PhotoUtil.openCamera((Activity) context);
    }

    public OnPictureChangedListener getOnPictureChangedListener() {
        return pictureChangedListener;
    }

    public List<PictureInfo> getPicturePaths() {
        return this.pictures;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Rebuilds the strip from the saved list: the add button goes in first, and each cell is
     * inserted at index i, which pushes the add button to the end, the same order addPicture
     * produces.
     */
    public void restoreState(Bundle savedInstanceState) {
        addImageView = findViewById(R.id.m4399_view_add_picture_layout_add_imv);
        photoPath = savedInstanceState.getString("intent.extra.photo_path");
        // Assigns a new list object, so a list obtained earlier from getPicturePaths is no longer
        // the panel's list.
        pictures = (ArrayList<PictureInfo>) savedInstanceState
                .getSerializable("intent.extra.photo_exists_path");
        picturesLayout.removeAllViews();
        picturesLayout.addView(addImageView);
        for (int i = 0; i < pictures.size(); i++) {
            PictureCellView pictureView = new PictureCellView(context);
            pictureView.setPicturePath(pictures.get(i));
            pictureView.setOnPictureDeleteListener(this);
            pictureView.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            picturesLayout.addView(pictureView, i, layoutParams);
        }
        // Only the count, mark and add button are refreshed here; the listener is not called.
        updateSelectedCount();
        updateAddButtonVisibility();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result discards any pending camera path so a later result cannot reuse it.
        if (resultCode != Activity.RESULT_OK) {
            photoPath = null;
            return;
        }

        // pictures picked from the album
        if (requestCode == 101) {
            // The album result replaces the whole selection: entries are cleared, then each
            // returned path is re-added in order, and each add notifies the listener.
            clearPictures();
            ArrayList<String> picturePaths = data.getStringArrayListExtra("intent.extra.picture.selected_urls");
            // A missing or empty list leaves the panel cleared.
            if (CollectionsUtil.isEmpty(picturePaths)) {
                return;
            }
            for (String filePath : picturePaths) {
                addPicture(filePath);
            }

            return;
        }

        // photo taken with the camera
        if (requestCode == 100) {

            // A path kept from openCamera is used directly. Otherwise the code falls back to a
            // Bitmap under the "data" extra, saves it to a newly generated path, frees it and adds
            // that path.
            if (photoPath != null) {
                addPicture(photoPath);
            } else if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                if (bitmap != null) {
                    photoPath = PhotoUtil.generatePhotoPath();
                    BitmapUtils.saveBitmap2file(bitmap, photoPath);
                    BitmapUtils.destroyBitmap(bitmap);
                    addPicture(photoPath);
                } else {
                    MyLog.w("PicturePanelView", "无sd卡设备data中无bitma数据");
                }
            } else {
                MyLog.w("PicturePanelView", "无sd卡设备data中无bitma数据");
            }
            // Runs for every OK camera result, including the branches where no bitmap was found
            // and photoPath can still be null.
            MediaScanner.scanFile(photoPath, "image/jpeg");

        }
    }

    /**
     * Appends the entry and its cell at the same index, the current size, which puts the cell just
     * before the add button. It then refreshes the counters, notifies the listener and switches
     * from the menu to the strip. This method itself does not check maxPhotoNum.
     */
    public void addPicture(String filePath) {
        PictureInfo pictureInfo = new PictureInfo(filePath);
        final PictureCellView pictureView = new PictureCellView(context);
        pictureView.setPicturePath(pictureInfo);
        pictureView.setOnPictureDeleteListener(this);
        pictureView.setOnClickListener(this);
        int index = pictures.size();
        pictures.add(index, pictureInfo);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picturesLayout.addView(pictureView, index, layoutParams);
        updateSelectedCount();
        updateAddButtonVisibility();
        if (pictureChangedListener != null) {
            pictureChangedListener.onPicturesChanged(pictures, pictureInfo);
        }

        menuView.setVisibility(GONE);
        picContainer.setVisibility(VISIBLE);
    }

    @Override
    public void removePicture(PictureInfo picUrl) {
        // Found by equals on PictureInfo; one index serves both the list and the strip because
        // their orders match. The entry must be in the list.
        final int index = pictures.indexOf(picUrl);
        picturesLayout.removeViewAt(index);
        pictures.remove(index);
        updateSelectedCount();
        updateAddButtonVisibility();
        if (pictureChangedListener != null) {
            pictureChangedListener.onPicturesChanged(pictures, picUrl);
        }
    }

    /**
     * Leaves only the add button in the strip; the listener is not notified.
     */
    public void clearPictures() {
        pictures.clear();
        picturesLayout.removeAllViews();
        picturesLayout.addView(addImageView);
        updateAddButtonVisibility();
        updateSelectedCount();
    }

    public void setShowAddButton(boolean show) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_view_add_picture_layout_add_imv) {
            //添加图片按钮点击事件
            if (pictures.size() == maxPhotoNum) {
                ForumsToastUtil.showWarning(R.string.m4399_topic_detail_upload_img_limit_tips);
                return;
            }
            // Each item id is matched to its action in onItemClick; the null argument is the
            // extras value passed through to it.
            List<ContextDialog.ContextDialogItem> menuItems = new ArrayList<>();
            menuItems.add(new ContextDialog.ContextDialogItem(MENU_OPEN_GALLERY, getContext().getString(R.string.personal_center_open_album)));
            menuItems.add(new ContextDialog.ContextDialogItem(MENU_TAKE_PHOTO, getContext().getString(R.string.personal_center_take_photo)));
            menuItems.add(new ContextDialog.ContextDialogItem(MENU_CANCEL, getContext().getString(R.string.common_cancel)));
            DialogUtils.showContextDialog(getContext(), R.string.personal_center_select_photo, menuItems, null,  this).show();
        } else if (v instanceof PictureCellView) {
            //图片点击事件
            PictureCellView cellView = (PictureCellView) v;
            PictureInfo pictureInfo = cellView.getPictureInfo();
            int curIndex;
            // The gallery receives every current path and starts at the tapped picture's position.
            curIndex = pictures.indexOf(pictureInfo);
            ArrayList<String> picuturePaths = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                picuturePaths.add(pictures.get(i).getPath());
            }

            RouterUtil.goToPictureGallery(context, null, picuturePaths, curIndex, false, maxPhotoNum);
        } else if (v.getId() == R.id.m4399_view_add_picture_menu_camera_btn) {// 打开相机菜单点击事件
            EventUtils.onEvent("topic_detail_reply_click_camera");
            if (pictures.size() == maxPhotoNum) {
                ForumsToastUtil.showWarning(R.string.m4399_topic_detail_upload_img_limit_tips);
                return;
            }
            openCamera();
        } else if (v.getId() == R.id.m4399_view_add_picture_menu_photo_btn) {// 打开相册菜单点击事件
            EventUtils.onEvent("topic_detail_reply_click_pic");

            // With no pictures the album opens directly; otherwise the strip is shown so existing
            // pictures stay in view.
            if (pictures.isEmpty()) {
                openAlbum();
            } else {
                setShowPicContainer(true);
            }

        }else if (v.getId() == R.id.m4399_view_add_picture_menu_at_btn) {
            EventUtils.onEvent("click_at", (Activity) getContext());
            UserSession session = LoginManager.getInstance().getSession();
            if (!session.isLogin()) {
                MyLog.warn("未登录用户无法使用@功能");
            }
            // A grade below 3 blocks @ with a warning; otherwise the follow list opens with the
            // nicks already in the edit text.
            if (session.getCurrentUser().getUserInfo().getGrade() < 3) {
                ForumsToastUtil.showWarning(R.string.m4399_topic_detail_at_level_limit);
                return;
            }
            RouterUtil.goToFollowListForSelect(context, editText.getNicks());
        }
    }

    public void setAtFollowEnable(boolean b) {
        atBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setCustEditText(CustEditText custEditText) {
        this.editText = custEditText;
    }

    /**
     * Ids for the chooser built in onClick; they only need to be distinct and to match the cases
     * below.
     */
    private static final int MENU_OPEN_GALLERY = 2;
    private static final int MENU_TAKE_PHOTO = 1;
    private static final int MENU_CANCEL = 3;

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object extras) {
        switch (item.getId()) {
            case MENU_OPEN_GALLERY:
                //open gallery
                openAlbum();
                break;
            case MENU_TAKE_PHOTO:
                //TakePhoto
                openCamera();
                break;
            case MENU_CANCEL:
                break;
        }
    }

    public void setOnPictureChangedListener(OnPictureChangedListener pictureChangedListener) {
        this.pictureChangedListener = pictureChangedListener;
    }

    public void setPhotoMaxNum(int maxNum) {
        maxPhotoNum = maxNum;
    }

    /**
     * Shows the panel if it is hidden, then flips between the menu and the strip; the two setters
     * each leave exactly one of them visible.
     */
    public void toggleMenu() {
        if (!isPanelVisible()) {
            showPanel();
        }
        boolean showMenu = menuView.getVisibility() != VISIBLE;
        setShowMenu(showMenu);
        setShowPicContainer(!showMenu);
    }

    /**
     * The inverse of setShowPicContainer: true shows the menu and hides the strip.
     */
    public void setShowMenu(boolean show) {
        menuView.setVisibility(show ? VISIBLE : GONE);
        picContainer.setVisibility(show ? GONE : VISIBLE);
    }

    /**
     * pic container和menu两者显示其一
     * @param show 为true时只显示pic contianer，关闭menu，为false则反
     */
    public void setShowPicContainer(boolean show) {
        picContainer.setVisibility(show ? VISIBLE : GONE);
        menuView.setVisibility(show ? GONE : VISIBLE);
    }
}
