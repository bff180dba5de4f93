/*
 * Wraps one inflated row view and caches its child views by id, so repeated lookups skip the
 * view-tree search. The holder stores itself as the root view's tag, which lets get hand back the
 * same holder when a list recycles that view. Each chained setter finds a child through
 * findViewById, casts it to the widget type it needs and applies one property.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forumslib.utils.ViewUtils;

public class ViewHolder {

    private final SparseArray<View> views;
    private View convertView;
    private final Context context;
    /**
     * Overwritten on every reuse in get; getPosition treats -1 as unset and throws.
     */
    protected int position;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId,
                         int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        convertView = ViewUtils.getLayoutInflater(context).inflate(layoutId, parent, false);
        // get casts this tag back to ViewHolder on reuse, so replacing the root view's tag
        // elsewhere breaks that cast.
        convertView.setTag(this);
    }

    /**
     * Empty hook that HolderListAdapter calls before convert; subclasses can override it to bind
     * the item.
     */
    public void bindData(Object dataEntity) {

    }

    /**
     * Reuses the holder tagged on {@code convertView}, or inflates a new one when it is null.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                          int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId,
                    position);
        } else {
            // A recycled view keeps the layout it was inflated with and layoutId is ignored here,
            // so a view must only be reused for rows of the same layout, as ListView does per view
            // type.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The return type is inferred at the call site, so asking for the wrong widget type fails
        // there with ClassCastException.
        return (T)findViewById(viewId);
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView v = (TextView) findViewById(viewId);
        v.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorResource(int viewId, int colorId) {
        TextView v = (TextView) findViewById(viewId);
        // Looks up colorId in the context's resources on every call before applying it.
        v.setTextColor(context.getResources().getColor(colorId));
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imageResId) {
        ImageView v = (ImageView) findViewById(viewId);
        v.setImageResource(imageResId);
        return this;
    }
    public ViewHolder setText(int viewId,String text) {
        TextView v = (TextView) findViewById(viewId);
        v.setText(text);
        return this;
    }
    /**
     * Same root view as getItemView; HolderListAdapter returns this one from getView.
     */
    public View getConvertView() {
        return convertView;
    }

    public View getItemView() {
        return convertView;
    }


    public ViewHolder setBackgroundResource(int viewId, int backgroundId) {
        View v = findViewById(viewId);
        v.setBackgroundResource(backgroundId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView v = (ImageView) findViewById(viewId);
        v.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View v = findViewById(viewId);
        // Showing skips setVisibility when the view is already visible; hiding always uses GONE,
        // so the view also gives up its layout space.
        if(visible) {
            if(v.getVisibility() == View.VISIBLE) {
                return this;
            } else {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.GONE);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View v = findViewById(viewId);
        v.setOnClickListener(onClickListener);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        View v = findViewById(viewId);
        v.setTag(tag);
        return this;
    }

    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor "
                            + "with position if you need to retrieve the position.");
        }
        return position;
    }

    public <T extends View> T findViewById(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null, which the cache treats as absent, so that id is searched again
        // on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
