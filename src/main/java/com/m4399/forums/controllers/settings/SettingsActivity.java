/*
 * Runs the settings screen: it shows the version and cache size, opens sub-pages, clears the
 * cache, checks for upgrades and handles login and logout, and outside public builds it also shows
 * developer switches that write straight into SharedPrefsUtil. handleIntent sets the session and
 * cache path that initViews then uses. initViews starts a background size count, sets the login
 * rows, binds the row clicks and finally wires the developer panel. Row clicks land in onClick,
 * which hands unmatched ids to handleOtherClick, and checkbox changes land in onCheckedChanged.
 * onResume and SettingChangeReceiver both set or clear a new-version icon on the version title,
 * and onDestroy cancels the two cache tasks.
 */
package com.m4399.forums.controllers.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.app.UpgradeManager;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.template.TemplateManager;
import com.m4399.forums.base.AppInfo;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.cache.CacheDirs;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.manager.push.ForumsPushManager;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.model.HttpEnvironment;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.framework.rxbus.RxBus;

import java.io.File;
import java.io.FileInputStream;

/**
 * 设置页面
 * <li> 1、显示版本信息
 * <li> 2、清理缓存
 * <li> 3、浏览设置页面
 * <li> 4、隐私设置页面
 * <li> 5、检测版本更新
 * <li> 6、退出登录
 */
public class SettingsActivity extends ForumsBaseActivity
        implements View.OnClickListener, UserSession.AuthListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Total bytes under cacheDir. The size task sets it in the background, the clear-cache click
     * reads it, and ClearCacheTask resets it to 0 when deletion ends.
     */
    private long cacheSize;
    /**
     * Cache root from CacheDirs, set in handleIntent and shared by the size task and
     * ClearCacheTask.
     */
    private String cacheDir;
    private TextView versionNameView;
    private TextView versionTitleView;
    /**
     * Latest clear run, kept so onDestroy can cancel it; each click that passes the size check
     * replaces it with a new task.
     */
    private ClearCacheTask clearCacheTask;
    /**
     * Held as a raw AsyncTask so onDestroy can cancel the size count started in initViews.
     */
    private AsyncTask cacheSizeTask;
    /**
     * Session from LoginManager, set in handleIntent; every login-state read and logout on this
     * screen goes through it.
     */
    private UserSession loginManager;
    /**
     * True between onResume and onPause; onAuthChanged uses it to show the logout toast only while
     * this screen is in front.
     */
    private boolean resumed = false;
    TextView cacheSizeView;
    /**
     * Environment radios, bound only outside public builds.
     */
    private RadioButton onlineProductRadio;
    private RadioButton onlineTestRadio;
    private RadioButton localDevelopRadio;
    private RadioButton localTestRadio;

    private CheckBox changeSkinCheckBox;
    private CheckBox mobileNetworkCheckBox;
    private CheckBox testMessagePushCheckBox;
    private CheckBox sdkLoginCheckBox;
    private CheckBox frontPushCheckBox;
    private CheckBox pushToastGetuiCheckBox;
    private Spinner pageSizeSpinner;
    private Spinner pictureNumSpinner;
    private TextView appInfoView;
    private CheckBox umengEventToastCheckBox;
    /**
     * Background poller for the test push file; it is interrupted on every change of its box and
     * replaced when the box is checked.
     */
    private Thread pushThread;
    /**
     * Payload last handed to the push manager; a file read with the same text is skipped, and the
     * value carries over when a new poller starts.
     */
    String lastPushPayload = null;
    /**
     * Failure switches for template download testing, shown only while testDownloadTemplateToggle
     * is checked.
     */
    private CheckBox testTemplateNotExistToggle;
    private CheckBox testTemplateRenameFailedToggle;
    private CheckBox testTemplateUnzipFailedToggle;
    private CheckBox testTemplateDownloadFailedToggle;
    private CheckBox testDownloadTemplateToggle;
    private CheckBox leakCanaryToggle;
    private CheckBox threadTemplateToggle;
    private CheckBox testServerErrorToggle;

    /**
     * Builds the main screen; updateVersionName and updateLoginState need the views found above
     * and the session from handleIntent.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        versionNameView = (TextView) findViewById(R.id.m4399_activity_settings_version_name_tv);
        versionTitleView = (TextView) findViewById(R.id.m4399_activity_settings_version_title_tv);
        // Needs versionNameView assigned on the line above, since updateVersionName writes into
        // it.
        updateVersionName();

        cacheSizeView = (TextView) findViewById(R.id.m4399_activity_settings_clear_cache_cache_size_tv);
        /*=============== task for calculation of clearCache cache size ===================*/
        cacheSizeTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Sums file sizes under cacheDir off the main thread, keeps the raw byte count in
                // cacheSize and returns formatted text for display.
                cacheSize = FileUtils.getFileAllSize(cacheDir);
                return ForumsStringUtil.getFileSize(cacheSize);
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so the label can be set directly.
                cacheSizeView.setText(result);
            }
        }.execute();
        /*=============== update login state ====================================*/
        updateLoginState();
        /*=============== bind views with onclick event ==========================*/
        findViewById(R.id.m4399_activity_settings_clear_cache_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_check_for_update_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_feedback_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_about_us_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_logout_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_login_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_browse_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_privacy_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_push_ll).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_statment_ll).setOnClickListener(this);
        // Sets up the developer panel; in public builds it returns at once, leaving every debug
        // field null and unbound.
        unregisterLocalReceiver();
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        // The base activity gets this receiver, which reacts to the two actions listed in
        // getReceiverActions.
        return new SettingChangeReceiver();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       // Only boxes given this listener in the developer panel reach here, so none of these cases
       // run in public builds.
       switch (buttonView.getId()) {
           case R.id.m4399_activity_settings_mobile_network_cb:
               // toggle 联网模式
               SharedPrefsUtil.putValue(SettingKey.SETTING_MOBILE_NETWORK, isChecked);
               // The box already holds isChecked, so CompoundButton.setChecked returns without
               // firing this listener again.
               mobileNetworkCheckBox.setChecked(isChecked);
               // 刷新agent
               AsyncHttpClientUtil.getInstance().refreshAgent();
               break;
           case R.id.m4399_activity_settings_push_front_cb:
               // toggle 前台推送开关
               SharedPrefsUtil.putValue(SettingKey.SETTING_FRONT_PUSH, isChecked);
               frontPushCheckBox.setChecked(isChecked);
               break;
           case R.id.m4399_activity_settings_push_toast_getui_cb:
               SharedPrefsUtil.putValue(SettingKey.SETTING_TOAST_GETUI, isChecked);
               pushToastGetuiCheckBox.setChecked(isChecked);
               break;
           case R.id.m4399_activity_settings_test_message_push_cb:
               // The running poller is always signalled first, so unchecking just ends polling and
               // checking again starts a fresh one after the old one is told to stop.
               if (pushThread != null) {
                   pushThread.interrupt();
               }
               if (isChecked) {
                   pushThread = new Thread(new Runnable() {
                       @Override
                       public void run() {
                           FileInputStream inputStream = null;
                           File file = new File("/data/data/com.m4399.forums/files/push.txt");
                           // Deleting any old file before polling means only content written after
                           // the switch is turned on gets delivered.
                           if (file.exists()) {
                               file.delete();
                           }
                           // 每2秒读取一次推送文件，内容变化时按推送消息处理
                           while (true) {
                               try {
                                   // The sleep is where an interrupt is noticed: if it lands
                                   // during a read, the flag stays set and the next sleep throws
                                   // at once.
                                   Thread.sleep(2000);
                                   if (file.exists()) {
                                       inputStream = new FileInputStream("/data/data/com.m4399.forums/files/push.txt");
                                       String pushContent = FileUtils.getContent(inputStream);
                                       // Example: writing the same text twice delivers it once,
                                       // while changing one character delivers it again.
                                       if (!pushContent.equals(lastPushPayload)) {
                                           MyLog.d("SettingsActivity", "new Got Payload:" + pushContent);
                                           lastPushPayload = pushContent;
                                           // Posted to the main looper so onPushMessage runs on
                                           // the main thread rather than on this poller.
                                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   ForumsPushManager.getInstance().onPushMessage(lastPushPayload);
                                               }
                                           });
                                       }
                                   }
                               } catch (InterruptedException e) {
                                   // 开关关闭时线程被中断，结束轮询
                                   return;
                               } catch (Exception e) {
                                   // Any other failure, such as a read error, is printed and
                                   // polling goes on.
                                   e.printStackTrace();
                               } finally {
                                   // Runs after every pass, including the pass that returns on
                                   // interrupt.
                                   FileUtils.closeSilent(inputStream);
                               }
                           }
                       }
                   });
                   pushThread.start();
               }
               break;
           case R.id.m4399_activity_settings_sdk_login_cb:
               SharedPrefsUtil.putValue(SettingKey.SETTING_SDK_LOGIN, isChecked);
               sdkLoginCheckBox.setChecked(isChecked);
               break;
           case R.id.m4399_activity_settings_umeng_event_toast_cb:
               SharedPrefsUtil.putValue(SettingKey.SETTING_UMENG_EVENT_TOAST, isChecked);
               umengEventToastCheckBox.setChecked(isChecked);
               break;
       }
    }

    @Override
    public void onClick(View v) {
        // Each row click opens a page, starts a task or records an event; ids not matched here
        // fall through to handleOtherClick.
        switch (v.getId()) {
            case R.id.m4399_activity_settings_clear_cache_ll:
                // cacheSize stays 0 until the size task finishes and again after a clear, so in
                // both cases a tap shows the already-cleared warning instead of starting a task.
                if (cacheSize == 0) {
                    ForumsToastUtil.showWarning(R.string.setting_clear_cache_cleared);
                } else {
                    // A new task is made per click because an AsyncTask can be executed only once.
                    clearCacheTask = new ClearCacheTask(this, cacheSizeView, cacheDir);
                    clearCacheTask.execute();
                }
                EventUtils.onEvent("setting_clear_cache");
                break;
            case R.id.m4399_activity_settings_about_us_ll:
                // The about, feedback and browse rows use getBaseRouter, while the privacy and
                // push rows below use getAuthRouter.
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.aboutUsPath, this, true);
                EventUtils.onEvent("setting_click_about_us");
                break;
            case R.id.m4399_activity_settings_feedback_ll:
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedbackPath, this, true);
                break;
            case R.id.m4399_activity_settings_browse_ll:
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.browseSettingPath, this, true);
                EventUtils.onEvent("setting_click_browse");
                break;
            case R.id.m4399_activity_settings_privacy_ll:
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.privacySettingPath, this, true);
                EventUtils.onEvent("setting_click_privacy");
                break;
            case R.id.m4399_activity_settings_push_ll:
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.privacyPushPath, this, true);
                EventUtils.onEvent("setting_click_massage");
                break;
            case R.id.m4399_activity_settings_check_for_update_ll:
                // Posts the upgrade event and records the tap; nothing here waits for the check to
                // finish.
                UpgradeManager.getInstance().postNewVersionEvent();
                EventUtils.onEvent("setting_check_update");
                break;
            case R.id.m4399_activity_settings_logout_ll:
                // Asks for confirmation; both buttons dismiss the dialog and record which choice
                // was made under the same event name.
                DialogUtils.showMessageDialog(
                        this,
                        R.string.setting_logout_alert,
                        R.string.setting_logout_alert_continue,
                        R.string.setting_logout_alert_calcel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loginManager.logout();
                                // IS_JOIN_GROUP is reset to false together with the logout.
                                SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, false);
                                EventUtils.onEvent("setting_click_exit_login", "任性的走");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EventUtils.onEvent("setting_click_exit_login", "我不走了");
                            }
                        }).show();
                break;
            case R.id.m4399_activity_settings_login_ll:
                LoginManager.getInstance().login(this);
                break;
            case R.id.m4399_activity_settings_statment_ll:
                RouterUtil.goToCommonCelebrationActivity(this, "http://agreement.example/services/forumsApp-agreementList");
                break;
            default:
                // Unmatched ids are the developer controls, which are bound only outside public
                // builds.
                handleOtherClick(v);
        }
    }

    /**
     * Handles clicks from the developer panel; each case writes its pref, and some also refresh
     * the HTTP agent, reset templates or log in again.
     */
    private void handleOtherClick(View view) {
        switch (view.getId()) {
            case R.id.m4399_activity_settings_environment_local_develop:
                // Each environment choice stores its value, then drops the session and starts
                // login through isTranslucentActivity.
                SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, HttpEnvironment.T1.getValue());
                isTranslucentActivity();
                break;
            case R.id.m4399_activity_settings_environment_local_test:
                SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, HttpEnvironment.T2.getValue());
                isTranslucentActivity();
                break;
            case R.id.m4399_activity_settings_environment_online_product:
                SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, HttpEnvironment.ONLINE.getValue());
                isTranslucentActivity();
                break;
            case R.id.m4399_activity_settings_environment_online_test:
                SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, HttpEnvironment.OTAPP.getValue());
                isTranslucentActivity();
                break;
            case R.id.m4399_activity_settings_t1_done:
                // Reads the field at click time; an empty field stores an empty string.
                EditText editText = (EditText) findViewById(R.id.m4399_activity_settings_t1_addr);
                SharedPrefsUtil.putValue(SettingKey.SETTING_ENVIRONMENT_T1_ADDRESS, editText.getText().toString());
                break;
            case R.id.m4399_activity_settings_test_download_template_toggle:
                // The box has already flipped when this runs, so the stored value is its new
                // state.
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_DOWNLOAD_TEMPLATE_MODE, testDownloadTemplateToggle.isChecked());
                if (!testDownloadTemplateToggle.isChecked()) {
                    // Turning the mode off cleans templates with a threshold two above the stored
                    // code, then sets that code to the fixed value 130.
                    int localVersionCode = (int) (SharedPrefsUtil.getValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE));
                    TemplateManager.getInstance().cleanOldTemplates(localVersionCode + 2);
                    SharedPrefsUtil.putValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE, 130);
                }
                // The failure boxes show only while the mode is on; switching it off also unchecks
                // all four and writes false to their prefs, so no failure case stays set while
                // hidden.
                if (testDownloadTemplateToggle.isChecked()) {
                    testTemplateRenameFailedToggle.setVisibility(View.VISIBLE);
                    testTemplateUnzipFailedToggle.setVisibility(View.VISIBLE);
                    testTemplateDownloadFailedToggle.setVisibility(View.VISIBLE);
                    testTemplateNotExistToggle.setVisibility(View.VISIBLE);
                } else {
                    testTemplateRenameFailedToggle.setVisibility(View.GONE);
                    testTemplateUnzipFailedToggle.setVisibility(View.GONE);
                    testTemplateDownloadFailedToggle.setVisibility(View.GONE);
                    testTemplateNotExistToggle.setVisibility(View.GONE);
                    testTemplateRenameFailedToggle.setChecked(false);
                    testTemplateUnzipFailedToggle.setChecked(false);
                    testTemplateDownloadFailedToggle.setChecked(false);
                    testTemplateNotExistToggle.setChecked(false);
                    SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_DOWNLOAD_FAILED, false);
                    SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_NOT_EXIST, false);
                    SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_UNZIP_FAILED, false);
                    SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_RENAME_FAILED, false);
                }
                break;
            case R.id.m4399_activity_settings_test_template_rename_failed_toggle:
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_RENAME_FAILED, testTemplateRenameFailedToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_test_template_unzip_failed_toggle:
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_UNZIP_FAILED, testTemplateUnzipFailedToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_test_template_download_failed_toggle:
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_DOWNLOAD_FAILED, testTemplateDownloadFailedToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_test_template_not_exist_toggle:
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_TEMPLATE_NOT_EXIST, testTemplateNotExistToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_leakcanary_toggle:
                // Stored as the inverse of the box, matching the inverted read in the panel setup:
                // a checked box means false in the pref.
                SharedPrefsUtil.putValue(SettingKey.SETTING_LEAKCANARY_TOGGLE, !leakCanaryToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_thread_template_toggle:
                // Same inverted storage as leakCanaryToggle above.
                SharedPrefsUtil.putValue(SettingKey.SETTING_THREAD_TEMPLATE_TOGGLE, !threadTemplateToggle.isChecked());
                break;
            case R.id.m4399_activity_settings_test_server_error:
                SharedPrefsUtil.putValue(SettingKey.SETTING_TEST_SERVER_ERROR_MODE, testServerErrorToggle.isChecked());
                // refreshAgent follows the write, as with the mobile network switch.
                AsyncHttpClientUtil.getInstance().refreshAgent();
                break;
            case R.id.m4399_activity_settings_push_test:
                EditText et = (EditText) findViewById(R.id.m4399_activity_settings_push_test_content);
                // Hands a fixed sample payload to the push manager through the main looper, the
                // same entry point the file poller uses.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String content = "{\n" +
                                "\t\"pm\": \"2376811,2376813\",\n" +
                                "\t\"t\": \"1576055202\",\n" +
                                "\t\"pt\": 1576055373,\n" +
                                "\t\"uid\": 1574612296,\n" +
                                "\t\"push\":{\n" +
                                "\t\"id\":\"1\",\n" +
                                "\t\"title\":\"1123\",\n" +
                                "\t\"show\":1,\n" +
                                "\t\"skip\":\"123\",\n" +
                                "\t\"content\":\"content\"\n" +
                                "\t}\n" +
                                "}";
                        ForumsPushManager.getInstance().onPushMessage(content);
                    }
                });
                break;
        }
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // The rows are refreshed on every change, whether it came from this screen or elsewhere.
        updateLoginState();

        // Example: a logout from the dialog happens while resumed, so the toast shows; a logout
        // while another screen covers this one only refreshes the rows.
        if(!isLogin && resumed){
            ForumsToastUtil.showSuccess(R.string.setting_logout_success);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_settings;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so onAuthChanged skips the toast while the screen is not in front.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the cached newest code with the installed one: a stored 120 with 118 installed
        // sets the notify icon, and an equal or lower code clears it.
        int newestCode = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_NEWEST_VERSION_CODE);
        int curCode = ForumsApplication.getApplication().getVersionCode2();
        if (newestCode > curCode) {
            showNewVersion();
        } else {
            registerLocalReceiver();
        }

        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's RxBus registration; the cancels below are wrapped so any failure
        // there is only logged.
        RxBus.get().unregister(this);
        try {
            if (cacheSizeTask != null) {
                // cancel(true) may interrupt a running task, and a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so its label and dialog callbacks do not
                // run.
                cacheSizeTask.cancel(true);
            }
            if (clearCacheTask != null) {
                clearCacheTask.cancel(true);
            }
        } catch (Throwable th) {
            MyLog.e(th);
        }
    }

    @Override
    protected String[] getReceiverActions() {
        // These must match the strings checked in SettingChangeReceiver, or a broadcast would
        // arrive and be ignored.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.setting_already_new_version",
                "com.m4399.forums.base.constance.BroadcastAction.setting_new_version"};
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Prefs are initialized before any read, and the session and cache path set here are what
        // initViews uses.
        SharedPrefsUtil.initialize();

        loginManager = LoginManager.getInstance().getSession();
        cacheDir = CacheDirs.getCachePath();
    }

    private void updateVersionName() {
        // The cached newest version name wins; a blank value falls back to the installed version
        // name.
        String newestVersionName = (String) SharedPrefsUtil.getValue(SettingKey.SETTING_NEWEST_VERSION_NAME);
        if (StringUtils.isBlank(newestVersionName)) {
            newestVersionName = ForumsApplication.getApplication().getVersionName2();
        }
        versionNameView.setText(getString(R.string.setting_version_name, newestVersionName));
    }

    private void updateLoginState() {
        // Exactly one of the logout and login rows is visible at a time.
        boolean isLogin = loginManager.isLogin2();
        MyLog.debug("login state:{}", isLogin);
        findViewById(R.id.m4399_activity_settings_logout_ll).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.m4399_activity_settings_login_ll).setVisibility(!isLogin ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the developer section and binds the four environment radios, then checks the radio
     * that matches the stored environment; an empty stored value leaves all four unchecked.
     */
    private void unlockScreenOrientation() {
        findViewById(R.id.m4399_activity_settings_dev_mode_ll).setVisibility(View.VISIBLE);
        localDevelopRadio = (RadioButton) findViewById(R.id.m4399_activity_settings_environment_local_develop);
        localDevelopRadio.setOnClickListener(this);
        localTestRadio = (RadioButton) findViewById(R.id.m4399_activity_settings_environment_local_test);
        localTestRadio.setOnClickListener(this);
        onlineTestRadio = (RadioButton) findViewById(R.id.m4399_activity_settings_environment_online_test);
        onlineTestRadio.setOnClickListener(this);
        onlineProductRadio = (RadioButton) findViewById(R.id.m4399_activity_settings_environment_online_product);
        onlineProductRadio.setOnClickListener(this);
        String value = (String) SharedPrefsUtil.getValue(SettingKey.HTTP_ENVIRONMENT);
        if (!TextUtils.isEmpty(value)) {
            HttpEnvironment environment = HttpEnvironment.fromValue(value);
            switch (environment) {
                case ONLINE:
                    onlineProductRadio.setChecked(true);
                    break;
                case OTAPP:
                    onlineTestRadio.setChecked(true);
                    break;
                case T1:
                    localDevelopRadio.setChecked(true);
                    break;
                case T2:
                    localTestRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs out the current session and at once opens login; each environment switch in
     * handleOtherClick calls it.
     */
    private void isTranslucentActivity() {
        loginManager.logout();
        LoginManager.getInstance().login(this);
    }

    private void registerLocalReceiver() {
        // Clears the right-hand icon set by showNewVersion and refreshes the version name.
        versionTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        updateVersionName();
    }

    private void unregisterLocalReceiver() {
        // Public builds skip everything below, so the debug fields stay null and handleOtherClick
        // never gets their ids.
        if (AppInfo.getReleaseMode() == BuildType.PUBLIC) {
            return;
        }
        testServerErrorToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_server_error);
        testServerErrorToggle.setOnClickListener(this);
        testServerErrorToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_SERVER_ERROR_MODE));
        threadTemplateToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_thread_template_toggle);
        threadTemplateToggle.setOnClickListener(this);
        // The pref holds the inverse of the box, so a stored false shows as checked.
        threadTemplateToggle.setChecked(!((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_THREAD_TEMPLATE_TOGGLE)));
        leakCanaryToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_leakcanary_toggle);
        leakCanaryToggle.setOnClickListener(this);
        leakCanaryToggle.setChecked(!((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_LEAKCANARY_TOGGLE)));

        testDownloadTemplateToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_download_template_toggle);
        testDownloadTemplateToggle.setOnClickListener(this);
        testDownloadTemplateToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_DOWNLOAD_TEMPLATE_MODE));

        testTemplateUnzipFailedToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_template_unzip_failed_toggle);
        testTemplateUnzipFailedToggle.setOnClickListener(this);
        testTemplateUnzipFailedToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_UNZIP_FAILED));

        testTemplateDownloadFailedToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_template_download_failed_toggle);
        testTemplateDownloadFailedToggle.setOnClickListener(this);
        testTemplateDownloadFailedToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_DOWNLOAD_FAILED));

        testTemplateNotExistToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_template_not_exist_toggle);
        testTemplateNotExistToggle.setOnClickListener(this);
        testTemplateNotExistToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_NOT_EXIST));

        testTemplateRenameFailedToggle = (CheckBox) findViewById(R.id.m4399_activity_settings_test_template_rename_failed_toggle);
        testTemplateRenameFailedToggle.setOnClickListener(this);
        testTemplateRenameFailedToggle.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_RENAME_FAILED));

        // Same rule as the click handler: the failure boxes are visible only while download test
        // mode is on.
        if (testDownloadTemplateToggle.isChecked()) {
            testTemplateRenameFailedToggle.setVisibility(View.VISIBLE);
            testTemplateUnzipFailedToggle.setVisibility(View.VISIBLE);
            testTemplateDownloadFailedToggle.setVisibility(View.VISIBLE);
            testTemplateNotExistToggle.setVisibility(View.VISIBLE);
        } else {
            testTemplateRenameFailedToggle.setVisibility(View.GONE);
            testTemplateUnzipFailedToggle.setVisibility(View.GONE);
            testTemplateDownloadFailedToggle.setVisibility(View.GONE);
            testTemplateNotExistToggle.setVisibility(View.GONE);
        }

        // Binds the environment radios and makes the developer section visible.
        unlockScreenOrientation();

        // 皮肤更改
        String skinFilePath = (String) SharedPrefsUtil.getValue(SettingKey.SETTING_SKIN_FILE_PATH);

        changeSkinCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_change_skin_cb);
        changeSkinCheckBox.setOnCheckedChangeListener(this);

        mobileNetworkCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_mobile_network_cb);
        mobileNetworkCheckBox.setOnCheckedChangeListener(this);
        // 非WiFi情况(联网模式)
        mobileNetworkCheckBox.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_MOBILE_NETWORK));

        testMessagePushCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_test_message_push_cb);
        testMessagePushCheckBox.setOnCheckedChangeListener(this);
        // Checked only while a poller is alive; if this changes the box, the listener interrupts
        // that poller and starts a new one.
        testMessagePushCheckBox.setChecked(pushThread != null && pushThread.isAlive() && !pushThread.isInterrupted());

        sdkLoginCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_sdk_login_cb);
        sdkLoginCheckBox.setOnCheckedChangeListener(this);
        sdkLoginCheckBox.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_SDK_LOGIN));

        frontPushCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_push_front_cb);
        frontPushCheckBox.setOnCheckedChangeListener(this);
        frontPushCheckBox.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_FRONT_PUSH));

        pushToastGetuiCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_push_toast_getui_cb);
        pushToastGetuiCheckBox.setOnCheckedChangeListener(this);
        pushToastGetuiCheckBox.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TOAST_GETUI));

        pageSizeSpinner = (Spinner) findViewById(R.id.m4399_activity_settings_page_size_s);
        // The adapter holds 5 to 25 in steps of 5, so an index is value / 5 - 1.
        pageSizeSpinner.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, new Integer[] {5, 10, 15, 20, 25}));
        pageSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Integer pageSize = (Integer) parent.getItemAtPosition(position);
                // Stores the number shown, not its index.
                SharedPrefsUtil.putValue(SettingKey.SETTING_PAGE_SIZE, pageSize);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int pageSize = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_PAGE_SIZE);
        // Example: a stored 15 gives 15 / 5 - 1 = 2, the index of 15; values 5 to 25 map to
        // indexes 0 to 4.
        pageSizeSpinner.setSelection(pageSize / 5 - 1, true);

        pictureNumSpinner = (Spinner) findViewById(R.id.m4399_activity_settings_picture_num_s);
        // Position 0 is close and each later position holds its own number as text, so position
        // and value match from 1 to 13.
        pictureNumSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"close", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"}));
        pictureNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // close is stored as -1; any other position is parsed from its text, so position 4
                // stores 4.
                Integer pictureNum = -1;
                if (position != 0) {
                    pictureNum = Integer.parseInt((String)parent.getItemAtPosition(position));
                }
                SharedPrefsUtil.putValue(SettingKey.SETTING_PICTURE_NUM, pictureNum);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int pictureNum = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_PICTURE_NUM);
        // Since position equals the number, a stored count selects its own index and -1 selects
        // close.
        if (pictureNum != -1) {
            pictureNumSpinner.setSelection(pictureNum, true);
        } else {
            pictureNumSpinner.setSelection(0, true);
        }

        appInfoView = (TextView) findViewById(R.id.m4399_activity_settings_app_info_tv);
        appInfoView.setText("渠道:" + ForumsApplication.getApplication().getChannel2());
        umengEventToastCheckBox = (CheckBox) findViewById(R.id.m4399_activity_settings_umeng_event_toast_cb);
        // The state is set before the listener is attached, so restoring it writes nothing back.
        umengEventToastCheckBox.setChecked((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_UMENG_EVENT_TOAST));
        umengEventToastCheckBox.setOnCheckedChangeListener(this);

        // These buttons go through the default branch of onClick to handleOtherClick.
        findViewById(R.id.m4399_activity_settings_t1_done).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_dynamic_dialog).setOnClickListener(this);
        findViewById(R.id.m4399_activity_settings_push_test).setOnClickListener(this);
    }

    /**
     * 显示有新版本
     */
    private void showNewVersion() {
        // Puts the notify icon at the right of the version title; registerLocalReceiver removes
        // it.
        versionTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_notify, 0);
        updateVersionName();
    }


    /**
     * Handles the two actions from getReceiverActions: the already-new action clears the icon and
     * the new-version action shows it.
     */
    private class SettingChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.setting_already_new_version".equals(action)) {
                registerLocalReceiver();
            } else if ("com.m4399.forums.base.constance.BroadcastAction.setting_new_version".equals(action)) {
                showNewVersion();
            }
        }
    }

    /**
     * Deletes everything under the cache directory behind a progress dialog, then shows a zero
     * size and resets cacheSize.
     */
    private final class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {
        private CommonProgressDialog progressDialog;
        private TextView cacheSizeView;
        private String cacheDir;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread and returns the flag from FileUtils.delAllFile.
            return FileUtils.delAllFile(cacheDir);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before deletion
            // starts.
            progressDialog.show();
            super.onPreExecute();
        }

        private ClearCacheTask(Context context, TextView cacheSizeView, String cacheDir) {
            // The dialog is built with the activity passed in from onClick.
            progressDialog = DialogUtils.createProgressDialog(context, R.string.setting_clearing_cache);
            this.cacheSizeView = cacheSizeView;
            this.cacheDir = cacheDir;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            cacheSizeView.setText(ForumsStringUtil.getFileSize(0L));
            ForumsToastUtil.showSuccess(R.string.setting_clear_cache_success);
            // With cacheSize reset, the next clear tap shows the already-cleared warning instead
            // of starting another run.
            cacheSize = 0;
            super.onPostExecute(result);
        }
    }
}
