/*
 * Edits one friend's remark: the field starts with the current remark, or empty with the nickname
 * as hint, and submitting sends FriendMarksRequest through dataProvider. Only on success is the
 * new remark broadcast and returned as an OK result carrying the friend uid and remark, after
 * which the page closes.
 */
package com.m4399.forums.controllers.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsCommonEditActivity;
import com.m4399.forums.base.request.friend.FriendMarksRequest;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 修改好友备注名，结果以请求码109返回，并广播备注名的变化
 */
public class EditRemarkActivity extends ForumsCommonEditActivity {

    private String nickName;
    private String remarkName;
    private String ouid;

    private FriendMarksRequest marksRequest;
    private String inputText;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        nickName = intent.getStringExtra("intent.extra.edit_remark_nick");
        remarkName = intent.getStringExtra("intent.extra.edit_remark_remark");
        ouid = intent.getStringExtra("intent.extra.edit_remark_ouid");
        // The request is built once and bound to the friend's uid; commitContent only sets the
        // text before each send.
        marksRequest = new FriendMarksRequest(this);
        marksRequest.setFuid(ouid);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(getString(R.string.m4399_im_edit_remark));
        editText.setHint(nickName);
    }

    @Override
    protected String getInitialText() {
        // 备注名与昵称相同时视为没有备注
        return StringUtils.equals(remarkName, nickName) ? null : remarkName;
    }

    @Override
    protected void saveDraft() {

    }

    @Override
    protected void commitContent(EditText edt) {
        // Newlines are replaced and the text trimmed; the same inputText is broadcast and returned
        // later, so both match what was sent.
        inputText = StringUtils.replaceNewline(edt.getText().toString()).trim();
        marksRequest.setMarks(inputText);
        dataProvider.loadData(marksRequest);
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == marksRequest) {
            BroadcastUtil.sendUpdateFriendMarkBroadcast(ouid, inputText);
            Intent data = new Intent();
            data.putExtra("intent.extra.edit_remark_ouid", ouid);
            data.putExtra("intent.extra.edit_remark_remark", inputText);
            setResult(Activity.RESULT_OK, data);
            closePage(true);
        }
    }
}
