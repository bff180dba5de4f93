/*
 * A TextView that counts down once per second for at most 60 seconds after startCountDown. It
 * shows a formatted countdown message on each tick and a plain message when done. Both messages
 * are string resource ids with register-phone defaults set in init; the setters replace them. A
 * CountdownListener, if set, receives every tick and the finish.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.m4399.forums.R;

/**
 * 具有倒计时功能的文本视图
 * 
 */
public class CountdownTextView extends TextView {

    /**
     * 每次递减时间
     */
    private final static long TICK_INTERVAL = 1000;
    /**
     * 最长倒计时时间
     */
    private final static long MAX_TIME = 60000;
    /**
     * 非倒计时显示内容
     */
    private int commonMessage;
    /**
     * 倒计时显示内容
     */
    private int countDownMessage;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否在倒计时阶段
     */
    private boolean counting;
    /**
     * 倒计时回调接口
     */
    private CountdownListener listener;
    /**
     * 倒计时服务
     */
    private CountDownTimer timer = new CountDownTimer(MAX_TIME, TICK_INTERVAL) {

        // Restores the non-countdown text and clears counting before notifying the listener, so
        // the listener sees the final state.
        @Override
        public void onFinish() {
            CountdownTextView.this.setText(commonMessage);
            counting = false;
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // countDownMessage must be a format string taking one number: the remaining whole
            // seconds, rounded down. For example, 42500 ms left shows 42.
            setText(context.getString(countDownMessage,
                    millisUntilFinished / TICK_INTERVAL));
            counting = true;
            if (listener != null) {
                // The raw millisecond value is passed on, not the rounded seconds shown in the
                // text.
                listener.onTick2(millisUntilFinished);
            }
        }

    };

    public CountdownTextView(Context context) {
        super(context);
        init(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 获取倒计时监听器
     */
    public CountdownListener getOnCountDownListener() {
        return listener;
    }

    /**
     * 设置非倒计时显示内容
     */
    public void setCommonMessage(int id) {
        commonMessage = id;
    }

    /**
     * 设置倒计时显示内容
     */
    public void setCountDownMessage(int id) {
        countDownMessage = id;
    }

    /**
     * 设置倒计时监听器
     */
    public void setOnCountDownListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * The field holds the context used to format the countdown string on each tick.
     */
    private void init(Context context) {
        this.context = context;
        countDownMessage = R.string.register_phone_send_again_count_down;
        commonMessage = R.string.register_phone_send_again;
    }
    
    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // The one timer is created with the view, so each call reuses it for a 60000 ms countdown
        // at 1000 ms ticks.
        timer.start();
    }

    /**
     * 具有倒计时功能的文本视图回调接口
     * 
     */
    public interface CountdownListener {
        public void onFinish();
        public void onTick2(long millisUntilFinished);
    }
    
}
