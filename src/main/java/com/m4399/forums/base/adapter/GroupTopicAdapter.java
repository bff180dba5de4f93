/*
 * Binds rows for a group's topic list: a title coloured by read state from TopicReadCache, an
 * optional summary, up to three thumbnails, and an info line showing either the topic's tag name
 * or its mark, plus reply count and last post time. The constructor used decides the host: the
 * single-layout one stores a fragment, the multi-type one an activity. isListFlinging asks
 * whichever host is set while images load. setShowTagName switches the info line's mode for rows
 * bound after the call.
 */
package com.m4399.forums.base.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.multitype.MultiTypeAdapter;
import com.m4399.forums.base.adapter.multitype.MultiTypeItemProvider;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.controller.ForumsCommonListFragment;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.settings.SettingsUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

public class GroupTopicAdapter extends MultiTypeAdapter<TopicSimpleDataModel> {
    /**
     * Defaults to false, so rows show the author mark until setShowTagName(true) is called.
     */
    private boolean showTagName;
    /**
     * Only one of fragment or activity is set, depending on the constructor used; the other stays
     * null.
     */
    private ForumsCommonListFragment fragment;
    private ForumsCommonListActivity activity;

    public GroupTopicAdapter(ForumsCommonListFragment fragment, List<TopicSimpleDataModel> envModels) {
        super(fragment.getActivity(), envModels, R.layout.m4399_activity_group_detail_adapter_item);
        this.fragment = fragment;
    }

    @Override
    protected void convertDefault(ForumsViewHolder viewHolder, TopicSimpleDataModel model) {
        Resources res = context.getResources();
        // Read state comes only from the topic's own tid.
        boolean isRead = TopicReadCache.getInstance().isRead(model.getTid());
        TextView titleTv = (TextView) viewHolder.getView(R.id.m4399_activity_group_detail_adapter_item_topic_title_tv);
        titleTv.setText(TopicUtil.getTopicTitle(context, model.getSubject(), model.getStype(), model.isPoll(),titleTv));
        titleTv.setTextColor(res.getColor(isRead ? R.color.m4399_hui_808080 : R.color.m4399_hei_333333));

        boolean isShowIcon=TopicUtil.isShowTopicIcon(titleTv);
        ((ViewGroup.MarginLayoutParams)titleTv.getLayoutParams()).topMargin=isShowIcon?(int)res.getDimension(R.dimen.m4399_common_content_padding10): (int)res.getDimension(R.dimen.m4399_common_content_padding);
        //content
        if (StringUtils.isNotBlank(model.getSummaryStr())) {
            viewHolder.setText(R.id.m4399_activity_group_detail_adapter_item_topic_content_tv, model.getSummaryStr());
            viewHolder.setVisible(R.id.m4399_activity_group_detail_adapter_item_topic_content_tv, true);
        } else {
            viewHolder.setVisible(R.id.m4399_activity_group_detail_adapter_item_topic_content_tv, false);
        }
        String[] images = model.getSummaryImages();
        boolean isVisibilityImg = false;
        // Thumbnails are hidden when the array is null or empty, or when settings turn image
        // display off.
        if (images == null || images.length == 0|| !SettingsUtil.isShowImage()) {
            isVisibilityImg = true;
        }
        if (isVisibilityImg) {
            viewHolder.setVisible(R.id.m4399_activity_group_detail_adapter_item_topic_imv_ll, false);

        } else {
            viewHolder.setVisible(R.id.m4399_activity_group_detail_adapter_item_topic_imv_ll, true);
            ImageView[] imageIds = new ImageView[3];
            imageIds[0] = (ImageView) viewHolder.getView(R.id.m4399_activity_group_detail_adapter_item_topic_imv_1);
            imageIds[1] = (ImageView) viewHolder.getView(R.id.m4399_activity_group_detail_adapter_item_topic_imv_2);
            imageIds[2] = (ImageView) viewHolder.getView(R.id.m4399_activity_group_detail_adapter_item_topic_imv_3);
            // There are three fixed slots: images beyond the third are dropped, and unused slots
            // are made INVISIBLE so the filled ones keep their layout position.
            for (int i = 0; i < imageIds.length; i++) {
                ImageView imageView = imageIds[i];
                if (i < images.length) {
                    imageView.setVisibility(View.VISIBLE);
                    viewHolder.loadImageWithPlaceholder(imageView, images[i], isListFlinging(), R.drawable.m4399_picture_loading_placeholder_normal, R.drawable.m4399_picture_loading_placeholder_normal);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
        //info
        TextView authorInfoTv = (TextView) viewHolder.getView(R.id.m4399_activity_group_detail_adapter_item_topic_author_nick_tv);
        // Tag-name mode makes the info line clickable through the fragment, with the model as its
        // tag. When the adapter was built with an activity, the fragment is null and no listener
        // is attached.
        if (showTagName) {
            if (fragment instanceof View.OnClickListener) {
                authorInfoTv.setTag(model);
                authorInfoTv.setOnClickListener((View.OnClickListener) fragment);
            }
            authorInfoTv.setText(model.getTagName());
            authorInfoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_main_digest_group_readed, 0, 0, 0);
        } else {
            // Otherwise the line shows the topic's mark with a people icon.
            authorInfoTv.setText(model.getMark());
            authorInfoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_people, 0, 0, 0);
        }
        viewHolder.setText(R.id.m4399_activity_group_detail_adapter_item_topic_comment_count_tv, ForumsStringUtil.format(model.getNumReply()));
        viewHolder.setText(R.id.m4399_activity_group_detail_adapter_item_topic_comment_time_tv, DateUtil.getTime(model.getLastPostTime()));
    }

    public void setShowTagName(boolean showTagName) {
        this.showTagName = showTagName;
    }

    /**
     * Multi-type constructor for an activity host; providers and layout ids go straight to
     * MultiTypeAdapter.
     */
    public GroupTopicAdapter(ForumsCommonListActivity activity, List<TopicSimpleDataModel> envModels, List<? extends MultiTypeItemProvider> itemProviders, int... rLayoutIds) {
        super(activity, envModels, itemProviders, rLayoutIds);
        this.activity = activity;
    }

    /**
     * Prefers the activity when it is set and falls back to the fragment; it reports false when
     * neither exists. The result is passed to the image loader as its flinging flag.
     */
    private boolean isListFlinging() {
        if (activity != null) {
            return activity.isAbsListViewWrapperActive();
        } else if (fragment != null) {
            return fragment.isAbsListViewWrapperActive();
        }
        return false;
    }

    public void setGroupKind(GroupKindDataModel model) {
    }
}
