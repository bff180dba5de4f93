/*
 * Base fragment that ties page analytics, a local broadcast receiver and network request
 * cancellation to the fragment lifecycle. onCreate validates the host intent, registers the
 * receiver a subclass supplies through createReceiver and getFilterActions, computes pageName and
 * reports the fragment as attached to ActivityLifecycleManager. onResume and onPause send page
 * start and end events under that name. Requests added through trackRequest are cancelled in
 * onDestroy, which also unregisters the receiver and reports the fragment as detached.
 * onCreateView inflates getLayoutId once and reuses the same root view afterwards.
 */
package com.m4399.forumslib.controllers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.RequestHandle;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.core.RequestTrackable;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.exception.ForumsException;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类：负责友盟页面统计、本地广播接收器的注册与反注册，以及网络请求的取消
 */
public abstract class BaseFragment extends SherlockFragment implements RequestTrackable {
  /**
   * Created lazily by trackRequest and reset to null by cancelRequests, so null means no handles
   * are held.
   */
  private List<RequestHandle> requestHandles;
  /**
   * Holds the last value passed to setUserVisibleHint and stays false until that is first called.
   */
  protected boolean userVisible;
  /**
   * Kept for the fragment's whole life, so initView runs only on the first onCreateView.
   */
  private View rootView = null;
  /**
   * Set once in onCreate by updatePageName and reused for every onPageStart and onPageEnd pair.
   */
  private String pageName = null;

  private ActivityLifecycleManager eventBus;

  /**
   * 取消正在执行的网络请求
   */
  private void cancelRequests() {
    // 取消网络请求
    if (requestHandles != null && !requestHandles.isEmpty()) {
      for (RequestHandle handle : requestHandles) {
        // cancel(true) asks each handle to interrupt a request that is already running.
        handle.cancel(true);
      }
      requestHandles.clear();
      // Dropping the list lets a later trackRequest start a fresh one.
      requestHandles = null;
    }
  }

  /**
   * 更新页面的PageName，用于使用友盟统计
   */
  private void updatePageName() {
    // The name is chosen as follows: title "Forum" and suffix "Hot" give "Forum.Hot"; title
    // "Forum" and an empty suffix give "Forum"; an empty title falls back to the suffix, then to
    // the class's simple name.
    String activityTitle = (String) getActivity().getTitle();
    String fragTitle = getTitleSuffix();
    if (TextUtils.isEmpty(activityTitle)) {
      pageName = fragTitle;
      if (TextUtils.isEmpty(pageName)) {
        pageName = this.getClass().getSimpleName();
      }
    } else if (TextUtils.isEmpty(fragTitle)) {
      pageName = activityTitle;
    } else {
      pageName = activityTitle + "." + getTitleSuffix();
    }
  }

  /**
   * Created at most once per instance, so unregisterReceiver2 removes the same object that was
   * registered.
   */
  private BroadcastReceiver receiver;  //接收器

  /**
   * 注册接收
   */
  private void registerReceiver2() {
    if (receiver == null) {
      receiver = createReceiver();
    }

    // If createReceiver returns null, nothing is registered and unregisterReceiver2 also does
    // nothing.
    if (receiver == null) {
      return;
    }

    IntentFilter filter = new IntentFilter();
    String[] actions = getFilterActions();
    if (actions != null) {
      for (int i = 0; i < actions.length; i++) {
        filter.addAction(actions[i]);
      }
    }
    // LocalBroadcastManager delivers only in-process broadcasts, and it is keyed on the
    // application context so it outlives the activity.
    LocalBroadcastManager.getInstance(ApplicationBase.getApplication()).registerReceiver(receiver, filter);
  }

  /**
   * 反注册接收
   */
  private void unregisterReceiver2() {
    if (receiver == null) {
      return;
    }

    LocalBroadcastManager.getInstance(ApplicationBase.getApplication()).unregisterReceiver(receiver);
  }

  /**
   * 校验宿主Activity的Intent
   */
  protected void validateIntent(Intent intent) {
    // Runs in onCreate with the host activity's intent; subclasses may override it to demand more,
    // and a thrown ForumsException aborts creation.
    if (intent == null) {
      throw new ForumsException("intent should not be null");
    }
  }

  /**
   * 初始化界面
   */
  protected abstract void initView(View rootView, Bundle savedInstanceState);

  /**
   * 创建一个接收器（<code>BroadcastReceiver</code> ）的实例
   */
  protected BroadcastReceiver createReceiver() {
    // The default null means no receiver is registered.
    return null;
  }

  /**
   * 返回接收器支持的过滤的常量（<code>BroadcastReceiver.Action</code>）列表
   */
  protected String[] getFilterActions() {
    return null;
  }

  /**
   * 返回当前界面的大标题
   */
  public String getPageTitle() {
    return null;
  }

  /**
   * 返回当前Fragment的布局id<br/>
   * 简化fragment中oncreateview写法，若需要对Fragment进行更多定制，你可以重写该Fragment的oncreateview方法
   */
  protected abstract int getLayoutId();

  /**
   * 返回PageName的后缀
   */
  protected String getTitleSuffix() {
    return "";
  }

  /**
   * 获取基础的Activity
   */
  public BaseActivity getBaseActivity() {
    return (BaseActivity) getActivity();
  }

  /**
   * 判断是否是用户可见
   */
  public boolean isUserVisible() {
    return userVisible;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Fetched before super.onCreate so that onDestroy always has it for the matching detach call.
    eventBus = ActivityLifecycleManager.getInstance();
    super.onCreate(savedInstanceState);

    validateIntent(getActivity().getIntent());

    // Registering in onCreate pairs with unregistering in onDestroy, which keeps the receiver
    // alive while the fragment's view is in the back stack.
    registerReceiver2();

    // 设置当前的PageName
    updatePageName();

    // 添加观察者
    eventBus.dispatchFragmentAttached(this);
  }

  /**
   * 第二次进来时，无需重建view<br/>
   * 注：若继承该类，若要在此类onCreateView中定制，请重载layoutId，控件初始化放在initView中
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      // Passing false for attachToRoot lets the container's layout params apply while the fragment
      // manager does the attaching.
      rootView = inflater.inflate(getLayoutId(), container, false);
      rootView = (ViewGroup) rootView;
      initView(rootView, savedInstanceState);
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    // 进行内存泄漏检测
    if (ApplicationBase.getApplication().getBuildType() == BuildType.INTERNAL) {
      Object refWatcher=ApplicationBase.getApplication().getLeakWatcher();
      if(refWatcher!=null) {
        ReflectUtil.invoke(refWatcher, "watch", new Class[]{Object.class}, this);
      }

    }

    // 反注册接收
    unregisterReceiver2();

    // 取消网络请求
    cancelRequests();

    super.onDestroy();

    // 删除观察者
    eventBus.dispatchFragmentDetached(this);
  }

  @Override
  public void onPause() {
    super.onPause();

    // 统计PV
    try {
      // Analytics failures are logged rather than rethrown, so they cannot break the lifecycle.
      MobclickAgent.onPageEnd(pageName);
    } catch (Exception e) {
      MyLog.w("BaseFragment", e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // 统计PV
    try {
      MobclickAgent.onPageStart(pageName);
    } catch (Exception e) {
      MyLog.w("BaseFragment", e);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.userVisible = isVisibleToUser;
  }

  @Override
  public void trackRequest(RequestHandle handle) {
    if (requestHandles == null) {
      requestHandles = new ArrayList<RequestHandle>();
    }

    // 保存RequestHandle
    requestHandles.add(handle);
  }

  @Override
  public boolean isFinished() {
    // Reports finished as soon as the fragment is no longer added to an activity.
    return !isAdded();
  }
}
