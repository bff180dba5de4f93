package com.m4399.forums.utils;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.ResourceUtils;

/**
 * 等级
 */
public class GroupUtil {

    /**
     * 获取等级对应的drawable res id
     *
     * @param grade   等级
     * @param context context
     * @return res id
     */
    public static final int getGradeIconRes(int grade, Context context) {
        // Levels 1 to 15 map to drawables named by number, anything above uses the level 16 icon,
        // and 0 or below returns 0.
        if (grade <= 15 && grade > 0) {
            return ResourceUtils.getResourceId("m4399_group_level_" + grade,
                    "drawable", context.getPackageName());
        } else if (grade > 15) {
            return R.drawable.m4399_group_level_16;
        } else {
            return 0;
        }
    }

}
