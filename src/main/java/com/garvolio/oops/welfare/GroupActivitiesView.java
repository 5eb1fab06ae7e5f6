/*
 * A card view that inflates a layout and shows one welfare content item's cover, join count,
 * status tag, title, group name and creation date, and opens the activity detail page when the
 * cover is tapped. The constructor looks up the child views and tilts the state label once.
 * setContent then fills those views and stores the item. onClick reads the stored item's id, so
 * setContent with non-null content has to run before any cover tap.
 */
package com.garvolio.oops.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.welfare.pojo.WelfareNodePageContent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupActivitiesView extends RelativeLayout implements View.OnClickListener{

    private SimpleDraweeView coverImage;
    private TextView joinCountText;
    private SimpleDraweeView statusImage;
    private TextView stateText;
    
    private TextView titleText;
    private TextView fromText;
    private TextView dateText;
    
    /**
     * Last non-null item passed to setContent; onClick reads its id for the detail page, and it
     * stays null until then.
     */
    private WelfareNodePageContent content;
    
    public GroupActivitiesView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wealfare_group_activities, this, true);
        coverImage = (SimpleDraweeView) this.findViewById(R.id.activitiesCover);
        joinCountText = (TextView) this.findViewById(R.id.activitiesJoinCount);
        stateText = (TextView) findViewById(R.id.txt_state);
        statusImage = (SimpleDraweeView) findViewById(R.id.sdvStatus);
        titleText = (TextView) this.findViewById(R.id.activitiesTitle);
        fromText = (TextView) this.findViewById(R.id.activitiesFrom);
        dateText =  (TextView) this.findViewById(R.id.activitiesDate);
        coverImage.setOnClickListener(new DelegatingClickListener(this));
        // Rotates the state label 20 degrees and shifts it 10dp right and 5dp down. This is set
        // only once here because setContent never changes it.
        ViewHelper.setRotation(stateText, 20.0F);
        ViewHelper.setTranslationX(stateText, ScreenUtil.dpToPx(getContext(), 10.0F));
        ViewHelper.setTranslationY(stateText, ScreenUtil.dpToPx(getContext(), 5.0F));
    }
    
    public final void setContent(WelfareNodePageContent content) {
        // Null content is ignored, leaving the previous item's views and the stored content
        // unchanged.
        if(content != null) {
            this.content = content;
            // Default corner tag colour; only the first status branch replaces it.
            int color = R.color.fans_10_60_alpha;
            ImageLoader.displayFileAuto(coverImage, content.pic);
            String state = content.status;
            if(state.equals("")) {
                stateText.setText("");
                color = R.color.fans_7;
            } else if(state.equals(""))  {
                stateText.setText("");
            } else {
                stateText.setText("");
            }
            statusImage.setImageDrawable(BitmapUtils.getCornerTagDrawable(color));
            joinCountText.setText("" + content.click_num);
            titleText.setText(content.title);
            fromText.setText("" + content.groupName);
            // createTime is taken as seconds and multiplied by 1000 for the millisecond Date
            // constructor, so 1000 seconds becomes 1,000,000 ms. The cast to long comes before the
            // multiply, so large values do not overflow int.
            dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(((long)content.createTime) * 1000)));
        }
    }

    @Override
    public void onClick(View v) {
        AppNavigator.openActivityDetail(getContext(), content.id);
    }
}
