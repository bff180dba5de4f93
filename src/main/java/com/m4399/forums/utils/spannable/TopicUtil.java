/*
 * Turns topic data into list entries and decorated titles. getAddedList wraps new theme models and
 * slots them into an existing list by floor, and the two icon getters pick at most one drawable
 * each from bits of a flag word. getTopicTitle fills a string-resource format with the title, then
 * either strips each placeholder marker or covers it, and its paired margin marker, with image
 * spans. It shows at most three icons, in the priority order top, type, locked, video, vote,
 * weekly. When given a descriptor TextView, it stores in that view's tag whether a margin was
 * placed, and isShowTopicIcon reads that tag back.
 */
package com.m4399.forums.utils.spannable;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.topic.ThemeDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.ResourceUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicUtil {
	
	/*
	 * 智能合并用户更新的刷新列表
	 */
	public static List<TopicSimpleDataModel> getAddedList(List<TopicSimpleDataModel> allList, List<ThemeDataModel> addedList){
		// Mutates and returns the same allList, which must be non-null; a null or empty addedList
		// leaves it unchanged.
		if(addedList != null && !addedList.isEmpty()){
			if(allList.size() == 0){
				for(ThemeDataModel model : addedList){
					TopicSimpleDataModel comment = new TopicSimpleDataModel();
					comment.setThemeDataModel(model);
					allList.add(comment);
				}
				return allList;
			}
			for(ThemeDataModel model : addedList){
				TopicSimpleDataModel comment = new TopicSimpleDataModel();
				comment.setThemeDataModel(model);
				// A floor past the last index or below zero is appended, and any other floor is
				// inserted at that index, shifting later entries. For example, with size 5, floor
				// 2 inserts at index 2 and floor 7 appends. Each insert grows the list, so later
				// floors are checked against the larger size.
				if(model.getFloor() > allList.size() - 1 || model.getFloor() < 0){
					allList.add(comment);
				}else
					allList.add(model.getFloor(), comment);
			}
		}
		return allList;
	}
	
	/**
	 * Returns null unless flag shares a bit with 0x8003ffff. Otherwise the first set bit in the
	 * order 0x200, 0x10000, 0x100, 0x1000 wins, so flag 0x300 yields top_1 rather than top_2.
	 */
	public static Drawable getTopIndicatorIcon(int flag) {
		Resources resoures = ForumsApplication.getApplication().getResources();
		Drawable topIcon = null;
		if ((flag & 0x8003ffff) != 0) {
			if ((flag & 0x200) != 0) {
				topIcon = resoures.getDrawable(R.drawable.m4399_title_ic_top_1);
			} else if ((flag & 0x10000) != 0) {
				topIcon = resoures.getDrawable(R.drawable.m4399_title_ic_top_4);
			} else if ((flag & 0x100) != 0) {
				topIcon = resoures.getDrawable(R.drawable.m4399_title_ic_top_2);
			} else if ((flag & 0x1000) != 0) {
				topIcon = resoures.getDrawable(R.drawable.m4399_title_ic_top_3);
			}
		}
		if(topIcon != null){
			// Bounds are set to the drawable's natural size because the image span measures the
			// drawable from its bounds.
			topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
		}
		return topIcon;
	}
	
	/**
	 * Same masking as the top icon, with priority 0x80, 8, 0x10, 4. For example, flag 0x84 picks
	 * the digest icon over hot.
	 */
	public static Drawable getTypeIndicatorIcon(int flag) {
		Resources resoures = ForumsApplication.getApplication().getResources();
		Drawable typeIcon = null;
		if ((flag & 0x8003ffff) != 0) {
			if ((flag & 0x80) != 0) {//加精
				typeIcon = resoures.getDrawable(R.drawable.m4399_title_ic_digest);
			} else if ((flag & 8) != 0) {//原创
				typeIcon = resoures.getDrawable(R.drawable.m4399_title_ic_original);
			} else if ((flag & 0x10) != 0) {//推荐
				typeIcon = resoures.getDrawable(R.drawable.m4399_title_ic_recommend);
			} else if ((flag & 4) != 0) {//热门
				typeIcon = resoures.getDrawable(R.drawable.m4399_title_ic_hot);
			}
		}
		if(typeIcon != null){
			typeIcon.setBounds(0, 0, typeIcon.getIntrinsicWidth(), typeIcon.getIntrinsicHeight());
		}
		return typeIcon;
	}
	
	/**
	 * The tag must be a Boolean or null, and a missing tag counts as false.
	 */
	public static boolean isShowTopicIcon(TextView descTV){
		Object tagObject = descTV.getTag();
		if(tagObject != null)
			return (Boolean)tagObject;
		return false;
	}
	
    public static boolean existsTopicId(List<TopicSimpleDataModel> allDataList, Intent intent) {
    	if (CollectionsUtil.isNotEmpty(allDataList) && intent != null) {
    		// A missing extra gives -1, which matches only entries whose id is -1.
    		int topicId = intent.getIntExtra("intent.extra.topic_read_topic_id", -1);
			for (TopicSimpleDataModel model : allDataList) {
				if (model != null && model.getTid() == topicId) {
					return true;
				}
				// An entry matches on its own tid or on its wrapped theme's tid.
				if (model != null && model.getThemeDataModel() != null && model.getThemeDataModel().getTid() == topicId) {
					return true;
				}
			}
    	}
    	return false;
	}
    
    public static final SpannableStringBuilder getTopicTitle(Context context, String title, int flag, boolean isHasVoted){
    	// Passes no descriptor view, so no tag is written.
    	return getTopicTitle(context, title, flag, isHasVoted, null);
    }
	public static SpannableStringBuilder getTopicTitle(Context context, String title, int flag, boolean isHasVoted, TextView descTV){
		String format = context.getString(R.string.common_topic_title, new Object[]{title});
		Drawable topIcon = getTopIndicatorIcon(flag);
		Drawable typeIcon = getTypeIndicatorIcon(flag);
		CenteredImageSpan topIconSpan = null;
		CenteredImageSpan typeIconSpan = null;
		CenteredImageSpan topIconSpanMargin = null;
		CenteredImageSpan typeIconSpanMargin = null;
		CenteredImageSpan lockedMarginSpan = null;
		CenteredImageSpan lockedIconSpan = null;
		int count = 0;
		int color = ResourceUtils.getColor(R.color.m4399_transparent);
		ColorDrawable drawable = new ColorDrawable(color);
		// One transparent drawable, 3dp wide and 1px tall, is shared by every margin span to act
		// as a small gap beside each icon.
		drawable.setBounds(0, 0, DensityUtils.dip2px(context, 3), 1);
		if (topIcon != null) {
			topIconSpan = new CenteredImageSpan(topIcon, DynamicDrawableSpan.ALIGN_BOTTOM);
			topIconSpanMargin = new CenteredImageSpan(drawable);
			count += 1;
		}else{
			// Markers for absent icons are removed, so their literal text never appears and find()
			// below skips them.
			format = format.replace("[GRADE]", "").replace("[GRADE_MARGIN]", "");
		}
		// count caps the icons at three. For example, top, type and locked set together leave no
		// room for video, vote or weekly.
		if (typeIcon != null && count < 3) {
			typeIconSpan = new CenteredImageSpan(typeIcon, DynamicDrawableSpan.ALIGN_BOTTOM);
			typeIconSpanMargin = new CenteredImageSpan(drawable);
			count += 1;
		}else{
			format = format.replace("[TYPE]", "").replace("[TYPE_MARGIN]", "");
		}
		if((flag & 1) == 1 && count < 3){
			lockedIconSpan = new CenteredImageSpan(context.getApplicationContext(), R.drawable.m4399_title_ic_locked, DynamicDrawableSpan.ALIGN_BOTTOM);
			lockedMarginSpan = new CenteredImageSpan(drawable);
			count += 1;
		}else{
			format = format.replace("[LOCKED]", "").replace("[LOCKED_MARGIN]", "");
		}
		CenteredImageSpan videoIconSpan = null;
		CenteredImageSpan videoMarginSpan = null;
		if((flag & 0x20000) == 0x20000 && count < 3){
			videoIconSpan = new CenteredImageSpan(context.getApplicationContext(), R.drawable.m4399_title_ic_video, DynamicDrawableSpan.ALIGN_BOTTOM);
			videoMarginSpan = new CenteredImageSpan(drawable);
			count += 1;
		}else{
			format = format.replace("[VIDEO]", "").replace("[VIDEO_MARGIN]", "");
		}
		CenteredImageSpan votableSpan = null;
		CenteredImageSpan votableMarginSpan = null;
		if(isHasVoted && count < 3){
			votableSpan = new CenteredImageSpan(context.getApplicationContext(), R.drawable.m4399_title_ic_vote, DynamicDrawableSpan.ALIGN_BOTTOM);
			votableMarginSpan = new CenteredImageSpan(drawable);
			count += 1;
		}else{
			format = format.replace("[VOTABLE]", "").replace("[VOTABLE_MARGIN]", "");
		}
		CenteredImageSpan weeklySpan = null;
		CenteredImageSpan weeklyMarginSpan = null;
		// Weekly comes last, so it does not increment count.
		if((flag & 0x80000000) == 0x80000000 && count < 3){
			weeklySpan = new CenteredImageSpan(context.getApplicationContext(), R.drawable.m4399_ic_weekly, DynamicDrawableSpan.ALIGN_BOTTOM);
			weeklyMarginSpan = new CenteredImageSpan(drawable);
		}else{
			format = format.replace("[WEEKLY]", "").replace("[WEEKLY_MARGIN]", "");
		}
		// With no icon at all, the format is returned as plain text without spans.
		if(topIconSpan != null || typeIconSpan != null || lockedIconSpan != null || videoIconSpan != null || votableSpan != null || weeklySpan != null){
			SpannableStringBuilder ss = new SpannableStringBuilder(format);
			String[] markArr = new String[]{"[GRADE]", "[TYPE]", "[LOCKED]", "[VIDEO]", "[VOTABLE]", "[WEEKLY]"};
			String[] markMarginArr = new String[]{"[GRADE_MARGIN]", "[TYPE_MARGIN]", "[LOCKED_MARGIN]", "[VIDEO_MARGIN]", "[VOTABLE_MARGIN]", "[WEEKLY_MARGIN]"};
			CenteredImageSpan[] spanArr = new CenteredImageSpan[]{topIconSpan, typeIconSpan, lockedIconSpan, videoIconSpan, votableSpan, weeklySpan};
			CenteredImageSpan[] spanMarginArr = new CenteredImageSpan[]{topIconSpanMargin, typeIconSpanMargin, lockedMarginSpan, videoMarginSpan, votableMarginSpan, weeklyMarginSpan};
			boolean hasShow = false;
			for(int i = 0; i < markArr.length; i++){
				String mark = markArr[i];
				// Pattern.LITERAL is used because the brackets are regex metacharacters. Offsets
				// found in format are valid in ss because ss was built from format unchanged. Only
				// the first occurrence of each marker is covered.
				Matcher matcher = Pattern.compile(mark, Pattern.LITERAL).matcher(format);
				if(!matcher.find())
					continue;
				CenteredImageSpan span = spanArr[i];
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the icon
				// span.
				ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				String markMargin = markMarginArr[i];
				matcher = Pattern.compile(markMargin, Pattern.LITERAL).matcher(format);
				// If the margin marker is absent, the icon stays but hasShow is not set for it.
				if(!matcher.find())
					continue;
				span = spanMarginArr[i];
				ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hasShow = true;
			}

			if(descTV != null){
				descTV.setTag(hasShow);
			}
			return ss;
		}else{
			return new SpannableStringBuilder(format);
		}
	}
}
