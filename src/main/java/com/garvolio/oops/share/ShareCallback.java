package com.garvolio.oops.share;

/**
 * Receives the index of the item the user picked.
 */
public interface ShareCallback {

    /**
     * 用户选择的项目
     *
     * @param position 项目位置
     */
    void onSelected(int position);

}
