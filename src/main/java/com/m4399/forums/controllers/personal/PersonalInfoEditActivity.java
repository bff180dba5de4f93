/*
 * Lets the signed-in user change their avatar, nickname and signature. Tapping the avatar opens a
 * dialog that starts the camera or the album. onActivityResult sends the picked or captured image
 * to the crop screen, then uploads the cropped file through dataProvider using the one reusable
 * avatarTask. photoPath carries the image through these steps and across instance-state saving.
 * Whether it is null decides if the new avatar is shown from the server URL or from the local
 * file. Nickname and signature edits open another screen, and the local broadcast this activity
 * listens for refreshes their labels from the session user.
 */
package com.m4399.forums.controllers.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.base.provider.AvatarUploadRequest;
import com.m4399.forums.base.provider.SaveNickRequest;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.ContextDialog.ContextDialogItem;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新头像和昵称
 *
 */
public class PersonalInfoEditActivity extends ForumsBaseActivity implements View.OnClickListener,
		ContextDialog.ContextItemClickListener, OnProviderLoadListener, UserSession.AuthListener {

	private static final String TAG = "PersonalInfoEditActivity";

	/**
	 * Runs avatarTask and reports back through this activity's OnProviderLoadListener callbacks.
	 */
	private NetworkDataProvider dataProvider;
	/**
	 * Created once in handleIntent and reused for every upload; onLoadSuccess recognises an avatar
	 * result by identity with this instance.
	 */
	private AvatarUploadRequest avatarTask;

	/**
	 * Shown only when an avatar upload starts, and dismissed at the end of any load.
	 */
	private CommonProgressDialog loadingDialog;
	/**
	 * Source of the current user that the views show and that successful saves update and persist.
	 */
	private UserSession userDataManager;

	//view
	private RoundedImageView headerIcon;//头像
	private TextView nickNameTv;//昵称
	private TextView userNameTv;//用户名
	private TextView signTv;

	//照片相关
	private String photoPath;

	@Override
	protected BroadcastReceiver createLocalReceiver() {
		// Listens for the actions from getReceiverActions, including the one this activity sends
		// itself after a successful save.
		return new PersonalInfoUpdateReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled or failed pick, capture or crop drops photoPath, so a path prepared for the
		// camera is not later taken for a finished image.
		if (resultCode != Activity.RESULT_OK) {
			this.photoPath = null;
			return;
		}
		
		if (requestCode == 101) {
			//
			// 选择相册图片
			//
			List<String> list = PhotoUtil.onActivityResultForOpenAlbum(this, intent);
			// Only the first picked path is cropped; an empty list ends here without a message.
			if(CollectionsUtil.isNotEmpty(list)) {
				cropPhoto(list.get(0));
			}
			
		} else if (requestCode == 100) {
			//
			// 拍摄照片
			//
			if(this.photoPath != null) {
				// photoPath was set when the camera was opened, or restored after recreation, so
				// that file is cropped.
				cropPhoto(photoPath);
			} else {
				if(intent.getExtras() != null) {
					//无sd卡的设备直接拍照后返回的为bitmap，故需保存到sd卡，否则不裁剪图片
					Bitmap bitmap = intent.getExtras().getParcelable("data");
					// The thumbnail is written to a new file and freed, because the crop screen
					// takes a file path, not a bitmap.
					if(bitmap != null) {
						this.photoPath = PhotoUtil.generatePhotoPath();
						BitmapUtils.saveBitmap2file(bitmap, photoPath);
						BitmapUtils.destroyBitmap(bitmap);
						
						cropPhoto(photoPath);
						return;
					}
				}

				// Reached when there is neither a path nor a "data" bitmap in the extras.
				ForumsToastUtil.showWarning(R.string.personal_center_image_load_fail);
				MyLog.w(TAG, "无sd卡设备data中无bitma数据");
			}
		}else if (requestCode == 102) {
			//
			// 裁剪完毕，上传照片
			//
			this.photoPath = intent.getStringExtra("intent.extra.croped.image.path");
			// 上传照片
			avatarTask.setAvatarPath(photoPath);
			// photoPath now names the cropped file, so onLoadSuccess shows that local file instead
			// of fetching the uploaded URL.
			dataProvider.loadData(avatarTask);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.m4399_activity_personal_info_edit_nick_name_tv:
			//昵称
			bundle.putString("intent.extra.intent_extra_edit_nick", nickNameTv.getText().toString());
			// The current label text is passed so the edit screen starts from it.
			RouteRegistry.getInstance().getAuthRouter()
					.open(RouteRegistry.editNickOrSignPath, bundle, this, true);
			EventUtils.onEvent("person_edit_info_nick");
			break;
        case R.id.m4399_activity_personal_info_edit_custom_sign_tv:
            // Nickname and signature share one route, and this flag is what makes it edit the
            // signature.
            bundle.putBoolean("intent.extra.intent_extra_is_edit_sign",true);
            bundle.putString("intent.extra.intent_extra_edit_sign", signTv.getText().toString());
            RouteRegistry.getInstance().getAuthRouter()
                    .open(RouteRegistry.editNickOrSignPath, bundle, this, true);
            EventUtils.onEvent("person_edit_info_sign");
            break;
		case R.id.m4399_activity_personal_info_edit_header_icon_fl:
			//打开选择照片类型
			List<ContextDialogItem> list = new ArrayList<ContextDialogItem>();
			// These ids are what onItemClick switches on: 2 opens the album, 1 the camera, and 3
			// (cancel) matches no case there.
			list.add(new ContextDialogItem(2, getString(R.string.personal_center_open_album)));
			list.add(new ContextDialogItem(1, getString(R.string.personal_center_take_photo)));
			list.add(new ContextDialogItem(3, getString(R.string.common_cancel)));
			DialogUtils.showContextDialog(this, R.string.personal_center_select_photo, list, null, this).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(ContextDialogItem item, Object data) {
		switch (item.getId()) {
		case 1:
			//拍照
			this.photoPath = PhotoUtil.openCamera(this);
			break;
		case 2:
			//打开相册
			PhotoUtil.openAlbum(this, 1, null);
			break;
		}
	}

	@Override
	public void onLoadEnd(ApiRequest request) {
		// Checked because the dialog is shown only for avatar uploads, while this runs after every
		// request.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onLoadFailure(Throwable error, ApiRequest request) {
		// The request's own message is the toast text.
		ForumsToastUtil.showWarning(request.getMessage());
	}

	@Override
	public void onLoadStart(ApiRequest request) {
		if (request instanceof AvatarUploadRequest) {
			loadingDialog.show();
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest request) {
		ForumsToastUtil.showSuccess(request.getMessage());

		// Identity comparison: only the shared avatarTask instance counts as an avatar upload.
		if (request == avatarTask) {
			// With no local path, the image is loaded from the URL the upload returned; otherwise
			// the cropped file just uploaded is decoded and shown.
			if (photoPath == null) {
				GlideUtil.getInstance().loadUserIcon(headerIcon, ((AvatarUploadRequest) request).getAvatarUrl());
			}else {
				//加载本地图片
				Bitmap bitmap = BitmapUtils.getImageFile(photoPath,this);
				headerIcon.setImageBitmap(bitmap);
			}
			// The session user is updated and saved so that other readers of the session see the
			// new avatar URL.
			this.userDataManager.getCurrentUser().getUserInfo().setAvatar(((AvatarUploadRequest) request).getAvatarUrl());
			this.userDataManager.saveUser(userDataManager.getCurrentUser());
		} else if (request instanceof SaveNickRequest) {
			SaveNickRequest saveNickRequest = (SaveNickRequest)request;
			nickNameTv.setText(saveNickRequest.getNick());
			this.userDataManager.getCurrentUser().getUserInfo().setNickName(saveNickRequest.getNick());
			this.userDataManager.saveUser(userDataManager.getCurrentUser());
		}

		//发送广播
		BroadcastUtil.sendPersonalInfoEditBroadcast();
	}

	@Override
	public void onLoading(ApiRequest request, int current, int total) {}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A photoPath already set in this instance wins over the saved one. Otherwise the path
		// chosen before the camera opened comes back after the activity is recreated.
		if (photoPath == null) {
			photoPath = savedInstanceState.getString("intent.extra.photo_path");
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved even when null, in which case restoring leaves photoPath null.
		outState.putString("intent.extra.photo_path", photoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String[] getReceiverActions() {
		// The inner receiver checks this same action string, so both places must match.
		return new String[] { "com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify" };
	}

	/**
	 * Opens the crop screen for the file with request code 102, whose result onActivityResult
	 * turns into the upload.
	 */
	private void cropPhoto(String photoPath) {
		//打开crop activity
		Bundle bundle = new Bundle();
		bundle.putString("intent.extra.image.path", photoPath);
		RouteRegistry.getInstance().getAuthRouter()
				.open(RouteRegistry.imageCropPath, bundle, this, true,
                        102);
	}

    @Override
	protected void handleIntent(Intent data) {
		// initViews reads userDataManager, so this must run before it.
		dataProvider = new NetworkDataProvider(this);
		dataProvider.setOnProviderListener(this);

		avatarTask = new AvatarUploadRequest();
		userDataManager = LoginManager.getInstance().getSession();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		headerIcon = (RoundedImageView)findViewById(R.id.m4399_activity_personal_info_edit_header_icon_imv);
		nickNameTv = (TextView) findViewById(R.id.m4399_activity_personal_info_edit_nick_name_tv);
		userNameTv = (TextView) findViewById(R.id.m4399_activity_personal_info_edit_user_name_tv);
		signTv = (TextView)findViewById(R.id.m4399_activity_personal_info_edit_custom_sign_tv);
		
		//loading
		loadingDialog  = DialogUtils.createProgressDialog(this, R.string.personal_center_modify_submitting);
		//icon
		findViewById(R.id.m4399_activity_personal_info_edit_header_icon_fl).setOnClickListener(this);
		
		//初始化信息
		UserDataModel userDataModel = this.userDataManager.getCurrentUser();
		//判断已经退出登录的情况
		if (userDataModel == null){
			// When logged out, the views stay unfilled and the nickname and signature labels get
			// no click listener, so they cannot be edited.
			return;
		}
		UserInfoModel userInfoModel = userDataModel.getUserInfo();
		GlideUtil.getInstance().loadUserIcon(headerIcon, userInfoModel.getAvatar());
		// A blank nickname keeps whatever text the layout gives the label.
		if (StringUtils.isNotBlank(userInfoModel.getNickName())) {
			nickNameTv.setText(userInfoModel.getNickName());
		}
		userNameTv.setText(userDataModel.getUserName());
		final String sign = userInfoModel.getSign();
		signTv.setText(sign);
		
		nickNameTv.setOnClickListener(this);
		signTv.setOnClickListener(this);
	}
	//登录状态变化时，重新刷新数据
	@Override
	public void onAuthChanged(boolean isChanged) {
		if (isChanged){
			UserInfoModel userInfoModel = this.userDataManager.getCurrentUser().getUserInfo();
			GlideUtil.getInstance().loadUserIcon(headerIcon, userInfoModel.getAvatar());
			String nickName = userInfoModel.getNickName();
			// The literal string "null" is treated like an empty nickname.
			if (!TextUtils.isEmpty(nickName) && !nickName.equals("null")) {
				nickNameTv.setText(userInfoModel.getNickName());
			}
			userNameTv.setText(this.userDataManager.getCurrentUser().getUserName());
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.m4399_activity_personal_info_edit;
	}

	/**
	 * 接收到编辑界面的数据改变发的广播
	 */
	private class PersonalInfoUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify".equals(intent.getAction())) {

				// Logged out: there is nothing to refresh.
				if (userDataManager.getCurrentUser() == null)
					return;

				UserInfoModel userInfoModel = userDataManager.getCurrentUser()
						.getUserInfo();
				String nickName = userInfoModel.getNickName();
				// Blank values keep the current label text, so a cleared nickname or signature is
				// not shown as empty.
				if (!StringUtils.isBlank(nickName)) {
					nickNameTv.setText(nickName);
				}
                String sign = userInfoModel.getSign();
                if(!StringUtils.isBlank(sign)){
                    signTv.setText(sign);
                }
			}
		}
	}
	
}
