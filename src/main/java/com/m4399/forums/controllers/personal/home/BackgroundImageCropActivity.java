package com.m4399.forums.controllers.personal.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.widgets.crop.CropImageView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;

/**
 * 个人主页背景图片裁剪，裁剪后进入背景预览
 */
public class BackgroundImageCropActivity extends ForumsBaseActivity implements View.OnClickListener {

    private static final String TAG = "BackgroundImageCropActivity";

    /** 图片路径 */
    private String imagePath;

    /** 图片资源 */
    private Bitmap bitmap;

    /** 裁剪区域宽度，与个人主页背景同比例(宽:高 = 9:10) */
    private int cropWidth;

    private int cropHeight;

    private CropImageView cropView;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_image_crop;
    }

    @Override
    protected void handleIntent(Intent intent) {
        imagePath = intent.getStringExtra("intent.extra.image.path");
        cropWidth = DeviceUtils.getDeviceWidthPixels(this);
        cropHeight = cropWidth / 9 * 10;
        try {
            bitmap = BitmapUtils.getBitmap(imagePath, cropWidth);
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

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (bitmap != null) {
            cropView = (CropImageView) findViewById(R.id.m4399_activity_image_crop_view);
            cropView.setUseDp(false);
            cropView.setBitmap(bitmap, cropWidth, cropHeight);
            cropView.setClipToCircle(false);
            findViewById(R.id.m4399_activity_image_crop_rotate_btn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_image_crop_rotate_btn) {
            cropView.rotate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_save_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m4399_menu_save && cropView != null) {
            Bitmap cropedBitmap = cropView.getCropImage();
            String path = PhotoUtil.generatePhotoPath();
            if (cropedBitmap != null && BitmapUtils.saveBitmap2file(cropedBitmap, path)) {
                // 自定义背景：预览页以本地文件上传(recommended_image_id 为 -1)
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.image.path", path);
                bundle.putInt("intent.extra.recommended_image_id", -1);
                bundle.putParcelable("intent.extra.personal_home_user_info",
                        getIntent().getParcelableExtra("intent.extra.personal_home_user_info"));
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.personalHomePreviewPath, bundle, this, true);
                closePage(false);
            } else {
                ForumsToastUtil.showWarning(R.string.personal_center_image_save_fail);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
