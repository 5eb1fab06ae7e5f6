/*
 * Finds emoji tags of the form #(name) or #(package_name) with regexes compiled once in a lazily
 * created shared instance. findTags lists every tag in order, countPackageTags and
 * containsPackageTag look for the underscore form, and findTrailingTagIndex finds a tag at the end
 * of the string for EmojiInputHelper's whole-tag deletion.
 */
package com.garvolio.oops.emoji;

import com.garvolio.infrastructure.util.StringUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查找文本中的表情标签
 */
public final class EmojiPatternMatcher {

    private static EmojiPatternMatcher instance;

    public static EmojiPatternMatcher getInstance() {
        if (instance == null) {
            instance = new EmojiPatternMatcher();
        }
        return instance;
    }

    private final Pattern emojiTagPattern;

    private final Pattern packageTagPattern;

    private final Pattern plainTagPattern;

    private final Pattern trailingTagPattern;

    private EmojiPatternMatcher() {
        // The lazy \S*? stops at the first closing parenthesis, so "#(a)#(b)" yields two tags.
        emojiTagPattern = Pattern.compile("#\\([^#\\(_\\s]\\S*?(_[^#\\(_\\s]\\S*?)?\\)");
        packageTagPattern = Pattern.compile("#\\([^#\\(_\\s]+_[^#\\(_\\s]+\\)");
        plainTagPattern = Pattern.compile("#\\([^#\\(_\\s]*?\\)");
        // Anchored with \z to the very end of the input; whitespace is allowed after the
        // underscore.
        trailingTagPattern = Pattern.compile("#\\([^#\\(_\\s]+(_[^#\\(_]+)?\\)\\z");
    }

    public Queue<String> findTags(String text) {

        Queue<String> emojiQueue = new LinkedList<String>();
        Pattern p = emojiTagPattern;
        Matcher m = p.matcher(text);
        while (m.find()) {
            emojiQueue.add(m.group());
        }

        return emojiQueue;
    }

    public int countPackageTags(String s) {

        int count = 0;
        Pattern p = packageTagPattern;
        Matcher m = p.matcher(s);

        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * 检测字符串末端是否以表情标签终结，如是，返回完整标签的起始下标，否则返回-1
     */
    public int findTrailingTagIndex(String s) {
        int startIndex = -1;
        if (!StringUtils.isBlank(s)) {
            int sLen = s.length();
            Matcher matcher = trailingTagPattern.matcher(s);
            // Example: in "ok #(p_smile)", 13 characters long, the match is 10 characters, giving
            // 3; blank input returns -1 without matching.
            if (matcher.find()) {
                startIndex = sLen - matcher.group().length(); // 从正则匹配中取Matched的字符串长度，以减去此长度获取startIndex
            }
        }

        return startIndex;
    }

    public boolean containsPackageTag(String s) {
        boolean result = false;
        if (!StringUtils.isBlank(s)) {
            result = packageTagPattern.matcher(s).find();
        }

        return result;
    }
}
