/*
 * Binds a RaiseFundGroupPostInfo into a fund-raising content view and a contributor strip, and
 * shows a tip text instead when there are no contributors. Taps require login. A tap on the
 * content view opens either the group's raise-fund list or one raise's detail, depending on mode.
 * A tap on the contributor strip opens the contributor view for the raise and its raiser.
 */
package com.garvolio.oops.group.post;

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
 * 集资ViewHolder
 *
 */
public final class RaiseFundViewHolder extends BaseViewHolder implements View.OnClickListener{


    protected int raiseId;
    private TextView tipText;
    protected RaiseFundContentView contentView;
    protected ContributorsLinearLayout contributorsView;
    /**
     * Compared case-insensitively in onClick. "list" opens the group's raise-fund list, "info"
     * opens the single raise's detail, and any other value makes a content tap do nothing.
     */
    private String mode= "info";
    public int raiserUid;
    private int groupId;

    public RaiseFundViewHolder(View itemView) {
        super(itemView);
        this.contentView = (RaiseFundContentView)itemView.findViewById(R.id.raise_container);
        this.contentView.setOnClickListener(new DelegatingClickListener(this));
        this.contributorsView = (ContributorsLinearLayout)itemView.findViewById(R.id.contributors);
        this.tipText = (TextView)itemView.findViewById(R.id.txt_tip);
        this.contributorsView.setTextColor(itemView.getResources().getColor(R.color.oops_15));
        this.contributorsView.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object data, int position) {
        // Invalid data returns before any field changes, so the ids from the previous bind remain.
        if(data == null || !(data instanceof RaiseFundGroupPostInfo))
        {
            return;
        }
        final RaiseFundGroupPostInfo raiseFund = (RaiseFundGroupPostInfo)data;
        this.raiseId = raiseFund.rid;
        this.groupId = raiseFund.gid;
        this.raiserUid = raiseFund.raiserUid;
        this.contentView.bindInfo(raiseFund);
        // After each bind, exactly one of the strip and the tip is visible. The strip shows when
        // contributorInfos is non-empty; the tip shows otherwise, including when raiseUsers or the
        // list is null.
        if(raiseFund != null && raiseFund.raiseUsers != null && raiseFund.raiseUsers.contributorInfos != null && raiseFund.raiseUsers.contributorInfos.size()>0) {
            this.contributorsView.setVisibility(View.VISIBLE);
            this.tipText.setVisibility(View.GONE);
            this.contributorsView.bindContributors(raiseFund.raiseUsers);
        }else{
            this.tipText.setVisibility(View.VISIBLE);
            this.contributorsView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        // A logged-out tap on either view goes to login, and the cast needs an Activity context.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity) this.itemView.getContext());
        } else {
            switch (v.getId()) {
                case R.id.raise_container:
                    if(mode.equalsIgnoreCase("list")){
                        AppNavigator.openGroupExtendRaiseFunds(v.getContext(), groupId);
                    }else if(mode.equalsIgnoreCase("info")){
                        AppNavigator.openRaiseFundDetail(v.getContext(), this.raiseId);
                    }
                    break;
                case R.id.contributors:
                    AppNavigator.openRaiseFundExtend(this.itemView.getContext(), this.raiseId, raiserUid);
                    break;
            }
        }

    }
}
