/*
 * Binds one star card in search results: name, popularity, rank, group count, birthday, intro,
 * avatar and a joined badge. The intro can be expanded to full length or collapsed to three lines
 * by tapping it or the read-more area. The expanded flag is static, so one toggle state is shared
 * by every StarViewHolder.
 */
package com.garvolio.oops.search.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.livehall.CountDownTextView;
import com.garvolio.oops.search.pojo.Star;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 搜索 明星
 */
public final class StarViewHolder extends BaseViewHolder {

	TextView nameView;
	TextView popularityView;
	TextView rankView;
	TextView groupNumView;
	TextView birthdayView;
	TextView introView;
	private View readMoreLayout;
	private CountDownTextView liveTimeView;
	private ImageView joinImageView;
	private SimpleDraweeView avatarView;

	public StarViewHolder(View view) {
		super(view);
		nameView = (TextView) view.findViewById(R.id.txtIdol);

		// The typeface is loaded once per holder and applied to the three numeric fields only.
		Typeface type =  FontLoader.loadTypeface(itemView.getContext(), "");
		popularityView = (TextView) view.findViewById(R.id.txtPopularity);
		rankView = (TextView) view.findViewById(R.id.txtRank);
		groupNumView = (TextView) view.findViewById(R.id.txtNum);
		popularityView.setTypeface(type);
		rankView.setTypeface(type);
		groupNumView.setTypeface(type);

		birthdayView = (TextView) view.findViewById(R.id.txtBirthday);
		introView = (TextView) view.findViewById(R.id.txtIntro);
		readMoreLayout = view.findViewById(R.id.readMoreLayout);
		liveTimeView = (CountDownTextView) view.findViewById(R.id.liveTime);
		joinImageView = (ImageView) view.findViewById(R.id.imgStarJoin);
		avatarView = (SimpleDraweeView) view.findViewById(R.id.starAvatar);
	}

	@Override
	public final void bindData(Object object, int position) {
		// Items that are not Star leave the card unchanged.
		if (object != null && object instanceof Star) {
			Star idol = (Star) object;
			nameView.setText(idol.getName().trim());
			popularityView.setText("" + idol.getHot());
			rankView.setText("" + idol.getRank());

			groupNumView.setText(""  + idol.getGroupnum());
			birthdayView.setText("" + idol.getBirthday());
			// A blank description clears the intro so text from a previously bound star is not
			// left behind.
			if (StringUtils.isNotBlank(idol.getDescription())) {
				introView.setText(idol.getDescription().trim());
			} else {
				introView.setText("");
			}

			// 加载头像
			ImageLoader.displayFileAuto(avatarView, idol.getPicture());

			// Both the intro text and the read-more area toggle the same shared expanded state.
			DelegatingClickListener listener = new DelegatingClickListener(toggleListener);
			introView.setOnClickListener(listener);
			readMoreLayout.setOnClickListener(listener);

			// The join badge shows only when isJoin is true.
			joinImageView.setVisibility(idol.isJoin() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Static, so it belongs to the class: a toggle on one card changes what the next toggle on any
	 * card does.
	 */
	static boolean expanded = false;
	/**
	 * Collapsing limits the intro to three lines and shows read-more; expanding removes the line
	 * limit and hides read-more. requestLayout makes the new line limit take effect.
	 */
	View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (expanded) {
				expanded = false;
				introView.setMaxLines(3);
				readMoreLayout.setVisibility(View.VISIBLE);
			} else {
				expanded = true;
				introView.setMaxLines(Integer.MAX_VALUE);
				readMoreLayout.setVisibility(View.GONE);
			}
			introView.requestLayout();
		}
	};

	private View.OnClickListener openClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventReporter.reportEvent("", "");
			AppNavigator.openLive(itemView.getContext());
		}
	};
}
