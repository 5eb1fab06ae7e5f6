/*
 * Shows a horizontal row of avatars, one per LuckFloorUser, each opening that creator's studio
 * when tapped; it has no item limit and hides the count label of the shared item layout.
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
import com.garvolio.oops.postandnews.pojo.LuckFloorUser;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RewardRecordLinearLayout extends LinearLayout
{

    public RewardRecordLinearLayout(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public RewardRecordLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public RewardRecordLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
    }

    /**
     * users must be a java.util.ArrayList or null; null leaves the existing avatars untouched,
     * while any list, even an empty one, clears them first. Entries of other types are skipped.
     */
    public final void bindLuckFloorUsers(Object users)
    {
        if (users != null)
        {
            ArrayList list = (ArrayList)users;
            removeAllViews();
            for (Object object : list)
            {
                if (object instanceof LuckFloorUser)
                {
                    final LuckFloorUser user = (LuckFloorUser)object;
                    View itemView = inflater.inflate(R.layout.reward_record_item_layout, null);
                    ((TextView)itemView.findViewById(R.id.txtTitle)).setVisibility(8);
                    SimpleDraweeView simpledraweeview = (SimpleDraweeView)itemView.findViewById(R.id.imgIcon);
                    simpledraweeview.setOnClickListener(new DelegatingClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Navigation uses the clicked view's context and the nested user's
                            // create_id, from the same record whose create_icon fills the avatar.
                            AppNavigator.openMineStudio(v.getContext(), user.user.create_id);
                        }
                    }));
                    ImageLoader.displayFileAuto(simpledraweeview, user.user.create_icon);
                    addView(itemView, -2, -1);
                }
            }
            requestLayout();
        }
    }

    /**
     * Assigned in each constructor, before any bind call can use it.
     */
    private LayoutInflater inflater;
}
