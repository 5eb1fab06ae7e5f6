/*
 * Callback for a tap on a list row, given the row's holder and its layout position.
 */
package com.garvolio.infrastructure.ui;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;

public interface OnItemClickListener {

    void onItemClick(BaseViewHolder holder, int position);
}
