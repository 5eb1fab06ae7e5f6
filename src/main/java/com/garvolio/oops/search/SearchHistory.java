/*
 * Keeps a most-recent-first list of search keywords for each history key, stored in preferences as
 * a JSON array of strings. Saving and removing both read the current list, change it in memory,
 * then write the whole array back and commit. Reading never throws: broken data gives an empty or
 * partial list.
 */
package com.garvolio.oops.search;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.util.StringUtils;
import com.facebook.common.logging.FLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchHistory {

    /**
     * 获取搜索历史
     */
    public static ArrayList<String> getSearchHistory(String historyKey) {
        ArrayList<String> historyList = new ArrayList<>();
        String cache = PreferenceWrapper.getInstance().readString(historyKey, true);
        // No stored value gives an empty list, not null.
        if (cache != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(cache);
            } catch (JSONException e1) {
                // Malformed JSON is logged, and the method then returns an empty list.
                FLog.d("getSearchHistory", e1.getMessage());
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        historyList.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        // A single unreadable entry is logged and skipped; the others are kept.
                        FLog.d("getSearchHistory", e.getMessage());
                    }
                }
            }

        }
        return historyList;
    }

    /**
     * 保存到目前为止最近输入的10个搜索关键字
     */
    public static void saveSearchHistory(final String keyword, String historyKey) {
        // Blank keywords are never stored.
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        ArrayList<String> historyList = getSearchHistory(historyKey);
        // Removing an existing copy first moves a repeated keyword to the front instead of storing
        // it twice.
        if (historyList.contains(keyword)) {
            historyList.remove(keyword);
        }
        historyList.add(0, keyword);
        final int maxSize = 10;
        // Trims from the tail, so the oldest keywords go. Example: ten stored plus a new one gives
        // 11; index 10, the oldest, is removed.
        while (historyList.size() > maxSize) {
            historyList.remove(maxSize);
        }
        JSONArray jsonArray = new JSONArray();
        for (String value : historyList) {
            jsonArray.put(value);
        }
        PreferenceWrapper.getInstance().writeBytes(historyKey, jsonArray.toString().getBytes(), true);
        // commit persists the write; without it the new list may not survive.
        PreferenceWrapper.getInstance().commit();
    }

    /**
     * 从搜索历史中删除一个关键字
     */
    public static void remove(String keyword, String historyKey) {
        ArrayList<String> historyList = getSearchHistory(historyKey);
        // If the keyword was not in the list, nothing is written.
        if (!historyList.remove(keyword)) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (String value : historyList) {
            jsonArray.put(value);
        }
        PreferenceWrapper.getInstance().writeBytes(historyKey, jsonArray.toString().getBytes(), true);
        PreferenceWrapper.getInstance().commit();
    }
}
