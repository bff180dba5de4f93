/*
 * Decides whether the privacy statement dialog must be shown, and shows it, through one shared
 * singleton that keeps no state of its own. The agreed flag and the agreed version live in
 * SharedPrefsUtil, and the newest version comes from OnlineConfigManager. needsPrivacyStatement
 * compares them, and showPrivacyStatement calls it before building anything. Agreeing stores the
 * flag and any newer version, then reports that version to the server; declining finishes the host
 * activity. The dialog text starts as a bundled asset page, is replaced by a server page when the
 * network is up, and goes back to the asset on a load error.
 */
package com.m4399.forums.privacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.m4399.forums.R;
import com.m4399.forums.base.network.request.privacy.PrivacyVersionRequest;
import com.m4399.forums.settings.OnlineConfigManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.ui.widgets.webview.BaseWebBridge;
import com.m4399.forums.ui.widgets.webview.MyWebView;
import com.m4399.forums.utils.webview.ContentLoader;
import com.m4399.forums.ui.dialog.CommonDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.NetworkUtils;

public class PrivacyManager {

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    private PrivacyManager() {
    }

    /**
     * 是否需要弹出隐私声明框，核心函数
     */
    public boolean needsPrivacyStatement() {
        // A user who has not agreed yet always gets true here, whatever the versions are.
        boolean agreeStatus = (Boolean)SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_AGREE);
        MyLog.d("PrivacyManager", "是否显示过隐私声明 " + agreeStatus);
        if(!agreeStatus) {
            return true;
        }

        long localVerCode = (Long)SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_VERSION_CODE_AGREE);
        long onlineVerCode = OnlineConfigManager.getInstance().getPrivacyStatementVersion();
        MyLog.d("PrivacyManager", "本地协议版本号: " + localVerCode + ", 服务器版本号:" + onlineVerCode);
        // A newer online version asks again even after an earlier agreement: stored 3 with online
        // 5 returns true, while stored 5 with online 5 returns false.
        if(onlineVerCode > localVerCode) {
            return true; //协议版本号需要设定
        }
        return false;
    }


    public boolean showPrivacyStatement(final Activity activity){
        return showPrivacyStatement(activity, null);
    }

    /**
     * 显示隐私声明框
     */
    public boolean showPrivacyStatement(final Activity activity, PrivacyAgreeListener listener) {
        if(activity == null) {
            return false; //activity 无效
        }

        // Returns false without inflating any view when no statement is due, so the result tells
        // the caller whether a dialog is on its way.
        boolean bNeedsPrivacyStatement = needsPrivacyStatement();
        MyLog.d("PrivacyManager", "是否需要显示隐私声明 " + bNeedsPrivacyStatement);
        if(!bNeedsPrivacyStatement) {
            return false;
        }

        final BaseWebBridge myJSBridge = new BaseWebBridge(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(com.m4399.forums.R.layout.m4399_view_privacy_statement, (ViewGroup) (activity.getWindow().getDecorView()), false);
        final CommonDialog dialog = DialogUtils.showCustomDialog(activity, null, contentView, "同意",
                "不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set on every agreement, but the version is raised only when the
                // online one is newer, so agreeing at an unchanged version sends no request.
                SharedPrefsUtil.putValue(SettingKey.SETTING_PRIVACY_STATEMENT_AGREE, true);
                //更新完同意版本号后需要立即同步到服务器
                long localVerCode = (Long)SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_VERSION_CODE_AGREE);
                long onlineVerCode = OnlineConfigManager.getInstance().getPrivacyStatementVersion();
                if(onlineVerCode > localVerCode) {
                    SharedPrefsUtil.putValue(SettingKey.SETTING_PRIVACY_STATEMENT_VERSION_CODE_AGREE, onlineVerCode);
                    // The stored version is written before the request starts, and the empty
                    // listener ignores the reply, so a failed sync leaves the local agreement in
                    // place.
                    NetworkDataProvider provider = new NetworkDataProvider(null, new PrivacyVersionRequest(onlineVerCode));
                    provider.setOnProviderListener(new SimpleLoadListener() {
                    });
                    provider.loadData();
                }
                dialog.cancel();

                if(listener != null) {
                    listener.onAgreed();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the whole host activity, not just the dialog.
                activity.finish();
            }
        }, R.color.m4399_hui_aeadad);

        // With both turned off, back presses and outside taps cannot dismiss the dialog, so only
        // the two buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //加载web内容
        final MyWebView webView = (MyWebView) contentView.findViewById(R.id.m4399_privacy_statement_content);
        // WebView timers are paused and resumed for every web view in the process, so they are
        // resumed here in case another screen paused them.
        webView.resumeTimers();
        webView.addJavascriptInterface(myJSBridge, "androidAPI");

        // The bundled page loads first, so the dialog has text even with no network.
        ContentLoader.loadFromAsset(webView, "agreement_window.html");

        // Installed before the server load below, so a failing server page falls back to the
        // bundled page through either error callback.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String localPage = "agreement_window.html";
                ContentLoader.loadFromAsset(webView, localPage);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String localPage = "agreement_window.html";
                ContentLoader.loadFromAsset(webView, localPage);
            }
        });

        // The dialog appears after 400 ms and the web view becomes visible at 500 ms, so the page
        // is revealed only once the dialog is on screen; the method returns true before either of
        // these runs.
        webView.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 400);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                webView.setVerticalScrollBarEnabled(true);
            }
        }, 500);

        //加载网络数据
        if(NetworkUtils.isNetworkAvailable()){
            //加载网络页面
            String serverPage = SharedPrefsUtil.getValue(SettingKey.SETTING_PORTAL_SERVICES_HOST) + "/services/forumsApp-agreementWindow";
            // Replaces the asset page with the host stored under SETTING_PORTAL_SERVICES_HOST plus
            // the fixed services path.
            ContentLoader.loadFromServer(webView, serverPage);
        }
        return true;
    }

    public interface PrivacyAgreeListener {
        void onAgreed();
    }

}
