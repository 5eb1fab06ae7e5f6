/*
 * Displays one cover image for a single-picture card and opens the card's link when the image is
 * tapped. newInstance packs the RequestFragment into the arguments, loadData unpacks it into a
 * OnePicCard and loads its picture, and onClick reads that same card.
 */
package com.garvolio.oops.dynamic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DeviceUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.pojo.OnePicCard;
import com.facebook.drawee.view.SimpleDraweeView;

public class OnePicCardFragment extends BaseFragment implements
		View.OnClickListener {

	private SimpleDraweeView coverImage;
	private OnePicCard card;

	public static OnePicCardFragment newInstance(RequestFragment request) {
		OnePicCardFragment fragment = new OnePicCardFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("one_pic_card", request);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_one_pic_card, container,
				false);
	}

	@Override
	public final void initViews() {
		coverImage = (SimpleDraweeView) findViewInFragment(R.id.image_view);
		// On compact screens the image's padding is removed on all four sides.
		if (DeviceUtil.isCompactScreen()) {
			coverImage.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public final void initData() {

	}

	@Override
	public final void loadData() {
		RequestFragment request = getArguments().getParcelable("one_pic_card");
		// card stays null if the request carries no data; then nothing is shown and taps do
		// nothing.
		card = (OnePicCard) request.getParcelableData(OnePicCard.class.getClassLoader());
		if (card != null) {
			ImageLoader.displayFileAuto(coverImage, card.getPic());
		}
	}

	@Override
	public final void initListeners() {
		coverImage.setOnClickListener(new DelegatingClickListener(this));
	}

	@Override
	public void onClick(View v) {
		// Taps before loadData, or on a card whose link is empty, are ignored.
		if (card != null) {
			if (StringUtils.isNotEmpty(card.getLink())) {
				AppNavigator.openUri(getHostActivity(), card.getLink());
			}
		}
	}
}
