/*
 * Loads the image named in the launching intent, lets the user rotate it and choose a crop area in
 * a round-clipped CropImageView, then writes the crop to a new file and hands its path back to the
 * caller. handleIntent must run before initViews: it fills bitmap, and initViews sets up the crop
 * view and rotate button only when bitmap is non-null. An optional headgear image is loaded into
 * its own ImageView from a separate path. Saving from the menu reads the crop out of cropView, so
 * it relies on the view that initViews set up.
 */
package com.m4399.forums.controllers.personal.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.ui.widgets.crop.CropImageView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 图片裁剪
 */
public class ImageCropActivity extends ForumsBaseActivity implements View.OnClickListener {

    /** logger tag */
    private static final String TAG = "ImageCropActivity";

    /** 裁剪区域宽度 */
    private int cropWidth;

    /** 裁剪区域高度 */
    private int cropHeight;

    /** 图片路径 */
    private String imagePath;

    /** 挂件路径，可选 */
    private String headgearPath;

    /** 图片资源 */
    private Bitmap bitmap;

    /** 当前图片旋转角度 */
    private int rotation;

    /** 图片裁剪控件 */
    private CropImageView cropView;

    /** 挂件 */
    private ImageView headgearView;

    @Override protected int getLayoutId2() {
        return R.layout.m4399_activity_image_crop;
    }

    @Override protected void handleIntent(Intent intent) {
        // The crop size falls back to 200 by 200 when the caller sends no width or height extra.
        cropWidth = intent.getIntExtra("intent.extra.crop_image.width", 200);
        cropHeight = intent.getIntExtra("intent.extra.crop_image.height", 200);
        imagePath = intent.getStringExtra("intent.extra.image.path");
        headgearPath = intent.getStringExtra("intent.extra.headgear");

        try {
            // The screen width in pixels is passed along with the path. Catching Throwable also
            // covers errors such as OutOfMemoryError, so a failed decode, like a null result, only
            // shows a warning and closes the page.
            bitmap = BitmapUtils.getBitmap(imagePath, DeviceUtils.getDeviceWidthPixels(this));
            if (bitmap == null) {
                ForumsToastUtil.showWarning(R.string.personal_center_image_load_fail);
                closePage(true);
            }
        } catch (Throwable throwable) {
            MyLog.e(TAG, "加载图片失败,path :" + imagePath + ", message :" + throwable.getMessage());
            ForumsToastUtil.showWarning(R.string.personal_center_image_load_fail);
            closePage(true);
        }
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        if (bitmap != null) {
            cropView = (CropImageView) findViewById(R.id.m4399_activity_image_crop_view);
            cropView.setBitmap(bitmap, cropWidth, cropHeight);
            cropView.setClipToCircle(true);

            findViewById(R.id.m4399_activity_image_crop_rotate_btn).setOnClickListener(this);
        }

        // Headgear is loaded only when a non-blank path was given. A garbage collection is
        // requested first, and Glide gets the transparent colour for both of its last two
        // arguments.
        if (StringUtils.isNotBlank(headgearPath)) { //用户头像个人中心-挂件
            Runtime.getRuntime().gc();
            headgearView = (ImageView) findViewById(R.id.m4399_activity_image_crop_headgear);
            GlideUtil.getInstance().loadImage(headgearView, headgearPath, true,R.color.transparent ,R.color.transparent);
        }


    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m4399_activity_image_crop_rotate_btn) {
            cropView.rotate();
            // rotation counts the turns in steps of 90 degrees and wraps at 360. For example, a
            // tap at 270 gives 360 % 360 = 0.
            rotation += 90;
            rotation %= 360;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_save_image, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m4399_menu_save) {
            Bitmap cropedBitmap = cropView.getCropImage();
            if (cropedBitmap == null) {
                ForumsToastUtil.showWarning(R.string.personal_center_image_save_fail);
            } else {
                // The crop is saved under a freshly generated path. Only when the write succeeds
                // is that path returned as the intent.extra.croped.image.path extra with RESULT_OK
                // and the page finished; otherwise a warning is shown and the page stays open for
                // another try.
                String path = PhotoUtil.generatePhotoPath();
                MyLog.d(TAG, "裁剪图片路径:" + path);
                boolean result = BitmapUtils.saveBitmap2file(cropedBitmap, path);
                MyLog.d(TAG, "保存裁剪图片结果:" + result);
                if (result) {
                    Intent data = new Intent();
                    data.putExtra("intent.extra.croped.image.path", path);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ForumsToastUtil.showWarning(R.string.personal_center_image_save_fail);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
