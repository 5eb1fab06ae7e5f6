/*
 * Response carrying emoji packages, their total count and ticker entries.
 */
package com.garvolio.oops.emoji.model;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class PackageList extends Resp {

    public int total;

    public List<TickerInfo> ticker;

    public List<EmojiPackage> packages;

}
