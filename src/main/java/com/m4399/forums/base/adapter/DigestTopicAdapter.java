/*
 * Binds digest topic rows into a list: each row shows a title coloured by read state, an optional
 * summary, either one large image or up to three thumbnails, and an info strip with a group or
 * sub-tab label, reply count and last post time. Read state comes from TopicReadCache, using the
 * theme tid when a theme model is attached. The showGroupName flag set at construction picks
 * between two label layouts. The host fragment, when it is a click listener, receives label clicks
 * with the row model as the view tag, and image loads are told whether the list wrapper is
 * flinging.
 */
package com.m4399.forums.base.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.multitype.MultiTypeAdapter;
import com.m4399.forums.base.adapter.multitype.MultiTypeItemProvider;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.models.main.SubTab;
import com.m4399.forums.models.topic.ThemeDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.settings.SettingsUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * description 精华帖子adapter
 **/
public class DigestTopicAdapter extends MultiTypeAdapter<TopicSimpleDataModel> {
    /**
     * Queried for its flinging state on every image load, so it must be non-null whenever a row
     * has images to show.
     */
    private ForumsListViewWrapper listViewWrapper;
    /**
     * When true, the info strip shows sub-tab or tag labels with read-dependent colours and icons;
     * when false, the simpler other-digest labelling is used.
     */
    private boolean showGroupName = false;
    /**
     * Used only when it implements View.OnClickListener; otherwise label views get no click
     * handler from this adapter.
     */
    private Fragment hostFragment;

    public DigestTopicAdapter(Activity context, List<TopicSimpleDataModel> data, ForumsListViewWrapper listViewWrapper, boolean showGroupName, Fragment fragment) {
        super(context, data, R.layout.m4399_fragment_main_digest_adapter_item);
        this.listViewWrapper = listViewWrapper;
        this.showGroupName = showGroupName;
        this.hostFragment = fragment;
    }

    @Override
    protected void convertDefault(ForumsViewHolder viewHolder, TopicSimpleDataModel model) {
        // A null entry leaves the recycled row's views exactly as the previous bind left them.
        if (model == null) {
            return;
        }
        Resources res = context.getResources();
        // Read state is first looked up by topic tid, then replaced by the theme tid when a theme
        // model is attached, so a theme row greys out according to the theme's read record.
        boolean isRead = TopicReadCache.getInstance().isRead(model.getTid());

        ThemeDataModel themeDataModel = model.getThemeDataModel();
        if (themeDataModel != null) {
            isRead = TopicReadCache.getInstance().isRead(themeDataModel.getTid());
        }
        //title
        TextView titleTv = (TextView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_title_tv);
        // The title text is built by TopicUtil from subject, stype and poll flag; read rows use
        // grey, unread rows near-black.
        titleTv.setText(TopicUtil.getTopicTitle(context, model.getSubject(), model.getStype(), model.isPoll(), titleTv));
        titleTv.setTextColor(res.getColor(isRead ? R.color.m4399_hui_808080 : R.color.m4399_hei_333333));
        // The title's top margin uses the padding10 dimension when TopicUtil reports an icon for
        // this TextView, and the normal content padding otherwise.
        boolean isShowIcon=TopicUtil.isShowTopicIcon(titleTv);
        ((ViewGroup.MarginLayoutParams)titleTv.getLayoutParams()).topMargin=isShowIcon?(int)res.getDimension(R.dimen.m4399_common_content_padding10): (int)res.getDimension(R.dimen.m4399_common_content_padding);
        //content
        TextView contentTv = (TextView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_content_tv);
        // A blank summary collapses the content view with GONE, so it takes no space.
        if (StringUtils.isNotBlank(model.getSummaryStr())) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(model.getSummaryStr());
        } else {
            contentTv.setVisibility(View.GONE);
        }
        //image
        boolean isVisibilityImg = false;
        String[] images = model.getSummaryImages();
        // Images are hidden when the array is null or empty, when its first entry is empty, or
        // when image display is turned off in settings. For example, {"", "a.jpg"} hides all
        // images because only the first entry is checked.
        if (images == null || images.length == 0 || TextUtils.isEmpty(images[0]) || !SettingsUtil.isShowImage()) {
            isVisibilityImg = true;
        }

        if (isVisibilityImg) {
            viewHolder.setVisible(R.id.m4399_fragment_digest_adapter_item_topic_image_ll, false);
            viewHolder.setVisible(R.id.m4399_fragment_digest_adapter_item_topic_imv, false);
        } else if (model.isSingleTilePic() || themeDataModel != null) {
            viewHolder.setVisible(R.id.m4399_fragment_digest_adapter_item_topic_image_ll, false);
            ImageView singleImgv = (ImageView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_imv);
            singleImgv.setVisibility(View.VISIBLE);
            viewHolder.loadImageWithPlaceholder(singleImgv, images[0], listViewWrapper.isFlinging(), R.drawable.m4399_picture_loading_placeholder_max, R.drawable.m4399_picture_loading_placeholder_max);
        } else {
            viewHolder.setVisible(R.id.m4399_fragment_digest_adapter_item_topic_image_ll, true);
            viewHolder.setVisible(R.id.m4399_fragment_digest_adapter_item_topic_imv, false);
            // There are exactly three thumbnail slots, so images past the third are never shown.
            ImageView[] imageIds = new ImageView[3];
            imageIds[0] = (ImageView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_imv_1);
            imageIds[1] = (ImageView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_imv_2);
            imageIds[2] = (ImageView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_imv_3);
            for (int i = 0; i < imageIds.length; i++) {
                ImageView imageView = imageIds[i];
                // With two images, slots 0 and 1 load them and slot 2 becomes INVISIBLE. INVISIBLE
                // keeps its layout space, so the visible thumbnails keep their size and position.
                if (i < images.length) {
                    imageView.setVisibility(View.VISIBLE);
                    viewHolder.loadImageWithPlaceholder(imageView, images[i], listViewWrapper.isFlinging(), R.drawable.m4399_picture_loading_placeholder_normal, R.drawable.m4399_picture_loading_placeholder_normal);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
        //info
        ViewGroup.MarginLayoutParams infoFl = ((ViewGroup.MarginLayoutParams)viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_info_placeholder).getLayoutParams());
        // The info strip sits 8dp below the text when no images are shown, and the padding10
        // dimension below an image area.
        if(isVisibilityImg){
            infoFl.topMargin =DensityUtils.dip2px(context,8);
        }else {
            infoFl.topMargin =(int)(res.getDimension(R.dimen.m4399_common_content_padding10));
        }
        TextView groupNameTv = (TextView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_group_name_tv);
        if (showGroupName) {
            // The label's parent becomes the click target and carries the model as its tag, so the
            // listener can tell which row was tapped.
            if (hostFragment instanceof View.OnClickListener) {
                ((View) groupNameTv.getParent()).setOnClickListener((View.OnClickListener) hostFragment);
                ((View) groupNameTv.getParent()).setTag(model);
            }
            TextView groupNameTv2 = (TextView) viewHolder.getView(R.id.m4399_fragment_digest_adapter_item_topic_group_name_tv2);
            List<SubTab> subTabs = model.getSubTabs();
            // This branch is entered when subTabs is non-empty, or null with a theme model.
            // Otherwise it falls through to the tag-name display.
            if (subTabs == null ? themeDataModel != null : !subTabs.isEmpty()) {
                // Skip 3 shows the theme-topic text and skip 2 the celebration text; any other
                // value leaves the label text as this method found it. The grey rounded badge
                // style is applied either way, and the second label is hidden.
                if (themeDataModel != null) {
                    if (themeDataModel.getSkip() == 3) {
                        groupNameTv.setText(res.getText(R.string.main_digest_tab_item_theme_topic));
                    }
                    if (themeDataModel.getSkip() == 2) {
                        groupNameTv.setText(res.getText(R.string.main_digest_tab_item_common_celebration));
                    }
                    groupNameTv.setBackgroundResource(R.drawable.m4399_shape_round_corner_grey_bg);
                    groupNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    groupNameTv.setTextColor(res.getColor(R.color.m4399_hui_bbbbbb));
                    groupNameTv2.setVisibility(View.GONE);
                } else {
                    // Background and padding are cleared because a recycled view may still carry
                    // the rounded badge style from a theme row.
                    groupNameTv.setBackgroundResource(0);
                    groupNameTv.setPadding(0, 0, 0, 0);
                    groupNameTv.setText(subTabs.get(0).getName());
                    groupNameTv.setTextColor(isRead ? res.getColor(R.color.m4399_hui_bbbbbb) : res.getColor(R.color.m4399_lv_89cc7a));
                    groupNameTv.setCompoundDrawablesWithIntrinsicBounds(isRead ? R.drawable.m4399_ic_main_digest_sub_tab_readed : R.drawable.m4399_ic_main_digest_sub_tab, 0, 0, 0);
                    // At most two sub-tabs are shown. The second gets its own view and click
                    // handler, and any further entries are ignored.
                    if (subTabs.size() > 1) {
                        if (hostFragment instanceof View.OnClickListener) {
                            groupNameTv2.setOnClickListener((View.OnClickListener) hostFragment);
                            groupNameTv2.setTag(model);
                        }
                        groupNameTv2.setVisibility(View.VISIBLE);
                        groupNameTv2.setText(subTabs.get(1).getName());
                        groupNameTv2.setTextColor(isRead ? res.getColor(R.color.m4399_hui_bbbbbb) : res.getColor(R.color.m4399_lv_89cc7a));
                    } else {
                        groupNameTv2.setVisibility(View.GONE);
                    }
                }
            } else {
                // Rows with no sub-tabs and no theme show the tag name in blue, or grey once read,
                // with the matching group icon.
                groupNameTv.setBackgroundResource(0);
                groupNameTv.setPadding(0, 0, 0, 0);
                groupNameTv.setText(model.getTagName());
                groupNameTv.setTextColor(isRead ? res.getColor(R.color.m4399_hui_bbbbbb) : res.getColor(R.color.m4399_lan_4eb6f2));
                groupNameTv.setCompoundDrawablesWithIntrinsicBounds(isRead ? R.drawable.m4399_ic_main_digest_group_readed : R.drawable.m4399_ic_main_digest_group, 0, 0, 0);
                groupNameTv2.setVisibility(View.GONE);
            }
        } else { //other精华
            // Other-digest rows also route clicks on the label's parent to the host fragment,
            // tagged with the model.
            if (hostFragment instanceof View.OnClickListener) {
                ((View) groupNameTv.getParent()).setOnClickListener((View.OnClickListener) hostFragment);
                ((View) groupNameTv.getParent()).setTag(model);
            }
            if (themeDataModel != null) {
                if (themeDataModel.getSkip() == 3) {
                    groupNameTv.setText(res.getText(R.string.main_digest_tab_item_theme_topic));
                }
                if (themeDataModel.getSkip() == 2) {
                    groupNameTv.setText(res.getText(R.string.main_digest_tab_item_common_celebration));
                }
                groupNameTv.setBackgroundResource(R.drawable.m4399_shape_round_corner_grey_bg);
                groupNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                groupNameTv.setTextColor(res.getColor(R.color.m4399_hui_bbbbbb));
            } else {
                // Non-theme rows in this layout always use the read-style group icon, whatever the
                // read state.
                groupNameTv.setText(model.getTagName());
                groupNameTv.setBackgroundResource(0);
                groupNameTv.setPadding(0, 0, 0, 0);
                groupNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_main_digest_group_readed, 0, 0, 0);
            }
        }
        // The reply count is formatted by ForumsStringUtil and the last post time by DateUtil for
        // the two trailing text views.
        viewHolder.setText(R.id.m4399_fragment_digest_adapter_item_topic_comment_count_tv, ForumsStringUtil.format(model.getNumReply()));
        viewHolder.setText(R.id.m4399_fragment_digest_adapter_item_topic_comment_time_tv, DateUtil.getTime(model.getLastPostTime()));
    }

    /**
     * Multi-type variant: item providers and layout ids go to the base class, and the Boolean flag
     * is unboxed into the primitive field.
     */
    public DigestTopicAdapter(Activity context, List<TopicSimpleDataModel> data, ForumsListViewWrapper listViewWrapper, Boolean showGroupName, Fragment fragment, List<? extends MultiTypeItemProvider> itemProviders, int... layoutIds) {
        super(context, data, itemProviders, layoutIds);
        this.listViewWrapper = listViewWrapper;
        this.showGroupName = showGroupName;
        this.hostFragment = fragment;
    }
}
