/*
 * Shows a list of strings in a full-width PopupWindow anchored below a view. setItems hands the
 * list to the inner SpinnerAdapter and caps the visible height at five rows. show opens the popup
 * with a vertical offset chosen by dropDownType. Each row is a LoginHistoryPopupWindowCell whose
 * clicks reach the adapter's ItemActionListener as a position. The popup's own itemListener turns
 * that position into the row's string and forwards it to the ValueSelectListener given to
 * setListener.
 */
package com.m4399.forums.ui.views.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopup {


    private PopupWindow popupWindow;
    private LinearLayout container;
    private ListView listView;

    private SpinnerAdapter adapter;
    private Activity activity;
    private View anchorView;
    public ValueSelectListener listener;
    private int dropDownType;

    /**
     * Maps row positions to their strings; listener must be set before any row is clicked, because
     * it is called directly. onItemDeleted also dismisses the popup.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onItemSelected(int position) {
            String value=(String) adapter.getItem(position);
            listener.onValueSelected(value);
        }

        @Override
        public void onItemDeleted(int position) {
            String value=(String) adapter.getItem(position);
            listener.onValueDeleted(value);
            popupWindow.dismiss();
        }
    };

    public SpinnerPopup(Activity activity, View view, int dropDownType) {
        super();
        this.activity = activity;
        this.dropDownType = dropDownType;
        this.anchorView = view;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        container = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.m4399_view_popup_window_spinner, null);
        popupWindow = new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listView = (ListView) container.findViewById(R.id.lv_spinner);
        // The adapter starts with an empty list because its constructor replaces null. It holds
        // popupWindow so that a row click can dismiss it.
        adapter = new SpinnerAdapter(activity, null, popupWindow, itemListener);
        listView.setAdapter(adapter);

        // Dismissing on an outside touch needs the popup to have a background, so an empty
        // BitmapDrawable is set before setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setFocusable(false);
            }
        });
    }

    public void setItems(List<String> items) {
        adapter.setData(items);
        // items must be non-null, because size() is read from it.
        int count=items.size();
        LayoutParams params= listView.getLayoutParams();
        // With up to five rows the list wraps its content; with more, the height is fixed at five
        // rows and the rest scroll. Example: 40px rows, a 1px divider and 8px top and bottom
        // padding give (40 + 1) × 5 + 16 = 221px.
        if (count <=5){
            params.height=LayoutParams.WRAP_CONTENT;
        }else {
            View listItem=	adapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the first row reports its
            // natural height, and every row is taken to be that tall.
            listItem.measure(0, 0);
            params.height=listItem.getMeasuredHeight()+listView.getDividerHeight();
            params.height=params.height*5+listView.getPaddingTop()+listView.getPaddingBottom();
        }
        listView.setLayoutParams(params);
    }


    public void show(){
        if(dropDownType == Spinner.MODE_DROPDOWN) {
            // Dropdown mode leaves a 10dp gap below the anchor; any other mode opens flush against
            // it.
            popupWindow.showAsDropDown(anchorView, 0, DensityUtils.dip2px(activity, 10));
        }else{
            popupWindow.showAsDropDown(anchorView, 0, DensityUtils.dip2px(activity, 0));
        }
        // Focus is changed after the popup is showing, and update() applies the change to the
        // visible window.
        popupWindow.setFocusable(false);
        popupWindow.update();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public void setListener(ValueSelectListener listener) {
        this.listener = listener;
    }

    private static class SpinnerAdapter extends BaseAdapter {

        private Context context;
        private List<String> items;
        private PopupWindow popupWindow;
        private ItemActionListener listener;

        public SpinnerAdapter(Activity activity, List<String> items, PopupWindow popupWindow, ItemActionListener listener) {
            this.context = activity;
            this.items = items == null ? new ArrayList<String>() : items;
            this.popupWindow = popupWindow;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items == null || position >= getCount()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are reused; a convertView is always a LoginHistoryPopupWindowCell because this
            // adapter creates no other view type. Each call binds new listeners for the current
            // position, replacing the old ones.
            if (convertView == null) {
                view = new LoginHistoryPopupWindowCell(context);
            }else {
                view = convertView;
            }
            LoginHistoryPopupWindowCell cell = (LoginHistoryPopupWindowCell) view;
            cell.setUserName(items.get(position));
            //记住密码记录列表中用户名的单击监听事件
            cell.setUserNameViewClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemDeleted(position);
                        }
                    });
            //记住密码记录列表中删除按钮的单点击监听事件
            cell.setDeleteButtonClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemSelected(position);
                            notifyDataSetChanged();
                            if (items.isEmpty()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
            return view;
        }

        public void setData(List<String> items) {
            // A null list is ignored and the current one is kept. A non-null list is stored as is,
            // without a copy, so later changes to it appear after the next notifyDataSetChanged.
            if(items != null ) {
                this.items = items;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports row actions by their position in the adapter's list.
     */
    public interface ItemActionListener {
        void onItemSelected(int index);
        void onItemDeleted(int index);
    }

    public interface ValueSelectListener {
        void onValueSelected(String value);
        void onValueDeleted(String value);
    }
}
