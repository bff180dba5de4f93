package com.m4399.forums.base.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.adapter.ViewHolder;

/**
 * View holder that loads its images through {@link GlideUtil}.
 */
public class ForumsViewHolder extends ViewHolder {

    /**
     * viewholder
     *
     * @param context
     * @param parent
     * @param layoutId
     * @param position
     */
    private ForumsViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }


    /**
     * Reuses the holder stored in the tag of {@code convertView}, or creates a new one.
     *
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static ForumsViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // With no recycled view there is nothing to reuse, so a new holder inflates the layout for
        // this position.
        if (convertView == null) {
            return new ForumsViewHolder(context, parent, layoutId, position);
        }
        // A recycled view is assumed to carry a ForumsViewHolder as its tag; any other tag type
        // makes this cast throw.
        ForumsViewHolder holder = (ForumsViewHolder) convertView.getTag();
        // A recycled view without a tag cannot be reused as a holder, so a fresh one is built
        // instead.
        if (holder == null) {
            return new ForumsViewHolder(context, parent, layoutId,position);
        }
        // A reused holder keeps its views but must report the new position, because convert code
        // reads it to pick row styling.
        holder.position = position;
        return holder;
    }

    /**
     * Loads the image at {@code url} into the view with the given id.
     *
     * @param viewId
     * @param url
     * @param pause
     * @return
     */
    public ViewHolder setImageUrl(int viewId, String url, boolean pause) {
        ImageView imageView = (ImageView) getView(viewId);
        // Here the pause flag means the list is moving, and loadImage2 passes its inverse on to
        // GlideUtil.
        loadImage2(imageView, url, pause);
        return this;
    }

    /**
     * Sets the visibility, using {@link #setVisible(int, boolean)} for GONE and VISIBLE.
     *
     * @param viewId
     * @param visibility
     * @return
     */
    public ViewHolder setVisibility2(int viewId, int visibility) {
        // Only GONE and VISIBLE map onto setVisible; INVISIBLE and any other value go straight to
        // the view.
        if (visibility == View.GONE) {
            super.setVisible(viewId, false);
        } else if (visibility == View.VISIBLE) {
            super.setVisible(viewId, true);
        } else {
            View view = getView(viewId);
            view.setVisibility(visibility);
        }
        return this;
    }

    /**
     * Loads the image at {@code url} without pausing.
     *
     * @param viewId
     * @param url
     */
    public ViewHolder setImageUrl(int viewId, String url) {
        // The two-argument form never pauses loading.
        setImageUrl(viewId, url, false);
        return this;
    }

    /**
     * Load image with size.
     *
     * @param imageView     required
     * @param url           required
     * @param stopAnimation required.
     * @param maxWidth      optional
     * @param maxHeight     optional.
     */
    public ViewHolder loadImageWithPlaceholder(ImageView imageView, String url, boolean stopAnimation, int maxWidth, int maxHeight) {
        // The flag is inverted here, and the size arguments reach GlideUtil as height first, then
        // width.
        GlideUtil.getInstance().loadImage(imageView, url, !stopAnimation, maxHeight, maxWidth);
        return this;
    }

    /**
     * set user icon.
     *
     * @param viewId    required
     * @param url       required
     * @param pause     required
     * @return
     */
    public ViewHolder setUserIcon(int viewId, String url, boolean pause) {
        ImageView imageView = (ImageView) getView(viewId);
        // Avatars use the user-icon loader, again with the inverted pause flag.
        GlideUtil.getInstance().loadUserIcon(imageView, url, !pause);
        return this;
    }
    /**
     * loadImage2, loading is paused when {@code pause} is true.
     *
     * @param imageView
     * @param url
     * @param pause
     */
    public ViewHolder loadImage2(ImageView imageView, String url, boolean pause) {
        // Passing !pause means loading is off when pause is true and on when it is false.
        GlideUtil.getInstance().loadImage(imageView, url, !pause);
        return this;
    }

    /**
     * set text
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText2(int viewId, Spanned text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }

}
