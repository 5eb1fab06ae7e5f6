package com.garvolio.oops.plaza.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.pojo.RanklistTab;

/**
 * The tab row of a tabbed ranklist section: its title and one text per tab, the selected one
 * marked. Tapping another tab selects it and posts event 60002 with {row position, tab}, on which
 * the ranklist swaps the rows under this one.
 */
public final class TabViewHolder extends BaseViewHolder {
  private TextView titleText;
  private LinearLayout tabLayout;
  private RanklistTab tab;

  public TabViewHolder(View itemView) {
    super(itemView);
    titleText = (TextView) itemView.findViewById(R.id.ranklistTitle);
    tabLayout = (LinearLayout) itemView.findViewById(R.id.ranklistTabs);
  }

  @Override
  public final void bindData(Object data, int position) {
    if (!(data instanceof RanklistTab)) {
      return;
    }
    tab = (RanklistTab) data;
    titleText.setText(tab.tabTitle);
    tabLayout.removeAllViews();
    if (tab.items == null) {
      return;
    }
    for (final RanklistTab.TabItem item : tab.items) {
      TextView tabText = new TextView(itemView.getContext());
      tabText.setText(item.name);
      tabText.setGravity(Gravity.CENTER);
      tabText.setSelected(item.id == tab.selectedTabId);
      tabText.setTextColor(item.id == tab.selectedTabId ? 0xFFFF5A5F : 0xFF999999);
      tabText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (tab == null || item.id == tab.selectedTabId) {
            return;
          }
          tab.selectedTabId = item.id;
          EventBus.getInstance().post(60002, new Object[]{getItemPosition(), tab});
        }
      });
      tabLayout.addView(tabText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
  }
}
