/*
 * Turns "egg" events from a server JSON object into toasts or plugin fragments. delayLoadApk
 * parses the events at once, waits 400 ms on the main looper, and then walks each event's
 * "plugins" list. An entry with id "0" only shows its title; every other entry goes to loadPlugin.
 * loadPlugin looks up the downloaded APK record and passes its path to loadFragment. loadFragment
 * builds a Fragment from that APK through DexUtils and adds it over the activity's content view,
 * falling back to a toast if anything fails.
 */
package com.m4399.forums.manager.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.EventsModel;
import com.m4399.forums.models.dynamic.DynamicApkInfo;
import com.m4399.forums.models.dynamic.PluginContentModel;
import com.m4399.forums.utils.DexUtils;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.utils.MyLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载动态内容
 */
public class DynamicLoadHelper {
    /**
     * Events are parsed at once; the activity here only supplies a looper, and with no current
     * activity nothing is scheduled.
     */
    public static void delayLoadApk(JSONObject object){
        final List<EventsModel> events = ForumsJsonUtilPK.parseArray(object, "events", EventsModel.class);
        final Activity activity = ForumsApplication.getApplication().getCurrentActivity2();
        if(activity == null){return;}
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current activity is fetched again after the delay, so fragments attach
                    // to whatever activity is in front when the runnable runs.
                    final BaseActivity currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
                    if(currentActivity == null){return;}
                    for (EventsModel event : events){
                        // Only "egg" events are handled; their content is itself a JSON string
                        // that holds a "plugins" array.
                        if(event.getType().equals("egg")){
                            JSONObject jsonObject = new JSONObject(event.getContent());
                            List<PluginContentModel> contentModels = ForumsJsonUtilPK.parseArray(jsonObject, "plugins", PluginContentModel.class);
                            for (final PluginContentModel model : contentModels){
                                // Id "0" marks a message-only entry: its title is toasted and no
                                // APK record is looked up.
                                if(model.getId().equals("0")){
                                    ForumsToastUtil.showSuccess(model.getTitle());
                                    continue;
                                }
                                loadPlugin(currentActivity,model);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },400);
    }

    public static void loadFragment(BaseActivity activity,String path,String title){
        try {
            // The class name is read from the APK at path, and the instance built from it is cast
            // to Fragment.
            String deployClassName = DexUtils.getDeployClassName(activity, path);
            MyLog.debug("DynamicLoadHelperdeployname:{}",deployClassName);
            Fragment object = (Fragment)DexUtils.getDexObject(activity, path, deployClassName);
            Bundle arguments = new Bundle();
            // loadPlugin passes the plugin's JSON content as the title argument, so that text
            // reaches the fragment under "jsoncontent" and is also what the fallback toast shows.
            arguments.putString("jsoncontent",title);
            arguments.putString("dexpath",path);
            object.setArguments(arguments);
            FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
            // Adding into android.R.id.content places the fragment over the activity's whole
            // content area.
            beginTransaction.add(android.R.id.content, object);
            beginTransaction.commit();
        }catch (Exception e){
            MyLog.debug("DynamicLoadHelper加载插件异常:{}",e.toString());
            ForumsToastUtil.showSuccess(title);
        }
    }

    public static void loadPlugin(BaseActivity activity,PluginContentModel model){
        // No stored record means the APK was never downloaded, so only the title is toasted.
        DynamicApkInfo localInfo = DynamicDownloadManager.getLocalInfo(model.getId());
        if(localInfo != null){
            loadFragment(activity,localInfo.getPath(),model.getJsonContent());
        }else{
            ForumsToastUtil.showSuccess(model.getTitle());
        }
    }
}
