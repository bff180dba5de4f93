/*
 * Shows a spinner while the session's login URL loader fetches config, then moves on to the right
 * page. On success it marks the loader ready. For schema 1 it then opens game box or web OAuth,
 * for schema 3 the web register page, each with this fragment's arguments. On failure it marks the
 * loader not ready, shows a toast and dismisses the host. The navigation title follows the schema,
 * and destroying the fragment cancels the loader's request.
 */
package cn.m4399.operate.controller.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.m4399.common.util.GameBoxUtil;
import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.util.ToastUtil;
import cn.m4399.common.SdkLogger;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.operate.core.LoginUrlLoader;
import cn.m4399.operate.core.Session;
import cn.m4399.operate.controller.FragmentSchema;

public class RequestConfigFragment extends BaseFragment {
    private AnimationDrawable ringAnimation;
    private ImageView ringView;

    private void proceedAfterConfig() {
        // With no host set the result cannot be shown, so nothing further happens.
        if (host == null) {
            return;
        }

        // ringAnimation is assigned only on the first pre-draw, so it may still be null if config
        // finished earlier.
        if (ringAnimation != null && ringAnimation.isRunning()) {
            ringAnimation.stop();
        }

        // Schema types other than 1 and 3 only stop the spinner and stay on this page.
        switch (schemaType) {
        case 1:
            openOauth();
            break;
        case 3:
            WebRegisterFragment fragment = new WebRegisterFragment();
            fragment.setArguments(this.arguments);
            host.showFragment(fragment, 0);
            break;
        }
    }

    private void openOauth() {
        // Makes the same game box or web choice as OpeHostActivity.createFragment does for type 1
        // once the loader is ready.
        if (GameBoxUtil.isGameBoxAvailable()) {
            GboxOauthFragment fragment = new GboxOauthFragment();
            fragment.setArguments(this.arguments);
            host.showFragment(fragment, 0);
        } else {
            WebOauthFragment webLoginFragment = new WebOauthFragment();
            webLoginFragment.setArguments(this.arguments);
            host.showFragment(webLoginFragment, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever the base class inflates is replaced by the rootView assigned next.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtil.getLayout("m4399loginsdk_com_dialog_progress"), container, false);

        ringView = (ImageView) rootView.findViewById(ResourceUtil.getId("com_pgd_ring"));
        ringView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The drawable is fetched once the view is drawn; the listener stays registered,
                // so this runs on each pre-draw.
                ringAnimation = (AnimationDrawable) ringView.getDrawable();
                ringAnimation.start();
                return true;
            }
        });

        // Set full window layout.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        NavigationBarView navigationBar = (NavigationBarView) rootView.findViewById(ResourceUtil.getId("webview_navigation_bar"));
        navigationBar.setNavigationListener(new NavigationBarView.NavigationListener() {
            @Override
            public void onClose() {
                host.dismiss();
            }
        });

        // 请求配置
        LoginUrlLoader loginUrlLoader = Session.getInstance().getLoginUrlLoader();
        // The fetch starts on every onCreateView, so a recreated view requests config again.
        loginUrlLoader.fetchConfigWithFallback(new LoginUrlLoader.ConfigCallback() {
            @Override
            public void onFinished(boolean success) {
                SdkLogger.info("config finished");

                if (success) {
                    Session.getInstance().getLoginUrlLoader().setReady(true);
                    proceedAfterConfig();
                } else {
                    Session.getInstance().getLoginUrlLoader().setReady(false);
                    ToastUtil.show(getActivity(), ResourceUtil.getString("m4399loginsdk_config_error"));
                    if (host != null) {
                        host.dismiss();
                    }
                }
            }
        });

        // The title is set after the fetch has started; types other than 1 and 3 leave it unset.
        switch (schemaType) {
        case 1:
            navigationBar.setTitle(ResourceUtil.getText("m4399loginsdk_login_account_login"));
            break;
        case 3:
            navigationBar.setTitle(ResourceUtil.getText("m4399loginsdk_login_account_register"));
            break;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared loader's current request when the fragment goes away.
        Session.getInstance().getLoginUrlLoader().getRequest().cancel();
    }

    @Override
    protected void readArguments() {
        // Fills the inherited arguments field that proceedAfterConfig passes on; a missing bundle
        // or schema leaves schemaType unchanged.
        arguments = getArguments();
        if (arguments != null) {
            FragmentSchema schema = (FragmentSchema) arguments.getSerializable("schema");
            if (schema != null) {
                schemaType = schema.getType();
            }
        }
    }
}
