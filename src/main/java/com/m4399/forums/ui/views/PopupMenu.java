/*
 * Builds and shows a floating menu of SpinnerItem rows, each a MenuItemView inflated from a
 * settable row layout, with 1px dividers between rows. setItems copies the items and calls
 * rebuildMenu, which wraps a new vertical LinearLayout in a fresh SafePopupWindow. show, showAt
 * and setPopupWidth all use that window, so setItems or rebuildMenu must run before any of them. A
 * tap on a row dismisses the window and passes that row's SpinnerItem to the OnItemSelectListener.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.popup.SafePopupWindow;
import com.m4399.forums.ui.views.SpinnerPopup.OnItemSelectListener;
import com.m4399.forums.ui.views.SpinnerPopup.SpinnerItem;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡菜单控件
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class PopupMenu implements View.OnClickListener {
    private Context context;
    private List<SpinnerItem> items;
    private SafePopupWindow popupWindow;
    private View anchorView;
    // Offsets used by show(): 5dp in from the right edge, and from the top the action bar height
    // plus the status bar height, so the menu opens just under the action bar.
    private int marginX;
    private int marginY;
    private OnItemSelectListener itemClickListener;
    // Row layout inflated by MenuItemView. It must contain views with the ids
    // m4399_view_menu_item_tv and m4399_view_menu_item_icon, which bind casts and uses without a
    // null check.
    private int itemLayout = R.layout.m4399_view_menu_item;

    public PopupMenu(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        items = new ArrayList<SpinnerItem>();

        Resources resources = context.getResources();
        marginX = DensityUtils.dip2px(context, 5.0F);
        marginY = (int) resources.getDimension(R.dimen.abs__action_bar_default_height) + DeviceUtils
                .getStatusBarHeight(context);
    }

    private View createDivider() {
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(context.getResources().getColor(R.color.m4399_hei_000000));
        return divider;
    }

    public void show() {
        // popupWindow is null until rebuildMenu has run. Dismissing first makes a second call
        // re-show the menu rather than act on a window that is already open.
        popupWindow.dismiss();
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, marginX, marginY);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying. The cast holds because rebuildMenu registers this listener
        // only on rows and never on dividers.
        popupWindow.dismiss();
        if (itemClickListener != null) {
            SpinnerItem item = ((MenuItemView) v).getItem();
            itemClickListener.onItemSelected(item);
        }
    }

    // The items are copied into the internal list, so later edits to the caller's list do not
    // reach the menu until setItems is called again.
    public void setItems(List<? extends SpinnerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        rebuildMenu();
    }

    /**
     * 设置弹出框的宽度
     */
    public void setPopupWidth(int width) {
        // Applies only to the current window. The next rebuildMenu creates a new window at 145dp,
        // so call this after setItems.
        popupWindow.setWidth(width);
    }

    public void rebuildMenu() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.removeAllViews();
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            SpinnerItem item = items.get(i);
            LinearLayout itemView = new MenuItemView(context, item);
            layout.addView(itemView);
            itemView.setOnClickListener(this);
            // Dividers go only between rows. For example, 3 items give 3 rows and 2 dividers, 5
            // children in all.
            if (i != itemCount - 1) {
                layout.addView(createDivider());
            }
        }
        // The old window is dismissed before it is replaced, so a rebuild while the menu is open
        // does not leave the previous popup on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new SafePopupWindow(layout, DensityUtils.dip2px(context, 145.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background, combined with outside-touchable and focusable, lets a tap outside
        // the menu or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.m4399_Animation_PopupMenu);
        popupWindow.setFocusable(true);
        MyLog.debug("notifyDataSetChanged childCount:{}", layout.getChildCount());
    }

    public void showAt(View view, int gravity, int x, int y) {
        popupWindow.dismiss();
        popupWindow.showAtLocation(view, gravity, x, y);
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 菜单item的layout，可以自定义实现
     */
    public void setItemLayout(int itemResId) {
        // Takes effect only for rows built by the next rebuildMenu.
        this.itemLayout = itemResId;
    }

    private class MenuItemView extends LinearLayout {
        private SpinnerItem item;
        private ImageView iconView;
        private TextView titleView;

        public MenuItemView(Context context, SpinnerItem item) {
            super(context);
            bind(context, item);
        }

        private void bind(Context context, SpinnerItem item) {
            this.item = item;
            View layout = LinearLayout.inflate(context, itemLayout, this);
            titleView = (TextView) layout.findViewById(R.id.m4399_view_menu_item_tv);
            iconView = (ImageView) layout.findViewById(R.id.m4399_view_menu_item_icon);
            titleView.setText(item.getTitle());

            // Icon source order: a URL wins over a resource id. With neither, the icon is hidden
            // so the title takes its space.
            if (item.getIconUrl() != null) {
                iconView.setVisibility(VISIBLE);
                GlideUtil.getInstance().loadUserIcon(iconView, item.getIconUrl());
            } else if (item.getIconRes() != 0) {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(item.getIconRes());
            } else {
                iconView.setVisibility(GONE);
            }
            // The notify marker on the title's right side is set or cleared explicitly on every
            // bind.
            if (item.hasNotifyIcon()) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_notify, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        public SpinnerItem getItem() {
            return item;
        }
    }
}
