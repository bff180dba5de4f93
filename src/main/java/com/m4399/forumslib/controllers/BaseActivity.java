/*
 * Base activity for the app's screens. onCreate runs a fixed setup order: an orientation
 * workaround, pre-create dispatch, current-activity update, intent handling, content view, local
 * receiver, data preparation and the created dispatch. Later lifecycle callbacks forward to the
 * shared ActivityLifecycleManager and record a numeric state, and the first window focus posts a
 * one-time delayed init. Tracked request handles are cancelled on destroy, and login results for
 * request code 4399 go to the application's login handler. Touch dispatch, receiver registration
 * and some activity starts are shielded from specific exceptions, and dumpState builds a short
 * diagnostic string by reflection.
 */
package com.m4399.forumslib.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.RequestHandle;
import com.m4399.forumslib.AccountLoginHandler;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.handler.ActivityHandler;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.core.RequestTrackable;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslibs.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends SherlockFragmentActivity implements RequestTrackable {

    /**
     * Bound to this activity; onDestroy removes all of its pending callbacks and messages.
     */
    protected ActivityHandler handler = new ActivityHandler(this);
    /**
     * Set by initContentView. onWindowFocusChanged posts to it, so it must be non-null by the time
     * the window first gains focus.
     */
    protected View rootView;

    /**
     * Keeps repeated focus gains from posting the delayed init more than once.
     */
    private boolean delayInitPosted = false;
    /**
     * Once true, later delayInit2 calls skip marking and only dispatch to the lifecycle manager.
     */
    private boolean delayInitDone = false;
    /**
     * Reset by delayInit2 just before it calls markDelayInitDone, then checked to prove that the
     * method ran its base body.
     */
    private boolean delayInitCalled = false;
    private BroadcastReceiver localReceiver;
    /**
     * Created lazily by trackRequest and set back to null after cancellation.
     */
    private List<RequestHandle> pendingRequests;
    private ActivityLifecycleManager lifecycleDelegate;
    /**
     * Current lifecycle state: 2 created, 4 resumed, 5 paused, 6 stopped, 7 destroyed.
     */
    private int lifecycleState;

    /**
     * Layout resource inflated by initContentView.
     */
    protected abstract int getLayoutId2();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void handleIntent(Intent intent);


    /**
     * Each tracked request is cancelled with interruption allowed. The list is then dropped, so a
     * later trackRequest starts a new one.
     */
    private void cancelPendingRequests() {
        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return;
        }
        for (RequestHandle request : pendingRequests) {
            request.cancel(true);
        }
        pendingRequests.clear();
        pendingRequests = null;
    }

    /**
     * Subclasses return a receiver here to get local broadcasts; the default null means nothing is
     * registered.
     */
    protected BroadcastReceiver createLocalReceiver() {
        return null;
    }

    /**
     * The receiver is created only once and then reused, and it is registered with whatever
     * actions getReceiverActions returns.
     */
    private void registerLocalReceiver() {
        if (localReceiver == null) {
            localReceiver = createLocalReceiver();
            if (localReceiver == null) {
                return;
            }
        }
        IntentFilter filter = new IntentFilter();
        String[] actions = getReceiverActions();
        if (actions != null) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        // Registration uses the LocalBroadcastManager of the application from ApplicationBase, so
        // that instance must already be set.
        LocalBroadcastManager.getInstance(ApplicationBase.getApplication()).registerReceiver(localReceiver, filter);
    }

    private void unregisterLocalReceiver() {
        if (localReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(ApplicationBase.getApplication()).unregisterReceiver(localReceiver);
    }

    private boolean unlockScreenOrientation() {
        try {
            // Reflection into Activity's private mActivityInfo clears the requested orientation.
            // If the field is missing or inaccessible, the error is printed and false is returned.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isTranslucentActivity() {
        boolean result = false;
        try {
            // Reads the internal Window styleable array, then asks
            // ActivityInfo.isTranslucentOrFloating about this theme's attributes. Any reflection
            // failure leaves the result false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);

            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, ta);
            method.setAccessible(false);

            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Actions for the local receiver. It is called when {@link #onCreate} is called.
     */
    protected String[] getReceiverActions() {
        return null;
    }

    /**
     * Initial activity content view. It is called when {@link #onCreate} is called.
     */
    protected void initContentView(Bundle savedInstanceState) {
        // The layout is inflated without a parent and set as the content view before initViews
        // runs, so initViews can find every view.
        int layoutId = getLayoutId2();
        rootView = getLayoutInflater().inflate(layoutId, null);
        setContentView(rootView);
        initViews(savedInstanceState);
    }

    /**
     * Overrides must call this base method, or delayInit2 throws IllegalStateException.
     */
    protected void markDelayInitDone() {
        delayInitDone = true;
        delayInitCalled = true;
    }

    public void closePage(boolean animation) {
        // Without animation the activity just finishes. Otherwise the pop-right transition is
        // applied right after finish, which is where the platform expects it.
        if (!animation) {
            this.finish();
            return;
        }
        finish();
        overridePendingTransition(R.anim.m4399_navigtor_pop_right_in,
                R.anim.m4399_navigtor_pop_right_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentExceptions whose message contains pointerIndex out of range, and any
        // ArrayIndexOutOfBoundsException, are logged and treated as unhandled with false. Any
        // other IllegalArgumentException is rethrown.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            String errorMessage = e.getMessage();
            boolean eventOutOfRange = StringUtils.isNotBlank(errorMessage) && errorMessage.contains("pointerIndex out of range");
            if (!eventOutOfRange) {
                throw e;
            }
            MyLog.e(e);
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            MyLog.e(e);
            return false;
        }
    }

    /**
     * Prepare data for current activity. (Called in #onCreate method)
     */
    protected void prepareData() {
        onPrepareData();
    }

    /**
     * Override this method to provide extra data.
     */
    protected void onPrepareData() {

    }

    @Override
    public AssetManager getAssets() {
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        // Font scale is forced back to 1 whenever resources are fetched, so the system font size
        // does not scale text here. For example, a user scale of 1.3 is reset to 1 and the
        // configuration is updated. Errors are ignored, and the resources are returned either way.
        Resources resources = super.getResources();
        try {
            Configuration config = resources.getConfiguration();
            if (config.fontScale != 1) {
                config.fontScale = (float) 1;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            // ignored
        }
        return resources;
    }

    protected void delayInit2() {
        // The lifecycle manager receives the delay-init dispatch on every call, but marking
        // happens only the first time. Clearing delayInitCalled before markDelayInitDone and
        // checking it afterwards detects an override that skipped the base method.
        lifecycleDelegate.dispatchDelayInit(this);
        if (delayInitDone) {
            return;
        }
        delayInitCalled = false;
        markDelayInitDone();
        if (!delayInitCalled) {
            throw new IllegalStateException("Override delayInit() method must call super.delayInit()");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4399 carries a login result. Only RESULT_OK with data is passed on, and any
        // extra that is missing arrives as null.
        if (requestCode == 4399) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String refreshToken = data.getStringExtra("refresh_token");
                String accountType = data.getStringExtra("account_type");
                String uid = data.getStringExtra("uid");
                // The application must return a non-null login handler here.
                AccountLoginHandler loginHandler = ApplicationBase.getApplication().getAccountLoginHandler();
                loginHandler.handleLoginResult(refreshToken, accountType, uid, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes with the animation and never calls the superclass handler.
        closePage(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Only on API 26, and only for translucent or floating themes, is the orientation cleared
        // before super.onCreate, because that release throws when such an activity requests a
        // fixed orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            unlockScreenOrientation();
        }
        lifecycleDelegate = ActivityLifecycleManager.getInstance();
        // The pre-create dispatch and the current-activity update both run before super.onCreate
        // and before any layout exists.
        lifecycleDelegate.dispatchPreCreate(this, savedInstanceState);
        ApplicationBase.getApplication().updateCurrentActivity(this);
        // Dropping this key keeps FragmentActivity from restoring saved fragments, so each page
        // rebuilds its fragments itself.
        if (savedInstanceState != null) {
            // to avoid fragment added automatically
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // handleIntent runs before initContentView, so initViews sees whatever it stored. The
        // receiver and data preparation follow, and the created dispatch comes last, once the page
        // is fully set up.
        handleIntent(getIntent());
        initContentView(savedInstanceState);
        registerLocalReceiver();
        prepareData();
        lifecycleDelegate.dispatchCreated(this, savedInstanceState);
        lifecycleState = 2;
    }

    @Override
    protected void onDestroy() {
        lifecycleDelegate.dispatchDestroyed(this);
        // For internal builds, the leak watcher's watch(Object) method is called reflectively on
        // this activity.
        if (ApplicationBase.getApplication().getBuildType() == BuildType.INTERNAL) {
            Object leakWatcher = ApplicationBase.getApplication().getLeakWatcher();
            if (leakWatcher != null) {
                ReflectUtil.invoke(leakWatcher,
                        "watch",
                        new Class[]{Object.class},
                        this);
            }
        }

        // The receiver, tracked requests and handler messages are all cleared before
        // super.onDestroy.
        unregisterLocalReceiver();
        cancelPendingRequests();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        lifecycleState = 7;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home-as-up closes every page except the registered home activity, and the event is
        // consumed in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (this != ApplicationBase.getApplication().getHomeActivity()) {
                closePage(true);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any Throwable from analytics only logs a warning, so pause always reaches the lifecycle
        // dispatch.
        try {
            MobclickAgent.onPause(this);
        } catch (Throwable ignored) {
            MyLog.w("BaseActivity", ignored);
        }
        lifecycleDelegate.dispatchPaused(this);
        lifecycleState = 5;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (Throwable ignored) {
            MyLog.w("BaseActivity", ignored);
        }
        // Resume refreshes the application's current activity, so it points at the foreground page
        // again after returning from another one.
        ApplicationBase.getApplication().updateCurrentActivity(this);
        lifecycleDelegate.dispatchResumed(this);
        lifecycleState = 4;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleDelegate.dispatchSaveInstanceState(this, outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDelegate.dispatchStopped(this);
        lifecycleState = 6;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain posts delayInit2 to the root view's queue, so it runs after pending
        // UI work rather than inside this callback. Later focus changes do nothing.
        if (hasFocus && !delayInitPosted) {
            delayInitPosted = true;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    delayInit2();
                }
            });
        }
    }

    /**
     * Builds a diagnostic string from three parts. First come each fragment's simple name and, for
     * fragments without a page title, their ApiRequest-typed fields dumped through ReflectUtil.
     * Then come the activity's name, lifecycleState and its own ApiRequest fields. The output is
     * cut short right after the field that pushes it past 500 characters, and any exception ends
     * the dump with whatever was already gathered.
     */
    public String dumpState() {
        StringBuilder msgBuilder = new StringBuilder();
        try {
            FragmentManager fm = getSupportFragmentManager();
            // getFragments is called reflectively; a null result skips the fragment section.
            List<Fragment> fragments = (List<Fragment>) ReflectUtil.invoke(fm, "getFragments");
            if (fragments != null) {
                msgBuilder.append("Fragment info:");
                for (Fragment fragment : fragments) {
                    Class<? extends Fragment> aClass = fragment.getClass();
                    msgBuilder.append(aClass.getSimpleName());
                    String pageTitle = null;
                    if (fragment instanceof BaseFragment) {
                        pageTitle = ((BaseFragment) fragment).getPageTitle();
                    }
                    // The field dump is only needed when no page title identifies the fragment.
                    if (StringUtils.isBlank(pageTitle)) {
                        Field[] fields = aClass.getDeclaredFields();
                        if (fields != null && fields.length > 0) {
                            for (Field field : fields) {
                                Class<?> classType = field.getType();
                                if ((ApiRequest.class).isAssignableFrom(classType)) {
                                    field.setAccessible(true);
                                    msgBuilder.append(classType);
                                    msgBuilder.append(ReflectUtil.dumpObjectInfo(field.get(fragment)));
                                    if (msgBuilder.length() > 500) {
                                        return msgBuilder.toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Class<?> aClass = getClass();
            msgBuilder.append("Activity ");
            msgBuilder.append(aClass.getSimpleName());
            msgBuilder.append(",state:");
            msgBuilder.append(lifecycleState);
            msgBuilder.append(",request param:");
            Field[] fields = aClass.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    Class<?> classType = field.getType();
                    if ((ApiRequest.class).isAssignableFrom(classType)) {
                        field.setAccessible(true);
                        msgBuilder.append(classType);
                        msgBuilder.append(ReflectUtil.dumpObjectInfo(field.get(this)));
                        if (msgBuilder.length() > 500) {
                            return msgBuilder.toString();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // ignore error
        }
        return msgBuilder.toString();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration errors are logged and reported as a null result instead of being thrown.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Exception e) {
            MyLog.w("BaseActivity", e);
        }
        return null;
    }

    public View getContentView() {
        return rootView;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Only a missing handler for ACTION_WEB_SEARCH is logged and swallowed; every other
        // ActivityNotFoundException is rethrown.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            // ignore web search act
            if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
                MyLog.w(e);
            } else {
                throw e;
            }
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Errors, such as unregistering a receiver that was never registered, are logged rather
        // than thrown.
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.w("BaseActivity", e);
        }
    }

    @Override
    public void trackRequest(RequestHandle handle) {
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
        }
        pendingRequests.add(handle);
    }

    @Override
    public boolean isFinished() {
        // From API 17 on this is true only after destruction. Earlier versions use isFinishing,
        // which turns true as soon as finish is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return isFinishing();
        }
    }
}
