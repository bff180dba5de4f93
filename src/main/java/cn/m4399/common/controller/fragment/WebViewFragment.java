/*
 * Shows a web page under a navigation bar, and routes the page's load errors and caught URLs.
 * onCreateView builds the views and installs a WebViewClient that reads the live interceptor map;
 * it then has the subclass register its interceptors and load the first page. A load error swaps
 * in NetworkErrorFragment, with this fragment's arguments plus an error type. Leaving the page
 * reports a cancel through the validate listener kept in Session.
 */
package cn.m4399.common.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.controller.Schema;
import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.view.webview.BaseWebView;
import cn.m4399.common.view.webview.InterceptingWebViewClient;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.common.view.widget.NavigationBarView;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.controller.fragment.NetworkErrorFragment;
import cn.m4399.operate.core.LoginResult;
import cn.m4399.operate.core.Session;

import java.util.HashMap;

/**
 * A web page under the navigation bar. Subclasses register the URLs they catch and load their first
 * page; a page that fails to load hands over to the network error screen, which shows this
 * fragment again on retry.
 */
public abstract class WebViewFragment extends BaseFragment {

    protected BaseWebView webView;
    private NavigationBarView navigationBar;
    private CharSequence title;
    /**
     * Keyed by URL text, so registering the same text again replaces the earlier interceptor.
     */
    private final HashMap<String, UrlInterceptor> interceptors = new HashMap<String, UrlInterceptor>();

    public void setTitle(CharSequence title) {
        // The title is kept so that onCreateView can apply it later; before the views exist,
        // navigationBar is null and only the field is set.
        this.title = title;
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    /**
     * A URL that contains the given text is handed to the interceptor instead of being loaded.
     */
    public void addUrlInterceptor(String url, UrlInterceptor interceptor) {
        interceptors.put(url, interceptor);
    }

    @Override
    protected void readArguments() {
        arguments = getArguments();
        if (arguments != null) {
            Schema schema = (Schema) arguments.getSerializable("schema");
            // With no arguments or no schema, schemaType keeps its default of 0, which
            // onBackPressed treats as a login cancel rather than a register cancel.
            if (schema != null) {
                schemaType = schema.getType();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(ResourceUtil.getLayout("m4399loginsdk_fragment_webview"), container, false);

        navigationBar = (NavigationBarView) rootView.findViewById(ResourceUtil.getId("webview_navigation_bar"));
        navigationBar.setTitle(title);
        navigationBar.setNavigationListener(new NavigationBarView.NavigationListener() {
            @Override
            public void onClose() {
                // The close button goes through the host rather than calling onBackPressed here
                // directly, so the host decides how the screen is left.
                host.onBackPressed();
            }
        });

        webView = (BaseWebView) rootView.findViewById(ResourceUtil.getId("webview_base_view"));
        InterceptingWebViewClient client = new InterceptingWebViewClient() {
            @Override
            public HashMap<String, UrlInterceptor> getInterceptors() {
                // Hands out the map itself, not a copy, so interceptors added after the client is
                // built still apply.
                return interceptors;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // webView is cleared in onDestroyView, and a page can still finish after that.
                if (webView != null) {
                    webView.updateBackButton();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showNetworkError(errorCode);
            }
        };
        client.setContext(getActivity());
        webView.getWebView().setWebViewClient(client);

        // The subclass registers its interceptors before the first load, so a redirect on the very
        // first page is already caught.
        registerRedirectListener();
        loadInitialUrl();
        return rootView;
    }

    /**
     * Error type 2 is a timeout, 3 a proxy error and 1 any other failure. Nothing is shown once the
     * flow is closing, e.g. after a caught redirect finished the activity.
     */
    private void showNetworkError(int errorCode) {
        if (host == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        int errorType = 1;
        // Example: ERROR_TIMEOUT gives type 2, ERROR_PROXY_AUTHENTICATION gives 3, and
        // ERROR_HOST_LOOKUP falls through to 1.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            errorType = 2;
        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            errorType = 3;
        }

        Bundle bundle = new Bundle();
        if (arguments != null) {
            // Copying the arguments gives the error screen the same schema this page had.
            bundle.putAll(arguments);
        }
        bundle.putInt("error_type", errorType);
        NetworkErrorFragment fragment = new NetworkErrorFragment();
        fragment.setArguments(bundle);
        host.showFragment(fragment, 0);
    }

    /**
     * Leaving the page reports a cancel (code 260) to the listener.
     */
    @Override
    public void onBackPressed() {
        LoginResult result = new LoginResult(260,
                ResourceUtil.getString("m4399loginsdk_login_cancled"));
        // Schema type 3 changes only the message; the code stays 260 either way.
        if (schemaType == 3) {
            result = new LoginResult(260,
                    ResourceUtil.getString("m4399loginsdk_login_cancled_register"));
        }

        OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
        // With no listener registered, the cancel is not reported anywhere.
        if (listener != null) {
            listener.onValidateFinished(result);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // BaseWebView destroys its WebView when its views are removed.
        if (webView != null) {
            webView.removeAllViews();
            // Dropping the reference lets the page callbacks above see null and skip their work.
            webView = null;
        }
        navigationBar = null;
    }

    public abstract void registerRedirectListener();

    public abstract void loadInitialUrl();
}
