/*
 * Visitor list that mixes date header rows with user rows. Both getItemViewType and convert branch
 * on isShowDate, and the view type is used as an index into layoutIds.
 */
package com.m4399.forums.base.adapter.personal;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.personal.VisitorUserModel;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 访客Adapter
 */
public class VisitorAdapter extends ForumsViewHolderAdapter<VisitorUserModel> {

    /**
     * The order here must match getItemViewType: index 0 is the user row and index 1 is the date
     * row.
     */
    static final int[] layoutIds = new int[]{
            R.layout.m4399_view_common_user_info_list_item,
            R.layout.m4399_activity_visitor_date_list_item,
    };

    public VisitorAdapter(Context context, List<VisitorUserModel> list) {
        super(context, list, layoutIds);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a date header and 0 for a user row, each an index into layoutIds.
        return dataList.get(position).isShowDate() ? 1 : 0;
    }

    @Override
    protected void convert(ForumsViewHolder viewHolder, VisitorUserModel model) {
        if (model.isShowDate()) {
            viewHolder.setText(R.id.m4399_activity_visitor_item_day_tv, context.getString(R.string.personal_homepage_day, model.getDay()));
            viewHolder.setText(R.id.m4399_activity_visitor_item_mouth_tv, context.getString(R.string.personal_homepage_month, model.getMonth()));
        } else {
            if (model.getFeedCommonUserModel() == null) {
                // A user row without a FeedCommonUserModel is left unbound, so a recycled view
                // keeps its previous content.
                return;
            }
            FeedCommonUserModel feedCommonUserModel = model.getFeedCommonUserModel();
            viewHolder.setUserIcon(R.id.m4399_activity_common_user_info_list_item_header_icon_imv, feedCommonUserModel.getAvatar(), false);
            viewHolder.setText(R.id.m4399_activity_common_user_info_list_item_nick_tv, feedCommonUserModel.getNick());
            // Hides the signature line when the sign is blank; the text is set either way.
            viewHolder.setVisible(R.id.m4399_activity_common_user_info_list_item_sign_tv, !StringUtils.isBlank(feedCommonUserModel.getSign()));
            viewHolder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, feedCommonUserModel.getSign());
            viewHolder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv, feedCommonUserModel.isVerified());
        }
    }
}
