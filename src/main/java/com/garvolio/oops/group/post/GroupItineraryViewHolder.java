/*
 * Renders one Itinerary entry in a group's trip list and opens the related post on tap. bindData
 * splits the date into two labels and toggles the location icon. It also fills the theme, place,
 * type and time labels, each with a prefix or empty. It stores the group id, post id and position,
 * which onClick passes to the post detail screen after reporting a click event.
 */
package com.garvolio.oops.group.post;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.stat.EventReporter;

/**
 * 行程项
 *
 */
public final class GroupItineraryViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView dateText;
    private TextView yearsText;
    private TextView themeText;
    private TextView placeText;
    private TextView typeText;
    private TextView timeText;
    private ImageView locationIcon;
    private View container;

    private int groupId;
    private int postId;
    private int position;
    /**
     * Cached from the item view at construction and reused for navigation in onClick.
     */
    private Context context;

    public GroupItineraryViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.dateText = (TextView) itemView.findViewById(R.id.txtRouteDate);
        this.yearsText = (TextView) itemView.findViewById(R.id.txtRouteYears);
        this.themeText = (TextView) itemView.findViewById(R.id.txtRouteTheme);
        this.placeText = (TextView) itemView.findViewById(R.id.txtRoutePlace);
        this.typeText = (TextView) itemView.findViewById(R.id.txtRouteType);
        this.timeText = (TextView) itemView.findViewById(R.id.txtRouteTime);
        this.locationIcon = (ImageView) itemView.findViewById(R.id.img_location);
        this.container =(itemView.findViewById(R.id.layRoute));
        // Only layRoute is wired for clicks, and it reaches onClick through
        // DelegatingClickListener.
        this.container.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object data, int position) {
        if (data instanceof Itinerary) {
            final Itinerary route = (Itinerary) data;
            this.position = position;
            if (route != null) {
                this.groupId = route.getGid();
                this.postId = route.getPid();
                String date = route.getItinerary_date();
                if (StringUtils.isNotBlank(date)) {
                    // The text after the last hyphen goes to dateText and the text before it to
                    // yearsText, so "A-B-C" gives "C" and "A-B". A non-blank date must contain a
                    // hyphen: without one, lastIndexOf gives -1 and substring(0, -1) throws. A
                    // blank date leaves both labels with their text from the previous bind.
                    this.dateText.setText(date.substring(date.lastIndexOf("-") + 1));
                    this.yearsText.setText(date.substring(0, date.lastIndexOf("-")));
                }

                // The icon is visible only when getItinerary_sdk_location is non-blank. placeText
                // is filled separately from getItinerary_location below.
                if (StringUtils.isBlank(route.getItinerary_sdk_location()))
                    this.locationIcon.setVisibility(View.GONE);
                else
                    this.locationIcon.setVisibility(View.VISIBLE);

                // date is reused as scratch for each remaining label. A blank value sets the label
                // to "" so recycled rows show no stale text. A present value gets its prefix, so a
                // title "X" shows as "主题：X".
                date = route.getItinerary_title();
                if (StringUtils.isBlank(date)) {
                    date = "";
                } else {
                    date = "主题：" + date;
                }
                this.themeText.setText(date);
                date = route.getItinerary_location();
                if (StringUtils.isBlank(date)) {
                    date = "";
                } else {
                    date = "地点：" + date;
                }
                this.placeText.setText(date);
                date = route.getItinerary_type();
                if (StringUtils.isBlank(date)) {
                    date = "";
                } else {
                    date = "类型：" + date;
                }
                this.typeText.setText(date);
                date = route.getItinerary_minute();
                if (StringUtils.isBlank(date)) {
                    date = "";
                } else {
                    date = "时间：" + date;
                }
                this.timeText.setText(date);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.layRoute:
                // The event is reported before navigating. The position passed on is the adapter
                // position from the last bind.
                EventReporter.reportEvent("进帖子详情页的点击", "团主页-行程");
                AppNavigator.openPostDetail(this.context, this.groupId, this.postId, this.position);
                break;
        }
    }
}
