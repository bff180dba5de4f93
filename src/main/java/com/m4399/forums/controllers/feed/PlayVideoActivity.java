/*
 * Plays one feed's video full screen. handleIntent reads the FeedModel. initViews uses
 * JCVideoPlayer.H as a temporary background. markDelayInitDone builds a ForumsVideoView with the
 * full-screen layout, adds it over the whole root, passes it the feed's video URL, title, backup
 * URL and state, and then clears the background. closePage resets player state, calls videoView.U
 * and finishes the activity.
 */
package com.m4399.forums.controllers.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.m4399.forums.R;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.ui.views.feed.ForumsVideoView;
import com.m4399.forums.utils.CollectionsUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.b_2;
import fm.jiecao.jcvideoplayer_lib.f_2;

/**
 * 全屏播放视频
 */
public class PlayVideoActivity extends ForumsBaseActivity {
    private FeedModel feedModel;
    private ForumsVideoView videoView;

    @Override
    protected void handleIntent(Intent intent) {
        feedModel = (FeedModel) intent.getParcelableExtra("intent.extra.feed_model");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_play_video;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The background bitmap stays until the video view is attached; markDelayInitDone clears
        // it at its end.
        final Bitmap screenBitmap = JCVideoPlayer.H;
        rootView.setBackgroundDrawable(new BitmapDrawable(screenBitmap));
    }

    @Override
    public void closePage(boolean isInitiative) {
        // 停止视频，关闭页面
        JCVideoPlayer.K = 0;
        b_2.f();
        b_2.h();

        videoView.U();
        finish();
    }

    @Override
    protected void markDelayInitDone() {
        super.markDelayInitDone();


        videoView = new ForumsVideoView(this) {
            @Override
            public void S() {
                super.S();
            }

            @Override
            public int getLayoutId() {
                // Uses the player library's standard full-screen layout for this view.
                return R.layout.jc_layout_standard_fullscreen;
            }
        };
        videoView.setId(33797);
        FrameLayout.LayoutParams videoLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) rootView).addView(videoView, videoLayoutParams);
        videoView.a(feedModel.getVideoUrl(),
                2,
                feedModel.getVideoTitle(),
                feedModel.getBakVideoUrl());
        videoView.j();
        videoView.setUiWitStateAndScreen(feedModel.getVideoState());
        videoView.o.setBackgroundDrawable(new BitmapDrawable(JCVideoPlayer.H));
        f_2.b(videoView);
        // The feed's saved video state sets the first UI; for states 2, 1 or 3, two more b_2 calls
        // follow.
        if (CollectionsUtil.valueInCollection(feedModel.getVideoState(), 2, 1, 3)) {
            b_2.f();
            b_2.i();
        }

        rootView.setBackgroundDrawable(null);
    }
}
