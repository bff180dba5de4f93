/*
 * Shows the logged-in user's profile summary (avatar, nickname, level, credit, post counts,
 * shortcut rows) or a logged-out placeholder, and runs the daily sign-in. Profile data flows from
 * userInfoProvider into the session's current user and then onto the views through
 * showLoggedInState. Sign results flow through updateSignState, which sets the signed flag that
 * onClick reads. Pull-to-refresh, login changes and the personal-info-edit broadcast all reload or
 * redraw through these same paths. initViews reads login state from userManager, so handleIntent
 * must already have created the session and both requests.
 */
package com.m4399.forums.controllers.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.app.host.HostAddressProvider;
import com.m4399.forums.base.controller.ForumsPtrNetWorkActivity;
import com.m4399.forums.base.provider.UserDetailRequest;
import com.m4399.forums.base.provider.UserSignRequest;
import com.m4399.forums.user.dao.UserDao;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.models.personal.UserSignInfo;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.views.pulltorefresh.PullAndRotateRefreshView;
import com.m4399.forums.ui.views.pulltorefresh.PullRefreshListener;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.HostType;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.makeramen.RoundedImageView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * One instance is the click, load, auth and pull-refresh listener, so load callbacks tell the two
 * requests apart by comparing the request object with userInfoProvider or signProvider by
 * identity.
 */
public class PersonalCenterActivity extends ForumsPtrNetWorkActivity
		implements View.OnClickListener, OnProviderLoadListener, UserSession.AuthListener, PullRefreshListener {

	private ImageView headImageView;
	private RoundedImageView roundHeadImageView;

	private TextView topicNumView;
	private TextView commentNumView;
	private TextView digestNumView;
	private TextView levelView;
	private TextView pointView;

	private TextView nickNameView;
	private TextView signButton;
	private TextView loginButton;

	private UserSession userManager;

	private TextView myFriendNumView;
	private TextView myTopicNumView;
	private TextView myGroupNumView;
	private TextView myCollectionNumView;
	private TextView myMedalNumView;
	private TextView designRedDotView;//多了一个皮肤红点
	/**
	 * Shows the notify icon while the user has a daily task, and a right arrow otherwise.
	 */
	private TextView pointRedDotView;

	private UserDetailRequest userInfoProvider;
	private UserSignRequest signProvider;

	/**
	 * Floating "+credit" label that is not part of the layout; initViews adds it to the window
	 * decor view, and playCreditAnimation places it over pointView.
	 */
	private TextView creditFloatView;
	/**
	 * Runs from 0 to 1 over 1500 ms; each frame fades creditFloatView and lifts it by up to 100
	 * px.
	 */
	private ValueAnimator animator;
	/**
	 * The same params object is attached to creditFloatView, so playCreditAnimation moves the
	 * label by changing its margins.
	 */
	private FrameLayout.LayoutParams animLayoutParams;
	private MenuItem editMenuItem;
	/**
	 * Set only by updateSignState: true when the last sign-in date is today. onClick uses it to
	 * choose between opening the sign page and sending a sign request.
	 */
	private boolean signed;
	private PullAndRotateRefreshView refreshView;

	@Override
	protected String[] getReceiverActions() {
		// PersonalInfoReceiver checks for this same string, so the two must change together.
		return new String[]{
				"com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify",
		};
	}

    /**
     * Centers creditFloatView over pointView in screen coordinates. For example, pointView at
     * x=300 with width 60 and a label 40 wide gives a left margin of 300 + 30 - 20 = 310, and the
     * top margin is pointView's screen y.
     */
    private void playCreditAnimation() {
		int[] position = new int[2];
		pointView.getLocationOnScreen(position);
		// measure(0, 0) uses unspecified specs, which gives wrap-content sizes; the label's width
		// must reflect the "+credit" text that was just set.
		pointView.measure(0, 0);
		creditFloatView.measure(0, 0);
		int pointLabelWidth = pointView.getMeasuredWidth();
		int creditFloatWidth = creditFloatView.getMeasuredWidth();

		int left = position[0] + pointLabelWidth / 2 - creditFloatWidth / 2;
		animLayoutParams.leftMargin = left;
		animLayoutParams.topMargin = position[1];

		animator.start();
    }

	/**
	 * 显示未登录状态
	 */
	private void showLoggedOutState() {
		// Zeroes every count and hides the user fields and the number row, so nothing from the
		// previous account stays on screen after logout.
		loginButton.setVisibility(View.VISIBLE);
		levelView.setVisibility(View.GONE);
		signButton.setVisibility(View.GONE);
		nickNameView.setVisibility(View.GONE);
		pointView.setVisibility(View.GONE);
		myTopicNumView.setText(getString(R.string.personal_center_num,0));
		myCollectionNumView.setText(getString(R.string.personal_center_num,0));
		myGroupNumView.setText(getString(R.string.personal_center_num,0));
		myFriendNumView.setText(getString(R.string.personal_center_num,0));
		myMedalNumView.setText(getString(R.string.personal_center_num,0));
		headImageView.setImageResource(R.drawable.m4399_ic_default_user_head_icon);
		roundHeadImageView.setImageResource(R.drawable.m4399_ic_default_user_head_icon);
		View view = findViewById(R.id.m4399_activity_personal_center_num_ll);
		view.setVisibility(View.GONE);
	}

	/**
	 * 显示用户已登录状态
	 */
	private void showLoggedInState() {
		loginButton.setVisibility(View.GONE);
		levelView.setVisibility(View.VISIBLE);
		signButton.setVisibility(View.VISIBLE);
		nickNameView.setVisibility(View.VISIBLE);
		myFriendNumView.setVisibility(View.VISIBLE);
		pointView.setVisibility(View.VISIBLE);
		View view = findViewById(R.id.m4399_activity_personal_center_num_ll);
		view.setVisibility(View.VISIBLE);

		// The views are made visible before this check, so with no current user the logged-in
		// layout shows whatever text it last held.
		if (userManager.getCurrentUser() == null)
			return;

		UserInfoModel userInfo = userManager.getCurrentUser().getUserInfo();
		// Both the plain and the rounded head views get the avatar; 2 is passed through as the
		// border argument.
		GlideUtil.getInstance().loadUserIconWithBorder(
				headImageView,
				userInfo.getAvatar(),
				2,
				roundHeadImageView);

		// 设置昵称
		String nick = userInfo.getNickName();
		// A null value, a blank value and the literal text "null" all count as missing, and in
		// each case the account username is shown instead.
		if (nick != null && !TextUtils.isEmpty(nick.trim()) && !nick.equals("null"))
			nickNameView.setText(nick);
		else
			nickNameView.setText(userManager.getCurrentUser().getUserName());

		// 设置版面主题数
		String topicNum = getString(R.string.personal_center_topic_num,
				userInfo.getNumTopic());
		// 设置版面回帖数
		String commentNum = getString(R.string.personal_center_comment_num,
				userInfo.getNumReply());
		// 设置版面精华帖数
		String digestNum = getString(R.string.personal_center_digest_num,
				userInfo.getNumDigest());
		topicNumView.setText(topicNum);
		commentNumView.setText(commentNum);
		digestNumView.setText(digestNum);
		levelView.setText(Integer.toString(userInfo.getGrade()));
		// 更新各个数量
		myTopicNumView.setText(getString(R.string.personal_center_num,
				userInfo.getNumTopic()));
		myGroupNumView.setText(getString(R.string.personal_center_num,
				userInfo.getNumGroup()));
		myCollectionNumView.setText(getString(R.string.personal_center_num,
				userInfo.getNumCollect()));
		myFriendNumView.setText(getString(R.string.personal_center_num,
				userInfo.getNumFriend()));
		myMedalNumView.setText(getString(R.string.personal_center_num,
				userInfo.getNumMedal()));

		//装扮有更新时显示小红点
		long timeStamp = (Long) SharedPrefsUtil.getValue(SettingKey.SETTING_DECO_TIMESTAMP);
		designRedDotView.setCompoundDrawablesWithIntrinsicBounds(0,0,userInfo.getDecoTimestamp() > timeStamp ? R.drawable.m4399_ic_notify : R.drawable.m4399_ic_arrow_right,0);
		//有日常任务时显示小红点
		pointRedDotView.setCompoundDrawablesWithIntrinsicBounds(0,0, userInfo.getDayTask() ? R.drawable.m4399_ic_notify : R.drawable.m4399_ic_arrow_right,0);
		//更新签到内容
		updateSignState(userInfo.getSignInfo());
	}

	/**
	 * Same behavior as onRefreshStarted: both simply reload through onPrepareData.
	 */
	@Override
	public void onRefreshTriggered() {
		onPrepareData();
	}

	@Override
	protected BroadcastReceiver createLocalReceiver() {
		return new PersonalInfoReceiver();
	}

	@Override
	public void onClick(View v) {
		// Login is checked per row: the header and medal rows show the login dialog, the design
		// and point rows use VerifyUtil, and the other rows go through the routers.
		switch (v.getId()) {
			case R.id.m4399_activity_personal_center_header_imv:
			case R.id.m4399_activity_personal_center_header_gif_imv:
				EventUtils.onEvent("person_center_click_header");
				if (!LoginManager.getInstance().getSession().isLogin2()) {
					LoginManager.getInstance().showProgressDialog(PersonalCenterActivity.this);
					break;
				}
				RouterUtil.goToPersonHomepage(this, null);
				break;
			case R.id.m4399_activity_personal_center_sign_btn:
				// When already signed, the button opens the sign page. Its href comes from the
				// profile response and falls back to the sign response. When not signed, the
				// button sends the sign request.
				if (signed) {
					// Reads the last profile response, so this branch relies on a profile load
					// having filled userInfoProvider.
					String signHref = userInfoProvider.getUserInfo().getSignInfo().getSignHref();
					if (StringUtils.isBlank(signHref) && signProvider != null && signProvider.getSignInfo() != null)
						signHref = signProvider.getSignInfo().getSignHref();
					MyLog.e("PersonalCenterActivity", "sign url:" + signHref);
					if (!StringUtils.isBlank(signHref)) {
						RouterUtil.goToCommonCelebrationActivity(this, signHref);
						EventUtils.onEvent("person_center_click_sign_history");
					}
				} else {
					// Progress and results come back through onLoadStart, onLoadSuccess or
					// onLoadFailure, matched to signProvider by identity.
					dataProvider.loadData(signProvider);
					EventUtils.onEvent("userinfo_click_sign");
				}
				break;
			case R.id.m4399_activity_personal_center_num_ll:
				EventUtils.onEvent("userinfo_click_num_line");
				break;
			case R.id.m4399_activity_personal_center_login_btn:
				LoginManager.getInstance().login(this);
				break;
			case R.id.m4399_activity_personal_center_mytopic:
				RouteRegistry.getInstance()
						.getAuthRouter()
						.open(RouteRegistry.myTopicPath, this, true);
				EventUtils.onEvent("userinfo_click_mytopic");
				break;
			case R.id.m4399_activity_personal_center_mygroup:
				RouteRegistry.getInstance()
						.getAuthRouter()
						.open(RouteRegistry.myGroupPath, this, true);
				EventUtils.onEvent("userinfo_click_mygroup");
				break;
			case R.id.m4399_activity_personal_center_mycollection:
				RouteRegistry.getInstance()
						.getAuthRouter()
						.open(RouteRegistry.myCollectionPath, this, true);
				EventUtils.onEvent("userinfo_click_mycollect");
				break;
			case R.id.m4399_activity_personal_center_mymedal:
				if (!LoginManager.getInstance().getSession().isLogin2()) {
					LoginManager.getInstance().showProgressDialog(PersonalCenterActivity.this);
					break;
				}
				// With no medals, the medal href is opened as a web page (nothing happens if it is
				// blank); otherwise the medal wall opens.
				if (userInfoProvider.getUserInfo().getMedalInfo() == null
						|| userInfoProvider.getUserInfo().getMedalInfo().size() == 0) {
					if (!StringUtils.isBlank(userInfoProvider.getUserInfo().getMedalHref())) {
						ForumsHandleUrlUtils.handleWapUrlJump(this, userInfoProvider.getUserInfo().getMedalHref());
					}
				} else {
					RouteRegistry.getInstance()
							.getBaseRouter()
							.open(RouteRegistry.medalWallPath, this, true);
				}
				EventUtils.onEvent("userinfo_click_my_medal");
				break;
			case R.id.m4399_activity_personal_center_mysettings_tv:
				RouteRegistry.getInstance()
						.getBaseRouter()
						.open(RouteRegistry.settingsPath, this, true);
				EventUtils.onEvent("userinfo_click_settings");
				break;
			case R.id.m4399_activity_personal_center_myfriend:
				RouterUtil.gotoFriendList(this);
				EventUtils.onEvent("userinfo_click_myfriends");
				break;
			case R.id.m4399_activity_personal_center_design:
				// A failed login check returns before the analytics event or any jump.
				if (!VerifyUtil.verfiyLogin(this))
					return;
				EventUtils.onEvent("person_center_click_dress_up");
				// The dress-up URL is the resolved server host plus a fixed path.
				ForumsHandleUrlUtils.handleSkinUrlJump(this,2, HostAddressProvider.getInstance().resolveApiUrl(HostType.SERVER_HOST) + "/forums/profile-app");
				//当点击完后,小红点状态改为箭头
				designRedDotView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_arrow_right, 0);
				//保存更新完装扮的时间
				UserDataModel model = userManager.getCurrentUser();
				// Storing the current decoration timestamp makes the check in showLoggedInState
				// show the arrow until a newer timestamp arrives.
				if(model != null)
					SharedPrefsUtil.putValue(SettingKey.SETTING_DECO_TIMESTAMP,model.getUserInfo().getDecoTimestamp());
				break;
			case R.id.m4399_activity_personal_center_mypoint:
				if (!VerifyUtil.verfiyLogin(this))
					return;
				EventUtils.onEvent("person_center_click_days");
				// The day-task URL is taken from the last profile response.
				ForumsHandleUrlUtils.handleSkinUrlJump(this,2,userInfoProvider.getUserInfo().getDayTaskUrl());
				//点击后改为箭头
				pointRedDotView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_arrow_right, 0);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.m4399_menu_personal_center, menu);
		editMenuItem = menu.findItem(R.id.m4399_menu_personal_center_edit);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadFailure(Throwable e, ApiRequest request) {
		super.onLoadFailure(e, request);
		// Runs for failures of either request, so the spinner stops in both cases.
		refreshView.setRefreshComplete();
		if (request == signProvider) {
			// With this server code and a logged-in user, the sign info carried by the failed
			// request is stored on the user and drawn as signed, with no credit added. Any other
			// sign failure puts the button back to its enabled sign label.
			if (1098 == request.getCode() && userManager.isLogin2()) {
				//签到过
				UserSignInfo signInfo = signProvider.getSignInfo();
				UserDataModel userDataModel = userManager.getCurrentUser();
				if (userDataModel == null)
					return;
				userDataModel.getUserInfo().setSignInfo(signInfo);
				signInfo.setCredit(signInfo.getCredit());
				signInfo.setDays(signInfo.getDays());
				updateSignState(signInfo);
			} else {
				signButton.setText(R.string.common_sign);
				signButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onLoadStart(ApiRequest apiRequest) {
		// Only the profile load starts the refresh spinner, but both requests recolor the pull
		// background.
		if (apiRequest == signProvider) {
		} else {
			refreshView.setOnRefreshing();
		}
		View pullView = refreshView.getPullBackground();
		if (pullView != null) {
			pullView.setBackgroundColor(getResources().getColor(R.color.m4399_lan_00a2ff));
		}
		// Only the profile load reaches the base class's start handling; the sign load instead
		// shows a disabled "signing" button until a result arrives.
		if (apiRequest == userInfoProvider) {
			super.onLoadStart(apiRequest);
		}else if (apiRequest == signProvider) {
			signButton.setText(R.string.common_signing);
			signButton.setEnabled(false);
		}
	}

	@Override
	public void onLoadSuccess(ApiRequest apiRequest) {
		refreshView.setRefreshComplete();
		if (apiRequest == userInfoProvider) {
			super.onLoadSuccess(apiRequest);
			if (userManager.getCurrentUser() == null)
				return;
			//检测个人资料是否发生过改变,发生改变给与更新
			UserInfoModel oldUserInfoModel = userManager.getCurrentUser().getUserInfo();
			UserInfoModel userInfoModel = userInfoProvider.getUserInfo();
			userManager.getCurrentUser().setUserInfo(userInfoModel);
			//发送个人资料更新广播
			if (oldUserInfoModel != null && userInfoModel != null) {
				if (!StringUtils.equals(oldUserInfoModel.getAvatar(), userInfoModel.getAvatar())
						|| !StringUtils.equals(oldUserInfoModel.getNickName(), userInfoModel.getNickName())) {
					BroadcastUtil.sendPersonalInfoEditBroadcast();
				}
			} else {
				BroadcastUtil.sendPersonalInfoEditBroadcast();
			}
			showLoggedInState();
		} else if (apiRequest == signProvider) {
			//签到成功,
			UserDataModel userDataModel = userManager.getCurrentUser();

			if (userDataModel == null || userDataModel.getUserInfo() == null)
				return;

			// Credit is added locally instead of reloaded. For example, credit 120 and sign credit
			// 5 give the label "+5", a stored credit of 125, and a point label of 125 after
			// updateSignState.
			UserSignInfo signInfo = signProvider.getSignInfo();
			creditFloatView.setText(String.format("+%s", signInfo.getCredit()));
			userDataModel.getUserInfo().setCredit(userDataModel.getUserInfo().getCredit() + signInfo.getCredit());
			userDataModel.getUserInfo().setSignInfo(signInfo);
			updateSignState(signInfo);
            // Runs after updateSignState so pointView already holds the new credit when it is
            // measured for centering.
            playCreditAnimation();

            // Writes the updated user model, with its new credit and sign info, through UserDao.
            UserDao userDao = new UserDao();

            userDao.save(userDataModel);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compared by identity with the item kept in onCreateOptionsMenu. Every selection returns
		// true, so it is always consumed.
		if (item == editMenuItem) {
			EventUtils.onEvent("userinfo_edit");
			RouteRegistry.getInstance()
					.getAuthRouter()
					.open(RouteRegistry.editPersonalInfoPath, this, true);
		}
		return true;
	}

	@Override
	public void onRefreshStarted(View view) {
		onPrepareData();
	}

	@Override
	protected void onPrepareData() {
		// A logged-out user skips the network, and the profile load is ended at once so the
		// refresh state can finish.
		if (userManager.isLogin2()) {
			dataProvider.loadData(userInfoProvider);
		} else {
			onLoadEnd(userInfoProvider);
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// The session and both requests are created here, and the load callbacks compare requests
		// to these instances by identity, so replacing them later would break that matching.
		userManager = LoginManager.getInstance().getSession();
		userInfoProvider = new UserDetailRequest();
		signProvider = new UserSignRequest(this);
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.m4399_activity_personal_center;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// The layout root must be a PullAndRotateRefreshView for this cast.
		refreshView = (PullAndRotateRefreshView) rootView;
		refreshView.setRefreshListener(this);

		headImageView = (ImageView) findViewById(R.id.m4399_activity_personal_center_header_gif_imv);
		roundHeadImageView = (RoundedImageView) findViewById(R.id.m4399_activity_personal_center_header_imv);
		topicNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_topic_num_tv);
		commentNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_comment_num_tv);
		digestNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_digest_num_tv);
		nickNameView = (TextView) findViewById(R.id.m4399_activity_personal_center_nickname_tv);
		pointView = (TextView) findViewById(R.id.m4399_activity_personal_center_point_tv);
		levelView = (TextView) findViewById(R.id.m4399_activity_personal_center_level);
		signButton = (TextView) findViewById(R.id.m4399_activity_personal_center_sign_btn);
		loginButton = (TextView) findViewById(R.id.m4399_activity_personal_center_login_btn);

		myFriendNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_myfiend_num_tv);
		myTopicNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_mytopic_num_tv);
		myGroupNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_mygroup_num_tv);
		myCollectionNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_mycollection_num_tv);
		myMedalNumView = (TextView) findViewById(R.id.m4399_activity_personal_center_mymedal_num_tv);
		//小红点
		designRedDotView = (TextView) findViewById(R.id.m4399_activity_personal_center_design_red_iv);
		pointRedDotView = (TextView) findViewById(R.id.m4399_activity_personal_center_point_red_iv);
		// The decor view is a FrameLayout, which is why FrameLayout params are used; this lets the
		// label sit above all content at screen coordinates.
		creditFloatView = new TextView(this);
		creditFloatView.setTextColor(getResources().getColor(R.color.m4399_cheng_ffa60b));
		animLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((ViewGroup) getWindow().getDecorView()).addView(creditFloatView, animLayoutParams);

		signButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		roundHeadImageView.setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mygroup).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mytopic).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mycollection).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mymedal).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mysettings_tv).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_num_ll).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_myfriend).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_design).setOnClickListener(this);
		findViewById(R.id.m4399_activity_personal_center_mypoint).setOnClickListener(this);

		// 根据登录状态显示界面
		if (userManager.isLogin2()) {
			showLoggedInState();
		} else {
			showLoggedOutState();
		}

		animator = ValueAnimator.ofFloat(0, 1f);
		animator.setDuration(1500);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		animator.setInterpolator(interpolator);
		// Uses the interpolated fraction. For example, at fraction 0.5 the label has alpha 0.5 and
		// is lifted 50 px.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				ViewHelper.setAlpha(creditFloatView, 1 - fraction);
				ViewHelper.setTranslationY(creditFloatView, -100f * fraction);
			}
		});

		ptrView.setupPullToRefresh();

		// mutate() separates this drawable's state from other drawables loaded from the same color
		// resource.
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.m4399_lan_00a2ff).mutate());
	}

	/**
	 * pointView shows the user's stored credit, not the sign info's credit. The sign info only
	 * drives the button: if the last sign-in was today, it shows the day count in smaller text and
	 * is enabled only when a sign href exists; otherwise it shows the sign label, enabled.
	 */
	private void updateSignState(UserSignInfo signInfo) {
		UserDataModel userDataModel = userManager.getCurrentUser();
		if (userDataModel != null) {
			pointView.setText(Integer.toString(userDataModel.getUserInfo().getCredit()));
		}

		if (DateUtil.isToday(signInfo.getLastSign())) {
			signed = true;
			if (StringUtils.isBlank(signInfo.getSignHref())) {
				signButton.setEnabled(false);
			} else {
				signButton.setEnabled(true);
			}
			signButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.m4399_person_center_sign_after_text_size));
			signButton.setText(getString(R.string.group_has_signed_days, signInfo.getDays()));
		} else {
			signed = false;
			signButton.setText(R.string.common_sign);
			signButton.setEnabled(true);
		}
	}

	@Override
	public void onAuthChanged(boolean isUserLogin) {
		if (isUserLogin) {
			dataProvider.loadData(userInfoProvider);
			ptrView.setEnabled(true);
		} else {
			showLoggedOutState();
			ptrView.setEnabled(false);
		}
	}

	@Override
	public void onRefreshing() {

	}

	@Override
	public void onRefreshComplete() {

	}

	/**
	 * 个人资料编辑
	 */
	private class PersonalInfoReceiver extends BroadcastReceiver {

		/**
		 * Redraws from the session's current user with no network load.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.m4399.forums.base.constance.BroadcastAction.personal_info_edit_notify")) {
				showLoggedInState();
			}
		}
	}
}
