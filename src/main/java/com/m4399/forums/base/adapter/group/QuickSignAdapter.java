/*
 * Fills a quick-sign list with three kinds of rows: high-grade group, low-grade group and tip,
 * each with its own layout. getItemViewType picks the kind per position, and convert fills the
 * matching views. Group rows get a name, an icon, a level badge, experience text and a bar, the
 * consecutive-day text from buildSignDaysText, and a background and divider chosen from the row's
 * header, bottom and only-one flags. Low-grade rows also get a sign button that reports clicks to
 * the owning QuickSignActivity, with the row's GroupQuickSignInfo attached as a tag.
 */
package com.m4399.forums.base.adapter.group;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.controllers.group.QuickSignActivity;
import com.m4399.forums.models.group.GroupQuickSignInfo;
import com.m4399.forums.models.group.GroupQuickSignModel;
import com.m4399.forums.utils.GroupUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.List;

/**
 * Quick sign group list adapter.
 *
 */
public class QuickSignAdapter extends ForumsViewHolderAdapter<GroupQuickSignModel> {

	/**
	 * Row layouts by type index: 0 high-grade, 1 low-grade, 2 tips, matching the values
	 * getItemViewType returns.
	 */
	static final int[] itemLayouts = { R.layout.m4399_activity_quick_sign_high_grade_group_list_item, R.layout.m4399_activity_quick_sign_low_grade_group_list_item, R.layout.m4399_activity_quick_sign_tips_list_item };

	/**
	 * Supplies Resources and a context for grade icons and span sizes, and is the click listener
	 * for the low-grade sign buttons.
	 */
	private QuickSignActivity activity;

	/**
	 * @param context
	 * @param datas
	 */
	public QuickSignAdapter(QuickSignActivity context, List<GroupQuickSignModel> datas) {
		super(context, datas, itemLayouts);
		this.activity = context;
	}

	@Override
	public int getItemViewType(int position) {
		// Flags are checked in the order high, low, tips; a model matching none falls back to type
		// 0, yet convert then fills nothing for it.
		if (dataList.get(position).isHighGrade()) {
			return 0;
		} else if (dataList.get(position).isLowGrade()) {
			return 1;
		} else if(dataList.get(position).isTips()){
			return 2;
		}
		return 0;
	}

	@Override
	protected void convert(ForumsViewHolder holder, GroupQuickSignModel data) {
		// The branches are independent ifs, so a model is expected to carry one kind flag; each
		// branch writes only ids from its own row layout.
		if (data.isHighGrade()) {
			GroupQuickSignInfo leftInfo = data.getHighGradeItem();
			holder.setText(R.id.m4399_activity_quick_sign_high_grade_group_item_name_tv, leftInfo.getTagName());
			holder.setImageUrl(R.id.m4399_activity_quick_sign_high_grade_group_item_icon_imv, leftInfo.getIconUrl());
			// level
			int resId = GroupUtil.getGradeIconRes(leftInfo.getLevel(), activity);
			// A resId of 0 means there is no badge: it is hidden, and explicitly shown otherwise,
			// because the row view may have been recycled from another group.
			if (resId != 0) {
				holder.setImageResource(R.id.m4399_activity_quick_sign_high_grade_group_item_level_imv, resId);
				holder.setVisible(R.id.m4399_activity_quick_sign_high_grade_group_item_level_imv, true);
			} else {
				holder.setVisible(R.id.m4399_activity_quick_sign_high_grade_group_item_level_imv, false);
			}
			// exp
			holder.setText(R.id.m4399_activity_quick_sign_high_grade_group_item_exp_tv, leftInfo.getExper() + "/" + leftInfo.getNextExper());
			ProgressBar expProgressBar = (ProgressBar) holder.getView(R.id.m4399_activity_quick_sign_high_grade_group_item_exp_progress);
			// The bar's range is nextExper parsed as an int, e.g. exper 30 and nextExper "120"
			// fill a quarter of it; non-numeric text throws NumberFormatException.
			expProgressBar.setMax(Integer.parseInt(leftInfo.getNextExper()));
			expProgressBar.setProgress(leftInfo.getExper());

			// sign day
			TextView signDayTv = (TextView) holder.getView(R.id.m4399_activity_quick_sign_high_grade_group_item_sign_days_tv);
			int signDayColor = R.color.m4399_hui_666666;
			if (data.isSuccess()) {
				signDayColor = R.color.m4399_lan_00a2ff;
			}
			signDayTv.setText(buildSignDaysText(leftInfo.getDay(), signDayColor));

			// INVISIBLE rather than GONE keeps the sign-info block's space in the row.
			holder.setVisibility2(R.id.m4399_activity_quick_sign_high_grade_group_item_signinfo_ll, (leftInfo.needShowSignDay() ? View.VISIBLE : View.INVISIBLE));

			// background
			int bgRes;
			// Precedence is head or center first, then bottom overrides, then only-one overrides
			// all, e.g. a header row that is also bottom gets the bottom patch.
			if (data.isHeader()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_head;
			} else {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_center;
			}
			if (data.isBottom()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_bottom;
			}
			if (data.isOnlyOne()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_only;
			}
			holder.setBackgroundResource(R.id.m4399_activity_quick_sign_high_grade_group_item_base_rl, bgRes);

			// div
			int divVis = View.VISIBLE;
			// The divider appears only between rows; it is hidden on bottom and only-one rows
			// while keeping its space.
			if (data.isBottom() | data.isOnlyOne()) {
				divVis = View.INVISIBLE;
			}
			holder.setVisibility2(R.id.m4399_activity_quick_sign_high_grade_group_item_div, divVis);
		}

		if (data.isLowGrade()) {
			GroupQuickSignInfo rightInfo = data.getLowGradeItem();
			holder.setText(R.id.m4399_activity_quick_sign_low_grade_group_item_name_tv, rightInfo.getTagName());
			holder.setImageUrl(R.id.m4399_activity_quick_sign_low_grade_group_item_icon_imv, rightInfo.getIconUrl());
			// level
			int resId = GroupUtil.getGradeIconRes(rightInfo.getLevel(), activity);
			if (resId != 0) {
				holder.setImageResource(R.id.m4399_activity_quick_sign_low_grade_group_item_level_imv, resId);
				holder.setVisible(R.id.m4399_activity_quick_sign_low_grade_group_item_level_imv, true);
			} else {
				holder.setVisible(R.id.m4399_activity_quick_sign_low_grade_group_item_level_imv, false);
			}
			// exp
			holder.setText(R.id.m4399_activity_quick_sign_low_grade_group_item_exp_tv, rightInfo.getExper() + "/" + rightInfo.getNextExper());
			ProgressBar expProgressBar = (ProgressBar) holder.getView(R.id.m4399_activity_quick_sign_low_grade_group_item_exp_progress);
			expProgressBar.setMax(Integer.valueOf(rightInfo.getNextExper()));
			expProgressBar.setProgress(rightInfo.getExper());
			// sign day
			int signBtnVis = View.VISIBLE;
			// The button and the day info are mutually exclusive: when days are shown the button
			// is INVISIBLE, otherwise the button shows and the info is hidden.
			signBtnVis = (rightInfo.needShowSignDay() ? View.INVISIBLE : View.VISIBLE);
			holder.setVisibility2(R.id.m4399_activity_quick_sign_low_grade_group_item_signinfo_ll, (rightInfo.needShowSignDay() ? View.VISIBLE : View.INVISIBLE));
			holder.setVisibility2(R.id.m4399_activity_quick_sign_low_grade_group_item_sign_btn, signBtnVis);
			((TextView) holder.getView(R.id.m4399_activity_quick_sign_low_grade_group_item_sign_days_tv)).setText(buildSignDaysText(rightInfo.getDay(), R.color.m4399_lan_00a2ff));
			// set sign listener
			holder.setTag(R.id.m4399_activity_quick_sign_low_grade_group_item_sign_btn, rightInfo);
			// rightInfo is set as the button's tag before activity is registered, so every bind of
			// a recycled row refreshes which group the button carries.
			holder.setOnClickListener(R.id.m4399_activity_quick_sign_low_grade_group_item_sign_btn, activity);
			// background
			int bgRes;
			if (data.isHeader()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_head;
			} else {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_center;
			}
			if (data.isBottom()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_bottom;
			}
			if (data.isOnlyOne()) {
				bgRes = R.drawable.m4399_patch9_bg_quick_sign_item_only;
			}
			holder.setBackgroundResource(R.id.m4399_activity_quick_sign_low_grade_group_item_base_rl, bgRes);
			// div
			int divVis = View.VISIBLE;
			if (data.isBottom() | data.isOnlyOne()) {
				divVis = View.INVISIBLE;
			}
			holder.setVisibility2(R.id.m4399_activity_quick_sign_low_grade_group_item_div, divVis);
		}
		
		if (data.isTips()){
			holder.setText2(R.id.m4399_activity_quick_sign_tips_list_item_tv, data.getTips());
		}
	}

	/**
	 * Build continue signin days string, colored with the given color res.
	 *
	 * @param day continuous signin days.
	 * @param colorId color res id.
	 * @return 连续签到X天
	 */
	private SpannableStringBuilder buildSignDaysText(String day, int colorId) {
		// The color and 17sp size spans cover the first day.length() characters of the formatted
		// string, e.g. day "12" styles indices 0 and 1.
		String text = activity.getResources() //
				.getString(R.string.group_quick_sign_series_sign, day);
		SpannableStringBuilder spanning = new SpannableStringBuilder(text);
		// color span
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(//
				activity.getResources().getColor(colorId));
		// SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted later at either edge unstyled; a null day
		// throws NullPointerException at day.length().
		spanning.setSpan(colorSpan, 0, day.length() //
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// size span
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(activity, 17f));
		// AbsoluteSizeSpan's one-argument constructor takes pixels, hence the sp2px conversion.
		spanning.setSpan(sizeSpan, 0, day.length() //
				, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanning;
	}

}
