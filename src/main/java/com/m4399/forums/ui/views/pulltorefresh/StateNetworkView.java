/*
 * Connects PullAndRotateRefreshView to request callbacks. A loading callback with a valid
 * ApiRequest shows the refreshing state, and both the loaded and the finished callbacks end it.
 * After a pull-triggered refresh, the first of these setter calls only clears the skip flag that
 * the parent set.
 */
package com.m4399.forums.ui.views.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.m4399.forumslib.http.ApiRequest;

public class StateNetworkView extends PullAndRotateRefreshView {
    public StateNetworkView(Context context) {
        super(context);
    }

    public void onNetworkLoaded(ApiRequest request) {
        setRefreshComplete();
    }

    public void onNetworkLoading(ApiRequest request) {
        // An invalid request leaves the view unchanged.
        if ( request.isValid() ) {
            setOnRefreshing();
        }
    }

    public void onNetworkFinished(ApiRequest request) {
        setRefreshComplete();
    }

    public StateNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StateNetworkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
