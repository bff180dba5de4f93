/*
 * Sets a follow button's label, enabled state, listener and tag from a numeric follow state.
 */
package com.m4399.forums.utils.feed;

import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;

/**
 * 话题相关工具类
 */

public class FeedUtils {

    /**
     * 更新关注状态
     */
    public static void updateFollowState(TextView textView, int followStat, Object tag, View.OnClickListener listener) {
        // Only 3 (mutual) and 1 (followed) disable the button; any other value, such as 0 or -1,
        // ends in the clickable follow branch.
        if (followStat == 3) {
            //双方关注
            textView.setText(R.string.m4399_common_mutual_followed);
            textView.setEnabled(false);
        } else if (followStat == 1) {
            //已关注
            textView.setText(R.string.m4399_common_followed);
            textView.setEnabled(false);
        } else  {
            //未关注
            textView.setText(R.string.m4399_common_follow_1);
            textView.setEnabled(true);
            // Listener and tag are set only in the clickable branch, so the listener can read from
            // the view the tag the caller passed.
            textView.setOnClickListener(listener);
            textView.setTag(tag);
        }
    }

}
