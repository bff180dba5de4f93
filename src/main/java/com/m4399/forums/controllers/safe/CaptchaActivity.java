/*
 * Shows a captcha image and submits the user's answer through one reusable CaptchaRequest.
 * handleIntent reads the initial captcha from the intent and builds the request with its id, and
 * initViews shows the image and opens the keyboard. Submit sends the typed text, and tapping the
 * image clears the request and loads again. A response code of 100 returns RESULT_OK and closes
 * the page; code 210 or a failure refreshes the image through updateCaptcha, which remembers the
 * newest captcha in lastCaptchaData.
 */
package com.m4399.forums.controllers.safe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsPtrNetWorkActivity;
import com.m4399.forums.base.network.request.safe.CaptchaRequest;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.CaptchaView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 验证码界面
 */
public class CaptchaActivity extends ForumsPtrNetWorkActivity implements View.OnClickListener {

    /**
     * The captcha from the intent, used as the fallback when no newer one has been received.
     */
    private CaptchaDataModel captchaData;
    private CaptchaRequest captchaRequest;
    /**
     * The most recent captcha received from a response, preferred over captchaData when a response
     * carries no id.
     */
    private CaptchaDataModel lastCaptchaData;
    private CaptchaView captchaView;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle b = intent.getExtras();
        // The extra must be present, because neither the bundle nor the parcelable is checked for
        // null.
        captchaData = (CaptchaDataModel) b.getParcelable("intent.extra.captcha_id");
        captchaRequest = new CaptchaRequest(captchaData.getCaptchaId());
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_acitvity_captcha;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        captchaView = (CaptchaView) findViewById(R.id.m4399_activity_captcha);
        captchaView.setCaptchaImage(captchaData.getCaptchaUrl());
        findViewById(R.id.m4399_activity_captcha_submit).setOnClickListener(this);
        findViewById(R.id.captcha_image_view).setOnClickListener(this);
        findViewById(R.id.m4399_activity_captcha_rule).setOnClickListener(this);
        ((TextView)findViewById(R.id.m4399_activity_captcha_rule)).setCompoundDrawablePadding(DensityUtils.dip2px(this, 10));
        // Pull-to-refresh is disabled, matching the empty onRefreshStarted.
        ptrView.setEnabled(false);
        KeyboardUtils.showKeyboard(captchaView.getCaptchaEditView(), this);
    }

    @Override
    public void closePage(boolean always) {
        KeyboardUtils.hideKeyboardIfOpen(this, captchaView.getCaptchaEditView());
        super.closePage(always);
    }

    @Override
    public void onRefreshStarted(View view) {
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // A warning is shown only when the request has content, but the image is refreshed on
        // every failure.
        if(!request.isEmpty()) {
            ForumsToastUtil.showWarning(request.getMessage());
        }
        updateCaptcha((CaptchaRequest)request);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // The two code checks are independent, and any other code leaves the page as it is.
        if(request.getCode() == 100) {
            KeyboardUtils.hideKeyboardIfOpen(this, captchaView.getCaptchaEditView());
            setResult(RESULT_OK);
            closePage(true);
        }
        if(request.getCode() == 210) {
            updateCaptcha((CaptchaRequest) request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_captcha_rule:
                KeyboardUtils.hideKeyboardIfOpen(this, captchaView.getCaptchaEditView());
                TopicSimpleDataModel topicSimpleDataModel = new TopicSimpleDataModel();
                topicSimpleDataModel.setTid(1418841);
                topicSimpleDataModel.setTagId(81116);
                RouterUtil.goToTopicDetail(this, topicSimpleDataModel);
                break;
            case R.id.m4399_activity_captcha_submit:
                // Only an exactly empty answer is rejected; any other text is sent as typed.
                if(captchaView.getInputedCaptcha().equals("")) {
                    ForumsToastUtil.showWarning(R.string.alert_null_captcha);
                    return;
                }
                captchaRequest.setCaptcha(captchaView.getInputedCaptcha());
                dataProvider.loadData(captchaRequest);
                break;
            case R.id.captcha_image_view:
                // Clearing the request before loading asks for a fresh captcha, and the response
                // comes back through the same success and failure handlers.
                captchaRequest.clear();
                dataProvider.loadData(captchaRequest);
                break;
        }
    }

    private void updateCaptcha(CaptchaRequest request) {
        if(request.getCaptchaData() == null) {
            return;
        }
        // When the response has no id, the last known captcha (or the initial one) is reused. The
        // current time in milliseconds is appended to its URL so the image loader sees a new
        // address and fetches the image again.
        if(StringUtils.isBlank(request.getCaptchaData().getCaptchaId())
                ) {
            if(lastCaptchaData != null) {
                captchaView.setCaptchaImage(lastCaptchaData.getCaptchaUrl()
                        + System.currentTimeMillis());
                captchaRequest.setCaptchaId(lastCaptchaData.getCaptchaId());
            } else {
                captchaView.setCaptchaImage(captchaData.getCaptchaUrl()
                        + System.currentTimeMillis());
                captchaRequest.setCaptchaId(captchaData.getCaptchaId());
            }

        } else {
            // A response with an id replaces the request's id and is remembered as the newest
            // captcha.
            captchaView.setCaptchaImage(request.getCaptchaData().getCaptchaUrl());
            captchaRequest.setCaptchaId(request.getCaptchaData().getCaptchaId());
            lastCaptchaData = request.getCaptchaData();
        }
    }
}
