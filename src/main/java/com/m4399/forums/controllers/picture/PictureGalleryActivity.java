/*
 * Shows a full-screen image gallery that pages through a list of picture URLs or local paths. It
 * can also let the user pick up to a maximum number of them and return the picks as the activity
 * result. handleIntent reads the lists and builds the shared load listener and the save sheet.
 * initViews builds three reusable PictureItem page views and the adapter, and each page change
 * runs showPage to load the current slot and its two neighbours. A page position maps to a slot as
 * position modulo 3, and targetTagMap records which URL each slot holds so late asynchronous
 * results for an older URL are dropped. PNG and JPEG files go to the IntensifyImageView, other
 * images go through Glide into the TouchImageView, and a long press offers saving the shown image
 * to the gallery.
 */
package com.m4399.forums.controllers.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.TouchImageView;
import com.m4399.forums.ui.widgets.webview.WebImageCacheHelper;
import com.m4399.forums.ui.widgets.webview.WebImageCacheManager;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.MediaScanner;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import image.IntensifyImageView;
import image.b_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements page-change callbacks for the pager, item clicks for the save/cancel sheet, and
 * clicks for the done button and the selection badge in the title.
 */
public class PictureGalleryActivity extends ForumsBaseActivity implements ViewPager.OnPageChangeListener,
        ContextDialog.ContextItemClickListener, View.OnClickListener {

    /**
     * 存放显示控件的数据
     */
    private ArrayList<PictureItem> pictureItems;
    /**
     * 加载图片的地址回调
     */
    private RequestListener requestListener;
    /**
     * 左上角的索引显示
     */
    private TextView titleIndexText;
    /**
     * 选中的数量
     */
    private TextView checkNumText;
    /**
     * 底部的选中数量
     */
    private TextView doneCountText;
    /**
     * 选中图片地址集合
     */
    private ArrayList<String> selectedUrls;
    /**
     * 全部图片的地址
     */
    private ArrayList<String> urls;
    /**
     * 缩略图片的地址
     */
    private ArrayList<String> iconUrls;
    /**
     * 当前索引
     */
    private int currentIndex;
    /**
     * 底部索引显示
     */
    private TextView indicatorText;
    /**
     * 活动的载入 隐藏动画
     */
    private ObjectAnimator slideAnimator;
    /**
     * 页面滑动控件
     */
    private ViewPager viewPager;
    /**
     * 最多可选
     */
    private int maxSelectCount;
    /**
     * 记录起始点的索引
     */
    private int startIndex;
    /**
     * 是否显示顶部栏
     */
    private boolean showActionBar;
    /**
     * 底部的容器
     */
    private View bottomLayout;
    /**
     * Save/cancel sheet built once in handleIntent; a long press on a loaded page opens it and
     * savePicture dismisses it.
     */
    private ContextDialog actionSheet;
    /**
     * Result of the last save, written from the background thread in savePicture; null means both
     * save routes failed.
     */
    private String savedPath;
    //storage tag
    private HashMap<View, String> targetTagMap = new HashMap<View, String>();
    /**
     * Created with the activity on the main thread, so runnables posted from the save thread run
     * their toasts on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * Slides the bottom bar down by its current height to hide it; the field keeps only the latest
     * animator, and showBottomBar runs the reverse.
     */
    private void hideBottomBar() {
        slideAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight());
        slideAnimator.start();
    }

    /**
     * The custom title, the selection badge and the selection list are set up only when the
     * show_action_bar extra is true. Otherwise the action bar is hidden and selectedUrls stays
     * null, which turns off selection handling in updateCheckState, finish and the done button.
     * maxSelectCount defaults to 4 when its extra is missing.
     */
    private void initActionBar() {
        showActionBar = getIntent().getBooleanExtra("intent.extra.show_action_bar", false);
        if (!showActionBar) {
            getSupportActionBar().hide();
            return;
        }
        requestWindowFeature(10L);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.color.m4399_hei_7f000000));
        View titleContainer = getLayoutInflater().inflate(R.layout.m4399_view_pic_gallery_title, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleContainer,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView titleText = (TextView) titleContainer.findViewById(R.id.m4399_view_pic_gallery_title_asup_tv);
        titleText.setText(getTitle());
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title closes the page with true, the same argument a tap on the
                // image passes when there is no action bar.
                closePage(true);
            }
        });
        checkNumText = (TextView) titleContainer.findViewById(R.id.m4399_view_pic_gallery_title_checknum_tv);
        checkNumText.setOnClickListener(this);
        titleIndexText = (TextView) titleContainer.findViewById(R.id.m4399_view_pic_gallery_title_index_tv);
        Intent intent = getIntent();
        selectedUrls = intent.getStringArrayListExtra("intent.extra.picture.selected_urls");
        maxSelectCount = intent.getIntExtra("intent.extra.max_select_picture", 4);
    }

    /**
     * Chooses the file to copy for the current slot. It takes the file tagged on the
     * IntensifyImageView when that view showed a PNG or JPEG, else the file tagged on the
     * TouchImageView for other formats, else Glide's cached file for what the TouchImageView
     * shows. loadItem clears both tags before each new load, so a file from an earlier URL is not
     * picked up.
     */
    private void savePicture(){
        actionSheet.dismiss();
        EventUtils.onEvent("picture_gallery_save_picture");
        final ImageView showImageView = pictureItems.get(currentIndex).getTouchImageView();
        File sourceFile = (File)
                pictureItems.get(currentIndex).getIntensifyImageView().getTag(R.id.forum_view_set_tag_key_1);
        File sourceFileDst = (File)showImageView.getTag(R.id.forum_view_set_tag_key_1);
        sourceFile = sourceFile == null ? sourceFileDst : sourceFile;
        if(sourceFile == null){
            sourceFile = GlideUtil.getCachedImageFile(showImageView);
        }
        final File sourceFilePath = sourceFile;
        // A bitmap of the visible drawable is captured here on the UI thread as a fallback, before
        // the disk work moves to a new thread.
        final Bitmap drawer = BitmapUtils.drawable2Bitmap(showImageView.getDrawable());
        final ContentResolver resolver = getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                savedPath = PhotoUtil.saveImageToGallery(sourceFilePath);
                MyLog.debug("saveImageToGallery path:{}", savedPath);
                // If copying the file failed and a bitmap exists, the bitmap is inserted through
                // MediaStore instead. Any exception is logged and leaves savedPath null, including
                // a null source file whose getName throws inside the try.
                if(savedPath == null && drawer!=null){
                    try{
                        savedPath = MediaStore.Images.Media.insertImage(resolver, drawer, sourceFilePath.getName(), "");
                    }catch (Exception e){
                        MyLog.w(e);
                    }
                    MyLog.debug("Media.insertImage return :{}", savedPath);
                }
                // A saved path is handed to the media scanner so the image shows up in gallery
                // apps; either toast is posted back to the main thread through handler.
                if(savedPath!=null){
                    MediaScanner.scanFile(savedPath, "image/jpeg");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ForumsToastUtil.showSuccess(R.string.m4399_topic_detail_save_photo_success);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ForumsToastUtil.showWarning(R.string.m4399_topic_detail_save_photo_failed);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reverse of hideBottomBar: slides the bar from an offset of its height back to 0.
     */
    private void showBottomBar() {
        slideAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0);
        slideAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With selection on, every close returns RESULT_OK with the current picks. Only the done
     * button also adds the done flag.
     */
    @Override
    public void finish() {
        if (selectedUrls != null) {
            Intent data = new Intent();
            data.putStringArrayListExtra("intent.extra.picture.selected_urls", selectedUrls);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirms the picks with the done flag and calls super.finish directly, because this
            // class's finish would set a new result without the flag.
            case R.id.m4399_activity_choose_picture_done_ll:
                if (selectedUrls != null) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("intent.extra.picture.selected_urls", selectedUrls);
                    data.putExtra("done", true);
                    setResult(Activity.RESULT_OK, data);
                    super.finish();
                }
                break;
            // Toggles the current page's URL in the selection. Removal keeps the order of the
            // rest, so later badges renumber. Adding is refused with a toast once the list holds
            // maxSelectCount, e.g. four picks with the default 4. With a maximum of 1, the first
            // pick closes the page at once.
            case R.id.m4399_view_pic_gallery_title_checknum_tv:
                String currentUrl = urls.get(viewPager.getCurrentItem());
                // This local shadows the currentIndex field; it is the position in selectedUrls,
                // not a slot.
                int currentIndex = selectedUrls.indexOf(currentUrl);
                if (currentIndex != -1) {
                    selectedUrls.remove(currentIndex);
                } else {
                    if (selectedUrls.size() == maxSelectCount) {
                        ForumsToastUtil.show(getString(R.string.m4399_common_select_picture_limit, maxSelectCount));
                        return;
                    }
                    selectedUrls.add(currentUrl);
                    if(maxSelectCount==1){
                        closePage(false);
                    }
                }
                updateCheckState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar may request a window feature, which Android accepts only before content is
        // set, so it runs ahead of the base onCreate.
        initActionBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        //回收资源
        for (PictureItem ite : pictureItems) {
            // For each of the three slots, detaches the TouchImageView drawable's callback so the
            // drawable no longer refers to the view, and calls d() on the IntensifyImageView.
            // After that the shared web image cache is released.
            Drawable drawable = ite.getTouchImageView().getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            ite.getIntensifyImageView().d();
        }
        //释放掉所有使用的资源
        WebImageCacheManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object data) {
        // Only id 0 (save) does anything; id 1 (cancel) falls through. Saving needs the storage
        // permissions: when they are missing they are requested and savePicture runs from the
        // success callback, otherwise it runs at once.
        if(item.getId() == 0) {
            PermissionManager serviceManager = PermissionManager.getInstance();
            if (!serviceManager.hasPermissions(this, PermissionManager.storagePhonePermissions)) {
                serviceManager.requestBasicPermissions(this, new PermissionManager.PermissionCallback() {
                    @Override
                    public void success() {
                        savePicture();
                    }
                });
                return;
            }
            savePicture();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Each page change refreshes the position text, makes sure the new page and both
        // neighbours hold the right images, and refreshes the selection badge.
        updateIndicator(i);
        showPage(i);
        updateCheckState();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The arguments are ignored; the centre in/out pair is always used.
        super.overridePendingTransition(R.anim.m4399_center_in, R.anim.m4399_center_out);
    }

    /**
     * The badge shows the 1-based place of the current URL in the selection, e.g. a URL at index 2
     * of selectedUrls shows 3. When the URL is not picked, the badge is cleared and unselected.
     * The bottom count gets the selection size and maxSelectCount. Nothing happens when selection
     * is off.
     */
    public void updateCheckState() {
        if (selectedUrls == null) {
            return;
        }
        String url = urls.get(viewPager.getCurrentItem());
        int currentIndex = selectedUrls.indexOf(url);
        if (currentIndex != -1) {
            checkNumText.setSelected(true);
            checkNumText.setText(Integer.toString(currentIndex + 1));
        } else {
            checkNumText.setSelected(false);
            checkNumText.setText("");
        }
        doneCountText.setText(getString(R.string.common_indicator, selectedUrls.size(), maxSelectCount));
    }

    /**
     * 当前显示的岗位的下一个控件
     *
     * @param currentIndex 当前索引
     * @return 下一个控件
     */
    private PictureItem getNextItem(int currentIndex) {
        // Slots form a ring of three, so slot 2 wraps to 0. The argument is a slot index from 0 to
        // 2, not a page position.
        if (currentIndex == 2) {
            return pictureItems.get(0);
        }
        return pictureItems.get(currentIndex + 1);
    }

    /**
     * 当前显示的岗位的上一个控件
     *
     * @param currentIndex 当前索引
     * @return 上一个控件
     */
    private PictureItem getPreviousItem(int currentIndex) {
        // Slot 0 wraps to slot 2 by treating it as 3 before subtracting one.
        if (currentIndex == 0) {
            currentIndex = 3;
        }
        return pictureItems.get(currentIndex - 1);
    }

    /**
     * 是否含有下一个
     *
     * @param currentIndex 索引
     * @return bool
     */
    private boolean hasNext(int currentIndex) {
        // True while a page follows the given position, e.g. position 3 of 5 URLs has a next page
        // and position 4 does not.
        return currentIndex + 1 <= urls.size() - 1;
    }

    /**
     * 更新显示索引
     *
     * @param index index
     */
    private void updateIndicator(int index) {
        // The position is shown 1-based with the total, e.g. index 0 of 5 URLs passes 1 and 5. The
        // bottom text always gets it, and the title text gets it when the title exists.
        String content = getString(R.string.common_indicator, index + 1, urls.size());
        indicatorText.setText(content);
        if (titleIndexText != null) {
            titleIndexText.setText(content);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Relies on showActionBar from initActionBar and on urls and startIndex from handleIntent.
        // The bottom bar with the done button appears only with the action bar and the plain
        // position text only without it; the preview entry is always hidden.
        bottomLayout = findViewById(R.id.m4399_activity_bottom_ll);
        indicatorText = (TextView) findViewById(R.id.m4399_activity_circle_indicator_paged_text_indicator);
        indicatorText.setVisibility(showActionBar ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
        bottomLayout.findViewById(R.id.m4399_activity_choose_picture_preview_tv).setVisibility(View.GONE);
        doneCountText = (TextView) findViewById(R.id.m4399_activity_choose_picture_done_count_tv);
        viewPager = (ViewPager) findViewById(R.id.m4399_activity_circle_indicator_paged_pager);
        viewPager.setOnPageChangeListener(this);
        findViewById(R.id.m4399_activity_choose_picture_done_ll).setOnClickListener(this);

        //初始化控件
        pictureItems = new ArrayList<PictureItem>();
        // Exactly three page views are built and reused for every position. Each TouchImageView
        // gets an entry in targetTagMap up front, so the lookup in loadItem never returns null.
        for (int i = 0; i < 3; i++) {
            PictureItem pictureItem = new PictureItem(this);
            pictureItems.add(pictureItem);
            targetTagMap.put(pictureItem.getTouchImageView(), "");
        }

        //初始化Adapter
        PictureAdapter adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        // The start position is loaded and refreshed here directly with the same three calls
        // onPageSelected makes.
        viewPager.setCurrentItem(startIndex);
        updateIndicator(startIndex);
        showPage(startIndex);
        updateCheckState();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The start index comes from the passed intent while the lists come from getIntent(). A
        // missing or empty URL list becomes a one-entry list at index 0, so the pager and the
        // index math still have a page. A missing thumbnail list reuses the URL list, which makes
        // each url equal its iconUrl and skips the separate thumbnail request in loadImage3.
        startIndex = intent.getIntExtra("intent.extra.picture.url.index", 0);
        urls = getIntent().getStringArrayListExtra("intent.extra.picture.urls");
        iconUrls = getIntent().getStringArrayListExtra("intent.extra.picture.urls_icon");
        if (urls == null || urls.size() == 0) {
            urls = new ArrayList<String>();
            urls.add("");
            startIndex = 0;
        }
        if (iconUrls == null || iconUrls.size() == 0) {
            iconUrls = urls;
        }

        //加载图片的地址回调
        requestListener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // A failed load into the TouchImageView shows child 1 and hides the thumbnail,
                // loading and error layers, so the TouchImageView's own content is what remains.
                if (target instanceof ImageViewTarget) {
                    View img = ((ImageViewTarget) target).getView();
                    if (img instanceof ImageView) {
                        LinearLayout lin = (LinearLayout) img.getParent();
                        FrameLayout frame = (FrameLayout) lin.getParent();
                        for (int i = 0; i < frame.getChildCount(); i++) {
                            int visi = i == 1 ? View.VISIBLE : View.GONE;
                            frame.getChildAt(i).setVisibility(visi);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (target instanceof ImageViewTarget) {
                    View img = ((ImageViewTarget) target).getView();
                    if (img instanceof ImageView) {
                        LinearLayout lin = (LinearLayout) img.getParent();
                        FrameLayout frame = (FrameLayout) lin.getParent();
                        for (int i = 0; i < frame.getChildCount(); i++) {
                            int visi = i == 1 ? View.VISIBLE : View.GONE;
                            frame.getChildAt(i).setVisibility(visi);
                        }
                    }
                }
                // loadFile calls this directly with the IntensifyImageView as model, a File
                // resource and a null target. That path hands the file to the IntensifyImageView,
                // tags it for savePicture and shows child 0 alone. Glide-driven calls return false
                // after the visibility switch, so Glide still sets the resource on its target.
                if (!(model instanceof IntensifyImageView) || !(resource instanceof File)) {
                    return false;
                }
                File file = (File) resource;
                IntensifyImageView intensifyImageView = (IntensifyImageView) model;
                intensifyImageView.setImage(file);
                intensifyImageView.setTag(R.id.forum_view_set_tag_key_1, file);
                LinearLayout lin = (LinearLayout) intensifyImageView.getParent();
                FrameLayout frame = (FrameLayout) lin.getParent();
                for (int i = 0; i < frame.getChildCount(); i++) {
                    int visi = i == 0 ? View.VISIBLE : View.GONE;
                    frame.getChildAt(i).setVisibility(visi);
                }
                return false;
            }
        };
        // Save is id 0 and cancel id 1; onItemClick acts on these ids.
        List<ContextDialog.ContextDialogItem> adapterSources = new ArrayList<>();
        adapterSources.add(new ContextDialog.ContextDialogItem(0, getString(R.string.m4399_topic_detail_save_photo)));
        adapterSources.add(new ContextDialog.ContextDialogItem(1, getString(R.string.common_cancel)));
        actionSheet = DialogUtils.showContextDialog(this, R.string.m4399_topic_detail_pic_edit, adapterSources, null, this);
    }

    /**
     * Clamps the position to the last URL, uses position modulo 3 as its slot and loads it, then
     * loads the neighbouring pages into the other two slots. E.g. position 4 of 6 uses slot 1,
     * page 5 goes to slot 2 (5 % 3) and page 3 to slot 0 (3 % 3), so no slot is asked to hold two
     * pages. The slot kept in currentIndex is the one savePicture reads.
     */
    public void showPage(int position) {
        if (position > urls.size() - 1) {
            position = urls.size() - 1;
        }
        String url = urls.get(position);
        String iconUrl = iconUrls.get(position);
        currentIndex = position % 3;
        loadItem(pictureItems.get(currentIndex), url, iconUrl);
        if (hasNext(position)) {
            PictureItem nextItem = getNextItem(currentIndex);
            loadItem(nextItem, urls.get(position + 1), iconUrls.get(position + 1));
        }
        if (hasPrevious(position)) {
            PictureItem nextItem = getPreviousItem(currentIndex);
            loadItem(nextItem, urls.get(position - 1), iconUrls.get(position - 1));
        }
    }

    private void loadItem(PictureItem item, String url, String iconUrl) {
        // Zoom is reset even when the slot already holds this URL.
        if (item.getTouchImageView().isZoomed()) {
            item.getTouchImageView().resetZoom();
        }
        item.getIntensifyImageView();
        // A slot already recorded under this URL is left as is, so repeated showPage calls for
        // nearby pages do not reload. Otherwise the slot returns to its loading state, loses its
        // saved-file tags and is recorded under the new URL before loading. Callbacks from an
        // earlier URL then see the mismatch and are ignored.
        if (targetTagMap.get(item.getTouchImageView()).equals(url)) {
            return;
        }
        item.show();
        item.getIntensifyImageView().setTag(R.id.forum_view_set_tag_key_1, null);
        item.getTouchImageView().setTag(R.id.forum_view_set_tag_key_1, null);
        targetTagMap.put(item.getTouchImageView(), url);
        loadImage3(url, iconUrl, item);
    }

    private void loadImage3(final String url, String iconUrl, final PictureItem item) {
        // Both network requests below carry this fixed referer header.
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("referer", "http://app.forums.example/")
                .build();
        //加载预览图
        String bitmapPath = null;
        // From API 11 the helper's cache is checked for the thumbnail; below that the cache
        // manager is asked directly.
        if (Build.VERSION.SDK_INT >= 11) {
            if (WebImageCacheHelper.isCached(iconUrl)) {
                bitmapPath = WebImageCacheHelper.getCachedPath(iconUrl);
            }
        } else {
            bitmapPath = WebImageCacheManager.getInstance().getCachedPath(iconUrl);
        }
        // Making the loading layer transparent lets the preview beneath it show through while the
        // spinner keeps turning. A decode failure only prints the stack trace.
        if (!StringUtils.isBlank(bitmapPath)) {
            item.getLoadingView().setBackgroundColor(getResources().getColor(R.color.m4399_transparent));
            try {
                item.getThumbnail().setImageBitmap(BitmapUtils.getBitmap(bitmapPath, 1000));
            } catch (IOException e) {
                e.printStackTrace();
            }
            item.getThumbnailLayout().setVisibility(View.VISIBLE);
        } else if (!url.equals(iconUrl)) {
            item.getLoadingView().setBackgroundColor(getResources().getColor(R.color.m4399_transparent));
            item.getThumbnailLayout().setVisibility(View.VISIBLE);
            Glide.with(this).load(new GlideUrl(iconUrl, headers)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    item.getThumbnail().setImageBitmap(resource);
                }
            });
        }
        //加载大图
        if(url.startsWith("http")){
            Glide.with(this).load(new GlideUrl(url, headers)).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    if (url.equals(targetTagMap.get(item.getTouchImageView()))) {
                        loadFile(resource, item);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (!url.equals(targetTagMap.get(item.getTouchImageView()))) {
                        return;
                    }
                    GlideUtil.getInstance().loadImage(
                            item.getTouchImageView(),
                            url,
                            true,
                            R.drawable.m4399_patch9_common_hei_bg,
                            R.drawable.m4399_patch9_common_hei_bg,
                            requestListener,
                            null);
                }
            });
        }else {
            // Anything else is treated as a local path. An existing file goes through loadFile,
            // and a missing one falls back to a Glide load that caches the source data.
            File file = new File(url);
            if(!loadFile(file, item))
                GlideUtil.getInstance().loadImage(
                        item.getTouchImageView(),
                        url,
                        true,
                        R.drawable.m4399_patch9_common_hei_bg,
                        R.drawable.m4399_patch9_common_hei_bg,
                        requestListener,
                        null,
                        DiskCacheStrategy.SOURCE);

        }
    }

    /**
     * Returns false only when the file is null or absent. PNG and JPEG files are passed straight
     * to the shared listener with the IntensifyImageView as model, which displays them there. Any
     * other detected type goes through Glide into the TouchImageView, and the file is tagged there
     * for savePicture.
     */
    private boolean loadFile(File resource, PictureItem item){
        if(resource!=null && resource.exists()){
            ImageHeaderParser.ImageType imageType = FileUtils.getImageType(resource.getAbsolutePath());
            if(imageType==ImageHeaderParser.ImageType.PNG_A ||
                    imageType==ImageHeaderParser.ImageType.PNG ||
                    imageType==ImageHeaderParser.ImageType.JPEG){
                requestListener.onResourceReady(resource, item.getIntensifyImageView(), null, false, false);
            }else{
                GlideUtil.getInstance().loadImage(
                        item.getTouchImageView(),
                        resource,
                        requestListener,
                        R.drawable.m4399_patch9_common_hei_bg,
                        R.drawable.m4399_patch9_common_hei_bg,
                        true);
                item.getTouchImageView().setTag(R.id.forum_view_set_tag_key_1, resource);
            }
            return true;
        }
        return false;
    }

    private boolean hasPrevious(int currentIndex) {
        // True for any position above 0.
        return currentIndex - 1 >= 0;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_text_indicator_paged;
    }


    /**
     * One reusable page: a FrameLayout stacking, bottom to top, the IntensifyImageView layout, the
     * TouchImageView layout, the thumbnail, the loading spinner and the error image. The shared
     * listener picks the visible layer by child index, so the order in buildViews must stay fixed.
     */
    private class PictureItem {

        private ImageView thumbnailView;

        private LinearLayout thumbnailLayout;

        /**
         * 大图的控件
         */
        private TouchImageView touchImageView;
        /**
         * Displays PNG and JPEG files handed over by loadFile; its tap and long-press handlers
         * match those of the TouchImageView.
         */
        private IntensifyImageView intensifyImageView;
        /**
         * 加载失败时显示的控件
         */
        private LinearLayout errorLayout;
        /**
         * 加载图标的控件
         */
        private LinearLayout loadingLayout;
        /**
         * 集合的容器
         */
        private FrameLayout container;
        private Context context;
        /**
         * 缩放控件的容器
         */
        private LinearLayout intensifyLayout;
        private LinearLayout touchLayout;

        /**
         * 全部的控件拉伸的样式
         */
        private FrameLayout.LayoutParams fillParams, wrapParams;

        public PictureItem(Context context) {
            // The layout params are built before buildViews because every create method uses them.
            this.context = context;
            fillParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            fillParams.gravity = Gravity.CENTER;
            wrapParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            wrapParams.gravity = Gravity.CENTER;
            buildViews(context);
        }

        /**
         * 创建集合的容器
         */
        private void createContainer() {
            container = new FrameLayout(PictureGalleryActivity.this);
            container.setLayoutParams(fillParams);
        }

        /**
         * 缩放控件的容器
         */
        private void createIntensifyLayout() {
            intensifyLayout = new LinearLayout(PictureGalleryActivity.this);
            intensifyLayout.setLayoutParams(fillParams);
            intensifyLayout.setGravity(Gravity.CENTER);
            intensifyLayout.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            intensifyImageView = new IntensifyImageView(context);
            intensifyImageView.setMaximumScale(3.0f);
            intensifyImageView.setScaleType(b_2.e_2.FIT_AUTO);
            //设置点击事件
            intensifyImageView.setOnSingleTapListener(new b_2.d_2() {
                @Override
                public void a(boolean b) {
                    // With the action bar, a tap hides or shows the action bar and the bottom bar
                    // together; without it, a tap closes the page.
                    if (showActionBar) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar.isShowing()) {
                            actionBar.hide();
                            hideBottomBar();
                        } else {
                            actionBar.show();
                            showBottomBar();
                        }
                    } else {
                        closePage(true);
                    }
                }
            });
            intensifyImageView.setOnLongPressListener(new b_2.b_3() {
                @Override
                public void a(boolean b) {
                    // The save sheet opens only when neither the loading layer nor the error layer
                    // is showing.
                    if (errorLayout.getVisibility() == View.GONE && loadingLayout.getVisibility() == View.GONE) {
                        actionSheet.show();
                    }
                }
            });
            intensifyImageView.setLayoutParams(fillParams);
            intensifyLayout.addView(intensifyImageView);
        }

        /**
         * 加载 时的控件
         */
        private void createLoading() {
            loadingLayout = new LinearLayout(PictureGalleryActivity.this);
            loadingLayout.setLayoutParams(fillParams);
            loadingLayout.setGravity(Gravity.CENTER);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            ProgressBar progressBar = new ProgressBar(PictureGalleryActivity.this);
            progressBar.setLayoutParams(wrapParams);
            loadingLayout.addView(progressBar);
        }

        /**
         * 错误的布局
         */
        private void createError() {
            errorLayout = new LinearLayout(PictureGalleryActivity.this);
            errorLayout.setLayoutParams(fillParams);
            errorLayout.setGravity(Gravity.CENTER);
            errorLayout.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            LinearLayout lin = new LinearLayout(PictureGalleryActivity.this);
            lin.setLayoutParams(fillParams);
            lin.setGravity(Gravity.CENTER);
            lin.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            ImageView img = new ImageView(context);
            img.setLayoutParams(wrapParams);
            img.setImageDrawable(getResources().getDrawable(R.drawable.m4399_ic_topic_detail_loadimage_error));
            lin.addView(img);
            errorLayout.addView(lin);
            errorLayout.setVisibility(View.GONE);
        }

        /**
         * 触摸控件的容器
         */
        private void createTouchLayout() {
            touchLayout = new LinearLayout(PictureGalleryActivity.this);
            touchLayout.setLayoutParams(fillParams);
            touchLayout.setGravity(Gravity.CENTER);
            touchLayout.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            touchImageView = new TouchImageView(context);
            touchImageView.setLayoutParams(fillParams);
            touchImageView.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            touchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same tap behaviour as the IntensifyImageView, for the images Glide shows in
                    // this view.
                    if (showActionBar) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar.isShowing()) {
                            actionBar.hide();
                            hideBottomBar();
                        } else {
                            actionBar.show();
                            showBottomBar();
                        }
                    } else {
                        closePage(true);
                    }
                }
            });
            touchImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (errorLayout.getVisibility() == View.GONE && loadingLayout.getVisibility() == View.GONE) {
                        actionSheet.show();
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            touchLayout.addView(touchImageView);
        }

        /**
         * 获取缩略图控件
         *
         * @return 缩略图控件
         */
        public ImageView getThumbnail() {
            return thumbnailView;
        }

        public IntensifyImageView getIntensifyImageView() {
            return intensifyImageView;
        }

        /**
         * 获取加载的控件
         *
         * @return 加载的控件
         */
        public LinearLayout getLoadingView() {
            return loadingLayout;
        }

        /**
         * 获取触摸的控件
         *
         * @return 触摸的控件
         */
        public TouchImageView getTouchImageView() {
            return touchImageView;
        }

        /**
         * 显示全部的控件
         *
         * @return 当前对象
         */
        public PictureItem show() {
            // Puts the page back in its loading state. Every layer but the error one becomes
            // visible, with the spinner on top until the shared listener picks a single layer.
            loadingLayout.setVisibility(View.VISIBLE);
            intensifyLayout.setVisibility(View.VISIBLE);
            touchLayout.setVisibility(View.VISIBLE);
            thumbnailLayout.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * @return 集合的容器
         */
        public FrameLayout getContainer() {
            return container;
        }

        public LinearLayout getThumbnailLayout() {
            return thumbnailLayout;
        }

        private void createThumbnail(){
            // The wrap-content params only size the image inside; buildViews adds this layout to
            // the frame with fillParams, which replace them.
            thumbnailLayout = new LinearLayout(PictureGalleryActivity.this);
            LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            thumbnailLayout.setLayoutParams(linParams);
            thumbnailLayout.setGravity(Gravity.CENTER);
            thumbnailLayout.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            thumbnailView = new ImageView(context);
            thumbnailView.setBackgroundColor(getResources().getColor(R.color.m4399_hei_000000));
            thumbnailView.setLayoutParams(linParams);
            thumbnailLayout.addView(thumbnailView, linParams);
        }

        private void buildViews(Context context) {
            // The add order below fixes the child indices 0 to 4 that the shared load listener
            // depends on. The loading and error layouts keep the fill params set in their create
            // methods.
            createContainer();
            createIntensifyLayout();
            createTouchLayout();
            createThumbnail();
            createLoading();
            createError();
            container.addView(intensifyLayout, fillParams);
            container.addView(touchLayout, fillParams);
            container.addView(thumbnailLayout, fillParams);
            container.addView(loadingLayout);
            container.addView(errorLayout);
        }
    }

    /**
     * Maps every pager position onto one of the three PictureItem containers. destroyItem is
     * empty, so a container stays attached until its slot is reused for another position.
     */
    class PictureAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The slot's container is first removed from any pager holding it, since a view can
            // have only one parent, then added at index 0. This works because the pager by default
            // keeps only the current page and one page on each side, which never needs the same
            // slot twice.
            position = position % 3;
            ViewPager currentParent = (ViewPager) pictureItems.get(position).getContainer().getParent();
            if (currentParent != null) {
                currentParent.removeView(pictureItems.get(position).getContainer());
            }
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(pictureItems.get(position).getContainer(), 0);
            return pictureItems.get(position).getContainer();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
