/*
 * Edits either the nickname or the signature, chosen by one boolean extra, and submits the text
 * with the matching request. handleIntent picks the mode and creates only that mode's request, and
 * initViews fills the editor with the current value or a hint. commitContent checks the text and
 * sends it, and onLoadSuccess stores the value on the session user, broadcasts the edit and closes
 * the page.
 */
package com.m4399.forums.controllers.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.controller.ForumsCommonEditActivity;
import com.m4399.forums.base.provider.SaveNickRequest;
import com.m4399.forums.base.provider.SetSignRequest;
import com.m4399.forums.ui.views.emoji.EmojiInputHelper;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 修改昵称和签名页面
 */
public class PersonalEditNickOrSignActivity extends ForumsCommonEditActivity {
	/**
	 * Exactly one is true, because isEditNick is always the negation of isEditSign.
	 */
	private boolean isEditNick, isEditSign;
	/**
	 * Holds the incoming value when it is not blank; hintText is set only when that value is
	 * blank.
	 */
	private String initialText;
	private String nickText;
	private String signText;
	private String hintText;

	private UserSession userSessionManager;

	private SetSignRequest signEditProvider;
	private SaveNickRequest nickEditProvider;
	/**
	 * Keeps the submitted text so that onLoadSuccess can store the same value on the session user.
	 */
	private String inputText;

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);

		userSessionManager = LoginManager.getInstance().getSession();

		// A missing extra reads as false, so the page defaults to nickname editing.
		isEditSign = intent.getExtras().getBoolean("intent.extra.intent_extra_is_edit_sign");
		isEditNick = !isEditSign;

		if (isEditNick) {
			nickEditProvider = new SaveNickRequest();
			nickText = intent.getExtras().getString("intent.extra.intent_extra_edit_nick");
			if (StringUtils.isBlank(nickText)) {
				hintText = getResources().getString(R.string.personal_center_edit_nick_tips);
			} else {
				initialText = nickText;
			}
		}
		if (isEditSign) {
			signEditProvider = new SetSignRequest();
			signText = intent.getExtras().getString("intent.extra.intent_extra_edit_sign");
			if (StringUtils.isBlank(signText)) {
				hintText = getResources().getString(R.string.personal_center_edit_sign_tips);
			} else {
				initialText = signText;
			}
		}

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		if (isEditNick) {
			setTitle(getResources().getString(R.string.personal_center_edit_nick));
		}
		if (isEditSign) {
			setTitle(getResources().getString(R.string.personal_center_edit_sign));
		}
		if (!StringUtils.isBlank(initialText)) {
			editText.setText(initialText);
			editText.setSelection(initialText.length());
		}else {
			editText.setHint(hintText);
		}

		EmojiInputHelper emojiInputHelper = new EmojiInputHelper();
		emojiInputHelper.bindEditText(editText);
	}

	/**
	 * Returns null because the editor is filled in initViews from the intent values instead.
	 */
	@Override
	protected String getInitialText() {
		return null;
	}

	@Override
	protected void saveDraft() {

	}

	@Override
	protected void commitContent(EditText editText) {
		inputText = editText.getText().toString();
		if (isEditNick) {
			// Only nicknames have their newlines replaced; signatures keep them.
			inputText = StringUtils.replaceNewline(inputText);
		}
		// Whitespace-only input counts as empty and shows the tip for the current mode, while
		// non-empty input is sent untrimmed.
		int len = inputText.trim().length();
		if (inputText == null || len == 0) {
			ForumsToastUtil.showWarning(getString(
					isEditSign ? R.string.personal_center_edit_sign_tips
							: R.string.personal_center_edit_nick_tips));// 提示信息
			return;
		}
		if (isEditSign) {
			signEditProvider.setSign(inputText);
			dataProvider.loadData(signEditProvider);
		} else {
			nickEditProvider.setNick(inputText);
			dataProvider.loadData(nickEditProvider);
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest apiRequest) {
		super.onLoadSuccess(apiRequest);
		// Both requests share one success path, and the broadcast and page close follow either of
		// them.
		if (apiRequest == nickEditProvider) {
			userSessionManager.getCurrentUser().getUserInfo()
					.setNickName(inputText);
			userSessionManager.saveUser(userSessionManager.getCurrentUser());
		}
		if (apiRequest == signEditProvider) {
			userSessionManager.getCurrentUser().getUserInfo().setSign(inputText);
			userSessionManager.saveUser(userSessionManager.getCurrentUser());
		}
		// 发送广播，通知个人信息页面刷新
		BroadcastUtil.sendPersonalInfoEditBroadcast();

		// 关闭该页面
		closePage(true);
	}
}
