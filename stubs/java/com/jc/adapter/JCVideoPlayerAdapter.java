/*
 * Stand-in for the app's vendored video player adapter (com.jc.adapter.JCVideoPlayerAdapter, the
 * JieCaoVideoPlayer "standard" player the app's video views extend). The controls and states come
 * from the JCVideoPlayer stand-in; fullscreen from a feed's player (its tag is the feed) opens the
 * app's PlayVideoActivity with the feed and this player's state, K saying that such a page opens.
 */
package com.jc.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.RouterUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class JCVideoPlayerAdapter extends JCVideoPlayer {

    public JCVideoPlayerAdapter(Context context) {
        super(context);
    }

    public JCVideoPlayerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void x() {
        if (!(getTag() instanceof FeedModel)) {
            super.x();
            return;
        }
        FeedModel feed = (FeedModel) getTag();
        feed.setVideoState(a);
        K = 2;
        RouterUtil.goToPlayVideo(getContext(), feed);
    }
}
