package com.garvolio.oops.plaza.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.plaza.activity.RanklistSetActivity;
import com.garvolio.oops.plaza.pojo.RanklistTab;

/**
 * The "more" row under a ranklist section: opens the whole ranklist in RanklistSetActivity, a
 * tabbed one (RanklistTab, as ranklist_tab) or a plain one (its type number, as ranklist_type).
 */
public final class GetMoreViewHolder extends BaseViewHolder implements View.OnClickListener {
  private Object target;

  public GetMoreViewHolder(View itemView) {
    super(itemView);
    itemView.setOnClickListener(new DelegatingClickListener(this));
  }

  @Override
  public final void bindData(Object data, int position) {
    target = data;
  }

  @Override
  public final void onClick(View v) {
    Context context = v.getContext();
    Intent intent = new Intent(context, RanklistSetActivity.class);
    if (target instanceof RanklistTab) {
      intent.putExtra("ranklist_tab", (RanklistTab) target);
    } else if (target instanceof Integer) {
      intent.putExtra("ranklist_type", (Integer) target);
    } else {
      return;
    }
    context.startActivity(intent);
  }
}
