/*
 * Shows a section heading in the search list. The title is taken from a String, a SquareNodePage's
 * node name or a WelfareNodeHolder's page node name.
 */
package com.garvolio.oops.search.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.R;
import com.garvolio.oops.plaza.pojo.SquareNodePage;
import com.garvolio.oops.welfare.node.WelfareNodeHolder;

/**
 * 搜索列表分组标题
 */
public final class TitleViewHolder extends BaseViewHolder {
	private TextView titleView;

	public TitleViewHolder(View view) {
		super(view);
		titleView = (TextView) view.findViewById(R.id.txtTitle);
	}

	@Override
	public final void bindData(Object object, int position) {
		// Null leaves the previous title in place; any other type gives an empty title.
		if (object != null) {
			String title = "";
			if (object instanceof String) {
				title = object.toString();
			} else if (object instanceof SquareNodePage) {
				title = ((SquareNodePage)object).node_name;
			} else if (object instanceof WelfareNodeHolder) {
				title = ((WelfareNodeHolder)object).page.getNode_name();
			}
			// Three spaces are added on each side of the title, even when it is empty.
			titleView.setText("   "  + title + "   ");
		}
	}
}
