/*
 * Stacks an indeterminate SmoothProgressBar and a CommonHorizontalProgressBar in a centred
 * vertical layout, and setProgressStyle shows one and hides the other. Both are visible until
 * setProgressStyle is first called. setProgress stores the value and posts a message to a
 * main-looper handler, which forwards it to the horizontal bar, so progress may be reported from
 * any thread. Values for max and progress are also kept here, so they can be read back in either
 * style.
 */
package com.m4399.forums.ui.widgets.progressbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CommonProgressBar extends LinearLayout {

    private static final int STYLE_SPINNER = 0;
    private static final int STYLE_HORIZONTAL = 1;

    private SmoothProgressBar smoothBar;
    private CommonHorizontalProgressBar horizontalBar;

    private int progressStyle = STYLE_SPINNER;
    private int max = 0;
    private int progress = 0;


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Reads the field when the message runs, so several quick updates all show the latest
            // value; in spinner style the value is only stored.
            if(progressStyle == STYLE_HORIZONTAL) {
                horizontalBar.setProgress(progress);
            }
        }
    };


    public CommonProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        this.max = max;
        // Forwarded only in horizontal style, so callers must set the style before setting max;
        // otherwise the bar keeps its own default of 100.
        if(progressStyle == STYLE_HORIZONTAL) {
            horizontalBar.setMax(this.max);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        handler.sendEmptyMessage(0);
    }

    public void setProgressStyle(int progressStyle) {
        // Values other than the two private constants are stored but change no visibility.
        this.progressStyle = progressStyle;

        switch (progressStyle) {
            case STYLE_SPINNER:
                smoothBar.setVisibility(View.VISIBLE);
                horizontalBar.setVisibility(View.GONE);
                break;

            case STYLE_HORIZONTAL:
                smoothBar.setVisibility(View.GONE);
                horizontalBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void init(Context context) {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        smoothBar = new SmoothProgressBar(context);
        horizontalBar = new CommonHorizontalProgressBar(context);

        ViewGroup.LayoutParams smoothBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(smoothBar, smoothBarParams);

        ViewGroup.LayoutParams horizontalBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(horizontalBar, horizontalBarParams);
    }

}
