/*
 * A vertically scrolling panel laid out as two side-by-side columns inside one horizontal row,
 * built in code by initView from both constructors. It also holds a list of selected interest
 * items, created empty, and a slot for a list-change listener.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.m4399.forums.models.interest.InterestItem;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣板块
 */
@SuppressLint("RtlHardcoded")
public class InterestPanel extends ScrollView {

	/**
	 * 根布局
	 */
	private LinearLayout rootLayout;
	
	/**
	 * 左侧列表
	 */
	private LinearLayout leftColumn;
	
	/**
	 * 右侧列表
	 */
	private LinearLayout rightColumn;
	
	/**
	 * 子布局参数
	 */
	private LinearLayout.LayoutParams itemLayoutParams;
	
	private List<InterestItem> selectedItemList;
	private OnInterestListChangedListener onInterestListChangedListener;
	
	public InterestPanel(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOverScrollMode(OVER_SCROLL_NEVER);	
		this.selectedItemList = new ArrayList<InterestItem>();
		
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A ScrollView takes a single direct child, so both columns live inside this row.
		addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both columns share these params; with MATCH_PARENT width and equal weight, each ends up
		// half the row, e.g. 360 px each in a 720 px row.
		columnLayoutParams.weight = 1;
		
		leftColumn = new LinearLayout(context);
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		leftColumn.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(leftColumn, columnLayoutParams);
		
		rightColumn = new LinearLayout(context);
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		rightColumn.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(rightColumn, columnLayoutParams);
		
		// 5 dp converted to pixels for the screen density, e.g. 10 px at a density of 2.0.
		int margin = DensityUtils.dip2px(context, 5);
		// Item params: wrap content, with the 5 dp gap above and below.
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayoutParams.setMargins(0, margin, 0, margin);
		itemLayoutParams.weight = 1;
	}
	
	public OnInterestListChangedListener getOnInterestListChangedListener() {
		return onInterestListChangedListener;
	}
	
	public List<InterestItem> getSelectedItemList() {
		// Returns the live list, not a copy, so changes made by callers change the panel's own
		// state.
		return selectedItemList;
	}

	public void setOnInterestListChangedListener(OnInterestListChangedListener onInterestSelectedNumberChangedListener) {
		this.onInterestListChangedListener = onInterestSelectedNumberChangedListener;
	}
	
	public InterestPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public interface OnInterestListChangedListener {
		
	}
}
