/*
 * Connects the push SDK to the app. initPushSdk starts the SDK when the remote switch is on and
 * subscribes to login changes. bindClientId stores the client id the SDK hands out, then registers
 * the device and binds the user with the server. onPushMessage turns each payload into an optional
 * notification plus unread counts, which go to PushListeners in descending priority. The client id
 * and the last bound uid kept in Config are shared state that stop bind and unbind requests from
 * repeating.
 */
package com.m4399.forums.manager.push;

import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.network.request.system.BindRequest;
import com.m4399.forums.base.network.request.system.RegisterDeviceRequest;
import com.m4399.forums.base.network.request.system.UnbindRequest;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.push.ForumsPushDataModel;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.utils.ForumsPushNotificationUtils;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个推推送管理：初始化推送SDK，绑定设备与用户，分发透传消息
 */
public class ForumsPushManager implements UserSession.AuthListener {

    private static final String TAG = "ForumsPushManager";

    private static ForumsPushManager instance;

    /**
     * 按优先级从高到低排列
     */
    private final ArrayList<PushListener> listeners = new ArrayList<>();
    /**
     * Priority of each listener, read while finding the insert position in addListener; add and
     * remove always change it together with listeners.
     */
    private final HashMap<PushListener, Integer> priorities = new HashMap<>();

    private ForumsPushManager() {
    }

    public static ForumsPushManager getInstance() {
        synchronized (ForumsPushManager.class) {
            if (instance == null) {
                instance = new ForumsPushManager();
            }
        }
        return instance;
    }

    /**
     * 推送开关打开时初始化个推，并跟随登录状态绑定/解绑用户
     */
    public void initPushSdk() {
        // When the switch is off, neither the SDK nor the auth listener is set up, so later login
        // changes never bind or unbind.
        if (!(Boolean) Config.getValue(SysConfigKey.IS_OPEN_PUSH_GETUI)) {
            return;
        }
        PushManager.getInstance().initialize(ForumsApplication.getApplication());
        LoginManager.getInstance().getSession().addListener(this);
    }

    public void addListener(PushListener listener, int priority) {
        synchronized (listeners) {
            // Removing first means re-adding a listener moves it to its new priority instead of
            // storing it twice.
            removeListener(listener);
            int index = 0;
            // Skips only entries with strictly higher priority, so a new listener goes ahead of
            // existing ones with equal priority. For example, with priorities [5, 3, 3] a new 3 is
            // inserted at index 1.
            while (index < listeners.size() && priorities.get(listeners.get(index)) > priority) {
                index++;
            }
            listeners.add(index, listener);
            priorities.put(listener, priority);
        }
    }

    public void removeListener(PushListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            priorities.remove(listener);
        }
    }

    /**
     * 透传消息：push部分显示为通知，消息数分发给监听者
     */
    public void onPushMessage(String payload) {
        // When the SETTING_TOAST_GETUI flag is set, the raw payload is toasted before any parsing.
        if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TOAST_GETUI)) {
            ForumsToastUtil.show(payload);
        }
        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            MyLog.e(TAG, e);
            // Text that is not a JSON object is logged and dropped, and no listener is notified.
            return;
        }
        JSONObject pushJson = json.optJSONObject("push");
        if (pushJson != null) {
            // The optional "push" object becomes one notification. The counts below are still
            // dispatched whether or not that object is present.
            ForumsPushDataModel pushData = Fson.convert2Model(pushJson, ForumsPushDataModel.class);
            if (pushData != null) {
                ForumsPushNotificationUtils.pushSingleNotification(pushData);
            }
        }
        // Counts are read from the top-level object, the same object that carries "push".
        ForumsMsgNumModel msgNum = Fson.convert2Model(json, ForumsMsgNumModel.class);
        if (msgNum == null) {
            return;
        }
        PushListener[] snapshot;
        synchronized (listeners) {
            // Copying under the lock lets listeners add or remove themselves inside onPush without
            // changing the list being iterated.
            snapshot = listeners.toArray(new PushListener[listeners.size()]);
        }
        for (PushListener listener : snapshot) {
            if (listener.onPush(msgNum)) {
                break;
            }
        }
    }

    /**
     * 个推分配的ClientID：保存后向服务器登记设备，已登录时绑定用户
     */
    public void bindClientId(String clientId) {
        // Empty ids are ignored, so a stored id is never replaced with nothing.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        // The id is stored before the two calls below because both read it back from Config.
        Config.setValue(SysConfigKey.GETUI_PUSH_ID, clientId);
        registerDevice();
        bindUser();
    }

    /**
     * 登记设备标识(服务器下发的设备sign)与ClientID
     */
    public void registerDevice() {
        String clientId = (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID);
        String deviceSign = SharedPrefsUtil.getValue(SettingKey.DEVICE_SIGN_FROM_SERVER);
        // Nothing is sent until both the client id and the server-issued device sign are stored.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceSign)) {
            return;
        }
        // The empty listener means neither success nor failure of the registration is acted on.
        NetworkDataProvider provider = new NetworkDataProvider(null, new RegisterDeviceRequest(deviceSign, clientId));
        provider.setOnProviderListener(new SimpleLoadListener() {
        });
        provider.loadData();
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // Login binds the current user; logout unbinds the uid recorded by the last successful
        // bind.
        if (isLogin) {
            bindUser();
        } else {
            unbindUser();
        }
    }

    private void bindUser() {
        UserSession session = LoginManager.getInstance().getSession();
        String clientId = (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID);
        // Needs both a logged-in session and a client id; bindClientId calls this again when the
        // id arrives after login.
        if (!session.isLogin2() || TextUtils.isEmpty(clientId)) {
            return;
        }
        final String uid = session.getCurrentUser().getUid();
        // Skips the request when this uid is already recorded as bound. The record is written only
        // in onLoadSuccess, so a failed bind is tried again on the next login or client id.
        if (uid.equals(Config.getValue(SysConfigKey.GETUI_BIND_PUSH_UID))) {
            return;
        }
        BindRequest request = new BindRequest();
        request.setClientId(clientId);
        request.setUid(uid);
        NetworkDataProvider provider = new NetworkDataProvider(null, request);
        provider.setOnProviderListener(new SimpleLoadListener() {
            @Override
            public void onLoadSuccess(ApiRequest data) {
                Config.setValue(SysConfigKey.GETUI_BIND_PUSH_UID, uid);
            }
        });
        provider.loadData();
    }

    private void unbindUser() {
        String clientId = (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID);
        String uid = (String) Config.getValue(SysConfigKey.GETUI_BIND_PUSH_UID);
        // There is nothing to unbind when no uid is recorded as bound.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(uid)) {
            return;
        }
        // The bound uid is cleared before the request is sent, so a failed unbind is not retried
        // and the next login always sends a bind.
        Config.setValue(SysConfigKey.GETUI_BIND_PUSH_UID, "");
        UnbindRequest request = new UnbindRequest();
        request.setClientId(clientId);
        request.setUid(uid);
        NetworkDataProvider provider = new NetworkDataProvider(null, request);
        provider.setOnProviderListener(new SimpleLoadListener() {
        });
        provider.loadData();
    }
}
