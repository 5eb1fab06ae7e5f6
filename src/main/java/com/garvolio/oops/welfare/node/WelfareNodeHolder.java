/*
 * Holds the welfare centre page data in a public field that starts as null.
 */
package com.garvolio.oops.welfare.node;

import com.garvolio.oops.welfare.pojo.WelfareNodePage;

public final class WelfareNodeHolder {

    // 福利中心的数据
    public WelfareNodePage page = null;

}
