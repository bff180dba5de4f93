/*
 * Shows a preview of the personal homepage with a candidate background and, on save, uploads that
 * choice as the user's background. handleIntent reads the image path, recommended image id and
 * user info from the intent and builds the SetBackgroundRequest. initViews loads the background,
 * either from a path string with a spinning indicator or from a local file, and fills the rest of
 * the page through bindUserInfo. The save button hands that same request to dataProvider, whose
 * callbacks show and dismiss the progress dialog. On success the activity broadcasts a close
 * signal and the new background, then closes itself.
 */
package com.m4399.forums.controllers.personal.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsNetworkActivity;
import com.m4399.forums.base.request.feed2.SetBackgroundRequest;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.models.personal.PersonalHomepageUserInfoModel;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.NetworkUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;

/**
 * 个人中心，自定义背景预览
 */
public class PersonalHomepagePreviewActivity extends ForumsNetworkActivity implements View.OnClickListener, OnProviderLoadListener {

    private ImageView loadingImage;
    private ViewGroup contentLayout;
    private String imagePath;
    /**
     * Set to -1 when the intent has no recommended id. Any value above -1 makes initViews load
     * imagePath as a string with the spinner; otherwise the path is opened as a local File.
     */
    private int recommendedImageId;
    /**
     * 设置个人背景图片的请求
     */
    private SetBackgroundRequest api;
    /**
     * Must be non-null by the time initViews runs, because bindUserInfo dereferences it without a
     * check.
     */
    private PersonalHomepageUserInfoModel userInfo;

    // 等待滚动动画
    private ObjectAnimator rotateAnimator;
    // 进度等待对话框
    private CommonProgressDialog progressDialog;

    //个人主页元素控件
    private ImageView headerGifImage;
    private TextView topicNumText;
    private TextView digestNumText;
    private TextView commentNumText;
    private ImageView customBgImage;
    private TextView nicknameText;
    private TextView levelText;
    private TextView groupsNumText;
    private TextView followNumText;
    private TextView funsNumText;
    private TextView feedNumText;
    private TextView signText;
    private TextView footText;
    private TextView myTopicText;
    private TextView medalText;
    private ImageView verifiedIcon;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_personal_homepage_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before the base onCreate runs, so the preview page never shows
        // it.
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void handleIntent(Intent savedInstanceState) {
        super.handleIntent(savedInstanceState);
        // These keys match the extras that RecommendBackgroundPicActivity puts in its bundle when
        // it opens this page.
        imagePath = savedInstanceState.getStringExtra("intent.extra.image.path");
        recommendedImageId = savedInstanceState.getIntExtra("intent.extra.recommended_image_id", -1);
        userInfo = savedInstanceState.getParcelableExtra("intent.extra.personal_home_user_info");

        // The request is built once here and reused. onClick submits it on save, and onLoadSuccess
        // reads its image path back for the refresh broadcast.
        api = new SetBackgroundRequest();
        api.setType(recommendedImageId);
        api.setImagePath(imagePath);
        dataProvider.setApi(api);

        // Created once and never recreated. onLoadStart shows it and onLoadEnd dismisses it, so
        // every request reuses the same dialog.
        progressDialog = DialogUtils.createProgressDialog(this, R.string.setting_sending);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentLayout = (ViewGroup) findViewById(R.id.m4399_activity_personal_homepage_preview_content);
        findViewById(R.id.m4399_activity_personal_homepage_my_topic).setVisibility(View.GONE);
        loadingImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_preview_loading_iv);

        customBgImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_custom_bg);
        // The background is sized from the screen width at a 0.9 width-to-height ratio. For
        // example, a 1080 px wide screen gives 1080 / 0.9 = 1200 px of height.
        customBgImage.getLayoutParams().height = (int) (DeviceUtils.getDeviceWidthPixels(this) / 0.9f);

        // With a blank path no background is loaded and the spinner is hidden, so the page shows
        // only the user info.
        if (StringUtils.isNotBlank(imagePath)) {

            // 征对推荐背景，动画等待加载
            if (recommendedImageId > -1) {
                // Animates rotation from 360 to 0 degrees over 3000 ms with a linear interpolator
                // and infinite repeats, so the indicator turns at a steady rate until a load
                // callback ends it.
                rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation",
                        new float[]{360f, 0f});
                rotateAnimator.setDuration(3000);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.start();
                GlideUtil.getInstance().loadImage(customBgImage, imagePath, true, new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        // rotateAnimator is assigned before loadImage is called, so it exists even
                        // when the callback arrives synchronously.
                        rotateAnimator.end();
                        loadingImage.setVisibility(View.GONE);
                        contentLayout.removeView(loadingImage);
                        // A load failure with a network present shows the generic status-0
                        // warning. Without a network it shows the no-network warning instead.
                        if(NetworkUtils.isNetworkAvailable()){
                            ForumsToastUtil.showWarning(R.string.m4399_http_status_code_0);
                        }else {
                            ForumsToastUtil.showWarning(R.string.m4399_http_status_code_no_network);
                        }
                        // Returning false leaves Glide's own handling in place, so the error
                        // placeholder is still applied to the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // On success the spinner stops and is removed from the layout. Returning
                        // false lets Glide put the loaded image into customBgImage.
                        rotateAnimator.end();
                        loadingImage.setVisibility(View.GONE);
                        contentLayout.removeView(loadingImage);
                        return false;
                    }
                },R.color.m4399_hui_ebebeb,R.color.m4399_hui_ebebeb);
            } else {
                // A path without a recommended id is treated as a local file and loads without the
                // spinner.
                loadingImage.setVisibility(View.GONE);
                GlideUtil.getInstance().loadImage(customBgImage,new File(imagePath), R.color.m4399_hui_ebebeb, R.color.m4399_hui_ebebeb,true);
            }
        } else {
            loadingImage.setVisibility(View.GONE);
        }

        // The cancel and save buttons share this activity's onClick, which tells them apart by
        // view id.
        findViewById(R.id.m4399_activity_personal_homepage_preview_cancel_b).setOnClickListener(this);
        findViewById(R.id.m4399_activity_personal_homepage_preview_save_b).setOnClickListener(this);

        //****************************************************初始化个人主页基础要素*******************************
        headerGifImage = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_header_gif_imv);
        topicNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_topic_num_tv);
        commentNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_comment_num_tv);
        digestNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_digest_num_tv);
        nicknameText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_nickname_tv);
        levelText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_level);
        groupsNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_groups_num_tv);
        followNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_follow_num_tv);
        funsNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_funs_num_tv);
        signText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_sign_tv);
        footText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_foot_tv);
        myTopicText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_my_topic);
        medalText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_medal);
        feedNumText = (TextView) findViewById(R.id.m4399_activity_personal_homepage_feed_num_tv);
        verifiedIcon = (ImageView) findViewById(R.id.m4399_activity_personal_homepage_v);

        // Must follow the findViewById calls above, since bindUserInfo writes into those fields.
        bindUserInfo(userInfo);
        //****************************************************初始化个人主页基础要素************************************

        // 4.0 以下手动将头部背景高度同步为测量高度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below API 14, a global layout listener copies the measured height of the header
            // background into its layout params.
            final View headBgView = findViewById(R.id.m4399_activity_personal_homepage_head_bg_ll);
            headBgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The equality check stops the loop. After one requestLayout the two heights
                    // match, so later layout passes do nothing.
                    if (headBgView.getLayoutParams().height != headBgView.getMeasuredHeight()) {
                        headBgView.getLayoutParams().height = headBgView.getMeasuredHeight();
                        headBgView.requestLayout();

                    }
                }
            });
        }

    }

    /**
     * 将用户信息显示到界面
     */
    private void bindUserInfo(PersonalHomepageUserInfoModel userInfo) {
        // Avatar, counts, signature and verified badge are copied from the model into the views.
        // Nothing is fetched from the network except the avatar image.
        GlideUtil.getInstance().loadUserIconWithBorder(headerGifImage, userInfo.getAvatar(), 2.5f,null);
        String nickName = userInfo.getNick();
        // A nickname that is null, only whitespace, or the literal text "null" falls back to the
        // uid. For example, "  " and "null" both show the uid, while "abc" shows "abc".
        if (nickName == null || TextUtils.isEmpty(nickName.trim()) || nickName.equals("null")) {
            nicknameText.setText(userInfo.getUid());
        } else {
            nicknameText.setText(nickName);

        }
        String topicNumString = getString(R.string.personal_center_topic_num, userInfo.getNumThread());
        String commentNumString = getString(R.string.personal_center_comment_num, userInfo.getNumReply());
        String digestNumString = getString(R.string.personal_center_digest_num, userInfo.getNumDigest());
        // Uses the same thread count as the topic label. initViews hides the my-topic view, but it
        // is still filled here.
        String myTopicString = getString(R.string.personal_homepage_topic, userInfo.getNumThread());

        topicNumText.setText(topicNumString);
        commentNumText.setText(commentNumString);
        digestNumText.setText(digestNumString);
        levelText.setText(String.valueOf(userInfo.getGrade()));
        medalText.setText(String.valueOf(userInfo.getNumMedal()));
        myTopicText.setText(myTopicString);
        groupsNumText.setText(String.valueOf(userInfo.getNumTag()));
        followNumText.setText(String.valueOf(userInfo.getNumFollow()));
        funsNumText.setText(String.valueOf(userInfo.getNumFuns()));
        // Unlike the other counts, the feed count goes through ForumsStringUtil.format rather than
        // String.valueOf.
        feedNumText.setText(ForumsStringUtil.format(userInfo.getNumFeed()));
        // A blank signature is replaced by the default self-signature string.
        if (StringUtils.isBlank(userInfo.getSign())) {
            signText.setText(getString(R.string.personal_homepage_default_self_sign));
        } else {
            signText.setText(userInfo.getSign());
        }
        footText.setText(String.valueOf(userInfo.getNumVisitor()));


        // The verified icon uses GONE rather than INVISIBLE when not verified, so it takes no
        // space.
        int visibility = userInfo.isVerified() ? View.VISIBLE : View.GONE;
        verifiedIcon.setVisibility(visibility);
    }


    /**
     * 点击事件的处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_personal_homepage_preview_cancel_b:
                // Cancel leaves through the normal back path and then logs the analytics event.
                onBackPressed();
                EventUtils.onEvent("person_homepage_preview_cancel");
                break;
            case R.id.m4399_activity_personal_homepage_preview_save_b:
                // Only submits the request. Progress display and the result are handled by the
                // OnProviderLoadListener callbacks below.
                dataProvider.loadData(api);
                EventUtils.onEvent("person_homepage_preview_save");
                break;
        }
    }

    /**
     * 请求结束
     */
    @Override
    public void onLoadEnd(ApiRequest apiRequest) {
        // Dismisses the dialog on every finished request, whether it succeeded or not.
        progressDialog.dismiss();
    }

    /**
     * 请求开始
     */
    @Override
    public void onLoadStart(ApiRequest apiRequest) {
        progressDialog.show();
    }

    /**
     * 请求成功
     */
    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        ForumsToastUtil.showSuccess(apiRequest.getMessage());
        // Sent synchronously, so the receivers of the close action finish handling it before the
        // refresh broadcast goes out and before this page closes. RecommendBackgroundPicActivity
        // is one such receiver; it closes without animation.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("com.m4399.forums.base.constance.BroadcastAction.finish_activity_without_animation"));

        // Carries the uploaded path and the recommended id (-1 for a non-recommended image) so a
        // receiver can update the shown background without reloading.
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.personal_home_refresh_background");
        intent.putExtra("intent.extra.personal_home_background", api.getImagePath());
        intent.putExtra("intent.extra.recommended_image_id", recommendedImageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Closes this page last, after both broadcasts are sent.
        closePage(true);
    }
}
