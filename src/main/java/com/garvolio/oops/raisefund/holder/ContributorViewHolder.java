/*
 * Shows one contributor to a fund: avatar, name, payment status, amount, payment time and message,
 * plus a delivery block with phone, real name and address. Whether the delivery block shows
 * depends on the viewer: the logged-in uid is compared with the contributor uid kept from bindData
 * and with the raiser uid given through setRaiserUid. setRaiserUid must therefore be called before
 * bindData for the raiser to see the block. Tapping the row calls AppNavigator.openMineStudio with
 * the contributor's uid.
 */
package com.garvolio.oops.raisefund.holder;

import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.raisefund.pojo.ContributorInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ContributorViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView phoneText;
    private TextView realNameText;
    private TextView moneyText;
    private TextView addressText;
    private TextView messageText;
    private TextView timeText;
    private TextView stateText;
    private SimpleDraweeView userIcon;
    private TextView userName;
    private View addressLayout;
    private int contributorUid;
    /**
     * Stays 0 until setRaiserUid is called; while it is 0, the raiser test in bindData matches
     * only a viewer whose uid is also 0.
     */
    private int raiserUid;

    public final void setRaiserUid(int raiserUid) {
        this.raiserUid = raiserUid;
    }

    public ContributorViewHolder(View view) {
        super(view);
        this.userIcon = (SimpleDraweeView) view.findViewById(R.id.sdv_user_icon);
        this.userName = (TextView) view.findViewById(R.id.txt_user_name);
        this.moneyText = (TextView) view.findViewById(R.id.contributor_money);
        this.timeText = (TextView) view.findViewById(R.id.contributor_time);
        this.stateText = (TextView) view.findViewById(R.id.contributor_state);
        this.messageText = (TextView) view.findViewById(R.id.txt_message);
        this.addressLayout = view.findViewById(R.id.layout_address);
        this.phoneText = (TextView) view.findViewById(R.id.txt_phone);
        this.realNameText = (TextView) view.findViewById(R.id.txt_real_name);
        this.addressText = (TextView) view.findViewById(R.id.txt_address);
        view.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindData(Object dataObj, int position) {
        String state;
        // Null or non-ContributorInfo data changes nothing, so the views keep whatever an earlier
        // bind set.
        if (dataObj != null && (dataObj instanceof ContributorInfo)) {
            ContributorInfo contributorInfo = (ContributorInfo) dataObj;
            // Kept both for the visibility check below and for the row click.
            this.contributorUid = contributorInfo.uid;
            ImageLoader.displayFileAuto(this.userIcon, contributorInfo.userPic);
            this.userName.setText(contributorInfo.userName);
            TextView textView = this.stateText;
            // Status 1 shows 支付成功, 2 shows 支付失败, 3 shows 退款中, 4 and 6 both show 退款失败, and 5 shows
            // 已退款; any other value, including 0, falls to the default and shows 支付成功.
            switch (contributorInfo.status) {
                case 1:
                    state = "支付成功";
                    break;
                case 2:
                    state = "支付失败";
                    break;
                case 3:
                    state = "退款中";
                    break;
                case 4:
                    state = "退款失败";
                    break;
                case 5:
                    state = "已退款";
                    break;
                case 6:
                    state = "退款失败";
                    break;
                default:
                    state = "支付成功";
                    break;
            }
            textView.setText(state);
            // Amounts are in hundredths, so money 1999 shows as 贡献：￥19.99.
            this.moneyText.setText("贡献：￥" + String.valueOf(contributorInfo.money / 100.0f));
            TextView textView2 = this.timeText;
            StringBuilder sb = new StringBuilder();
            sb.append("支付时间：");
            // payTime is appended as received, with no formatting here.
            sb.append(contributorInfo.payTime);
            textView2.setText(sb.toString());
            TextView textView3 = this.messageText;
            // state is reused for the message text once the status label has been set.
            if (StringUtils.isNotBlank(contributorInfo.message)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("留言：");
                sb2.append(contributorInfo.message);
                state = sb2.toString();
            } else {
                state = "留言：无";
            }
            textView3.setText(state);
            // 收货信息只对赞助人本人和发起人显示
            if (contributorUid != AccountManager.getInstance().getUid() && AccountManager.getInstance().getUid() != raiserUid) {
                this.addressLayout.setVisibility(View.GONE);
            } else if (StringUtils.isNotBlank(contributorInfo.receiveInfo)) {
                // Reached only when the viewer is the contributor or the raiser and receiveInfo is
                // not blank; phone and name are shown as given.
                this.addressLayout.setVisibility(View.VISIBLE);
                this.phoneText.setText(contributorInfo.receiveMobile);
                this.realNameText.setText(contributorInfo.receiveName);
                this.addressText.setText(contributorInfo.receiveInfo);
            } else {
                // The viewer is allowed but receiveInfo is blank, so the whole block is hidden
                // rather than shown with empty fields.
                this.addressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // contributorUid comes from the last successful bind and is 0 before any bind.
        AppNavigator.openMineStudio(itemView.getContext(), contributorUid);
    }
}
