/*
 * Response carrying one package from the JSON field package, plus a total count.
 */
package com.garvolio.oops.emoji.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class PackageOne extends Resp {

    @JSONField(name = "package")
    public EmojiPackage apackage;

    public int total;
}
