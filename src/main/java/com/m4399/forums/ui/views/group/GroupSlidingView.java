/*
 * Shows a fixed, non-looping grid of group icons with names and selection state on a sliding
 * panel. setItemList wraps every item into a single grid page sized by column and row counts, and
 * createView builds one icon view per position from that page.
 */
package com.m4399.forums.ui.views.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.views.SelectableTextRoundImageView;
import com.m4399.forums.ui.widgets.commonsliding.CommonSlidingView;
import com.m4399.forums.ui.widgets.commonsliding.b.GridPagingInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

import java.util.ArrayList;
import java.util.List;

public class GroupSlidingView extends CommonSlidingView {
    /**
     * Stored by initPanel rather than by the constructors, and used by createView to build each
     * item view.
     */
    private Context context;
    public GroupSlidingView(Context context) {
        super(context);
    }

    @Override
    protected void initPanel(Context context) {
        this.context = context;
        setEndlessScrolling(false);
    }

    /**
     * Only one page is created, holding all items. createView casts every item to
     * GroupSimpleDataModel, so the list has to contain that type.
     */
    public void setItemList(List<? extends PositionAware> group, int columnNum, int rowNum) {
        PagingInfo pageInfo = new GridPagingInfo(columnNum, rowNum, group);
        List<PagingInfo> pageInfoList = new ArrayList<>();
        pageInfoList.add(pageInfo);
        setList(pageInfoList);
    }


    public GroupSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSlidingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public View createView(PagingInfo page, int position) {
        SelectableTextRoundImageView holderView = new SelectableTextRoundImageView(context);
        GroupSimpleDataModel model = (GroupSimpleDataModel) page.getItems().get(position);
        holderView.setContent(model.getTagName(), model.getIconUrl());
        holderView.setMSelected(model.isMSelected());
        // The model is attached as the view's tag, so click handlers can read the group and its
        // selection state back from the view.
        holderView.setTag(model);

        return holderView;
    }
}
