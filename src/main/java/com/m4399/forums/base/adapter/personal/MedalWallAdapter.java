/*
 * Binds each MedalInfo as one node of a vertical medal timeline. Each row shows the medal name,
 * icon and end time, colored by whether the medal is still effective. A row can also show a year
 * header, a month-and-day label with its node, and a short or long connecting line depending on
 * whether it is the last item. Each branch sets both states of the views it touches, so recycled
 * rows do not keep stale values. The last-item step runs last and can override the node visibility
 * set by the date step.
 */
package com.m4399.forums.base.adapter.personal;

import android.content.Context;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.models.personal.MedalInfo;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.List;

/**
 * 荣誉墙勋章墙adapter
 */
public class MedalWallAdapter extends ForumsViewHolderAdapter<MedalInfo> {

    public MedalWallAdapter(Context context, List<MedalInfo> data) {
        super(context, data, R.layout.m4399_activity_medal_wall_item);
    }

    @Override
    protected void convert(ForumsViewHolder viewHolder, MedalInfo medalInfo) {
        viewHolder.setText(R.id.m4399_activity_medal_wall_medal_name, medalInfo.getMedalName());
        viewHolder.setImageUrl(R.id.m4399_activity_medal_wall_medal_icon, medalInfo.getMedalPic());
        viewHolder.setText(R.id.m4399_activity_medal_wall_medal_effective_time,
                context.getResources().getString(R.string.medal_wall_effective_time) + medalInfo.getEndTime());
        if (medalInfo.isEffective()) {// 是否过期 在有效期内
            viewHolder.setTextColor(R.id.m4399_activity_medal_wall_medal_name,
                    context.getResources().getColor(R.color.m4399_hei_333333));
            viewHolder.setTextColor(R.id.m4399_activity_medal_wall_medal_effective_time,
                    context.getResources().getColor(R.color.m4399_hui_666666));
            // Passes 1 for an effective medal and 0 for an expired one to
            // ViewUtils.setImageUneffectiveColor.
            ViewUtils.setImageUneffectiveColor(((ImageView) viewHolder.getView(R.id.m4399_activity_medal_wall_medal_icon)), 1);
        } else {// 过期
            viewHolder.setTextColor(R.id.m4399_activity_medal_wall_medal_name,
                    context.getResources().getColor(R.color.m4399_hui_999999));
            viewHolder.setTextColor(R.id.m4399_activity_medal_wall_medal_effective_time,
                    context.getResources().getColor(R.color.m4399_hui_999999));
            ViewUtils.setImageUneffectiveColor(((ImageView) viewHolder.getView(R.id.m4399_activity_medal_wall_medal_icon)), 0);
        }
        // 是否显示年份
        if (medalInfo.isNeedShowYear()) {
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_year, true);
            // Uses the first four characters of the start time as the year.
            viewHolder.setText(R.id.m4399_activity_medal_wall_year, medalInfo.getStartTime().substring(0, 4));
        } else {
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_year, false);
        }
        // 是否显示日期
        if (medalInfo.isNeedShowMonth()) {
            // 是否过期
            if (medalInfo.isEffective()) {
                viewHolder.setTextColor(R.id.m4399_activity_medal_wall_date, context.getResources().getColor(R.color.m4399_hui_666666));
            } else {
                viewHolder.setTextColor(R.id.m4399_activity_medal_wall_date, context.getResources().getColor(R.color.m4399_hui_999999));
            }
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_date_node, true);
            viewHolder.setText(R.id.m4399_activity_medal_wall_date,
                    medalInfo.getStartTime().substring(5, 10));
        } else {
            // When no date is shown, the date text is not hidden but recolored white; only the
            // node image is hidden.
            viewHolder.setTextColor(R.id.m4399_activity_medal_wall_date, context.getResources().getColor(R.color.m4399_bai_FFFFFFFF));
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_date_node, false);
        }
        // 是否是最后一个node，是的话显示短的竖线
        if (medalInfo.isLastItem()) {
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_div_line_short, true);
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_div_line_long, false);
            // A last item always shows its node with the uneffective drawable, even after the date
            // step hid it.
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_date_node, true);
            viewHolder.setImageDrawable(R.id.m4399_activity_medal_wall_date_node, context.getResources().getDrawable(R.drawable.m4399_activity_medal_wall_date_node_uneffective));
        } else {
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_div_line_short, false);
            viewHolder.setVisible(R.id.m4399_activity_medal_wall_div_line_long, true);
            // Items that are not last keep the node visibility chosen by the date step.
            viewHolder.setImageDrawable(R.id.m4399_activity_medal_wall_date_node, context.getResources().getDrawable(R.drawable.m4399_activity_medal_wall_date_node));
        }
    }
}
