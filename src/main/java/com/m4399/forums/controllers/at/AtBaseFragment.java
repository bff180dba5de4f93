/*
 * Base for list fragments that let the user toggle users in and out of a selection owned by the
 * caller. The owner supplies the nickname list, the avatar map, an optional listener and a bottom
 * margin through setters, and subclasses change the two collections in place when rows are tapped.
 */
package com.m4399.forums.controllers.at;

import com.m4399.forums.base.controller.ForumsCommonListFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 含选中项功能的列表Fragment
 */
abstract public class AtBaseFragment extends ForumsCommonListFragment {

    /**
     * The caller's list object itself is stored, so additions and removals by subclasses are seen
     * by the caller; it must be set before rows are bound or tapped.
     */
    protected ArrayList<String> selectedNicks;
    protected Map<String,String> selectedAvatars;
    /**
     * May stay null; subclasses check for null before calling it.
     */
    protected SelectListener selectListener;
    protected int bottomMargin;

    /**
     * Redraws the rows, for instance after the owner changes the selection, so the check marks
     * follow it.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedNicks(ArrayList<String> selectedNicks) {
        this.selectedNicks = selectedNicks;
    }

    public void setSelectedAvatars(Map<String, String> selectedAvatars) {
        this.selectedAvatars = selectedAvatars;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public interface SelectListener {
        void onSelectChanged(boolean select,
                                     String nick);
    }
}
