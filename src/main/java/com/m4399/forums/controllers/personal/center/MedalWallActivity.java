/*
 * Shows a user's medals as a list under a header image, loading them through a UserMedalRequest
 * that handleIntent registers with the list's data provider. When an others_info_ouid extra is
 * present, the request is pointed at that owner; otherwise no owner is set. Each successful load
 * replaces the list, marks which medals start a new year or date group by comparing their start
 * times with lastStartTime, and flags the final medal once the last page is reached. A menu item
 * opens the help link carried by the request, and a login or a refresh trigger reloads the list.
 */
package com.m4399.forums.controllers.personal.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.personal.MedalWallAdapter;
import com.m4399.forums.base.controller.ForumsTransparentListActivity;
import com.m4399.forums.base.provider.UserMedalRequest;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.personal.MedalInfo;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.viewholder.BaseViewHolderAdapter;

import java.util.ArrayList;

/**
 * 我的勋章
 */
public class MedalWallActivity extends ForumsTransparentListActivity implements UserSession.AuthListener {

    /** 我的勋章请求 */
    private UserMedalRequest medalLoader;

    /** 勋章列表 */
    private ArrayList<MedalInfo> medals = new ArrayList<MedalInfo>();

    /** 勋章帮助menu */
    private MenuItem helpMenuItem;

    private String ouid;

    /**
     * Compares characters 5 to 9 of startTime with those of lastStartTime, which for a date
     * written like 0000-00-00 is the part after the year. A string shorter than 10 characters
     * never counts as different.
     */
    private boolean isDifferentMonth(String startTime) {
        if (startTime.length() < 10) {
            return false;
        } else {
            return lastStartTime.substring(5, 10).equals(startTime.substring(5, 10)) ? false : true;
        }
    }

    /**
     * The same check on the first four characters, the year part; short strings again return
     * false.
     */
    private boolean isDifferentYear(String startTime) {
        if (startTime.length() < 10) {
            return false;
        } else {
            return lastStartTime.substring(0, 4).equals(startTime.substring(0, 4)) ? false : true;
        }
    }

    /**
     * Holds the last full-length start time seen during onLoadSuccess. The all-zero value is
     * restored before each pass, so the first dated medal is compared against it.
     */
    private String lastStartTime = "0000-00-00";

    @Override
    protected BaseViewHolderAdapter createAdapter() {
        return new MedalWallAdapter(this, medals);
    }

    @Override
    protected View getHeaderView() {
        ImageView headerIv = new ImageView(this);
        headerIv.setImageResource(R.drawable.m4399_activity_medal_wall_bg);
        headerIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return headerIv;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        medalLoader = new UserMedalRequest();
        if(intent.getExtras() != null) {
            ouid = intent.getExtras().getString("intent.extra.others_info_ouid");
            medalLoader.setOwnerUid(ouid);
        }
        dataProvider.setApi(medalLoader);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        listView.setDividerHeight(0);

    }

    @Override
    public void onRefreshTriggered() {
        // A refresh trigger is passed on to onRefreshStarted with no view.
        onRefreshStarted(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_medal_help, menu);
        helpMenuItem = menu.findItem(R.id.m4399_menu_medal_help);
        return true;
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // Rebuilds the whole list and recomputes the year and month header flags in order, each
        // medal compared with the last one before it that has a full date.
        if (request == medalLoader) {
            medals.clear();
            medals.addAll(medalLoader.getMedals());
            lastStartTime = "0000-00-00";
            // For example, start times 2015-03-12, 2015-03-12 and 2014-11-01 give both flags to
            // the first and third medal and none to the second. getStartTime must not return null,
            // because length() is called on it, and this loop only ever sets the flags to true.
            for (MedalInfo medalInfo : medals) {
                if (isDifferentYear(medalInfo.getStartTime())) {
                    medalInfo.setNeedShowYear(true);
                }
                if (isDifferentMonth(medalInfo.getStartTime())) {
                    medalInfo.setNeedShowMonth(true);
                }
                if (medalInfo.getStartTime().length() >= 10) {
                    lastStartTime = medalInfo.getStartTime();
                }
            }
            // isLastItem is set on the final entry only when the request reports its last page.
            if (medals.size() > 0) {
                if (medalLoader.isLastPage()) {
                    medals.get(medals.size() - 1).setIsLastItem(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onLoadSuccess(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection returns true. For the help item nothing happens when the link is
        // blank; otherwise the link is passed to handleWapUrlJump.
        if (item == helpMenuItem) {
            if(StringUtils.isBlank(medalLoader.getLink())) {
                return true;
            }
            if(!ForumsHandleUrlUtils.handleWapUrlJump(this, medalLoader.getLink())) {
                ForumsHandleUrlUtils.handleWapUrlJump(this, medalLoader.getLink());
            }
            return true;
        }
        return true;
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // Only a login reloads; a logout leaves the shown medals in place.
        if (isLogin) {
            onRefreshStarted(null);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_medal_wall;
    }
}
