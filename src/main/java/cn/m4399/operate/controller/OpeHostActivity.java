/*
 * Concrete host for a login or register task: it sets a dialog or full-screen theme and maps
 * schema types 1, 3 and 4 to login, register and network-error fragments. Web-based fragments are
 * chosen only once the session's login URL loader is ready; until then the config-requesting
 * fragment is shown and moves on by itself. On platform levels above 27 it also sets a hidden-API
 * warning flag on the current ActivityThread through reflection.
 */
package cn.m4399.operate.controller;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.m4399.common.util.GameBoxUtil;
import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.controller.Schema;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.core.Session;
import cn.m4399.operate.controller.fragment.GboxOauthFragment;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.controller.fragment.RequestConfigFragment;
import cn.m4399.operate.controller.fragment.WebOauthFragment;
import cn.m4399.operate.controller.fragment.WebRegisterFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Host a login task.
 */
public class OpeHostActivity extends BaseActivity {

    /**
     * Makes PackageParser$Package's String constructor accessible and sets mHiddenApiWarningShown
     * to true on the current ActivityThread object; any reflection failure is printed and ignored.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser$Package");
            if (packageParserClass != null) {
                packageParserClass.getDeclaredConstructor(String.class).setAccessible(true);
            }

            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            if (activityThreadClass != null) {
                Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
                if (method != null) {
                    method.setAccessible(true);
                    Object activityThread = method.invoke(null);
                    Field field = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
                    field.setAccessible(true);
                    field.setBoolean(activityThread, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setupContentView() {
        // The dialog style applies only when the config is not full-screen, and it is set before
        // setContentView so the layout inflates under that theme.
        if (!OperateCenter.getInstance().getConfig().isFullScreen()) {
            setTheme(ResourceUtil.getStyle("m4399DialogStyle"));
        }
        setContentView(ResourceUtil.getLayout("m4399loginsdk_activity_base"));
    }

    @Override
    protected BaseFragment createFragment(Schema schema) {
        // Ready is set by RequestConfigFragment after a successful config fetch and cleared after
        // a failed one.
        boolean supportWeb = Session.getInstance().getLoginUrlLoader().isReady();
        switch (schema.getType()) {
        // Type 1 (login): game box OAuth when that app is available, else web OAuth, both only
        // once the loader is ready.
        case 1:
            if (supportWeb) {
                if (GameBoxUtil.isGameBoxAvailable()) {
                    return new GboxOauthFragment();
                }
                return new WebOauthFragment();
            }
            return new RequestConfigFragment();
        // Type 3 (register) needs the loader ready in the same way before the web register page is
        // used.
        case 3:
            if (supportWeb) {
                return new WebRegisterFragment();
            }
            return new RequestConfigFragment();
        case 4:
            return new NetworkErrorFragment();
        // Any other type throws, which makes BaseActivity.onCreate fail for an unknown schema.
        default:
            throw new IllegalArgumentException("Unexpected schmea value: " + schema.getType());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which already builds and shows the first fragment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 27) {
            disableHiddenApiWarning();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility comes back on every start, since GboxOauthFragment hides the activity when it
        // pauses.
        setVisible(true);
    }
}
