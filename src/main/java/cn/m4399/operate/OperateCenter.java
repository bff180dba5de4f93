/*
 * Gives the host game one entry point to set up the SDK and open the login and register screens.
 * init stores the config, prepares the shared Session with the application context, loads
 * resources and starts the first remote config fetch, whose outcome only sets the loader's ready
 * flag. login and register each check their arguments, store the caller's listener in Session in
 * place of any earlier one, and run a task that opens the host activity. init must run before
 * login, register or recordAccountName, because those rely on the Session state it sets up.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.common.SdkLogger;
import cn.m4399.common.controller.task.TaskCallback;
import cn.m4399.common.model.SDKResult;
import cn.m4399.common.util.ResourceUtil;
import cn.m4399.operate.core.LoginUrlLoader;
import cn.m4399.operate.core.Session;
import cn.m4399.operate.task.LoginTask;
import cn.m4399.operate.task.RegisterTask;

public class OperateCenter {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static OperateCenter instance;

    private OperateConfig config;

    private OperateCenter() {

    }

    /**
     * Order matters: Session must hold the context and settings before loadFirstConfig, because
     * the loader reads the auth host from Session's settings.
     */
    private void initSdk(Context context, OperateConfig config) {
        this.config = config;
        Session.getInstance().init(context.getApplicationContext());
        ResourceUtil.init(context);

        loadFirstConfig(context);
    }

    private void loadFirstConfig(Context context) {
        // The callback only records success or failure, so the loader's ready flag stays false
        // until it arrives.
        Session.getInstance().getLoginUrlLoader().fetchConfigWithFallback(new LoginUrlLoader.ConfigCallback() {
            @Override
            public void onFinished(boolean success) {
                SdkLogger.info("config finished");
                if (success) {
                    Session.getInstance().getLoginUrlLoader().setReady(true);
                    SdkLogger.info("First acquisition success");
                } else {
                    Session.getInstance().getLoginUrlLoader().setReady(false);
                    SdkLogger.info("First acquisition failure");
                }
            }
        });
    }

    public static OperateCenter getInstance() {
        // The lock covers the null check, so concurrent first calls still create a single
        // instance.
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }
        return instance;
    }

    public final OperateConfig getConfig() {
        return this.config;
    }

    /**
     * The listener set here is replaced by the one passed to any later login or register call.
     */
    public void init(Context context, OperateConfig config, ValidateListener validateListener) {
        initSdk(context, config);
        Session.getInstance().setValidateListener(validateListener);
    }

    public void login(Activity activity, ValidateListener listener) {

        // Null arguments are logged, and the call returns without starting a task or changing the
        // stored listener.
        if (activity == null || listener == null) {
            SdkLogger.error("Invorked login function failure with a error parameter  !!!", new Object[0]);
            SdkLogger.error("login-Activity : " + activity + "  , login-listener : " + listener, new Object[0]);

            return;
        }

        Session.getInstance().setValidateListener(listener);

        LoginTask loginTask = new LoginTask(activity, new TaskCallback<SDKResult>() {


        });

        loginTask.execute();
    }

    /**
     * Delegates to the account store that Session creates in init; before init that store is null.
     */
    public void recordAccountName(String name) {
        Session.getInstance().getAccountStore().saveUserName(name);
    }

    public void register(Activity activity, ValidateListener listener) {

        if (activity == null || listener == null) {
            SdkLogger.error("Invorked register function failure with a error parameter  !!!", new Object[0]);
            SdkLogger.error("login-Activity : " + activity + "  , login-listener : " + listener, new Object[0]);

            return;
        }

        Session.getInstance().setValidateListener(listener);

        RegisterTask registerTask = new RegisterTask(activity, new TaskCallback<SDKResult>() {


        });

        registerTask.execute();
    }

    public String getVersionCode() {
        return "1.2.22";
    }

    /**
     * Receives the outcome of a login or register flow; Session holds the current one.
     */
    public interface ValidateListener {
        void onValidateFinished(SDKResult result);
    }
}
