/*
 * Shows a bottom sheet of share targets and sends one ShareInfo through ShareSDK to QQ, QZone,
 * Sina Weibo or WeChat. It can also open the in-app feed route with that ShareInfo or copy its
 * url. The ShareInfo and the Sina auth flag are static, so one static PlatformActionListener can
 * read them in its callbacks; whichever dialog was constructed last supplies the data. Each
 * callback is posted to the main looper before it shows toasts or sends broadcasts. A completed
 * share, as opposed to an auth-only completion, is reported to the server through reportShare.
 */
package com.m4399.forums.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.share.ShareRequest;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.models.anniversary.ShareInfo;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.utils.ClipboardUitls;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.network.NetworkReachabilityManager;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for ShareSDK init and stop and for looking up event label strings.
     */
    private Activity activity;
    private View shareView;
    /**
     * Static, so the static listener can read it; each new dialog overwrites it in its
     * constructor.
     */
    private static ShareInfo shareInfo;
    private String eventKey;
    private OnRecommendListener recommendListener;
    /**
     * Set when Sina Weibo needs authorization first; the next onComplete then shares instead of
     * treating the callback as a finished share.
     */
    private static boolean shareAfterAuth;
    private static PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int i) {
            // Posting to the main looper keeps toasts and broadcasts on the UI thread, whichever
            // thread the callback arrives on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ForumsToastUtil.showWarning(R.string.m4399_share_cancle);
                }
            });
        }

        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> res) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // After an auth-only completion, Sina gets a share whose text is the summary,
                    // a space and the url: summary S and url U give "S U". The flag is cleared for
                    // any platform. That share's own completion comes back through this listener
                    // and takes the success branch.
                    if (shareAfterAuth) {
                        if (SinaWeibo.NAME.equals(platform.getName())) {
                            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                            sp.setText(shareInfo.summary + ' ' + shareInfo.url);
                            sp.setImageUrl(shareInfo.pics);
                            platform.share(sp);
                        }
                        shareAfterAuth = false;
                    } else {
                        MyLog.debug("分享成功, 发送广播 thread:{}", Thread.currentThread().getName());
                        ForumsToastUtil.showSuccess(R.string.m4399_share_success);
                        // The success path shows a toast, broadcasts share_success and reports the
                        // share to the server.
                        BroadcastUtil.sendBroadcast("com.m4399.forums.base.constance.BroadcastAction.share_success");
                        //分享回调
                        ShareDialog.reportShare(platform, shareInfo);
                    }
                }
            });
        }

        @Override
        public void onError(final Platform platform, final int i, final Throwable throwable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MyLog.warn("share error code:{} , throwable:{}", i, throwable);
                    // The warning distinguishes a missing network from other failures. In both
                    // cases the platform's stored account is removed and share_error is broadcast.
                    if (!NetworkReachabilityManager.isNetworkAvailable()) {
                        ForumsToastUtil.showWarning(R.string.m4399_http_status_code_no_network);
                    } else {
                        ForumsToastUtil.showWarning(R.string.m4399_share_failed);
                    }
                    platform.removeAccount(true);
                    BroadcastUtil.sendBroadcast("com.m4399.forums.base.constance.BroadcastAction.share_error");
                }
            });
        }
    };

    public ShareDialog(Activity activity, ShareInfo shareInfo) {
        // ShareSDK is initialized before the window is built. The static share data is assigned
        // last, so it takes effect only when construction completes.
        super(activity, R.style.m4399_socialize_popup_dialog);
        this.activity = activity;
        initShareSdk();
        initWindow();
        ShareDialog.shareInfo = shareInfo;
    }

    private void initShareSdk() {
        ShareSDK.initSDK(activity);
        ShareSDK.closeDebug();
    }

    private void initWindow() {
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width and bottom gravity make the sheet span the
        // full screen width along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.m4399_socialize_shareboard_animation);
        shareView = ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.m4399_share_dialog_layout, null);
        shareView.findViewById(R.id.m4399_dialog_share_qq).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_qzone).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_sina).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_wechat).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_feed).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_copy_url).setOnClickListener(this);
        // The recommend button and the WeChat Moments button get no listener here; recommend is
        // wired only through setRecommendListener.
        shareView.findViewById(R.id.m4399_umeng_share_dialog_cancle).setOnClickListener(this);
        setContentView(shareView);
    }

    /**
     * 延迟一秒后恢复 WebView 的计时器
     */
    private void resumeWebViewTimers() {
        // The handler uses the calling thread's looper. One second later, a throwaway WebView
        // built on the application context calls resumeTimers, which resumes timers for all
        // WebViews in the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(ForumsApplication.getApplication());
                webView.resumeTimers();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_dialog_share_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // Unlike QZone and WeChat, QQ goes ahead with the share even when its client is
                // not valid; it only schedules the WebView timer resume first.
                if (!qq.isClientValid()) {
                    resumeWebViewTimers();
                }
                Platform.ShareParams qqParam = new Platform.ShareParams();
                shareTo(qqParam, shareInfo, qq, null);
                // Each branch logs an event only when a non-blank event key was set.
                if (!StringUtils.isBlank(eventKey))
                    EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_qq_key));
                break;
            case R.id.m4399_dialog_share_feed:
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent.extra.share_info", shareInfo);
                // The feed target does not go through ShareSDK; it opens the shareToFeed route
                // with the ShareInfo as a parcelable extra.
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.shareToFeedPath, bundle, v.getContext(), true);
                if (!StringUtils.isBlank(eventKey))
                    EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_feed_key));
                break;
            case R.id.m4399_dialog_share_qzone:
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                if (!qzone.isClientValid()) {
                    ForumsToastUtil.showWarning(R.string.m4399_share_no_install);
                } else {
                    QZone.ShareParams qzoneParams = new QZone.ShareParams();
                    qzoneParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareTo(qzoneParams, shareInfo, qzone, null);
                    if (!StringUtils.isBlank(eventKey))
                        EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_qq_zone_key));
                }
                break;
            case R.id.m4399_dialog_share_sina:
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                resumeWebViewTimers();
                // Without valid Sina authorization, the old account is removed and showUser starts
                // authorization. The share waits for onComplete. The flag is set after showUser,
                // but callbacks are posted to the main looper, so from a main-thread click it is
                // already set when they run.
                if (!sina.isAuthValid()) {
                    sina.removeAccount(true);
                    sina.setPlatformActionListener(ShareDialog.platformListener);
                    sina.showUser(null);
                    shareAfterAuth = true;//授权成功后再分享
                } else {
                    SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
                    sinaParams.setShareType(Platform.SHARE_WEBPAGE);
                    // Sina's text is overridden with the summary plus the url, where other
                    // platforms get the summary alone.
                    shareTo(sinaParams, shareInfo, sina, shareInfo.summary + ' ' + shareInfo.url);
                }
                if (!StringUtils.isBlank(eventKey))
                    EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_sina_key));
                break;
            case R.id.m4399_dialog_share_wechat:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (!wechat.isClientValid()) {
                    ForumsToastUtil.showSuccess(R.string.m4399_share_no_install_weixin);
                } else {
                    Wechat.ShareParams wechatParam = new Wechat.ShareParams();
                    wechatParam.setShareType(WechatMoments.SHARE_WEBPAGE);
                    shareTo(wechatParam, shareInfo, wechat, null);
                    if (!StringUtils.isBlank(eventKey))
                        EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_weixin_key));
                }
                break;
            case R.id.m4399_dialog_share_wxcircle:
                Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
                if (!wxCircle.isClientValid()) {
                    ForumsToastUtil.showSuccess(R.string.m4399_share_no_install_weixin);
                } else {
                    WechatMoments.ShareParams wxCircleParams = new WechatMoments.ShareParams();
                    wxCircleParams.setShareType(WechatMoments.SHARE_WEBPAGE);
                    shareTo(wxCircleParams, shareInfo, wxCircle, null);
                    if (!StringUtils.isBlank(eventKey))
                        EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_weixin_circle_key));
                }
                break;
            case R.id.m4399_dialog_share_recommend:
                if (recommendListener != null) {
                    recommendListener.onRecommend();
                }
                break;
            case R.id.m4399_dialog_share_copy_url:
                ClipboardUitls.copyToClipboard(getContext(), shareInfo.url);
                if (!StringUtils.isBlank(eventKey))
                    EventUtils.onEvent(eventKey, activity.getString(R.string.m4399_share_copy_url_key));
                break;
            case R.id.m4399_umeng_share_dialog_cancle:
                break;
        }

        // Every branch falls through to dismiss, including cancel and the ones that only show a
        // warning.
        dismiss();
    }

    private void shareTo(Platform.ShareParams sp, ShareInfo shareInfo, Platform platform, String txt) {
        // Title URL and URL both get the share url. The text is the override when given and
        // otherwise the summary.
        sp.setTitle(shareInfo.title);
        sp.setTitleUrl(shareInfo.url);
        sp.setUrl(shareInfo.url);
        sp.setText(txt == null ? shareInfo.summary : txt);
        sp.setImageUrl(shareInfo.pics);
        // The custom flag is set only for a non-blank classify, as a one-element array.
        if (!StringUtils.isBlank(shareInfo.classify)) {
            sp.setCustomFlag(new String[]{shareInfo.classify});
        }
        // The static listener is attached before share, so results reach the callbacks above.
        platform.setPlatformActionListener(ShareDialog.platformListener);
        platform.share(sp);
        MyLog.debug("shareInfo :{},overrideText:{}", shareInfo, txt);
    }

    /**
     * Counterpart to the initSDK call in the constructor; callers use it to stop ShareSDK for the
     * same activity.
     */
    public void stopShareSdk() {
        ShareSDK.stopSDK(activity);
    }

    public void setEventKey(String key) {
        // A null or blank key turns off the share-target events in onClick.
        eventKey = key;
    }

    /**
     * 分享成功后通知服务器
     */
    public static void reportShare(Platform platform, final ShareInfo shareInfo) {
        // Static, so the static listener can call it without a dialog instance.
        NetworkDataProvider shareProvider = new NetworkDataProvider(null);
        ShareRequest shareRequest = new ShareRequest();
        // The platform name goes in as the channel; eid and type become the other request fields.
        shareRequest.setChannel(platform.getName());
        shareRequest.setEid(shareInfo.getEid());
        shareRequest.setParam(String.valueOf(shareInfo.getType()));
        // Both overrides only log and then defer to SimpleLoadListener.
        shareProvider.setOnProviderListener(new SimpleLoadListener() {
            @Override
            public void onLoadFailure(Throwable error) {
                MyLog.debug("ShareSDK", "share callServer ailure error:{}", error);
                super.onLoadFailure(error);
            }

            @Override
            public void onLoadSuccess(ApiRequest request) {
                MyLog.debug("ShareSDK", "share callServer success shareInfo:{}", shareInfo);
                super.onLoadSuccess(request);
            }
        });
        shareProvider.loadData(shareRequest);
    }

    public void setRecommendListener(OnRecommendListener recommendListener) {
        // The recommend button is wired and made visible only here, so it stays without a click
        // handler until this is called after construction.
        shareView.findViewById(R.id.m4399_dialog_share_recommend).setOnClickListener(this);
        shareView.findViewById(R.id.m4399_dialog_share_recommend).setVisibility(View.VISIBLE);
        this.recommendListener = recommendListener;
    }

    /**
     * Called when the recommend button is tapped, just before the dialog dismisses.
     */
    public interface OnRecommendListener {
        void onRecommend();
    }

}
