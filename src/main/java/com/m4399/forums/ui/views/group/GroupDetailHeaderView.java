/*
 * Builds the header of a group page: icon, name, member and thread counts, a list of pinned
 * topics, and join and sign-in controls that follow the current user's membership.
 * setGroupDetailData fills the header from a loaded thread-list request, then either binds the
 * user's info or shows the join button. Clicks start join or sign requests through
 * GroupOpeartionAPIUtil with this view as the load listener. The onLoad callbacks then change
 * button text, clickability and visibility as each request starts, ends, succeeds or fails. A role
 * below 2 counts as not joined, and showSignInfo records where a later click on the sign button
 * leads.
 */
package com.m4399.forums.ui.views.group;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.request.group.GroupThreadListRequest;
import com.m4399.forums.base.request.group.JoinGroupRequest;
import com.m4399.forums.base.request.group.SignGroupRequest;
import com.m4399.forums.models.group.GroupDetailInfo;
import com.m4399.forums.models.group.GroupLoginUserInfo;
import com.m4399.forums.models.group.GroupSignResultInfo;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.ui.views.ListViewInScroll;
import com.m4399.forums.utils.ForumsClickableUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.GroupUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.api.GroupOpeartionAPIUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.adapter.ViewHolder;
import com.m4399.forumslib.adapter.CommonAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailHeaderView extends LinearLayout implements View.OnClickListener, OnProviderLoadListener, AdapterView.OnItemClickListener {

    private Context context;

    private RoundedImageView iconView;
    private TextView titleView;
    private ImageView levelView;
    private TextView focusNumView;
    private TextView topicNumView;
    private TextView joinButton;
    private TextView signButton;
    private View moreTopButton;
    private ListViewInScroll topListView;
    private View topDivider;
    private View divider;

    private View expLayout;
    private ProgressBar expProgress;
    /**
     * True when there are more than two pinned topics, so the expand/collapse button and its
     * divider are shown; set only in setGroupDetailData.
     */
    private boolean hasMoreTopics;
    private GroupDetailInfo groupDetail;

    /**
     * Full pinned-topic list taken from the request; displayedTopics holds the slice that is
     * actually shown.
     */
    private List<TopicSimpleDataModel> topTopics;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<TopicSimpleDataModel> displayedTopics;
    private CommonAdapter<TopicSimpleDataModel> topTopicAdapter;

    private String adHref;  //签到历史跳转
    private String simpleHref;//签到按钮跳转
    private boolean showSignHistory;
    private boolean showLoadMore;//展开更多置顶帖

    /**
     * Set by showSignInfo from a non-zero sign time; decides whether a sign-button click starts a
     * sign request or opens the history page.
     */
    private boolean hasSigned = false;
    private boolean pendingCelebration; // 签到成功后打开签到纪念页

    public GroupDetailHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public GroupDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The login check comes after the analytics event, so the event is logged even when the user
     * is sent to log in instead.
     */
    private void joinGroup() {
        EventUtils.onEvent("group_detail_join");
        if (!VerifyUtil.verfiyLogin(context)) return;
        GroupOpeartionAPIUtil.joinGroup(groupDetail, (BaseActivity) context, this);
    }

    /**
     * 展开更多置顶帖
     */
    private void expandTopTopics() {
        EventUtils.onEvent("group_detail_topic_list_top_more");

        // With five pinned topics, the first two are already shown, so subList(2, 5) appends the
        // other three and all five are displayed.
        if(topTopics != null && topTopics.size() > 2) {
            displayedTopics.addAll(topTopics.subList(2, topTopics.size()));
            refreshMoreButton();
            topTopicAdapter.notifyDataSetChanged();
            // The flag changes after refreshMoreButton has run here, so the button label is only
            // corrected by the second refreshMoreButton call in onClick.
            showLoadMore = false;
        }

    }

    private void collapseTopTopics(){
        if(topTopics != null && topTopics.size() > 2) {
            // Clearing and re-adding the first two restores the collapsed state without touching
            // the adapter's list reference.
            displayedTopics.clear();
            displayedTopics.addAll(topTopics.subList(0, 2));
            refreshMoreButton();
            topTopicAdapter.notifyDataSetChanged();

            showLoadMore = true;
        }
    }


    /**
     * 显示加入论坛按钮
     */
    private void showJoinButton() {
        // INVISIBLE instead of GONE keeps the experience bar's space in the layout while hiding
        // it.
        expLayout.setVisibility(View.INVISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        signButton.setVisibility(View.GONE);
    }

    private void signGroup() {
        EventUtils.onEvent("group_detail_sign");
        GroupOpeartionAPIUtil.signGroup(groupDetail.getGroupSimpleDataModel(), (BaseActivity) context, this);
    }

    /**
     * Visibility depends on hasMoreTopics; the label and arrow icon depend on showLoadMore, which
     * is true while the list is collapsed.
     */
    private void refreshMoreButton() {
        if(hasMoreTopics){
            topDivider.setVisibility(VISIBLE);
            moreTopButton.setVisibility(VISIBLE);
        } else {
            moreTopButton.setVisibility(GONE);
            topDivider.setVisibility(GONE);
        }
        TextView tv = (TextView) moreTopButton.findViewById(R.id.m4399_activity_group_detail_header_more_top_tv);
        if(showLoadMore) {
            tv.setText(getResources().getText(R.string.group_load_more_top_topic));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.m4399_ic_more_2), null);
        }else{
            tv.setText(getResources().getText(R.string.group_cut_out_top_topic));
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.m4399_ic_more_3), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_group_detail_header_join_group_btn:
                joinGroup();
                break;

            case R.id.m4399_activity_group_detail_header_more_top_btn:
                // showLoadMore true means the list is collapsed, so the click expands it;
                // otherwise the click collapses it.
                if (showLoadMore) {
                    expandTopTopics();
                    EventUtils.onEvent("group_detail_show_more_digest");
                } else {
                    collapseTopTopics();
                    EventUtils.onEvent("group_detail_retract_more_digest");
                }

                // Needed after expand or collapse because each of them updates showLoadMore only
                // after its own refresh.
                refreshMoreButton();
                break;

            case R.id.m4399_activity_group_detail_header_sign_btn:
                MyLog.debug("onclick mShowSignHistorySpecial:{},mAdHref:{},mSimpleHref:{}", showSignHistory, adHref, simpleHref);
                // A special sign-in with an ad link always opens that link. Otherwise an unsigned
                // user starts a sign request and a signed user opens the simple history link.
                if (showSignHistory) {
                    RouterUtil.goToCommonCelebrationActivity(context, adHref);
                } else {
                    MyLog.debug("onclick hasSign :{}", hasSigned);
                    if (!hasSigned) {
                        signGroup();
                    } else {
                        RouterUtil.goToCommonCelebrationActivity(context, simpleHref);
                        EventUtils.onEvent("group_detail_click_sign_history");
                    }
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ForumsClickableUtil.allowClick gates the handler, so a click it rejects neither opens a
        // topic nor logs an event.
        if (!ForumsClickableUtil.allowClick()) return;
        // Reads the item through the parent's adapter, so the position refers to the displayed
        // slice, not to the full topTopics list.
        TopicSimpleDataModel topic = (TopicSimpleDataModel) parent.getAdapter().getItem(position);
        RouterUtil.goToTopicDetail((Activity) context, topic, true);
        EventUtils.onEvent("group_detail_topic_list_top", String.valueOf(position));
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // While a join request runs, the join button is disabled and relabelled and the sign
        // button is hidden. While a sign request runs, only the sign button is disabled and
        // relabelled.
        if (request instanceof JoinGroupRequest) {
            joinButton.setText(R.string.group_joining);
            joinButton.setClickable(false);

            //暂时隐藏签到按钮
            signButton.setVisibility(GONE);

        } else if (request instanceof SignGroupRequest) {
            signButton.setText(R.string.common_signing);
            signButton.setClickable(false);
        }
    }

    @Override
    public void onLoading(ApiRequest request, int rate, int count) {
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        // The button is restored here only when the request code is 16. Success and failure handle
        // the other cases themselves.
        if (request instanceof JoinGroupRequest) {
            if (request.getCode() == 16) {
                joinButton.setText(R.string.group_join);
                joinButton.setClickable(true);
            }
        } else if (request instanceof SignGroupRequest) {
            if (request.getCode() == 16) {
                signButton.setText(R.string.common_sign);
                signButton.setClickable(true);
            }
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        if (request instanceof JoinGroupRequest) {
            // Stores a global flag in shared preferences that some group has been joined; the flag
            // is not tied to this group.
            SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, true);
            joinButton.setVisibility(GONE);
            joinButton.setText(R.string.group_join);
            // The sign button only appears for groups whose isGradeMtag is true.
            if (groupDetail.isGradeMtag())//有等级的论坛才显示签到按钮
                signButton.setVisibility(VISIBLE);


            //绑定登录用户信息
            GroupLoginUserInfo loginUserInfo = ((JoinGroupRequest) request).getUserInfo();
            if (loginUserInfo != null) {
                groupDetail.setLoginUserInfo(loginUserInfo);
                // Forces the role to 2 so that bindLoginUserInfo treats the user as joined and
                // shows the sign state and level.
                loginUserInfo.setRole(2);
                bindLoginUserInfo(loginUserInfo);
            }
            ForumsToastUtil.showSuccess(request.getMessage());
        } else if (request instanceof SignGroupRequest) {
            // Lets showSignInfo open the celebration page once after this sign, but only on its
            // branch with an ad link.
            pendingCelebration = true;
            GroupSignResultInfo result = ((SignGroupRequest) request).getResult();
            // The result's last-sign time is passed as the sign time, so a non-zero value marks
            // the user as signed. The next-experience value arrives as a string and becomes the
            // progress bar's maximum.
            showSignInfo(result.getLastSign(), result.getDays(), result.getAdHref(), result.getSimpleHref(), result.getExper(), Integer.parseInt(result.getNextExper()));//更新签到状态
            ForumsToastUtil.showSuccess(request.getMessage());

        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        if (request instanceof JoinGroupRequest) {
            // For this code, the group's existing login info is rebound with role 2, as on a
            // successful join. Any other code only resets the join button.
            if (request.getCode() == 141) {//已加入该论坛
                GroupLoginUserInfo loginUserInfo = groupDetail.getLoginUserInfo();
                if (loginUserInfo == null) {
                    MyLog.warn("服务器返回的LoginUserInfo字段为空");
                    return;
                }
                // The early return above also skips the warning toast when no login info exists.
                loginUserInfo.setRole(2);
                bindLoginUserInfo(loginUserInfo);
            } else {
                joinButton.setText(R.string.group_join);
                joinButton.setClickable(true);
            }
            ForumsToastUtil.showWarning(request.getMessage());
        } else if (request instanceof SignGroupRequest) {
            // For this code, the local info is marked as signed, and any other code just restores
            // the sign button. The sign time is set to the current time so showSignInfo treats it
            // as non-zero.
            if (request.getCode() == 1098) {
                GroupLoginUserInfo loginUserInfo = groupDetail.getLoginUserInfo();
                if (loginUserInfo == null) {
                    MyLog.warn("服务器返回的LoginUserInfo字段为空");
                    return;
                }
                //用户已经签到了
                if (loginUserInfo.getRole() < 2)
                    loginUserInfo.setRole(2);
                // Any non-zero value works here, because showSignInfo only checks for zero.
                loginUserInfo.setSignTime(System.currentTimeMillis());
                SignGroupRequest signRequest = (SignGroupRequest) request;
                loginUserInfo.setSignDay(signRequest.getResult().getDays());
                loginUserInfo.setAdHref(signRequest.getResult().getAdHref());
                bindLoginUserInfo(loginUserInfo);
            } else {
                signButton.setText(R.string.common_sign);
                signButton.setClickable(true);
            }
            ForumsToastUtil.showWarning(request.getMessage());
        }
    }


    /**
     * Must run after initView, which creates displayedTopics and the adapter. A null group detail
     * leaves every view unchanged apart from topTopics being replaced.
     */
    public void setGroupDetailData(GroupThreadListRequest request) {
        topTopics = request.getTopTopics();
        groupDetail = request.getGroupDetail();
        if (groupDetail == null)
            return;

        GlideUtil.getInstance().loadImage(iconView, groupDetail.getIconUrl(), true);
        titleView.setText(groupDetail.getTagName());

        //用户数
        String groupNum = context.getString(R.string.group_member_num, groupDetail.getNumMember());
        focusNumView.setText(SpannableStringUtil.getString(groupNum, groupDetail.getNumMember()));

        //帖子总数
        String topicNum = context.getString(R.string.group_topic_num, groupDetail.getNumThreadTotal());
        topicNumView.setText(SpannableStringUtil.getString(topicNum, groupDetail.getNumThreadTotal()));
        signButton.setVisibility(groupDetail.isGradeMtag() ? VISIBLE : GONE);


        // The list is reset on every call, so a repeated call with new data does not add
        // duplicates.
        displayedTopics.clear();
        if(topTopics.isEmpty()) {
            topListView.setVisibility(GONE);
            divider.setVisibility(GONE);
        } else {
            topListView.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        }

        // More than two pinned topics shows the first two, starts in the collapsed state, and
        // shows the more button. Two or fewer are all shown with no button.
        if(topTopics.size() > 2) {
            hasMoreTopics = showLoadMore = true;
            displayedTopics.addAll(topTopics.subList(0, 2));
        } else {
            hasMoreTopics = false;
            displayedTopics.addAll(topTopics);
        }
        refreshMoreButton();



        // Setting the adapter again makes the list re-read the new contents of displayedTopics.
        topListView.setAdapter(topTopicAdapter);

        //判断登录与否
        GroupLoginUserInfo loginUserInfo = groupDetail.getLoginUserInfo();

        // Login info is present only for a logged-in user, and bindLoginUserInfo then chooses
        // between the join button and the sign state using the role.
        if (loginUserInfo != null) {
            //有登录信息，可能加入
            bindLoginUserInfo(loginUserInfo);
        } else {
            //显示加入论坛按钮
            showJoinButton();
        }
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates the layout into this LinearLayout itself. All later findViewById lookups depend
        // on these ids being present in that layout.
        inflate(context, R.layout.m4399_activity_group_detail_header, this);
        setOrientation(LinearLayout.VERTICAL);
        iconView = (RoundedImageView) findViewById(R.id.m4399_activity_group_detail_header_icon_imv);
        titleView = (TextView) findViewById(R.id.m4399_activity_group_detail_header_title_tv);
        levelView = (ImageView) findViewById(R.id.m4399_activity_group_detail_header_level);
        focusNumView = (TextView) findViewById(R.id.m4399_activity_group_detail_header_focus_num_tv);
        topicNumView = (TextView) findViewById(R.id.m4399_activity_group_detail_header_topic_num_tv);
        joinButton = (TextView) findViewById(R.id.m4399_activity_group_detail_header_join_group_btn);
        signButton = (TextView) findViewById(R.id.m4399_activity_group_detail_header_sign_btn);
        moreTopButton = findViewById(R.id.m4399_activity_group_detail_header_more_top_btn);
        expLayout = findViewById(R.id.m4399_activity_group_detail_header_exp_ll);
        topListView = (ListViewInScroll) findViewById(R.id.m4399_activity_group_detail_header_top_lv);
        topDivider = findViewById(R.id.m4399_activity_group_detail_header_top_divider);
        divider = findViewById(R.id.m4399_activity_group_detail_header_divider);
        expProgress = (ProgressBar) findViewById(R.id.m4399_activity_group_detail_header_exp_pg);

        displayedTopics = new ArrayList<>();

        // The adapter is built over displayedTopics, so any change to that list reaches the screen
        // through notifyDataSetChanged.
        topTopicAdapter = new CommonAdapter<TopicSimpleDataModel>(this.context, displayedTopics, R.layout.m4399_activity_group_detail_top_topic_item) {
            @Override
            protected void convert(ViewHolder holder, TopicSimpleDataModel item) {
                // The title is styled from the topic's subject, type and poll flag, and its colour
                // turns grey when TopicReadCache reports the topic id as read.
                SpannableStringBuilder style = TopicUtil.getTopicTitle(GroupDetailHeaderView.this.context, item.getSubject(), item.getStype(), item.isPoll());
                TextView nameTv = (TextView) holder.getView(R.id.m4399_activity_group_detail_top_topic_item_tv);
                nameTv.setText(style);
                //设置帖子是否已被阅读
                nameTv.setTextColor(GroupDetailHeaderView.this.context.getResources().getColor(TopicReadCache.getInstance().isRead(item.getTid()) ? R.color.m4399_hui_808080 : R.color.m4399_hei_333333));
            }
        };
        topListView.setAdapter(topTopicAdapter);
        topListView.setOnItemClickListener(this);

        joinButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        moreTopButton.setOnClickListener(this);

    }

    //绑定登录用户信息
    private void bindLoginUserInfo(GroupLoginUserInfo loginUserInfo) {
        // A role below 2 counts as not joined: the join button shows, and the sign button and
        // experience bar are hidden.
        if (loginUserInfo.getRole() < 2) {
            //不显示sign按钮
            signButton.setVisibility(GONE);
            joinButton.setVisibility(VISIBLE);
            expLayout.setVisibility(INVISIBLE);
            return;
        }

        // The sign button is shown only for graded groups, and a zero grade icon below can hide it
        // again.
        if (groupDetail.isGradeMtag())//有等级的论坛才显示签到按钮
            signButton.setVisibility(VISIBLE);

        // Sign state, experience progress and the history link are all rebuilt from the stored
        // login info.
        joinButton.setVisibility(GONE);
        //已加入
        //签到状态
        showSignInfo(loginUserInfo.getSignTime(), loginUserInfo.getSignDay(), loginUserInfo.getAdHref(), loginUserInfo.getSimpleHref(), loginUserInfo.getExp(), loginUserInfo.getNextExp());

        //显示等级或隐藏
        int res = GroupUtil.getGradeIconRes(loginUserInfo.getGradeMtag(), context);
        // A grade icon resource of 0 means no level icon, and the sign button is hidden in that
        // case too.
        if (res == 0)
            signButton.setVisibility(GONE);
        levelView.setImageResource(res);
    }

    //显示签到信息
    private void showSignInfo(long signTime, int signDay, String adHref, String simpleHref, int exp, int nextExp) {
        MyLog.debug("showSignInfo lastSignTime:{},days:{},adHref:{},simpleHref:{}", signTime, signDay, adHref, simpleHref);
        //更新进度条进度
        expLayout.setVisibility(VISIBLE);
        expProgress.setMax(nextExp);
        expProgress.setProgress(exp);
        // A sign time of 0 means not signed today, and any other value means signed. A blank
        // adHref picks the ordinary label with the day count, and otherwise the history label with
        // the ad link.
        if (signTime != 0) {//已签到
            hasSigned = true;
            if (StringUtils.isBlank(adHref)) {
                this.simpleHref = simpleHref;
                //非特殊的签到
                showSignHistory = false;
                signButton.setText(context.getString(R.string.group_has_signed_days, signDay));
                signButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                signButton.setEnabled(true);
                signButton.setClickable(true);
            } else {//特殊的签到
                this.adHref = adHref;
                showSignHistory = true;
                signButton.setText(context.getString(R.string.group_check_signed_record));
                signButton.setEnabled(true);
                signButton.setClickable(true);
                signButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Opens the celebration page only once, right after a successful sign, and clears
                // the flag so later rebinding does not open it again.
                if (pendingCelebration) {
                    pendingCelebration = false;
                    RouterUtil.goToCommonCelebrationActivity(context, this.adHref);
                }
            }
        } else {
            // The stored adHref and simpleHref are left unchanged, but the click handler ignores
            // them while hasSigned and showSignHistory are false.
            hasSigned = false;
            showSignHistory = false;
            signButton.setText(R.string.common_sign);
            signButton.setEnabled(true);
        }
    }

    /**
     * Redraws the pinned items, for example so titles take the grey read colour after a topic has
     * been opened.
     */
    public void refreshTopList(){
        topTopicAdapter.notifyDataSetChanged();
    }
}
