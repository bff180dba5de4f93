/*
 * Shows recommended users in two fixed slots, each with an avatar, a level or verified badge, a
 * nickname, a fan count and a follow button. findViews fills seven parallel arrays of length two,
 * indexed by slot, and setItemData walks those slots over the entry's recommended user list.
 * setItemData is overridden in full without calling the base version, and bindContent is empty, so
 * all binding happens in setItemData. Only the avatar views are reported as recyclable.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.ForumsNumberUtil;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.feed.FeedUtils;
import com.m4399.forums.utils.glide.GlideUtil;

import java.util.List;

public class RecommendUserItem extends FeedItemView {

    /**
     * On each bind the adapter is set as this button's click listener.
     */
    private TextView changeButton;

    /**
     * Element i of every array belongs to slot i: index 0 shows the first user in the list and
     * index 1 the second.
     */
    private View[] userContainers;
    private ImageView[] avatarViews;
    private TextView[] levelViews;
    private TextView[] nickViews;
    private TextView[] funsViews;
    private TextView[] followButtons;
    private ImageView[] verifiedIcons;

    public RecommendUserItem(Context context) {
        super(context);
    }

    public RecommendUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendUserItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecommendUserItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_view_feed_item_recommend_user;
    }

    @Override
    protected void findViews() {
        changeButton = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_change_tv);

        userContainers = new View[2];
        userContainers[0] = findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_ll);
        userContainers[1] = findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_ll);

        avatarViews = new ImageView[2];
        avatarViews[0] = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_avatar);
        avatarViews[1] = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_avatar);

        levelViews = new TextView[2];
        levelViews[0] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_level);
        levelViews[1] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_level);

        nickViews = new TextView[2];
        nickViews[0] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_nick);
        nickViews[1] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_nick);

        funsViews = new TextView[2];
        funsViews[0] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_funs);
        funsViews[1] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_funs);

        followButtons = new TextView[2];
        followButtons[0] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_follow);
        followButtons[1] = (TextView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_follow);

        verifiedIcons = new ImageView[2];
        verifiedIcons[0] = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_1_verified);
        verifiedIcons[1] = (ImageView) findViewById(R.id.m4399_activity_feed_adapter_item_recommend_user_2_verified);
    }

    @Override
    protected View[] getRecyclableViews() {
        // Only the two avatars are returned; none of the text views are included.
        return avatarViews;
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel model) {

    }

    @Override
    public void setItemData(final FeedAdapter adapter, final FeedModel model) {
        changeButton.setOnClickListener(adapter);
        // The list must be non-null, because its size is read directly.
        List<FeedCommonUserModel> userModels = model.getRecommendUsers();
        // Only as many users as there are slots are shown; unused slots are hidden.
        int size = Math.min(userModels.size(), userContainers.length);
        // With one user, slot 0 is filled and slot 1 goes GONE; with five users, only the first
        // two are shown.
        for (int i = 0; i < userContainers.length; i++) {
            if (i >= size) {
                userContainers[i].setVisibility(View.GONE);
                continue;
            }
            userContainers[i].setVisibility(View.VISIBLE);
            final FeedCommonUserModel userModel = userModels.get(i);
            // Each bind creates a new listener that captures this slot's user, so a recycled view
            // opens the user it was bound to last.
            userContainers[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouterUtil.goToPersonHomepage(getContext(), userModel.getUid());
                }
            });
            GlideUtil.getInstance().loadUserIcon(avatarViews[i], userModel.getAvatar());
            // Verified users show the badge instead of the level. The two views are toggled
            // together, so a recycled slot never shows both.
            if (userModel.isVerified()) {
                verifiedIcons[i].setVisibility(View.VISIBLE);
                levelViews[i].setVisibility(View.GONE);
            } else {
                verifiedIcons[i].setVisibility(View.GONE);
                levelViews[i].setVisibility(View.VISIBLE);
                levelViews[i].setText(userModel.getLevel());
            }

            nickViews[i].setText(userModel.getNick());

            Resources resources = getContext().getResources();
            String funsNumber = userModel.getFunsNum();
            // The fan count is formatted only when the string passes isDigital; otherwise setText
            // is skipped for this slot.
            if (ForumsNumberUtil.isDigital(funsNumber)) {
                funsViews[i].setText(resources.getString(R.string.m4399_feed_recommend_funs_num, ForumsStringUtil.format(Integer.parseInt(funsNumber))));
            }

            // The button's state is set from this user's follow status, and its tag is set to this
            // slot's user model.
            FeedUtils.updateFollowState(followButtons[i], userModel.getFollowStatus(), model, adapter);
            followButtons[i].setTag(userModel);
        }
    }
}
