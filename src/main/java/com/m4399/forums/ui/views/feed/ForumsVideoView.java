/*
 * Wraps the JC video player adapter with network checks, action-bar handling and stopping when the
 * host activity pauses. Taps on start and thumb, and on the surface when field a is 7, go through
 * checkNetworkAndPlay. That check plays at once on Wi-Fi; on other networks it either shows a
 * mobile-data dialog or warns and plays. Accepting the dialog adds g0 to a static set that lasts
 * for the process. b(Context) registers a network listener and application lifecycle callbacks,
 * which onDetachedFromWindow removes. startPlaybackInPlace saves field a into b_2.f().d, and b()
 * reads it back after 200 ms.
 */
package com.m4399.forums.ui.views.feed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.jc.adapter.JCVideoPlayerAdapter;
import com.m4399.forums.R;
import com.m4399.forums.ui.dialog.CommonDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.controllers.feed.PlayVideoActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.network.NetworkReachabilityManager;
import com.m4399.forumslib.network.NetworkState;
import com.m4399.forumslib.network.NetworkStateListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.NetworkUtils;
import com.m4399.forumslib.utils.ReflectUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.b_2;
import fm.jiecao.jcvideoplayer_lib.f_2;

import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ForumsVideoView extends JCVideoPlayerAdapter implements NetworkStateListener
{


	/**
	 * Created in b(Context) and unregistered in onDetachedFromWindow.
	 */
	private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    // videos the user already agreed to play over mobile data
    private static HashSet<String> sMobileAllowedUrls = new HashSet<>();
    /**
     * Built once per view on first need and then reused. It is dismissed when the network changes
     * to Wi-Fi.
     */
    private CommonDialog mMobileDataDialog;

    public ForumsVideoView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

	public ForumsVideoView(Context context)
	{
		super(context);
	}


	/**
	 * Returns a new ForumsVideoView on the same context, so players created through p() keep this
	 * class's behaviour.
	 */
	@Override
    public JCVideoPlayer p()
    {
        return new ForumsVideoView(getContext());
    }

    /**
     * Returns whether the caller should go on to super.onClick. It logs the click, returns true at
     * once when a is 2, refuses before Ice Cream Sandwich, and drops the tap when a is 7 and
     * allowClick(600) says no. Finally it requires a connected active network and defers to
     * canPlayOnNetwork.
     */
    public boolean checkNetworkAndPlay()
    {
        EventUtils.onEvent("feed_click_play", getContext());

        if(a == 2) return true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForumsToastUtil.showWarning(R.string.m4399_feed_video_unsupported);
            return false;
        }

        if (a == 7) {
            if (!ForumsClickableUtil.allowClick(600)) {
                return false;
            }

        }
        NetworkInfo curNetworkInfo = NetworkUtils.getActiveNetworkInfo();
        // A null, unavailable or disconnected network shows the no-network warning and returns
        // false.
        if (curNetworkInfo != null && curNetworkInfo.isAvailable() && curNetworkInfo.isConnected()) {
            return canPlayOnNetwork(curNetworkInfo);
        } else {
            ForumsToastUtil.showWarning(R.string.m4399_http_status_code_no_network);
            return false;
        }

    }


    /**
     * After the player's own R(), the case where a is 7 also sets the error selector image on i
     * and shows h0.
     */
    @Override
    public void R()
    {
        super.R();
        if(a == 7){
            i.setImageResource(R.drawable.jc_click_error_selector);
            h0.setVisibility(VISIBLE);
        }
    }

    /**
     * Fullscreen is ignored when a is 6. When b is 2 it sets JCVideoPlayer.F to 1, calls z(),
     * clears p's background and hides P and M; otherwise it calls x(). Surface taps are gated only
     * when a is 7, and unknown ids go straight to the player.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.start) {
            if (checkNetworkAndPlay()) {
                super.onClick(v);
            }
        } else if (id == R.id.fullscreen) {
            if(a == 6)return;
            if(b == 2){
                JCVideoPlayer.F = 1;
                JCVideoPlayer.z();
                p.setBackgroundDrawable(null);
                P.setVisibility(GONE);
                M.setVisibility(GONE);
            }else{
                x();
            }


        } else if (id == R.id.thumb) {
            if (checkNetworkAndPlay()) {
                super.onClick(v);
            }
        } else if (id == R.id.surface_container) {
            if (a == 7) {
                if (checkNetworkAndPlay()) {
                    super.onClick(v);
                }
            } else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Wi-Fi returns true. On any other network, if the reminder setting is true and g0 is not in
     * sMobileAllowedUrls, it calls S(), shows the dialog and returns false, so playback can then
     * start only from the dialog. Otherwise it warns about mobile data and returns true. Example:
     * with the reminder on, the first mobile play of g0 gives the dialog and false; after
     * accepting, the next call warns and returns true.
     */
    public boolean canPlayOnNetwork(NetworkInfo networkInfo)
    {

        if (networkInfo == null) {
            return false;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable() &&
                networkInfo.isConnected()
                ) {
            return true;
        }

        boolean needTip = (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_VIDEO_IN_3G_REMIND);
        if (needTip&& !sMobileAllowedUrls.contains(g0)) {

            S();
            if(mMobileDataDialog == null) {
                // Accepting adds g0 and replays the click on i through ForumsVideoView.super,
                // which skips this class's onClick and so avoids a second network check.
                mMobileDataDialog = DialogUtils.showVideoTipDialog(getContext(), R.string.m4399_feed_video_play_in_3g,
                        SettingKey.SETTING_VIDEO_IN_3G_REMIND, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sMobileAllowedUrls.add(g0);
                                ForumsVideoView.super.onClick(i);
                                dialog.dismiss();
                            }
                        });
            }
            mMobileDataDialog.show();
            return false;
        }

        ForumsToastUtil.showWarning(R.string.m4399_feed_video_use_mobile_network);
        return true;
    }

    /**
     * The value of a stored in b_2.f().d here is what b() restores into a after its 200 ms delay.
     */
    public void startPlaybackInPlace()
    {
        q();
        if(f_2.b.size() == 1){
            f_2.c().e();
            b_2.f().b();
        }
        b_2.f().d = a; //save last state

        f_2.c();
        if(f_2.b() != null){
            f_2.b().b();
        }else{
            f_2.a();
        }
    }

    /**
     * After the player's a(Context), hides the host's action bar with its show/hide animation
     * turned off. The context must be a BaseActivity or the cast throws.
     */
    @Override
    public void a(Context context) {
        super.a(context);
        ActionBar actionBar = ((BaseActivity) context).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar instanceof ActionBarImpl) {
                ((ActionBarImpl)actionBar).setShowHideAnimationEnabled(false);
            } else {
                // Action bars other than ActionBarImpl have the animation flag cleared by
                // reflection on the nested field path.
                ReflectUtil.set(actionBar, "mActionBar.mShowHideAnimationEnabled", false);
            }
            actionBar.hide();
        }
    }

    /**
     * The context must be an Activity, since its Application receives the lifecycle callbacks. The
     * callbacks hold this view until onDetachedFromWindow removes them.
     */
    @Override
    public void b(Context context) {
        super.b(context);

		JCVideoPlayer.E = true;
        NetworkReachabilityManager.addListener(this);
		mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				// A resume of this view's own activity cancels a stop still pending from its
				// pause.
				if(activity == getContext()){
					removeCallbacks(mStopPlayRunnable);
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
                // Pausing this view's activity schedules S() after 200 ms, unless JCVideoPlayer.K
                // is 2 or the paused activity is a PlayVideoActivity.
                if(JCVideoPlayer.K != 2 && !(activity instanceof PlayVideoActivity)) {
                    if (activity == getContext()) {
                        postDelayed(mStopPlayRunnable, 200);
                    }
                }
			}

			@Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying a MainActivity clears the static b_2.m.
                if(activity instanceof MainActivity) {
                	b_2.m = null;
                }
            }
        };
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * Mirror of a(Context): shows the action bar again, also without animation.
     */
    @Override
    public void c(Context context) {
        super.c(context);
        ActionBar actionBar = ((BaseActivity) context).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar instanceof ActionBarImpl) {
                ((ActionBarImpl)actionBar).setShowHideAnimationEnabled(false);
            } else {
                ReflectUtil.set(actionBar, "mActionBar.mShowHideAnimationEnabled", false);
            }
            actionBar.show();
        }
    }

    /**
     * Shows the action bar through c(Context) at once. After 200 ms it resets JCVideoPlayer.K to
     * 0, restores a, calls j() and refreshes the controls for that value.
     */
    @Override
    public void b() {
        c(getContext());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // restore the state saved in startPlaybackInPlace
                JCVideoPlayer.K = 0;
                a = b_2.f().d;
                j();
                setUiWitStateAndScreen(a);
            }
        }, 200L);
    }

    /**
     * Posted by the pause callback and removed by the resume callback; when it runs it calls S().
     */
    protected Runnable mStopPlayRunnable = new Runnable() {
        @Override
        public void run() {
            S();
        }
    };

    @Override
    public void E() {
        // a second object that is an http url is played directly
        if(d != null && d.length>1 && d[1] instanceof String
                && ((String)d[1]).startsWith("http")){
            // The http string is copied into c_4 before the controls are set.
            c_4 = (String)d[1];
            // For b equal to 0, 1 or 2 the same control visibility is applied and R() runs; for
            // other values the controls are left as they were.
            if(b==0 ||b==1){
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
                R();

            }else if(b==2){
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
                R();
            }

            // Whatever b is, the click on i then goes through this class's onClick.
            onClick(i);

        }else{
            super.E();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the network listener and the lifecycle callbacks added in b(Context).
        NetworkReachabilityManager.removeListener(this);
        super.onDetachedFromWindow();
        ((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        // When a is 1, 2, 3 or 5 the network is checked again, which can show the mobile-data
        // dialog or warning; the returned value is not used.
        if (CollectionsUtil.valueInCollection(Integer.valueOf(a),
                Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(5))) {
            canPlayOnNetwork(NetworkUtils.getActiveNetworkInfo());
        }

        // Moving to Wi-Fi closes an open mobile-data dialog, since Wi-Fi needs no confirmation.
        if (NetworkState.WIFI == state) {
            if (mMobileDataDialog != null && mMobileDataDialog.isShowing()) {
                mMobileDataDialog.dismiss();
            }
        }
    }
}
