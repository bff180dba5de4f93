/*
 * Sends a chat message to "/fapi/pm-post" as an upload. The response becomes a conversation
 * summary, and the server's ids and time are copied back onto the caller's ChatDataModel.
 * Parameters are added only when the session has a user, so with no user no sender, text or
 * recipient is sent.
 */
package com.m4399.forums.base.im;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.im.ChatDataModel;
import com.m4399.forums.models.im.ShortMsgDataModel;

import java.util.Map;

import org.json.JSONObject;

public class SendMessageRequest extends UploadRequest {

	private ChatDataModel chat;
	private ShortMsgDataModel shortMsg;
	private String toUid;

	public SendMessageRequest(ChatDataModel chat, String toUid) {
		this.chat = chat;
		this.toUid = toUid;
	}

	public ChatDataModel getChat() {
		return chat;
	}

	public ShortMsgDataModel getShortMsg() {
		return shortMsg;
	}

	@Override
	public void fillParams(Map<String, Object> params) {
		// Each send reads the current session user, so the sender id follows whoever is logged in
		// when parameters are built.
		UserDataModel user = LoginManager.getInstance().getSession().getUser();
		if (user != null) {
			putParam(params, "from_uid", user.getUid());
			putParam(params, "message", chat.getMessage());
			putParam(params, "to_uid", toUid);
			putParam(params, "src", 5);
		}
	}

	@Override
	public void handleData(JSONObject obj) {
		shortMsg = Fson.convert2Model(obj, ShortMsgDataModel.class);

		// The summary takes nick, text, time and avatar from the local chat, and this runs before
		// the chat's time is overwritten below, so the summary keeps the local time.
		shortMsg.setNickName(chat.getNick());
		shortMsg.setLastMessage(chat.getMessage());
		shortMsg.setLastTimeLong(chat.getTime());
		shortMsg.setAvatar(chat.getAvatar());

		// This local shadows the field. Only sid, msgId, time and tid are copied onto the caller's
		// object, which getChat returns, so that instance is updated in place.
		ChatDataModel chat = Fson.convert2Model(obj, ChatDataModel.class);
		this.chat.setSid(chat.getSid());
		this.chat.setMsgId(chat.getMsgId());
		this.chat.setTime(chat.getTime());
		this.chat.setTid(chat.getTid());
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public String getPath() {
		return "/fapi/pm-post";
	}

}
