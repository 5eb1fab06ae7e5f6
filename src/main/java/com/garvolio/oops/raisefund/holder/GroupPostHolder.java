/*
 * Shows a crowdfunding project inside a group post: the project content plus either a contributor
 * strip or a tip when nobody has contributed. bindData stores the project, group and raiser ids
 * that onClick later uses for navigation. Every click first requires a logged-in account and sends
 * guests to the login screen. The content click depends on viewMode, which callers can switch
 * between "info" and "list" before the user taps.
 */
package com.garvolio.oops.raisefund.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.raisefund.pojo.RaiseFundGroupPostInfo;
import com.garvolio.oops.raisefund.ui.ContributorsLinearLayout;
import com.garvolio.oops.raisefund.ui.RaiseFundContentView;

/**
 * 群贴中的众筹条目
 */
public class GroupPostHolder extends BaseViewHolder implements View.OnClickListener {
    protected int raiseId;
    /**
     * 发起者Uid
     */
    public int raiserUid;
    protected RaiseFundContentView contentView;
    protected ContributorsLinearLayout contributorsView; // 贡献者列表
    private TextView tipView;

    /**
     * Read at click time, not at bind time, so a change takes effect on the next tap without
     * rebinding.
     */
    public final void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Defaults to "info", meaning a content tap opens the project detail. Values other than "list"
     * or "info", in any letter case, make content taps do nothing.
     */
    private String viewMode = "info";
    private int groupId;

    public GroupPostHolder(View itemView) {
        super(itemView);
        contentView = (RaiseFundContentView) itemView.findViewById(R.id.raise_container);
        contributorsView = (ContributorsLinearLayout) itemView.findViewById(R.id.contributors);
        tipView = (TextView) itemView.findViewById(R.id.txt_tip);
        // The contributor text colour is set once here and is not changed by binding.
        contributorsView.setTextColor(itemView.getResources().getColor(R.color.oops_15));
        contentView.setOnClickListener(new DelegatingClickListener(this));
        contributorsView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindData(Object data, int position) {
        if (data == null || !(data instanceof RaiseFundGroupPostInfo)) return;
        RaiseFundGroupPostInfo itemInfo = (RaiseFundGroupPostInfo) data;
        this.raiseId = itemInfo.rid;
        this.groupId = itemInfo.gid;
        this.raiserUid = itemInfo.raiserUid;
        contentView.bindInfo(itemInfo);

        // The strip is shown only when at least one contributor exists. Otherwise the tip takes
        // its place, so exactly one of the two is visible after each bind.
        if ( itemInfo!=null && itemInfo.raiseUsers!=null &&
                itemInfo.raiseUsers.contributorInfos!=null &&itemInfo.raiseUsers.contributorInfos.size()>0){
            contributorsView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            contributorsView.bindContributors(itemInfo.raiseUsers);
        }else {
            tipView.setVisibility(View.VISIBLE);
            contributorsView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            // The context is cast to Activity, so the item view must live in an Activity context.
            AppNavigator.openLogin((Activity) itemView.getContext());
            return;
        }
        switch (v.getId()) {
            case R.id.raise_container:
                // "list" opens the group's collection of projects by groupId, while "info" opens
                // this single project by raiseId.
                if(viewMode.equalsIgnoreCase("list")){
                    AppNavigator.openGroupExtendRaiseFunds(v.getContext(),groupId);
                }else if(viewMode.equalsIgnoreCase("info")){
                    AppNavigator.openRaiseFundDetail(v.getContext(), raiseId);
                }


                break;
            case R.id.contributors:


                AppNavigator.openRaiseFundExtend(itemView.getContext(), raiseId, raiserUid);
                break;
        }
    }
}
