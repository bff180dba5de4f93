/*
 * Keeps per-channel search histories in the private "SEARCH_HISTORY" preferences file. Each
 * channel key holds one comma-joined string with the newest word first. saveHistoryWord reads the
 * stored string, passes it through mergeHistoryWord to put the new word in front and drop repeats,
 * then commits the result. getHistoryList splits the string back into a list, and clearHistory
 * removes the key. Every caller shares one lazily created object, so only the Context given on the
 * first getInstance call decides which preferences are used.
 */
package com.m4399.forums.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录工具类
 *
 */
public class SearchHistoryUtil {

    /**
     * 单例
     */
    private static SearchHistoryUtil instance;

    /**
     * shared preference
     */
    private SharedPreferences preferences;

    /**
     * 构造
     *
     * @param context
     */
    private SearchHistoryUtil(Context context) {
        preferences = context.getSharedPreferences("SEARCH_HISTORY", Context.MODE_PRIVATE);
    }

    /**
     * 返回单例
     *
     * @param context
     * @return
     */
    public final static SearchHistoryUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryUtil(context);
        }

        return instance;
    }

    /**
     * 保存查询词到历史记录中
     *
     * @param channelKey 存储频道key
     * @param searchWord 查询词
     */
    public void saveHistoryWord(String channelKey, String searchWord) {
        // Null when the channel has no history yet; mergeHistoryWord handles that as the empty
        // case.
        String oldSearchHistories = preferences.getString(channelKey, null);

        String newSearchHistories = mergeHistoryWord(searchWord, oldSearchHistories);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(channelKey, newSearchHistories);

        // commit writes synchronously on the calling thread. For an empty search word the merge
        // returns the old value, so the stored history stays as it was.
        editor.commit();
    }

    /**
     * 清除搜索历史记录
     *
     * @param channelKey 存储频道key
     */
    public void clearHistory(String channelKey) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(channelKey).commit();
    }

    /**
     * 获取频道搜索键的搜索历史
     *
     * @param channelKey 存储频道key
     * @return
     */
    public List<String> getHistoryList(String channelKey) {
        String histories = preferences.getString(channelKey, null);

        // 历史记录为空
        if (histories == null) {
            return null;
        }

        // 只有一个搜索词
        if (!histories.contains(",")) {
            List list = new ArrayList<>();
            list.add(histories);
            return list;
        }

        // 多个搜索词
        List items = CollectionsUtil.asList(histories.split(","));

        // 移除空白的查询词
        for (int i = 0; i < items.size(); ) {
            // The index only advances when nothing is removed, because removal shifts the next
            // item into slot i. A search word that itself contained a comma comes back here as
            // separate pieces.
            String item = (String) items.get(i);
            if (StringUtils.isBlank(item)) {
                items.remove(i);
            } else {
                i++;
            }
        }

        return items;
    }

    /**
     * 合并历史记录词
     *
     * @param newSearchWord
     * @param histories
     * @return
     */
    private String mergeHistoryWord(String newSearchWord, String histories) {
        // 如果为空，直接返回历史记录
        if (TextUtils.isEmpty(newSearchWord)) {
            return histories;
        }

        // 加入历史记录
        StringBuilder historyWord = new StringBuilder();

        // 历史记录为空
        if (histories == null) {
            historyWord.append(newSearchWord);

        } else {
            // 只有一个历史记录
            if (!histories.contains(",")) {
                // With one stored word, "a" plus new "b" gives "b,a", while a repeat of "a" keeps
                // just "a".
                if (!histories.equals(newSearchWord)) {
                    historyWord.append(newSearchWord);
                    historyWord.append(",");
                    historyWord.append(histories);
                } else {
                    historyWord.append(histories);
                }

            } else {
                // 有多个历史记录
                String[] items = histories.split(",");
                // The new word goes in first so that the duplicate check below drops its older
                // copy. For example, "a,b,c,d,e" plus "c" gives "c,a,b,d,e".
                List list = new ArrayList<String>();
                list.add(newSearchWord);

                // 去掉重复项
                for (String item : items) {
                    if (!list.contains(item)) {
                        list.add(item);
                    }
                }

                // At most five words are kept, dropping the oldest: "a,b,c,d,e" plus "f" gives
                // "f,a,b,c,d".
                for (int i = 0; i < list.size() && i < 5; i++) {
                    historyWord.append(list.get(i));
                    historyWord.append(",");
                }

                // Removes the trailing comma left by the loop. The list always holds at least the
                // new word, so the builder is not empty here.
                historyWord.delete(historyWord.length() - 1, historyWord.length());
            }
        }

        return historyWord.toString();
    }
}
