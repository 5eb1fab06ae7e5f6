/*
 * Row holder for a content item that links elsewhere. bindData shows its picture, title and
 * optional label. A tap anywhere on the row, since the whole item view is the click target,
 * reports an event and opens the item's dmlink through the app navigator.
 */
package com.garvolio.oops.welfare.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;
import com.facebook.drawee.view.SimpleDraweeView;

/** 链接ViewHolder */
public final class WelfareLinkViewHolder extends BaseViewHolder implements View.OnClickListener {
	private Context context;
	/**
	 * Set by bindData. It stays null until a WelfareNodePageContent is bound, and onClick does
	 * nothing while it is null.
	 */
	private WelfareNodePageContent content;
	private SimpleDraweeView picImage;
	private TextView labelText;
	private TextView titleText;

	public WelfareLinkViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		itemView.setOnClickListener(new DelegatingClickListener(this));
		picImage = (SimpleDraweeView) itemView.findViewById(R.id.imgPic);
		labelText = (TextView) itemView.findViewById(R.id.txtLabel);
		titleText = (TextView) itemView.findViewById(R.id.txtTitle);
	}

	@Override
	public void bindData(Object item, int position) {
		if (item != null && item instanceof WelfareNodePageContent) {
			content = (WelfareNodePageContent) item;
			ImageLoader.displayFileAuto(picImage, content.pic);
			titleText.setText(content.title);
			// The label is hidden with GONE when null or empty, so it takes no space.
			if (StringUtils.isNotEmpty(content.label)) {
				labelText.setVisibility(View.VISIBLE);
				labelText.setText(content.label);
			} else {
				labelText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (content != null) {
			// Items without a dmlink do nothing on tap: no event is reported and nothing opens.
			if (StringUtils.isNotEmpty(content.dmlink)) {
				EventReporter.reportEvent("", String.valueOf(content.id));
				AppNavigator.openUri(context, content.dmlink);
			}
		}
	}
}
