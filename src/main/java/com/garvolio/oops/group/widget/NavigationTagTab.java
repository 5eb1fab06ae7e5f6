/*
 * Tab item view that inflates group_fragment_tablayout_tab_tag into itself. The layout holds a
 * title, a tag button and a left divider line, and each public setter forwards to one of these
 * child views. The only public constructor takes a Context and an ignored byte. It chains through
 * the private Context-only constructor to the private char constructor, which does all the setup.
 * Each tab asks for full parent width and a fixed 40dp height.
 */
package com.garvolio.oops.group.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;

public class NavigationTagTab extends RelativeLayout {

	private TextView titleView;
	private Button tagButton;
	private View leftLine;

	private NavigationTagTab(final Context context) {
		this(context, '\0');
	}

	/**
	 * The byte value is never read; it only selects this overload, which passes through
	 * this(context) to the char constructor.
	 */
	public NavigationTagTab(Context context, byte ignored) {
		this(context);
	}

	@TargetApi(21)
	private NavigationTagTab(final Context context, char ignored) {
		super(context, null, 0);
		// attachToRoot is true, so the returned view is this layout, and lookups on parent and on
		// this find the same children.
		View parent = LayoutInflater.from(context).inflate(R.layout.group_fragment_tablayout_tab_tag, this, true);
		titleView = (TextView) parent.findViewById(R.id.title);
		tagButton = (Button) parent.findViewById(R.id.tag);
		// On API 21 and later, removing the state-list animator stops the Button's default press
		// and elevation animation. The runtime check keeps older devices from calling the method,
		// and @TargetApi only silences lint.
		if(DeviceUtils.isSdkAtLeast21()){
			tagButton.setStateListAnimator(null);
		}
		leftLine = findViewById(R.id.leftLine);
		// The 40dp height is a request; a parent that adds this view with its own layout params
		// replaces it.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtil.dpToPx(context,40f)));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(ColorStateList colorStateList) {
		titleView.setTextColor(colorStateList);
	}

	public void setTagText(String tag) {
		tagButton.setText(tag);
	}

	public void setTagVisibility(int visibility) {
		tagButton.setVisibility(visibility);
	}

	public void setTagBackground(Drawable drawable) {
		tagButton.setBackgroundDrawable(drawable);
	}

	public void setLeftLineViewVisibility(int visibility) {
		leftLine.setVisibility(visibility);
	}
}
