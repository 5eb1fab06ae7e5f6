/*
 * Binds one Active row in the activity picker list, showing its name, rule-type label, award count
 * and a date-range label. It also shows a check image when the row's id equals the static
 * AddActivityFragment.selectedActive. The last bound Active is kept so callers can read it back
 * through getActivity(). The join layout is hidden once, in the constructor.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.fragment.AddActivityFragment;
import com.garvolio.oops.welfare.pojo.Active;

/**
 * 活动
 */
public final class ActivityHolder extends BaseViewHolder {

    private ImageView chooseImage;
    private TextView titleText,awardCountText,
            timeRankText,awardText;
    private View joinLayout;
    /**
     * Last Active given to bindData; null until the first bind with an Active, and left unchanged
     * when bindData gets any other type.
     */
    private Active activity;

    public Active getActivity() {
        return activity;
    }

    public ActivityHolder(View view) {
        super(view);
        chooseImage = (ImageView) view.findViewById(R.id.imgChoose);
        titleText = (TextView) view.findViewById(R.id.txtActivityTitle);
        awardCountText = (TextView) view.findViewById(R.id.txtAwardCount);
        timeRankText = (TextView) view.findViewById(R.id.txtTimeRank);
        joinLayout = view.findViewById(R.id.layJoinActivity);
        awardText = (TextView) view.findViewById(R.id.txtGetAward);
        // Hidden once at construction; nothing in this class shows it again.
        joinLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindData(Object data, int position) {
        if(data instanceof Active){
            activity = (Active) data;
            titleText.setText(activity.getName()==null ? null : activity.getName());
            String second = activity.getAct_rule_type_name() != null ? activity.getAct_rule_type_name() : null;
            awardText.setText(second);
            // A blank matter_num is shown as "0" rather than an empty label.
            awardCountText.setText(StringUtils.isBlank(activity.getMatter_num()) ? "0" : activity.getMatter_num());
            // Picks one of four labels: both times give "start ~ end", only an end gives the
            // deadline prefix plus the end, only a start gives the start-date prefix plus the
            // start, and neither gives the no-validity text.
            if(StringUtils.isNotBlank(activity.getStart_time()) && StringUtils.isNotBlank(activity.getEnd_time())){
                timeRankText.setText(activity.getStart_time()+" ~ "+activity.getEnd_time());
            }else if(StringUtils.isBlank(activity.getStart_time()) && StringUtils.isNotBlank(activity.getEnd_time())){
                timeRankText.setText("截止日期："+activity.getEnd_time());
            }else if(StringUtils.isNotBlank(activity.getStart_time()) && StringUtils.isBlank(activity.getEnd_time())){
                timeRankText.setText("开始日期："+activity.getStart_time());
            }else{
                timeRankText.setText("无有效期");
            }
            // Compares against the static selection held by AddActivityFragment, which must be set
            // before rows bind. Both branches are needed because holders are recycled, so a reused
            // view must drop a check left from its previous row.
            if(activity.getId().equals(AddActivityFragment.selectedActive.getId())){
                // Visibility is changed only when it actually differs, so GONE and VISIBLE are the
                // only two states this row uses.
                if(chooseImage!=null && chooseImage.getVisibility() == View.GONE){
                    chooseImage.setVisibility(View.VISIBLE);
                }
            }else{
                if(chooseImage!=null && chooseImage.getVisibility() == View.VISIBLE){
                    chooseImage.setVisibility(View.GONE);
                }
            }
        }
    }

}
