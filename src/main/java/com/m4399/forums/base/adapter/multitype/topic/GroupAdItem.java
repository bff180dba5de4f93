/*
 * Provider for topic-list rows that carry a CardAdInfo group ad. An stype of "1" shows an image
 * ad, and "2" shows up to two group cards. getItemType maps the stype to the merged layout index,
 * and bindItem fills the views and registers this object as their click listener. onClick then
 * opens a group page or jumps to a URL and logs an event whose name depends on the hosting
 * activity class. The context field is state shared between bindItem and onClick, so clicks depend
 * on a bind having run first.
 */
package com.m4399.forums.base.adapter.multitype.topic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.multitype.MultiTypeItem;
import com.m4399.forums.controllers.group.GroupDetailActivity;
import com.m4399.forums.controllers.main.SubTabActivity;
import com.m4399.forums.models.group.CardAdInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 主题帖listview中，group广告条的item类型
 */
public class GroupAdItem extends MultiTypeItem implements View.OnClickListener {

    /**
     * Holds the context of the most recent bindItem call; onClick uses it for navigation and to
     * pick the event name.
     */
    private Context context;

    @Override
    public int[] getLayoutIds() {
        // Both layouts go through LayoutIdMerger, which records their merged indices in
        // layoutIndexMap.
        return new int[]{R.layout.m4399_activity_group_detail_adapter_ad_item,
                R.layout.m4399_activity_group_detail_adapter_ad_group_item};
    }

    @Override
    public int getItemType(TopicSimpleDataModel item) {
        if (item.getGroupAdInfo() == null) {
            return -1;
        }

        if (item.getGroupAdInfo().getStype().equals("1")) {
            // Unboxing the map value requires this layout to have been mapped by LayoutIdMerger;
            // if it was not, get returns null and unboxing throws.
            return layoutIndexMap.get(R.layout.m4399_activity_group_detail_adapter_ad_item);
        }

        if (item.getGroupAdInfo().getStype().equals("2")) {
            return layoutIndexMap.get(R.layout.m4399_activity_group_detail_adapter_ad_group_item);
        }
        // Any other stype returns -1, so the adapter asks the next provider or uses its own type.
        return -1;
    }

    @Override
    public boolean bindItem(ForumsViewHolder convertView, TopicSimpleDataModel item, Context context) {
        CardAdInfo groupAd = item.getGroupAdInfo();
        if (groupAd == null) {
            // Returning false lets the adapter offer the row to the next provider.
            return false;
        }

        // Saved here because onClick gets only the View and needs a Context to navigate.
        this.context = context;
        // 图片广告
        if (groupAd.getStype().equals("1")) {
            ImageView imageView = (ImageView) convertView.getView(R.id.m4399_activity_group_detail_adapter_item_ad);
            convertView.loadImageWithPlaceholder(imageView, groupAd.getAdImg(), false, R.drawable.m4399_picture_loading_placeholder_max, R.drawable.m4399_picture_loading_placeholder_max);
            convertView.setOnClickListener(R.id.m4399_activity_group_detail_adapter_item_ad, this);
            // Stores the ad under a keyed tag so that onClick can read it back from the clicked
            // view.
            imageView.setTag(R.id.forum_view_set_tag_key_1, groupAd);
        }

        // 圈子广告
        if (groupAd.getStype().equals("2")) {
            List<GroupSimpleDataModel> tags = groupAd.getTags();
            // With a null or empty tag list nothing is bound, yet the method still returns true,
            // so no other provider binds the row.
            if (tags != null && !tags.isEmpty()) {
                GroupSimpleDataModel data1 = tags.get(0);
                convertView.setImageUrl(R.id.m4399_activity_group_detail_adapter_ad_group_header1_img, data1.getIconUrl());
                convertView.setText(R.id.m4399_activity_group_detail_adapter_ad_group_tagname1_tv, data1.getTagName());
                convertView.setText(R.id.m4399_activity_group_detail_adapter_ad_group_tag_summary1_tv, data1.getAnnouncement());
                convertView.setOnClickListener(R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt1, this);
                // The plain tag holds the int tag id; onClick casts v.getTag() back to int for
                // both buttons.
                convertView.setTag(R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt1, data1.getTagId());

                // The second card is filled only with two or more tags; any tags beyond the second
                // are ignored.
                if (tags.size() >= 2) {
                    GroupSimpleDataModel data2 = tags.get(1);
                    convertView.setVisibility2(R.id.m4399_activity_group_detail_adapter_ad_group2_rl, View.VISIBLE);
                    convertView.setImageUrl(R.id.m4399_activity_group_detail_adapter_ad_group_header2_img, data2.getIconUrl());
                    convertView.setText(R.id.m4399_activity_group_detail_adapter_ad_group_tagname2_tv, data2.getTagName());
                    if (StringUtils.isBlank(data2.getAnnouncement())) {
                        // A blank announcement is written as an explicit empty string rather than
                        // left unset.
                        convertView.setText(R.id.m4399_activity_group_detail_adapter_ad_group_tag_summary2_tv, "");
                    } else {
                        convertView.setText(R.id.m4399_activity_group_detail_adapter_ad_group_tag_summary2_tv, data2.getAnnouncement());
                    }
                    convertView.setOnClickListener(R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt2, this);
                    convertView.setTag(R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt2, data2.getTagId());
                } else {
                    // Setting GONE hides a second card that a recycled view may still show from an
                    // earlier row.
                    convertView.setVisibility2(R.id.m4399_activity_group_detail_adapter_ad_group2_rl, View.GONE);
                }
            }
        }
        // True is returned for any non-null ad, even when stype is neither "1" nor "2".
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt1:
            case R.id.m4399_activity_group_detail_adapter_ad_group_tag_bt2:
                // Unboxes the Integer stored by setTag in bindItem.
                int tagId = ((int) v.getTag());
                GroupSimpleDataModel dataItem = new GroupSimpleDataModel();
                dataItem.setTagId(tagId);
                RouterUtil.goToGroupDetail(context, dataItem);
                // The event name depends on the hosting activity; a context that matches neither
                // class logs nothing.
                if (context instanceof SubTabActivity) {
                    EventUtils.onEvent("sub_channel_click_group_ad", getTitle());
                }
                if (context instanceof GroupDetailActivity) {
                    EventUtils.onEvent("group_detail_click_group_ad", getTitle());
                }
                break;
            case R.id.m4399_activity_group_detail_adapter_item_ad:
                CardAdInfo tag = ((CardAdInfo) v.getTag(R.id.forum_view_set_tag_key_1));
                if (tag != null) {
                    // handleSkinUrlJump needs an Activity, so a non-Activity context skips the
                    // jump but can still log.
                    if (context instanceof Activity) {
                        ForumsHandleUrlUtils.handleSkinUrlJump((Activity) context, tag.getSkip(), tag.getImg());
                    }
                    if (context instanceof SubTabActivity) {
                        EventUtils.onEvent("sub_channel_click_picture_ad", getTitle());
                    }
                    if (context instanceof GroupDetailActivity) {
                        EventUtils.onEvent("group_detail_click_picture_ad", getTitle());
                    }
                }
                break;
            default:
                break;
        }
    }
}
