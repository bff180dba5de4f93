/*
 * Collects a free-text report reason in the shared edit screen and sends it as either a dynamic
 * report or a topic report. handleIntent picks the request from the report type: type 8, also the
 * default, builds a DynamicReportRequest and type 1 builds a TopicReportRequest, each logging a
 * click event. commitContent rejects blank text, fills the built request with id, type and reason,
 * and loads it. Any success closes the page, and there is neither initial text nor draft saving.
 */
package com.m4399.forums.controllers.safe;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsCommonEditActivity;
import com.m4399.forums.base.network.request.safe.DynamicReportRequest;
import com.m4399.forums.base.network.request.safe.TopicReportRequest;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

public class ReportActivity extends ForumsCommonEditActivity{
    private TopicReportRequest topicReport;
    private DynamicReportRequest dynamicReport;
    private String reportId;
    private int reportType;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        reportId = intent.getStringExtra("intent.extra.report_id");
        reportType = intent.getIntExtra("intent.extra.report_type", 8);
        // Any type other than 8 or 1 builds neither request, so commitContent then only logs the
        // event and checks the text.
        if(reportType == 8) {
            dynamicReport = new DynamicReportRequest(this);
            EventUtils.onEvent("click_report", "动态详细页");
        }
        if(reportType == 1) {
            topicReport = new TopicReportRequest(this);
            EventUtils.onEvent("click_report", "话题详细页");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        editText.setHint(getString(R.string.m4399_report_hint));

    }

    @Override
    protected String getInitialText() {
        return null;
    }


    @Override
    protected void saveDraft() {
        //do nothing
    }

    @Override
    protected void commitContent(EditText editText) {
        EventUtils.onEvent("report_click_post");
        String content = editText.getText().toString();
        if(StringUtils.isBlank(content)) {
            ForumsToastUtil.showWarning(getString(R.string.m4399_report_null_tips));
            return;
        }
        // At most one request is non-null, so exactly one is sent for type 8 or 1.
        if(dynamicReport != null) {
            dynamicReport.setId(reportId);
            dynamicReport.setType(reportType);
            dynamicReport.setReason(content);
            dataProvider.loadData(dynamicReport);
        }
        if(topicReport != null) {
            topicReport.setTid(reportId);
            topicReport.setType(reportType);
            topicReport.setReason(content);
            dataProvider.loadData(topicReport);

        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // The base class handles the success first, then the page closes regardless of the
        // response content.
        super.onLoadSuccess(request);
        closePage(true);
    }

    @Override
    public boolean isTranslucentActivity() {
        // This reads editText, so it holds only after initViews has run, and it returns true only
        // while the editor holds non-blank text.
        return !StringUtils.isBlank(editText.getText().toString());
    }
}
