/*
 * Decides whether the UI should be Thai, preferring the language saved under
 * SysConfigKey.DISPLAY_LANGUAGE over the device locale. The answer is cached in a static Boolean,
 * and saveLanguageTag clears it so the next isThai() recomputes.
 */
package com.m4399.framework.helpers;

import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import java.util.Locale;

public class MultiLanguageHelper {

    /**
     * Three states: null means not yet computed, otherwise it holds the last answer.
     */
    private static Boolean cachedThai = null;

    private static String getConfiguredLanguage() {
        return (String) Config.getValue(SysConfigKey.DISPLAY_LANGUAGE);
    }

    public static boolean isThai() {
        if (cachedThai != null) {
            return cachedThai;
        }

        String language = getConfiguredLanguage();
        // A non-empty saved tag decides on its own; for example, "en" gives false even on a Thai
        // device. The locale is consulted only when nothing is saved.
        if (!TextUtils.isEmpty(language)) {
            if (language.equals("th")) {
                cachedThai = true;
                return true;
            }
        } else {
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equals("th")) {
                cachedThai = true;
                return true;
            }
        }

        cachedThai = false;
        return false;
    }

    public static void saveLanguageTag(String tag) {
        // Null becomes "", which isThai treats as no saved tag and so falls back to the device
        // locale.
        tag = TextUtils.isEmpty(tag) ? "" : tag;
        Config.setValue(SysConfigKey.DISPLAY_LANGUAGE, tag);
        cachedThai = null;
    }
}
