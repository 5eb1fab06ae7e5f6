/*
 * Badge view that shows only the first of a comma-separated list of badge codes. Codes 1 to 8
 * appear as a small sticker image. Codes 9 and above appear as a text label on a sticker
 * background, using the first of the comma-separated names. In the XML constructor, the initial
 * codes and names come from the GroupBadge styleable attributes and initViews binds them. Callers
 * such as GroupActivityContentView rebind it through bindBadge.
 */
package com.garvolio.oops.group.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.widget.BaseView;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.StickerResourceMap;

/**
 * 徽章
 */
public class GroupBadge extends BaseView{

	private TextView badgeText;
	private ImageView badgeImage;
	/**
	 * Empty by default. The XML constructor replaces both with the attribute values read from the
	 * styleable.
	 */
	private String badgeCodes = "";
	private String badgeNames = "";

	public GroupBadge(Context context) {
		super(context);
	}

	public GroupBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0 and 1 follow the attribute order in the GroupBadge styleable, codes first and
		// then names. recycle returns the TypedArray once both are read.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GroupBadge);
		badgeCodes = ta.getString(0);
		badgeNames = ta.getString(1);
		ta.recycle();
	}

	@Override
	public int getLayoutId() {
		return R.layout.custom_group_badge_layout;
	}

	@Override
	public final void initViews() {
		badgeText = (TextView) findViewById(R.id.txtBadge);
		badgeImage = (ImageView) findViewById(R.id.imgBadge);
		bindBadge(badgeCodes, badgeNames);
	}

	public final void bindBadge(String codes, String names) {
		// Both views are hidden first, so a code that maps to nothing leaves the badge empty
		// instead of showing the previous badge.
		badgeImage.setVisibility(View.GONE);
		badgeText.setVisibility(View.GONE);
		/**
		 * 徽章编码，可以有多个徽章，用逗号隔开，这里只取第一个
		 * */
		if (!StringUtils.isBlank(codes)) {
			String[] badgeArray = codes.split(",");
			if (!StringUtils.isBlank(badgeArray[0])) {
				// For example, "12,3" uses only 12 and takes the background-and-name branch. "5,7"
				// shows the small icon for 5. A value of 0 or less shows nothing.
				int index = StringUtils.parseInt(badgeArray[0]);
				if (index > 0) {
					if (index < 9) {
						int resId = StickerResourceMap.getInstance().getSmallStickerIcon(index);
						// A resource id of 0 or less means the code has no sticker, so nothing is
						// shown.
						if (resId > 0) {
							badgeImage.setVisibility(View.VISIBLE);
							badgeImage.setImageResource(resId);
						}
					} else {
						int resId = StickerResourceMap.getInstance().getStickerBackground(index);
						if (resId > 0) {
							String name = "";
							if (!StringUtils.isBlank(names)) {
								String[] nameArray = names.split(",");
								if (!StringUtils.isBlank(nameArray[0])) {
									name =  nameArray[0];
								}	
							}
							// A code of 9 or more shows nothing when no non-blank first name is
							// given, even if it has a background.
							if(!StringUtils.isBlank(name)){
								// A name longer than 3 by getByteLength is shortened with
								// truncateByWidth before it is shown.
								if(StringUtils.getByteLength(name) > 3){
									name = StringUtils.truncateByWidth(name);
								}
								badgeText.setText(name);
								badgeText.setVisibility(View.VISIBLE);
								badgeText.setBackgroundResource(resId);
							}
							
						}
					}
				}
			}
		}
	}

}
