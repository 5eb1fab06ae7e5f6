/*
 * Holds one emoji's image URL and raw name as parsed from JSON by fastjson, and derives a shorter
 * display name from the raw name on demand.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.infrastructure.util.StringUtils;

/**
 * 单个表情的基本属性
 */
public class BaseEmojiInfo {

    @JSONField(name = "pic_url")
    public String picUrl;

    public String name;

    private String mStrName;

    @Override
    public String toString() {
        return "BaseEmojiInfo{" +
                "picUrl='" + picUrl + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Returns the raw name unchanged, unlike getName.
     */
    public String getContent() {
        return name;
    }

    /**
     * Returns null while name is blank; otherwise it computes the result once and caches it in
     * mStrName. For example, "pkg_smile]" gives pos 4 and substring(4, 9) = "smile", and with no
     * '_' only the last character is dropped.
     */
    public String getName() {
        if (mStrName == null && StringUtils.isNotBlank(name)) {
            int len = name.length();
            int pos = 0;
            int i = 0;
            // the display name starts after the first '_' and drops the last character
            while (i < len) {
                char c = name.charAt(i);
                if (c == '_') {
                    pos = i + 1;
                    break;
                }
                i++;
            }
            mStrName = name.substring(pos, len - 1);
        }
        return mStrName;
    }
}
