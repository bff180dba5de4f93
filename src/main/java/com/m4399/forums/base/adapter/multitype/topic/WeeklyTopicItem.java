/*
 * Provider for weekly-highlight rows. It claims any TopicSimpleDataModel with a non-null
 * WeeklyDataMode and uses one layout. bindItem sets the title, two images and the subtitle, and
 * wires the "load more" view to this listener with the data as its tag. It then loads an icon
 * through DrawableCache; on success the icon is scaled to a configured height and shown as the
 * title's left compound drawable. onClick jumps to the stored skip URL and logs an event.
 */
package com.m4399.forums.base.adapter.multitype.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.multitype.MultiTypeItem;
import com.m4399.forums.loader.DrawableCache;
import com.m4399.forums.loader.DrawableLoadListener;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.models.topic.WeeklyDataMode;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;

/**
 *     每周精彩列表项
 */
public class WeeklyTopicItem extends MultiTypeItem implements View.OnClickListener {

    /**
     * Set on each bind and read by onClick; the load listener instead uses the bindItem parameter
     * of the same name, which hides this field.
     */
    private Context context;
    @Override
    public int[] getLayoutIds() {
        return new int[]{ R.layout.m4399_fragment_sub_tab_weekly_adapter_item};
    }

    @Override
    public int getItemType(TopicSimpleDataModel item) {
        if (item.getWeeklyDataMode() == null) {
            return -1;
        }
        return layoutIndexMap.get(R.layout.m4399_fragment_sub_tab_weekly_adapter_item);
    }

    @Override
    public boolean bindItem(ForumsViewHolder convertView, TopicSimpleDataModel item, Context context) {
        WeeklyDataMode weeklyDataMode = item.getWeeklyDataMode();
        if (weeklyDataMode == null) {
            return false;
        }
        this.context = context;
        final TextView titleView = (TextView) convertView.getView(R.id.m4399_fragment_sub_tab_weekly_adapter_item_topic_title_tv);
        // Sets a formatted title at once, so text shows while the icon is still loading.
        titleView.setText(TopicUtil.getTopicTitle(context, weeklyDataMode.getTitle(),
                Integer.MIN_VALUE, false, titleView));
        convertView.setImageUrl(R.id.m4399_fragment_sub_tab_weekly_adapter_item_topic_imv, weeklyDataMode.
                getImg());
        convertView.setImageUrl(R.id.m4399_fragment_sub_tab_weekly_adapter_item_topic_imv1, weeklyDataMode.
                getSubImg());
        convertView.setText(R.id.m4399_fragment_sub_tab_weekly_adapter_item_content_tv, weeklyDataMode.getSubTitle());
        convertView.setOnClickListener(R.id.m4399_fragment_sub_tab_weekly_adapter_item_load_more_tv, this);
        convertView.setTag(R.id.m4399_fragment_sub_tab_weekly_adapter_item_load_more_tv, weeklyDataMode);

        // The listener captures this bind's titleView and weeklyDataMode, so the callback writes
        // to the view that was bound at the time.
        DrawableCache.getInstance().loadDrawable(weeklyDataMode.getIcon(), new DrawableLoadListener() {
            @Override
            public void onLoadSuccess(Drawable d) {
                if (context == null || titleView == null) {
                    return;
                }
                int intrinsicWidth = d.getIntrinsicWidth();
                int intrinsicHeight = d.getIntrinsicHeight();
                // Scales the icon to the configured height while keeping its aspect ratio; for
                // example, a 45 px dimension over a 30 px intrinsic height gives 1.5, turning
                // 60×30 into 90×45.
                float proportion = (float) context.getResources().getDimensionPixelOffset(
                        R.dimen.m4399_sub_tab_weekly_icon_height) / d.getIntrinsicHeight();
                // When the ratio is exactly 1 the intrinsic size is used unchanged.
                if (proportion != 1.0f) {
                    intrinsicWidth = (int) (d.getIntrinsicWidth() * proportion);
                    intrinsicHeight = (int) (d.getIntrinsicHeight() * proportion);
                }
                // Compound drawables need explicit bounds from setBounds, because
                // setCompoundDrawables does not size them.
                d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                titleView.setCompoundDrawablePadding(DensityUtils.dip2px(context, 7.5f));
                titleView.setCompoundDrawables(d, null, null, null);
                // Once the icon is shown, the plain title replaces the TopicUtil-formatted one.
                titleView.setText(weeklyDataMode.getTitle());
            }

            @Override
            public void onLoadFailure(Throwable error) {
                // On failure the title is rebuilt in the same formatted form as at bind time.
                if (context != null && titleView != null) {
                    titleView.setText(TopicUtil.getTopicTitle(context, weeklyDataMode.getTitle(),
                            Integer.MIN_VALUE, false, titleView));
                }
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_fragment_sub_tab_weekly_adapter_item_load_more_tv) {
            WeeklyDataMode weeklyDataMode = (WeeklyDataMode) v.getTag();
            if (context instanceof Activity) {
                ForumsHandleUrlUtils.handleSkinUrlJump((Activity) context, weeklyDataMode.
                        getSkip(), weeklyDataMode.getUrl());
            }
            // String.valueOf sends the text "null" when no title has been set.
            EventUtils.onEvent("sub_channel_click_weekly", String.valueOf(getTitle()));
        }
    }
}
