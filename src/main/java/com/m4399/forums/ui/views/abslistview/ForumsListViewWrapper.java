/*
 * Adapts the shared list wrapper to a ListView. After the base initView, the inner absListView is
 * cast to ForumsListViewForDebug and kept in debugListView, which then receives the footer,
 * divider and header/footer count calls. Showing or hiding the footer toggles its visibility
 * together with footer dividers, while removeFooter also detaches it from the list. refreshAdapter
 * looks through a HeaderViewListAdapter to the adapter it wraps. For a BaseAdapter it walks the
 * visible rows and restarts Glide requests that are still running, copying their settings from
 * each request by reflection.
 */
package com.m4399.forums.ui.views.abslistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.RequestListener;
import com.m4399.forums.R;
import com.m4399.forumslib.utils.MyLog;

import java.lang.reflect.Field;

public class ForumsListViewWrapper extends ForumsAbsListViewWrapper {

    protected ForumsListViewForDebug debugListView;

    public ForumsListViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // The base class creates absListView; this cast throws ClassCastException unless that view
        // is a ForumsListViewForDebug.
        debugListView = (ForumsListViewForDebug) absListView;
        debugListView.setFooterDividersEnabled(true);
    }

    @Override
    protected void refreshAdapter(AbsListView view) {
        ListAdapter listAdapter = view.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so the real adapter is taken out of it before the BaseAdapter check.
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        if (listAdapter instanceof BaseAdapter) {
            reloadImages((ViewGroup) view);
        }
    }

    @Override
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
        // Footer dividers follow the footer's visibility; showFooter turns them back on.
        debugListView.setFooterDividersEnabled(false);
    }

    @Override
    protected int getFooterViewsCount() {
        return debugListView.getFooterViewsCount();
    }

    @Override
    protected int getHeaderViewsCount() {
        return debugListView.getHeaderViewsCount();
    }

    @Override
    public void removeFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
            // removeFooterView is tried only when the list reports footers and its adapter is the
            // header/footer wrapper; otherwise only the visibility change applies.
            if (getFooterViewsCount() > 0 && absListView.getAdapter() instanceof HeaderViewListAdapter) {
                debugListView.removeFooterView(footerView);
            }
        }
    }

    @Override
    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        debugListView.setFooterDividersEnabled(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        updateFooter();
        ((ListView) absListView).setAdapter(adapter);
    }

    @Override
    public void setDivider(Drawable divider) {
        debugListView.setDivider(divider);
    }

    @Override
    public void setDividerHeight(int height) {
        debugListView.setDividerHeight(height);
    }

    @Override
    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        debugListView.setFooterDividersEnabled(footerDividersEnabled);
    }

    @Override
    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        debugListView.setHeaderDividersEnabled(headerDividersEnabled);
    }

    public ForumsListViewWrapper(Context context) {
        super(context);
    }

    @Override
    protected void addFooterView(View footerView) {
        // initView assigns debugListView only after super.initView returns, so a footer added
        // before that point assigns the field here.
        if (debugListView == null) {
            debugListView = (ForumsListViewForDebug) absListView;
        }
        debugListView.addFooterView(footerView);
    }

    // Walks the view tree and restarts image loads whose Glide request is still running
    protected void reloadImages(ViewGroup rootView) {
        // Only direct children are counted here; nested groups are handled by the recursive call,
        // so ImageViews at any depth are reached.
        int childCount = rootView.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = rootView.getChildAt(i);
            if (view instanceof ViewGroup) {
                reloadImages((ViewGroup) view);
            } else if (view instanceof ImageView) {
                Object tag = view.getTag();
                if (tag instanceof GenericRequest) {
                    GenericRequest request = ((GenericRequest) tag);
                    if (request == null || !request.isRunning()) {
                        continue;
                    }

                    // The new request copies the old one's model, error and placeholder resources,
                    // disk cache strategy and listener, all read from private fields; into() on
                    // the same ImageView replaces the request already bound to it.
                    Object model = readField(request, "model");
                    MyLog.debug("image url :{}", model);
                    Glide.with(rootView.getContext())
                            .load(model)
                            .error((Integer) readField(request, "errorResourceId"))
                            .placeholder((Integer) readField(request, "placeholderResourceId"))
                            .diskCacheStrategy((DiskCacheStrategy) readField(request, "diskCacheStrategy"))
                            .listener((RequestListener) readField(request, "requestListener"))
                            .into((ImageView) view);
                }
            }
        }
    }

    /**
     * Reads a private field of a Glide request (stock Glide has no getters for these); null when it
     * cannot be read.
     */
    private static Object readField(Object object, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, and
            // any reflection failure ends in the null result.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getAbsListViewLayoutId() {
        return R.layout.m4399_forums_listview_pk;
    }
}
