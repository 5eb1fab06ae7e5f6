/*
 * Holder for a "more" row. bindData keeps the WelfareGetMoreTitle, and a tap reports an event and
 * opens the list page chosen by its type string.
 */
package com.garvolio.oops.welfare.holder;

import android.content.Context;
import android.view.View;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.welfare.pojo.WelfareGetMoreTitle;

/** 更多ViewHolder */
public final class WelfareMoreViewHolder extends BaseViewHolder implements View.OnClickListener {
	private Context context;
	private WelfareGetMoreTitle item;
	
	public WelfareMoreViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		itemView.setOnClickListener(new DelegatingClickListener(this));
	}

	@Override
	public void bindData(Object item, int position) {
		if (item instanceof WelfareGetMoreTitle) {
			this.item = (WelfareGetMoreTitle) item;
		}
	}

	@Override
	public void onClick(View v) {
		EventReporter.reportEvent("");
		// Needs a prior bind with a non-null type, because switching on a null string throws
		// NullPointerException. Types other than the three listed still report the event but open
		// nothing.
		String type = item.type;
		switch (type) {
		case "active_rank":// 活跃榜排行榜
			AppNavigator.openOfficialActivities(context);
			break;
		case "gift_rank":// 壕气榜
			AppNavigator.openGiftMarket(context);
			break;
		case "group_active_rank":// 人气团排行榜
			AppNavigator.openGroupActivityList(context);
			break;
		}
	}
}
