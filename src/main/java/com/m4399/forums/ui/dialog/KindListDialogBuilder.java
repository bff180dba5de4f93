/*
 * Builds a ContextDialog that shows its items as text rows in a ListView 280 dp wide, and caps the
 * list at five rows of height when there are more items. The builder itself is the list's item
 * click listener, and the dialog travels with the list as its view tag.
 */
package com.m4399.forums.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * Builder for a context dialog that shows its items in a list.
 */
public class KindListDialogBuilder extends ContextDialog.ContextDialogBuilder {

    public KindListDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public ContextDialog build() {
        // The dialog is cancelled by a touch outside it; its content layout is then forced to a
        // fixed width.
        ContextDialog dialog = new ContextDialog(context, R.style.m4399Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.m4399_context_dialog_kindlist_layout);
        ViewGroup contentLayout = (ViewGroup) dialog.findViewById(R.id.common_dialog_kindlist_layout);
        // The width of 280 dp is converted to pixels for the current screen density.
        int width=DensityUtils.dip2px(context,280);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        // With null or empty items, the dialog is returned without any list adapter or click
        // listener.
        if (items == null || items.size() == 0) {
            return dialog;
        }

        int maxShowCount = 5;
        ListView listView = (ListView) contentLayout.findViewById(R.id.m4399_context_dialog__kindlist_layout_item_list);
        listView.setOnItemClickListener(this);
        // The dialog is stored as the list's tag, alongside the list that the item click listener
        // receives.
        listView.setTag(dialog);
        ForumsViewHolderAdapter<ContextDialog.ContextDialogItem> adapter = new ForumsViewHolderAdapter<ContextDialog.ContextDialogItem>(context, items, R.layout.m4399_context_dialog_layout_item) {
            @Override
            protected void convert(ForumsViewHolder v, ContextDialog.ContextDialogItem item) {
                v.setText(R.id.m4399_context_dialog_layout_item_action_tv, item.getText());
            }
        };
        listView.setAdapter(adapter);
        // With five items or fewer, the list keeps its layout height. With more, the height is
        // first row plus divider times five, plus padding. For example, a 120 px row, 2 px divider
        // and 10 px top and bottom padding give 122 × 5 + 20 = 630 px. Every row is assumed to be
        // as tall as the first.
        if (adapter.getCount() > maxShowCount) {
            int totalListHeight = 0;
            ViewGroup.LayoutParams listParams = listView.getLayoutParams();
            View listItem = adapter.getView(0, null, listView);
            // measure(0, 0) passes an UNSPECIFIED measure spec, so the row reports its natural
            // height.
            listItem.measure(0, 0);
            totalListHeight = (listItem.getMeasuredHeight() + listView.getDividerHeight()) * maxShowCount;
            listParams.height = totalListHeight + listView.getPaddingTop()
                    + listView.getPaddingBottom();
            listView.setLayoutParams(listParams);
        }
        return dialog;
    }
}
