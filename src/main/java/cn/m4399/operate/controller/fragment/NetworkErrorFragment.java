/*
 * Shows a no-network, timeout or proxy error page, chosen by the "error_type" argument, and leads
 * on once the network is back. The retry control opens system settings, while tapping the error
 * view itself checks again. On resume, a type-1 error with network available moves on without a
 * tap. Moving on shows webFragment if it is a WebViewFragment, else a new RequestConfigFragment,
 * both with this fragment's arguments. Back reports a cancel with code 260 to the validate
 * listener.
 */
package cn.m4399.operate.controller.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.util.SystemUtil;
import cn.m4399.common.controller.fragment.BaseFragment;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.common.view.widget.NetworkErrorView;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.core.LoginResult;
import cn.m4399.operate.core.Session;
import cn.m4399.operate.controller.FragmentSchema;

public class NetworkErrorFragment extends BaseFragment {
    /**
     * Kept so the next page receives the same arguments, including "schema".
     */
    private Bundle arguments;

    private NetworkErrorView errorView;
    private Toast networkToast;

    /**
     * 1 means no network (default), 2 timeout, 3 proxy error; any other value is shown as no
     * network.
     */
    private int errorType = 1;

    private void updateErrorView() {
        if (errorType == 3) {
            errorView.showProxyError();
        } else if (errorType == 2) {
            errorView.showTimeout();
        } else {
            errorView.showNoNetwork();
            // networkToast is created in onCreateView before updateErrorView runs, so it is set by
            // now.
            networkToast.show();
        }
    }

    private void openNextPage() {
        // webFragment comes from BaseFragment; when it is null or not a WebViewFragment, a new
        // RequestConfigFragment is built instead.
        Fragment nextFragment = webFragment;

        if (nextFragment instanceof WebViewFragment) {
            nextFragment.setArguments(arguments);
            host.showFragment(webFragment, 0);
        } else {
            RequestConfigFragment fragment = new RequestConfigFragment();
            fragment.setArguments(arguments);
            host.showFragment(fragment, 0);
        }
    }

    private void onRetryClicked() {
        // A proxy error is shown again rather than retried, even when the network is up.
        if (errorType == 3) {
            errorView.showProxyError();
        } else {
            if (SystemUtil.isNetworkAvailable()) {
                openNextPage();
            } else {
                errorView.showNoNetwork();
                networkToast.show();
            }
        }
    }

    private void notifyCancelled() {
        OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
        // Code 260 in both cases; the register schema (3) gets its own message, any other schema
        // the login one.
        LoginResult result = new LoginResult(260,
                ResourceUtil.getString("m4399loginsdk_login_cancled"));
        if (schemaType == 3) {
            result = new LoginResult(260,
                    ResourceUtil.getString("m4399loginsdk_login_cancled_register"));
        }

        if (listener != null) {
            listener.onValidateFinished(result);
        }
    }

    @Override
    protected void readArguments() {
        arguments = getArguments();
        if (arguments != null) {
            // Absent arguments leave errorType at 1 and schemaType unchanged; present arguments
            // must include a FragmentSchema under "schema".
            errorType = arguments.getInt("error_type", 1);
            FragmentSchema schema = (FragmentSchema) arguments.getSerializable("schema");
            schemaType = schema.getType();
        }
    }

    @Override
    public void onBackPressed() {
        // Only reports the cancel; BaseActivity then pops the back stack or finishes.
        notifyCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayout("m4399loginsdk_fragment_network_error"), container, false);

        NavigationBarView navigationBar = (NavigationBarView) rootView.findViewById(ResourceUtil.getId("webview_navigation_bar"));
        navigationBar.setTitle(ResourceUtil.getText("m4399loginsdk_login_network_error"));
        navigationBar.setNavigationListener(new NavigationBarView.NavigationListener() {
            @Override
            public void onClose() {
                // Close goes through host.onBackPressed, so it gets the same cancelable check and
                // cancel report as a Back press.
                host.onBackPressed();
            }
        });

        errorView = (NetworkErrorView) rootView.findViewById(ResourceUtil.getId("webview_network_error"));
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry control leaves the app for settings; onResume then checks the network
                // on return.
                openNetworkSettings(NetworkErrorFragment.this);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });

        networkToast = Toast.makeText(getActivity(), ResourceUtil.getText("m4399loginsdk_please_check_network"),
                Toast.LENGTH_SHORT);
        updateErrorView();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (networkToast != null) {
            // Cancels a pending toast so it does not stay on screen after the fragment leaves.
            networkToast.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SystemUtil.isNetworkAvailable()) {
            // Only no-network errors move on by themselves, e.g. on coming back from settings with
            // Wi-Fi on; timeout and proxy errors wait for a tap.
            if (errorType == 1) {
                openNextPage();
            }
        }
    }

    private void openNetworkSettings(Fragment fragment) {
        // Levels above 10 open the general settings screen, older ones the wireless settings.
        if (Build.VERSION.SDK_INT > 10) {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
