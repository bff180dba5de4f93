/*
 * Lays out interest items as fixed 105 by 48 dp tiles in a flow layout and reports tile taps with
 * the tapped item. setInterestItemList keeps the caller's list itself and rebuilds every tile.
 * addItem and removeItem then change that same list and add or drop a single tile, using viewMap
 * to find a tile from its item. Each tile carries its item as the view tag, which onClick reads
 * back. setDeleteable must come before tiles are built, because each tile reads the flag only when
 * it is created.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.models.interest.InterestItem;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class InterestFlowLayout extends FlowLayout implements View.OnClickListener {
    private Context context;
    private FlowLayout.FlowLayoutParams itemLayoutParams;

    private int itemWidth;
    private int itemHeight;
    private InterestItemClickListener itemClickListener;

    private boolean deleteable;
    /**
     * Looked up by item, so it depends on InterestItem's equals and hashCode. Entries are added in
     * bindItemView.
     */
    private HashMap<InterestItem, View> viewMap = new HashMap<InterestItem, View>();
    private List<InterestItem> items;

    public InterestFlowLayout(Context context) {
        super(context);
        init(context);
    }

    public InterestFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Tile size and the 1 dp margin are converted to pixels once, and every tile is added with
        // this same params object.
        itemWidth = DensityUtils.dip2px(this.context, 105);
        itemHeight = DensityUtils.dip2px(this.context, 48);
        int margin = DensityUtils.dip2px(this.context, 1);
        itemLayoutParams = new FlowLayout.FlowLayoutParams(itemWidth, itemHeight);
        itemLayoutParams.setMargins(margin, margin, margin, margin);
    }

    public void setInterestItemList(List<InterestItem> items) {
        this.items = items;
        refreshItems();
    }

    public final void addItem(InterestItem item) {
        // Requires setInterestItemList to have been called with a non-null list. The new tile goes
        // after all existing ones.
        items.add(item);
        View view = createItemView(item);
        bindItemView(view, item);
    }

    public final void removeItem(InterestItem item) {
        // Drops the first equal item from the list, then removes the tile that viewMap holds for
        // it.
        items.remove(item);
        View view = viewMap.get(item);
        removeView(view);
    }

    public final List<InterestItem> getItems() {
        return items;
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    private void refreshItems() {
        // Old tiles are removed before the null or empty check, so an empty list leaves the layout
        // with no tiles.
        removeAllViews();
        if (items == null || items.isEmpty()) {
            return;
        }

        int itemSize = items.size();
        for (int index = 0; index < itemSize; index++) {
            InterestItem item = items.get(index);
            View view = createItemView(item);
            bindItemView(view, item);
        }
    }

    private void bindItemView(View view, InterestItem item) {
        viewMap.put(item, view);
        addView(view, itemLayoutParams);
    }

    private View createItemView(InterestItem item) {
        DeleteableView view = new DeleteableView(context);
        view.setTag(item);
        view.setOnClickListener(this);
        view.setText(item.getTitle());
        // New items get a different color resource id from the others, and setTextColor resolves
        // it through the resources.
        int color = (item.isNew() ? R.color.lan_00a2ff : R.color.hei_333333);
        view.setTextColor(color);
        return view;
    }

    @Override
    public void onClick(View v) {
        InterestItem item = (InterestItem) v.getTag();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, item);
        }
    }

    public void setOnItemClickListener(InterestItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class DeleteableView extends FrameLayout {

        private ImageView deleteIcon;
        private TextView textView;

        public DeleteableView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            inflate(context, R.layout.m4399_activity_interest_edit_item_view, this);
            deleteIcon = (ImageView) findViewById(R.id.m4399_activity_interest_edit_item_view_imv);
            textView = (TextView) findViewById(R.id.m4399_activity_interest_edit_item_view_tv);

            // Reads the outer layout's flag at construction, so a later setDeleteable call does
            // not change existing tiles.
            if (deleteable) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setTextColor(int id) {
            textView.setTextColor(getResources().getColor(id));
        }
    }

    public interface InterestItemClickListener {
        public void onItemClick(FlowLayout parent, InterestItem item);
    }
}
