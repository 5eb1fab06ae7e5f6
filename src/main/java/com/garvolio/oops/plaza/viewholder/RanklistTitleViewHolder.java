/*
 * Shows the title of a RanklistTitle item in the row's text view. Items of any other type leave
 * the text unchanged, so it keeps whatever an earlier bind set.
 */
package com.garvolio.oops.plaza.viewholder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.pojo.RanklistTitle;

/**
 * The title row of a ranklist section.
 */
public final class RanklistTitleViewHolder extends BaseViewHolder {
  private TextView titleText;

  public RanklistTitleViewHolder(View itemView) {
    super(itemView);
    titleText = (TextView) itemView.findViewById(R.id.ranklistTitle);
  }

  @Override
  public final void bindData(Object data, int position) {
    if (data instanceof RanklistTitle) {
      titleText.setText(((RanklistTitle) data).title);
    }
  }
}
