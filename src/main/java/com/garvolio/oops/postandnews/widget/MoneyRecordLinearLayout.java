/*
 * Shows up to six reward givers in a horizontal row, each item an avatar with its reward count
 * that opens that user's studio when tapped, or a placeholder layout when the list is empty.
 */
package com.garvolio.oops.postandnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.pojo.RewardRecordUser;
import com.garvolio.oops.postandnews.pojo.RewardUserList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MoneyRecordLinearLayout extends LinearLayout {
    private LayoutInflater inflater;
    /**
     * Applied to each count label when bindRewardUsers builds it, so it must be set first; until
     * then it is 0, which as an ARGB colour is fully transparent.
     */
    private int textColor;
    public MoneyRecordLinearLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public MoneyRecordLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public MoneyRecordLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOrientation(HORIZONTAL);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public final void bindRewardUsers(RewardUserList rewardUserList) {
        // A null list or null children leaves the current items in place; only a non-null list
        // triggers a rebuild.
        if (rewardUserList!=null && rewardUserList.children!=null) {
            if (rewardUserList.children.size() > 0) {
                ArrayList<RewardRecordUser> list = (ArrayList) rewardUserList.children;
                this.removeAllViews();
                int count = 0;
                // Entries that are not RewardRecordUser are skipped and do not count toward the
                // limit; with ten users, only the first six are added.
                for (Object object : list) {
                    // at most six reward users are shown
                    if (object instanceof RewardRecordUser && count < 6) {
                        final RewardRecordUser userObj = (RewardRecordUser) object;

                        // Inflated without a parent, so the size comes from the addView call
                        // below: -2 is WRAP_CONTENT for the width and -1 is MATCH_PARENT for the
                        // height.
                        View bg = inflater.inflate(R.layout.reward_record_item_layout, null);
                        TextView txt = (TextView) bg.findViewById(R.id.txtTitle);
                        txt.setText(String.valueOf(userObj.rewardCount));
                        txt.setTextColor(textColor);
                        SimpleDraweeView icon = (SimpleDraweeView)bg.findViewById(R.id.imgIcon);
                        ImageLoader.displayFileAuto(icon, userObj.img);
                        icon.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the uid of the final local captured for this item, so each
                                // avatar opens its own user's studio.
                                AppNavigator.openMineStudio(getContext(), userObj.uid);
                            }
                        }));
                        this.addView(bg, -2, -1);
                        count++;
                    }
                }
                this.requestLayout();
            } else {
                // An empty but non-null list replaces any earlier items with the single
                // placeholder view.
                this.removeAllViews();
                this.addView( inflater.inflate(R.layout.reward_record_none_layout,null),
                        -2,-1);
                this.requestLayout();
            }
        }
    }
}
