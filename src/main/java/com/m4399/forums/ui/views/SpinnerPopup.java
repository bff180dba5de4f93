/*
 * Provides the SpinnerItem model and OnItemSelectListener shared with PopupMenu, plus a popup that
 * lists SpinnerItems in a ListView. The constructor inflates the content, wires a ViewHolder
 * adapter over an internal list and builds the window once. setItems and refresh update that list
 * and adapter, while show and showDropDown place the same window. Choosing a row dismisses the
 * window and reports the item to the listener.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.popup.SafePopupWindow;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡菜单控件
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class SpinnerPopup implements AdapterView.OnItemClickListener {
    // One menu row: a title, an optional icon resource or icon URL, an id, an arbitrary data
    // payload and a flag for the notify marker.
    public static class SpinnerItem {
        private String title;
        private int iconRes;
        private String iconUrl;
        private Object data;

        private int id;
        private boolean hasNotify;

        /**
         * Leaves every field at its default: null title, icon URL and data, id 0, icon resource 0
         * and no marker.
         */
        public SpinnerItem(){

        }

        public SpinnerItem(int id, int iconRes, String title) {
            this(id, iconRes, title, null);
        }

        public SpinnerItem(int id, int iconRes, String title, Object data) {
            this.iconRes = iconRes;
            this.title = title;
            this.id = id;
            this.data = data;
        }

        public SpinnerItem(int id, int iconRes, int title) {
            this(id, iconRes, title, null);
        }

        /**
         * title is a string resource, resolved once here through the application context.
         */
        public SpinnerItem(int id, int iconRes, int title, Object data) {
            this.iconRes = iconRes;
            this.title = ForumsApplication.getApplication().getString(title);
            this.id = id;
            this.data = data;
        }

        /**
         * Takes the group kind's name and id, keeps the model itself as data, and uses no icon
         * resource.
         */
        public SpinnerItem(GroupKindDataModel model) {
            this.iconRes = 0;
            this.title = model.getKindName();
            this.id = model.getKindId();
            this.data = model;
        }

        public void setHasNotify(boolean hasNotify) {
            this.hasNotify = hasNotify;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIconUrl(String userIcon) {
            this.iconUrl = userIcon;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public Object getData() {
            return data;
        }

        public boolean hasNotifyIcon() {
            return hasNotify;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(SpinnerItem item);
    }

    private LinearLayout contentView;
    private List<SpinnerItem> items;
    private SafePopupWindow popupWindow;
    private View anchorView;
    private ListView listView;
    private int marginX;
    private int marginY;
    private OnItemSelectListener listener;
    private ForumsViewHolderAdapter<SpinnerItem> adapter;

    public SpinnerPopup(Activity activity, View anchorView) {
        this.anchorView = anchorView;
        contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.m4399_view_menu_popup_window, null);
        listView = (ListView) contentView.findViewById(R.id.m4399_view_menu_popup_window_lv_spinner);

        items = new ArrayList<>();
        adapter = new ForumsViewHolderAdapter<SpinnerItem>(activity, items,
                R.layout.m4399_view_menu_item) {
            @Override
            protected void convert(ForumsViewHolder holder, SpinnerItem item) {
                TextView titleView = (TextView) holder.getView(R.id.m4399_view_menu_item_tv);
                titleView.setText(item.getTitle());
                RoundedImageView iconView = (RoundedImageView) holder
                        .getView(R.id.m4399_view_menu_item_icon);
                // A URL icon goes into the image view. A resource icon is drawn as the title's
                // left compound drawable with the image view hidden, and only in that branch is
                // the notify marker added on the right. With neither, the image view is hidden.
                if (item.getIconUrl() != null) {
                    holder.setVisible(R.id.m4399_view_menu_item_icon, true);
                    GlideUtil.getInstance().loadUserIcon(iconView, item.getIconUrl());
                } else if (item.getIconRes() != 0){
                    holder.setVisible(R.id.m4399_view_menu_item_icon, false);
                    if(item.hasNotifyIcon()){
                        titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, R.drawable.m4399_ic_notify, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                    }
                }
                else {
                    holder.setVisible(R.id.m4399_view_menu_item_icon, false);
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(this);

        // Built once here. Unlike PopupMenu, later item changes reuse this same window.
        popupWindow = new SafePopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background, combined with outside-touchable and focusable, lets a tap outside or the
        // back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.m4399_Animation_PopupMenu);
        popupWindow.setFocusable(true);

        Resources resources = activity.getResources();
        // Same offsets as PopupMenu: 5dp from the right, and the action bar height plus the status
        // bar height from the top.
        marginX = DensityUtils.dip2px(activity, 5.0F);
        marginY = (int) resources.getDimension(R.dimen.abs__action_bar_default_height) + DeviceUtils
                .getStatusBarHeight(activity);
    }

    /**
     * 设置Item
     */
    public void setItems(List<? extends SpinnerItem> itemList) {
        // The adapter holds this same list, so the items are replaced in place. Setting the
        // adapter again makes the ListView reload them.
        this.items.clear();
        this.items.addAll(itemList);
        listView.setAdapter(adapter);
    }

    public void show() {
        // The anchor only supplies the window to attach to; the position comes from the fixed
        // offsets. showDropDown places the window relative to an anchor instead.
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, marginX, marginY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Dismisses before notifying. The item is taken from the adapter by position.
        popupWindow.dismiss();
        if (listener != null) {
            SpinnerItem item = (SpinnerItem) parent.getAdapter().getItem(position);
            listener.onItemSelected(item);
        }
    }

    public void refresh(){
        // After items are changed in place, this redraws the rows, and update re-applies the
        // window's size and position while it is showing.
        adapter.notifyDataSetChanged();
        popupWindow.update();
    }

    public void showDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void setPopupHeight(int height) {
        popupWindow.setHeight(height);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
