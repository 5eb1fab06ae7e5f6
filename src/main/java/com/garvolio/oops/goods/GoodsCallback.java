/*
 * Callback contract reporting a goods id with its action result string.
 */
package com.garvolio.oops.goods;

public interface GoodsCallback{
    public void onResult(String goods_id,String action_result);
}
