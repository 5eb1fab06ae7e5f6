/*
 * Row holder for an activity item in lists. It shows the picture, title, optional label,
 * participant count and a tilted state label over a coloured corner tag, and a tap reports an
 * event and opens the activity's detail page. The constructor fixes the label's rotation and
 * vertical offset. bindData picks the label text, its horizontal offset and the tag colour from
 * the item's status string, and stores the item for onClick.
 */
package com.garvolio.oops.welfare.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;
import com.facebook.drawee.view.SimpleDraweeView;

/** 活动列表ViewHolder 、活动中心 */
public final class WelfareNodeViewHolder extends BaseViewHolder implements View.OnClickListener {
	private Context context;
	/**
	 * Last bound item; it is null before the first bind, and taps are ignored until then.
	 */
	private WelfareNodePageContent content;
	private SimpleDraweeView picImage;
	private TextView labelText;
	private TextView titleText;
	private SimpleDraweeView statusImage;
	private TextView actorCountText;
	
	private TextView stateText;

	public WelfareNodeViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
		itemView.setOnClickListener(new DelegatingClickListener(this));
		statusImage = (SimpleDraweeView) itemView.findViewById(R.id.sdvStatus);
		stateText = (TextView) itemView.findViewById(R.id.txt_state);
		picImage = (SimpleDraweeView) itemView.findViewById(R.id.imgPic);
		labelText = (TextView) itemView.findViewById(R.id.txtLabel);
		titleText = (TextView) itemView.findViewById(R.id.txtTitle);
		actorCountText = (TextView) itemView.findViewById(R.id.txtActorCount);
		// Rotation and the 5dp vertical shift are fixed here; the horizontal shift depends on
		// status and is set in bindData.
		ViewHelper.setRotation(stateText, 20.0F);
		LogHub.uprootAll();
		ViewHelper.setTranslationY(stateText, ScreenUtil.dpToPx(itemView.getContext(), 5.0F));
	}

	@Override
	public void bindData(Object item, int position) {
		if (item != null && item instanceof WelfareNodePageContent) {
			content = (WelfareNodePageContent) item;
			ImageLoader.displayFileAuto(picImage, content.pic);
			titleText.setText(content.title);
			if (StringUtils.isNotEmpty(content.label)) {
				labelText.setVisibility(View.VISIBLE);
				labelText.setText(content.label);
			} else {
				labelText.setVisibility(View.GONE);
			}

			actorCountText.setText("" + content.click_num);
			// Default tag colour; the status branches below may swap it for another colour
			// resource before the tag drawable is built.
			int color = R.color.fans_10_60_alpha;
			String status = content.status;
			if(status.equals("")) {
				// The first branch shifts the label 3dp horizontally and every other status uses
				// 10dp, both converted to pixels for the current screen density.
				ViewHelper.setTranslationX(stateText, ScreenUtil.dpToPx(itemView.getContext(), 3.0F));
				color = R.color.fans_9;
				stateText.setText("");
			} else {
				ViewHelper.setTranslationX(stateText, ScreenUtil.dpToPx(itemView.getContext(), 10.0F));
				if(status.equals("")) {
					stateText.setText("");
				} else if(status.equals("")) {
					stateText.setText("");
				} else if(status.equals("")) {
					color = R.color.fans_3;
					stateText.setText("");
				} else if(status.equals("")) {
					color = R.color.fans_2;
					stateText.setText("");
				} else if(status.equals("")) {
					color = R.color.fans_7;
					stateText.setText("");
				} else {
					stateText.setText("");
				}
			}
			// Builds the corner tag from the chosen colour resource on every bind, so a reused row
			// never keeps the previous item's tag.
			statusImage.setImageDrawable(BitmapUtils.getCornerTagDrawable(color));
		}
	}

	@Override
	public void onClick(View v) {
		if (content != null) {
			EventReporter.reportEvent("", String.valueOf(content.id));
			AppNavigator.openActivityDetail(context, content.id);
		}
	}
}
