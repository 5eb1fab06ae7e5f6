/*
 * Shows one of the user's groups in a list row and opens that group on a tap. The constructor
 * looks up the six views once and sets this holder as the click listener. bindData fills the views
 * from a MyGroupInfo and keeps it in info, and onClick later reads its gid, so a tap opens the
 * group the row was last bound to.
 */
package com.garvolio.oops.fansgroup.viewholder;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.R;
import com.garvolio.oops.fansgroup.model.MyGroupInfo;

/**
 * One of the user's groups: logo, name with its type badge, level, contribution, sign-in state
 * and the group's current mark (raise, activity or goods). A click opens the group.
 */
public final class MyGroupViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final SimpleDraweeView logoView;
    private final TextView nameView;
    private final TextView levelView;
    private final TextView contributionView;
    private final TextView signView;
    private final TextView markView;
    /**
     * Set by bindData; it is null until the first MyGroupInfo is bound, and until then a tap does
     * nothing.
     */
    private MyGroupInfo info;

    public MyGroupViewHolder(View itemView) {
        super(itemView);
        logoView = (SimpleDraweeView) itemView.findViewById(R.id.groupLogo);
        nameView = (TextView) itemView.findViewById(R.id.groupName);
        levelView = (TextView) itemView.findViewById(R.id.groupLevel);
        contributionView = (TextView) itemView.findViewById(R.id.groupContribution);
        signView = (TextView) itemView.findViewById(R.id.groupSign);
        markView = (TextView) itemView.findViewById(R.id.groupMark);
        itemView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindData(Object data, int position) {
        // Other data returns early, leaving the views and info from the previous bind.
        if (!(data instanceof MyGroupInfo)) {
            return;
        }
        info = (MyGroupInfo) data;
        ImageLoader.displayFileAuto(logoView, info.groupLogo);
        nameView.setText(info.groupName);
        nameView.setCompoundDrawables(info.groupTypeDrawable, null, null, null);
        levelView.setText("Lv." + info.userLevel);
        // Shows the contribution over the next level's threshold; for example, 30 and 100 give
        // "30/100".
        contributionView.setText(info.contribution + "/" + info.nextLvContribution);
        signView.setText(info.isSign() ? "已签到" + info.signDay + "天" : "未签到");
        // With no mark, or one whose haveMark is false, the view is set to GONE so a reused row
        // does not keep an earlier group's mark.
        if (info.mark != null && info.mark.haveMark()) {
            markView.setVisibility(View.VISIBLE);
            markView.setText(info.mark.getMarkName());
            markView.setTextColor(itemView.getResources().getColor(info.mark.getMarkColorResId()));
        } else {
            markView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (info != null) {
            AppNavigator.openGroup(itemView.getContext(), info.gid);
        }
    }
}
