package com.m4399.forums.base.request;

import com.jalnolia.fson.apt.Fson;
import com.loopj.android.http.RequestParams;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.safe.CaptchaActivity;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserInfoChangeManager;
import com.m4399.forums.manager.dynamic.DynamicLoadHelper;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.HostType;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.framework.utils.JSONUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api请求基类
 */
public abstract class ApiRequest extends com.m4399.forumslib.http.ApiRequest {

  private CaptchaDataModel captchaModel;

  public int buildUrl() {
    return 0;
  }

  @Override
  public void buildParams(RequestParams requestParams) {
    // A LinkedHashMap keeps insertion order, so the common parameters are sent first and then the
    // subclass's. Putting an existing name again replaces its value but keeps its first position.
    LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    putParam(params, "app_id", 25);//公共参数
    putParam(params, "uri", getPath());

    if (!isCacheEnabled()) {//缓存请求不传uuid
      putParam(params, "uuid", UUID.randomUUID().toString());
    }

    UserDataModel user = LoginManager.getInstance().getSession().getCurrentUser();
    if (user != null) {
      putParam(params, "uid", user.getUid());
    } else {
      putParam(params, "uid", 0);
    }

    fillParams(params);//填充其他参数
    // The size is read after fillParams, so the subclass's entries are included in the walk by
    // position.
    int size = params.size();
    for (int i = 0; i < size; i++) {
      String paramName = (String) CollectionsUtil.getKeyAtPosition(params, i);
      Object value = params.get(paramName);
      if (value instanceof File) {
        // A File that cannot be opened is only logged and is left out; the other parameters are
        // still added.
        try {
          requestParams.put(paramName, (File) value);//图片上传需用到File
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      } else if (value instanceof InputStream) {
        // Auto-close is switched on for the whole RequestParams before the stream is added.
        requestParams.setAutoCloseInputStreams(true);
        requestParams.put(paramName, (InputStream) value);
      } else {
        requestParams.put(paramName, value);//默认情况都是字符串或数字为value
      }
    }
  }

  /**
   * SERVER_HOST + url;(默认)
   * CUSTOM_URL, url 即调用者传入, 即不需要Server Host
   */
  @Override
  public HostType getHostType() {
    if (getPath().startsWith("http://")) {
      return HostType.CUSTOM_URL;//path本身是完整地址
    }
    return HostType.SERVER_HOST;
  }

  @Override
  public HttpMethod getMethod() {
    return HttpMethod.POST;
  }

  /**
   * params不为空时放入参数
   */
  public void putParam(Map<String, Object> params, String name, Object value) {
    // A null map is ignored instead of throwing.
    if (params != null)
      params.put(name, value);
  }

  /**
   * 子类重写并设置必需的参数
   */
  public abstract void fillParams(Map<String, Object> params);

  //处理异常
  @Override
  public JSONObject parseResponse(String content) throws JSONException {
    JSONObject data = super.parseResponse(content);
    // Loading is cleared before the code switch. The branches for codes 16 and 121 turn it back
    // on.
    setLoading(false);//加载页面加载完成
    switch (getCode()) {
      // Code 100: unless the data came from the cache, it is passed on for delayed apk
      // loading.
      case 100:
        if (data != null) {// 向服务器请求可以延时加载的apk
          if (!fromCache) {
            DynamicLoadHelper.delayLoadApk(data);
          }
        }
        break;

      // Code 210: if the reply has a result object, it is converted into captchaModel; without
      // one, the field keeps its earlier value. The captcha screen is then opened on the current
      // activity, unless that activity already is the captcha screen or there is no current
      // activity.
      case 210:
        if (data != null) {
          JSONObject result = JSONUtils.getJSONObject("result", data);
          if (result != null)
            captchaModel = Fson.convert2Model(result, CaptchaDataModel.class);
        }

        BaseActivity activity = ForumsApplication.getApplication().getCurrentActivity2();
        if (activity instanceof CaptchaActivity) {//防止二次进入
          break;
        }

        if (activity != null)
          RouterUtil.goToCaptchaActivity(activity, captchaModel);
        break;

      case 16:
        // Code 16: the server's message is passed to LoginManager as an invalid-login notice.
        LoginManager.getInstance().handleAuthInvalid(getMessage());
        setLoading(true);// 让页面继续显示加载界面
        break;

      case 121:
        UserInfoChangeManager.getInstance().promptSetNickname();
        setLoading(true);// 让页面继续显示加载界面
        break;
    }
    // The data is returned unchanged for every code, including null.
    return data;
  }

}
