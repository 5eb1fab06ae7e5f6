/*
 * Response wrapper that maps the JSON field named package to a single EmojiPackage.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class EmojiPackageResult extends Resp {
    @JSONField(name = "package")
    public EmojiPackage emojiPackage;
}
