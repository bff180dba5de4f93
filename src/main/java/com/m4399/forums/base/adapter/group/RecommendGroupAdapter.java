/*
 * Binds a list of recommended groups shown two per row: each LineItem holds a required left group
 * and an optional right one. convert first places the vertical divider and the two bottom lines
 * according to whether the row is the only, first, last or a middle row. It then fills the icon,
 * name and topic count on each side. Both side containers use this adapter as their click
 * listener. onClick reads the group model from the tapped view's tag, opens its detail page
 * through RouterUtil and logs eventName when one is set.
 */
package com.m4399.forums.base.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.group.LineItem;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * Recommended group adapter, two groups per row.
 *
 */
public class RecommendGroupAdapter extends ForumsViewHolderAdapter<LineItem> implements View.OnClickListener {

    /**
     * Supplies the fling state used to pause image loads, and the paged API checked when binding
     * the last row.
     */
    private ForumsAbsListViewWrapper listViewWrapper;
    /**
     * Analytics event sent on each group click; it stays null with the three-argument constructor,
     * which means no event is logged.
     */
    private String eventName;
    /**
     * When true, the last row hides both bottom lines whatever the paging state.
     */
    private boolean hideBottomLine = false;

    public RecommendGroupAdapter(Context context, ForumsAbsListViewWrapper listViewWrapper, List<LineItem> data) {
        super(context, data, R.layout.m4399_fragment_main_group_reco_group_item);
        this.listViewWrapper = listViewWrapper;
    }

    public RecommendGroupAdapter(Context context, ForumsAbsListViewWrapper listViewWrapper, List<LineItem> data,String eventName,boolean hideBottomLine){
        super(context, data, R.layout.m4399_fragment_main_group_reco_group_item);
        this.listViewWrapper = listViewWrapper;
        this.eventName = eventName;
        this.hideBottomLine = hideBottomLine;
    }

    @Override
    public void onClick(View v) {
        // The tag is the GroupSimpleDataModel set in convert; a view without one is ignored.
        // Navigation runs first, then the event is logged only for a non-blank eventName.
        GroupSimpleDataModel item = (GroupSimpleDataModel) v.getTag();
        if (item != null) {
            RouterUtil.goToGroupDetail(context,item);
            if(StringUtils.isNotBlank(eventName)){
                EventUtils.onEvent(eventName);
            }
        }
    }

    @Override
    protected void convert(ForumsViewHolder holder, LineItem data) {
        // 10dp in pixels, used for the divider's end margins and for each bottom line's inset from
        // the center, e.g. 30px at density 3.
        int dividerMarginTop = DensityUtils.dip2px(context, 10);
        View verticalDividerView = holder.getView(R.id.m4399_fragment_main_group_reco_group_item_vertical_line);
        MarginLayoutParams verticalDividerLayoutParams = (MarginLayoutParams) verticalDividerView.getLayoutParams();
        MarginLayoutParams baselineLayoutParams;
        int groupNum = getCount();
        // Rows are laid out four ways: only, first, last and middle. Holders are reused across
        // positions, so each branch sets its margins and visibility itself instead of relying on
        // inflated defaults. groupNum counts rows, not groups.
        int position = holder.getPosition();

        // group的数量为1的情况下的处理
        if (groupNum == 1) {
            // Only row: the divider is inset 10dp at both ends, the bottom lines meet at the
            // center with no inset, and the divider disappears when there is no right group.
            verticalDividerLayoutParams.topMargin = dividerMarginTop;
            verticalDividerLayoutParams.bottomMargin = dividerMarginTop;
            baselineLayoutParams = (MarginLayoutParams) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line).getLayoutParams();
            baselineLayoutParams.rightMargin = 0;
            baselineLayoutParams = (MarginLayoutParams) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line).getLayoutParams();
            baselineLayoutParams.leftMargin = 0;
            if (data.getRightItem() == null) {
                verticalDividerView.setVisibility(View.GONE);
            } else {
                verticalDividerView.setVisibility(View.VISIBLE);
            }
        } else if (position == 0) { // the first one
            // First of several rows: the divider starts 10dp down and runs to the bottom edge, and
            // the bottom lines stop 10dp short of the center on each side.
            verticalDividerLayoutParams.topMargin = dividerMarginTop;
            verticalDividerLayoutParams.bottomMargin = 0;
            verticalDividerView.setVisibility(View.VISIBLE);
            View leftBottomLineView = holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line);
            baselineLayoutParams = (MarginLayoutParams) leftBottomLineView.getLayoutParams();
            baselineLayoutParams.rightMargin = dividerMarginTop;
            leftBottomLineView.setVisibility(View.VISIBLE);
            View rightBottomLineView = holder.getView(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line);
            baselineLayoutParams = (MarginLayoutParams) rightBottomLineView.getLayoutParams();
            baselineLayoutParams.leftMargin = dividerMarginTop;
            rightBottomLineView.setVisibility(View.VISIBLE);
        } else if (position == groupNum - 1) { // the last one
            // Last row mirrors the first: the divider ends 10dp above the bottom edge.
            verticalDividerLayoutParams.topMargin = 0;
            verticalDividerLayoutParams.bottomMargin = dividerMarginTop;
            if(hideBottomLine){
                holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line,false);
                holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line,false);
            }else{
                // While more pages remain, the bottom lines drop their center inset and run full
                // width; on the last page they are only made visible.
                if(!listViewWrapper.getPagedAPI().isLastPage()){ //有分页按钮的情况
                    baselineLayoutParams = (MarginLayoutParams) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line).getLayoutParams();
                    baselineLayoutParams.rightMargin = 0;
                    baselineLayoutParams = (MarginLayoutParams) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line).getLayoutParams();
                    baselineLayoutParams.leftMargin = 0;
                }else{
                    holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line,true);
                    holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line,true);
                }
            }
            if (data.getRightItem() == null) {
                verticalDividerView.setVisibility(View.GONE);
            } else {
                verticalDividerView.setVisibility(View.VISIBLE);
            }
        } else { // the rest
            // Middle rows: the divider runs edge to edge so it meets the rows above and below, and
            // the right container is shown here before the right-item check below may hide it.
            verticalDividerLayoutParams.topMargin = 0;
            verticalDividerLayoutParams.bottomMargin = 0;
            baselineLayoutParams = (MarginLayoutParams) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line).getLayoutParams();
            baselineLayoutParams.rightMargin = dividerMarginTop;
            holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_bottom_line).setVisibility(View.VISIBLE);
            holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right, true);
            View rightBottomLine = holder.getView(R.id.m4399_fragment_main_group_reco_group_item_right_bottom_line);
            rightBottomLine.setVisibility(View.VISIBLE);
            baselineLayoutParams = (MarginLayoutParams) rightBottomLine.getLayoutParams();
            baselineLayoutParams.leftMargin = dividerMarginTop;
            verticalDividerView.setVisibility(View.VISIBLE);
        }

        // left item
        ImageView leftIconView = (ImageView) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_icon_imv);
        // isFlinging() is passed as the pause flag, so icons requested during a fling are loaded
        // with pause set.
        holder.loadImage2(leftIconView, data.getLeftItem().getIconUrl(), listViewWrapper.isFlinging());
        TextView leftNameTxt = (TextView) holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left_name_tv);
        leftNameTxt.setText(data.getLeftItem().getTagName());
            if (data.getRightItem() == null) {
                MarginLayoutParams leftLayoutParams = (MarginLayoutParams) leftIconView.getLayoutParams();
                leftIconView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // With no right group, the name width is capped at half the screen minus 57dp and
                // the icon's side margins, e.g. 1080px at density 3 with 8px margins gives 540 -
                // 171 - 16 = 353px.
                int leftMargin = DeviceUtils.getDeviceWidthPixels(context) / 2 - DensityUtils.dip2px(context, 57) - leftLayoutParams.leftMargin - leftLayoutParams.rightMargin;
                leftNameTxt.getLayoutParams().width = leftMargin;
            }

        // The topic count goes through ForumsStringUtil.format before it fills the count string
        // resource.
        holder.setText(R.id.m4399_fragment_main_group_reco_group_item_left_topic_num_tv, context.getString(R.string.main_group_topic_num, ForumsStringUtil.format(data.getLeftItem().getNumTopic())));

        // set tag before listener
        holder.getView(R.id.m4399_fragment_main_group_reco_group_item_left).setTag(data.getLeftItem());
        // The left group is set as the tag before this adapter is registered, so onClick can read
        // it back; getLeftItem() has no null check, so every LineItem needs a left group.
        holder.setOnClickListener(R.id.m4399_fragment_main_group_reco_group_item_left, this);

        // right item
        View rightLayout = holder.getView(R.id.m4399_fragment_main_group_reco_group_item_right);
        // With a right group, its three child views are shown again and filled, and the container
        // is re-enabled and made visible, because a recycled row may have left it GONE.
        if (data.getRightItem() != null) { // has data.
            holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right_icon_imv, true);
            holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right_name_tv, true);
            holder.setVisible(R.id.m4399_fragment_main_group_reco_group_item_right_topic_num_tv, true);

            holder.setImageUrl(R.id.m4399_fragment_main_group_reco_group_item_right_icon_imv, data.getRightItem().getIconUrl(), listViewWrapper.isFlinging());
            holder.setText(R.id.m4399_fragment_main_group_reco_group_item_right_name_tv, data.getRightItem().getTagName());
            holder.setText(R.id.m4399_fragment_main_group_reco_group_item_right_topic_num_tv, context.getString(R.string.main_group_topic_num, ForumsStringUtil.format(data.getRightItem().getNumTopic())));
            rightLayout.setTag(data.getRightItem());
            rightLayout.setOnClickListener(this);
            rightLayout.setEnabled(true);
            rightLayout.setVisibility(View.VISIBLE);
        } else { // empty
            // Without a right group, the whole right container is GONE, so it takes no space and
            // receives no clicks.
            rightLayout.setVisibility(View.GONE);
        }
    }

}
