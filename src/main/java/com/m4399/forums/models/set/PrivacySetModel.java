/*
 * Holds the user's push and privacy settings and moves them to and from shared preferences as
 * JSON. parsePersistedData reads the stored string, or a built-in default when nothing is stored,
 * and builds the model through Fson. It then fills in options missing from older data. persistData
 * writes only the push options back under the same preference key. The model can also be passed
 * between components as a Parcelable, and it carries the PushSetModel along inside it.
 */
package com.m4399.forums.models.set;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@FsonModel
public class PrivacySetModel implements Parcelable {

    public static final String TAG = "PrivacySetModel";

    PushSetModel pushSetModel;
    int syncTopic;
    int privacy;

    /**
     * Always returns a model. If the string is not valid JSON, the JSONObject constructor throws,
     * the exception is caught and logged, and the freshly built model with zero fields is
     * returned.
     */
    public static PrivacySetModel parsePersistedData() {
        PrivacySetModel privacySetModel = new PrivacySetModel();
        JSONObject jsonObject;
        try {
            String settingJson = (String) SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_PUSH);
            // When nothing is stored yet, a default turns on six options. It has no "good" or "at"
            // keys, so the checks below set like off and at on.
            if (StringUtils.isBlank(settingJson)) {
                //设置默认推送选项
                settingJson = " {\"notification\":{\"pm\":1,\"forums\":1,\"feed\":1,\"all\":1,\"follow\":1,\"friend\":1}} ";
            }
            jsonObject = new JSONObject(settingJson);
            privacySetModel = Fson.convert2Model(jsonObject, PrivacySetModel.class);
            // 设置全部新选项默认值
            if (!settingJson.contains("friend")) {
                // These checks search the raw string, not parsed keys. An option missing from
                // stored JSON gets its default here: friend on, like ("good") off, at on.
                privacySetModel.getPushSetModel().setFriend(true);
            }
            if (!settingJson.contains("good")) {
                privacySetModel.getPushSetModel().setLike(false);
            }
            // The quotes are needed because a bare at would match inside "notification", so this
            // default would never apply.
            if (!settingJson.contains("\"at\"")) {
                privacySetModel.getPushSetModel().setAt(true);
            }

            MyLog.d(TAG, "解析推送设置json:" + jsonObject.toString());
        } catch (JSONException e) {
            // Only JSONException is caught here, so other exceptions from the preference read or
            // the conversion reach the caller.
            MyLog.d(TAG, "推送设置json解析错误:" + e);
        }
        return privacySetModel;
    }

    public int getPrivacy() {
        return privacy;
    }

    public PushSetModel getPushSetModel() {
        // Created lazily, so callers such as parsePersistedData can set options even when the JSON
        // had no "notification" object.
        if (pushSetModel == null) {
            pushSetModel = new PushSetModel();
        }
        return pushSetModel;
    }

    public int getSyncTopic() {
        return syncTopic;
    }


    // 持久化推送设置数据
    public void persistData() {
        // Builds {"notification":{...}} with all eight push options. "good" holds like, which
        // matches the key the injector and parsePersistedData use.
        JSONObject notificationJsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            notificationJsonObject.put("all", pushSetModel.getAll());
            notificationJsonObject.put("feed", pushSetModel.getFeed());
            notificationJsonObject.put("forums", pushSetModel.getForums());
            notificationJsonObject.put("follow", pushSetModel.getFollow());
            notificationJsonObject.put("pm", pushSetModel.getPm());
            notificationJsonObject.put("friend", pushSetModel.getFriend());
            notificationJsonObject.put("at", pushSetModel.getAt());
            notificationJsonObject.put("good", pushSetModel.getLike());

            jsonObject.put("notification", notificationJsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
            MyLog.d(TAG, "持久化推送设置数据错误:" + e);
        }

        MyLog.d(TAG, "持久化推送设置数据json: " + jsonObject.toString());
        // The string is stored even after a caught error, so a partly filled or empty object can
        // be saved.
        SharedPrefsUtil.putValue(SettingKey.SETTING_PRIVACY_PUSH, jsonObject.toString());
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setPushSetModel(PushSetModel pushSetModel) {
        this.pushSetModel = pushSetModel;
    }

    public void setSyncTopic(int syncTopic) {
        this.syncTopic = syncTopic;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    ///////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(syncTopic);
        dest.writeInt(privacy);
        // writeParcelable also accepts a null pushSetModel, and readParcelable then gives null
        // back. The constructor below reads the same three values in this order.
        dest.writeParcelable(pushSetModel, flags);
    }

    public PrivacySetModel() {
    }

    protected PrivacySetModel(Parcel in) {
        syncTopic = in.readInt();
        privacy = in.readInt();
        // The class loader of PushSetModel is needed so that the nested object can be rebuilt.
        pushSetModel = in.readParcelable(PushSetModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrivacySetModel> CREATOR = new Parcelable.Creator<PrivacySetModel>() {
        @Override
        public PrivacySetModel createFromParcel(Parcel source) {
            return new PrivacySetModel(source);
        }

        @Override
        public PrivacySetModel[] newArray(int size) {
            return new PrivacySetModel[size];
        }
    };
}
