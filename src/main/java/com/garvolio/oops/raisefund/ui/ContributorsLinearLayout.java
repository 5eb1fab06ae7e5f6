/*
 * A horizontal strip of contributor tiles in which each tile shows an amount label and an avatar.
 * bindContributors removes the current tiles and adds at most six new ones. The text colour is
 * read while binding, so setTextColor must be called before bindContributors for it to take
 * effect.
 */
package com.garvolio.oops.raisefund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.raisefund.pojo.ContributorInfo;
import com.garvolio.oops.raisefund.pojo.ContributorList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ContributorsLinearLayout extends LinearLayout {

    /**
     * Stays 0 until setTextColor is called, and 0 is a fully transparent ARGB colour.
     */
    private int textColor;
    private LayoutInflater inflater;


    public ContributorsLinearLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public ContributorsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public ContributorsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The orientation is forced to horizontal after XML inflation. Views built in code skip
        // this step but already default to horizontal.
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public final void bindContributors(ContributorList contributors) {
        // For null contributors, a null list or an empty list, the method returns without removing
        // anything, so the earlier tiles stay on screen.
        if (contributors != null && contributors.contributorInfos != null && contributors.contributorInfos.size() > 0) {
            // The cast requires the list to be an ArrayList, and any other List implementation
            // throws ClassCastException here.
            ArrayList<ContributorInfo> infos = (ArrayList<ContributorInfo>) contributors.contributorInfos;
            //先删除以前的
            this.removeAllViews();
            // 只看6个打赏人
            int index = 0;
            for (Object obj : infos) {
                // Once six tiles are added, the loop keeps iterating but adds nothing more.
                if (obj instanceof ContributorInfo && index < 6) {
                    index++;
                    ContributorInfo info = (ContributorInfo) obj;
                    // The tile is inflated without a parent, so its layout params come from the
                    // addView call below.
                    View itemView = inflater.inflate(R.layout.reward_record_item_layout, null);
                    TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                    // The amount is stored in hundredths and truncated to whole units, so 123456
                    // becomes 1234.
                    int money = (int) (info.money / 100f);
                    StringBuffer sb;
                    if (money < 0) {
                        sb = new StringBuffer(String.valueOf(money));
                    } else {
                        // Amounts of 1000 or more are shortened to thousands with "K+", so 1234
                        // shows "1K+" and 999 shows "999". A negative amount is shown as it is,
                        // for example -5.
                        int thousand = money / 1000;
                        if (thousand <= 0) {
                            sb = new StringBuffer(String.valueOf(money % 1000));
                        } else {
                            sb = new StringBuffer(String.valueOf(thousand)).append("K+");
                        }
                    }
                    txtTitle.setText("\uffe5" + String.valueOf(sb));
                    txtTitle.setTextColor(textColor);
                    SimpleDraweeView imgIcon = (SimpleDraweeView) itemView.findViewById(R.id.imgIcon);
                    ImageLoader.displayFileAuto(imgIcon, info.userPic);
                    // Each tile is as wide as its content and as tall as this layout.
                    addView(itemView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
            }
            requestLayout();
        }
    }
}
