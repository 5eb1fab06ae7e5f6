/*
 * Binds one row of a two-column gift grid, where a GiftShopGallery supplies a left item and an
 * optional right item. Each item is shown with its picture, optional label, gold amount, title and
 * status picture. The constructor caches the child views and wires both column layouts to onClick.
 * bindData stores the gallery's items, and onClick uses the stored item of the tapped column to
 * report an event and open its activity detail. The left item is dereferenced without a null
 * check, so a gallery needs one.
 */
package com.garvolio.oops.welfare.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.livehall.CountDownTextView;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.welfare.pojo.GiftShopGallery;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;
import com.facebook.drawee.view.SimpleDraweeView;

public final class GiftShopViewHolder extends BaseViewHolder implements View.OnClickListener {
	/**
	 * Application context rather than the view's own context; bindTitle uses it for the ImageSpan
	 * drawable and onClick uses it for navigation.
	 */
	private Context context;
	private Drawable countdownDrawable;
	private GiftShopGallery gallery;
	/**
	 * Items from the last bound gallery; onClick reads them, so a tap before any bind does
	 * nothing.
	 */
	private WelfareNodePageContent leftContent;
	private WelfareNodePageContent rightContent;

	private View leftLayout;
	private SimpleDraweeView leftPicImage;
	private SimpleDraweeView leftStatusImage;
	private TextView leftLabel;
	private TextView leftTitle;
	private TextView leftGold;
	
	private View rightLayout;
	private SimpleDraweeView rightPicImage;
	private SimpleDraweeView rightStatusImage;
	private TextView rightLabel;
	private TextView rightTitle;
	private TextView rightGold;
	
	private CountDownTextView rightCountDown;

	public GiftShopViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext().getApplicationContext();
		
		leftStatusImage = (SimpleDraweeView) itemView.findViewById(R.id.sdvLeftStatus);
		rightStatusImage = (SimpleDraweeView) itemView.findViewById(R.id.sdvRightStatus);
		countdownDrawable = context.getResources().getDrawable(R.drawable.global_little_time);
		countdownDrawable.setBounds(0, 0, countdownDrawable.getMinimumWidth(), countdownDrawable.getMinimumHeight());
		
		leftLayout = itemView.findViewById(R.id.layLeft);
		leftLayout.setOnClickListener(new DelegatingClickListener(this));

		rightLayout = itemView.findViewById(R.id.layRight);
		rightLayout.setOnClickListener(new DelegatingClickListener(this));

		leftPicImage = (SimpleDraweeView) itemView.findViewById(R.id.imgLeftPic);
		rightPicImage = (SimpleDraweeView) itemView.findViewById(R.id.imgRightPic);

		leftLabel = (TextView) itemView.findViewById(R.id.txtLeftLabel);
		rightLabel = (TextView) itemView.findViewById(R.id.txtRightLabel);

		leftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
		rightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);

		leftGold = (TextView) itemView.findViewById(R.id.txtLeftGold);
		rightGold = (TextView) itemView.findViewById(R.id.txtRightGold);
		
		rightCountDown = (CountDownTextView) itemView.findViewById(R.id.txtRightStatus);
	}

	@Override
	public void bindData(Object item, int position) {
		// Items of other types, and null, are ignored, and the previous binding stays on screen.
		if (item != null && item instanceof GiftShopGallery) {			
			gallery = (GiftShopGallery) item;
			
			leftContent = gallery.leftContent;
			ImageLoader.displayFileAuto(leftPicImage, leftContent.pic);
			if (StringUtils.isNotEmpty(leftContent.label)) {
				leftLabel.setVisibility(View.VISIBLE);
				leftLabel.setText(leftContent.label);
			} else {
				leftLabel.setVisibility(View.GONE);
			}
			leftGold.setText("" + leftContent.gold);
			bindTitle(leftContent, leftTitle);
			ImageLoader.displayFileAuto(leftStatusImage, leftContent.status_pic);

			rightContent = gallery.rightContent;
			// A gallery may have no right item. INVISIBLE keeps the right column's space reserved
			// in the layout, unlike GONE, and rightContent is then null so a tap on that column
			// does nothing.
			if (rightContent != null) {
				rightLayout.setVisibility(View.VISIBLE);
				ImageLoader.displayFileAuto(rightPicImage, rightContent.pic);
				if (StringUtils.isNotEmpty(rightContent.label)) {
					rightLabel.setVisibility(View.VISIBLE);
					rightLabel.setText(rightContent.label);
				} else {
					rightLabel.setVisibility(View.GONE);
				}
				rightGold.setText("" + rightContent.gold);
				bindTitle(rightContent, rightTitle);
				
				ImageLoader.displayFileAuto(rightStatusImage, rightContent.status_pic);
			} else {
				rightLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the title, and when the item has a non-empty gift value, overlays a tag image on the
	 * first character: the group tag for one gift value, the personal tag for any other. The span
	 * covers index 0 to 1, so the image replaces the title's first character on screen. With a
	 * null title the "" + concatenation yields "null", and the tag covers its "n".
	 */
	private void bindTitle(WelfareNodePageContent item, TextView textView) {
		if (!StringUtils.isEmpty(item.gift)) {
			int resId;
			if (item.gift.equals("")) {
				resId = R.drawable.welfare_tag_group;
			} else {
				resId = R.drawable.welfare_tag_personal;
			}
			SpannableString spanString = new SpannableString("" + item.title);
			ImageSpan span = new ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE);
			spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spanString);
		} else {
			textView.setText(item.title);
		}
	}

	@Override
	public void onClick(View view) {
		// Both column layouts share this listener, so the view id tells which column was tapped.
		// Each case reports an event with the item's id as text and opens that item's detail page.
		switch (view.getId()) {
		case R.id.layLeft:
			if (leftContent != null) {
				EventReporter.reportEvent("", String.valueOf(leftContent.id));
				AppNavigator.openActivityDetail(context, leftContent.id);
			}
			break;
		case R.id.layRight:
			if (rightContent != null) {
				EventReporter.reportEvent("", String.valueOf(rightContent.id));
				AppNavigator.openActivityDetail(context, rightContent.id);
			}
			break;
		}
	}
}
