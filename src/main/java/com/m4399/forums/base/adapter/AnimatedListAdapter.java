/*
 * Runs an entrance animation on each row that getView returns, by handing the row to a
 * ViewAnimator that decides whether that position still needs animating. The animator exists only
 * after setListView or setListViewWrapper has been called. Until then, or when animationEnabled is
 * false, rows are returned without animation. Subclasses supply the per-row animators and bind
 * data in convert, and view holders come from ForumsViewHolder.obtain.
 */
package com.m4399.forums.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.m4399.forums.utils.animation.AbsListViewWrapper;
import com.m4399.forums.utils.animation.AnimatorUtil;
import com.m4399.forums.utils.animation.ListViewWrapper;
import com.m4399.forums.utils.animation.ListViewWrapperSetter;
import com.m4399.forums.utils.animation.ViewAnimator;
import com.m4399.forumslib.adapter.ForumsListAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public abstract class AnimatedListAdapter<T> extends ForumsListAdapter<T, ForumsViewHolder> implements ListViewWrapperSetter {
	private ListViewWrapper listWrapper;
	private ViewAnimator viewAnimator;
	private int animatedPosition;
	private boolean pendingFirstAnimation;
	private boolean animationEnabled = true;

	public AnimatedListAdapter(Context context, List<T> models, int... layoutIds) {
		super(context, models, layoutIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (animationEnabled && viewAnimator != null) {
			animateItem(position, view, parent);
		}
		return view;
	}

	@Override
	public void setListViewWrapper(ListViewWrapper listWrapper) {
		this.listWrapper = listWrapper;
		// Each call replaces the animator with a new one, so any positions the old one tracked are
		// dropped.
		viewAnimator = new ViewAnimator(this.listWrapper);
	}

	@Override
	protected ForumsViewHolder createViewHolder(int position, View itemView, ViewGroup parent, int viewType) {
		return ForumsViewHolder.obtain(context, itemView, parent, viewType, position);
	}

	public void setListView(ListView listView) {
		AbsListViewWrapper listViewWrapper = new AbsListViewWrapper(listView);
		setListViewWrapper(listViewWrapper);
	}

	public abstract Animator[] getItemAnimators(ViewGroup parent, View itemView);

	@Override
	protected abstract void convert(ForumsViewHolder holder, T item);

	private void animateItem(int position, View convertView, ViewGroup parent) {
		// The flag stays true only while no position has been recorded (-1) or the same position
		// is drawn again. While it holds, the animator's last animated position is reset to -1.
		pendingFirstAnimation = (pendingFirstAnimation && (animatedPosition == -1 || animatedPosition == position));
		if (pendingFirstAnimation) {
			animatedPosition = position;
			viewAnimator.setLastAnimatedPosition(-1);
		}

		// The array joins the subclass animators with a 0-to-1 alpha fade on the row view.
		Animator[] itemAnimators = AnimatorUtil.concatAnimators(
				getItemAnimators(parent, convertView),
				getItemAnimators(parent, convertView),
				ObjectAnimator.ofFloat(convertView, "alpha", 0f, 1f));
		viewAnimator.animateViewIfNecessary(position, convertView, itemAnimators);
	}
}
