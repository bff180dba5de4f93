/*
 * Stand-in for the app's vendored video player adapter (com.jc.adapter.JCVideoPlayerAdapter, the
 * JieCaoVideoPlayer "standard" player the app's video views extend). It adds nothing to the
 * JCVideoPlayer stand-in: the controls, states and fullscreen handling all come from there.
 */
package com.jc.adapter;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class JCVideoPlayerAdapter extends JCVideoPlayer {

    public JCVideoPlayerAdapter(Context context) {
        super(context);
    }

    public JCVideoPlayerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
