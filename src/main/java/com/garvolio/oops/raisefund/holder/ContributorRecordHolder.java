/*
 * Shows one contributor's record in a crowdfunding contribution list: avatar, name, amount, pay
 * time, message, a status icon and, for some viewers, the delivery details. The public constructor
 * wires the views through the private one and then records which user id may also see delivery
 * details. bindData stores the contributor and its uid, and onClick later uses that uid to open
 * the contributor's studio. Every bind sets the visibility of the address block explicitly, so a
 * reused row does not keep a previous contributor's delivery details.
 */
package com.garvolio.oops.raisefund.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.raisefund.pojo.ContributorInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 众筹贡献者记录
 */
public final class ContributorRecordHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Formats pay times as year.month.day hour:minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private LinearLayout container;
    private SimpleDraweeView avatarView;
    private final TextView nameText;
    private final TextView moneyText;
    private final TextView payTimeText;
    private final TextView messageText;
    private final TextView realNameText;
    private final TextView phoneText;
    private final TextView addressText;
    private final RelativeLayout addressLayout;
    private final ImageView payStateIcon;
    /**
     * Set only by bindData. Until the first valid bind, contributorUid stays 0 and a click opens
     * the studio for uid 0.
     */
    private ContributorInfo contributor;
    private int contributorUid;
    /**
     * A second user id that may see every contributor's delivery details, alongside each
     * contributor seeing their own. It is fixed when the holder is built.
     */
    private int currentUserId;

    private ContributorRecordHolder(View itemView) {
        super(itemView);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_pic);
        nameText = (TextView) itemView.findViewById(R.id.txt_user_name);
        moneyText = (TextView) itemView.findViewById(R.id.txt_money);
        payTimeText = (TextView) itemView.findViewById(R.id.txt_pay_time);
        messageText = (TextView) itemView.findViewById(R.id.txt_message);
        realNameText = (TextView) itemView.findViewById(R.id.txt_real_name);
        phoneText = (TextView) itemView.findViewById(R.id.txt_phone);
        addressText = (TextView) itemView.findViewById(R.id.txt_address);
        addressLayout = (RelativeLayout) itemView.findViewById(R.id.layout_address);
        payStateIcon = (ImageView) itemView.findViewById(R.id.img_pay_state);
        container = (LinearLayout)itemView.findViewById(R.id.ll_layout);
        // Only the inner container is clickable, so taps anywhere in the row open the
        // contributor's studio.
        container.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Used by callers. It delegates view lookup to the private constructor and then stores the id
     * that widens address visibility.
     */
    public ContributorRecordHolder(View itemView,int currentUserId){
        this(itemView);
        this.currentUserId = currentUserId;
    }

    @Override
    public final void bindData(Object data, int position) {
        // Any other data type leaves the row showing its previous contents.
        if (!(data instanceof ContributorInfo)) return;


        contributor = (ContributorInfo) data;
        contributorUid = contributor.uid;
        ImageLoader.displayFileAuto(avatarView, contributor.userPic);
        nameText.setText(contributor.userName);
        // 金额单位为分,精确到元。
        moneyText.setText("￥" + contributor.money / 100);
        // payTimeMis is read as epoch milliseconds.
        payTimeText.setText(dateFormat.format(new Date(contributor.payTimeMis)));
        messageText.setText(contributor.message);

        Drawable bd = null;
        // Statuses 4 and 6 both show the refund-failed icon. Unknown statuses fall back to the
        // pay-success icon, so the icon is never left empty.
        switch (contributor.status){
            case 1://支付成功
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_paysuccess);
                break;
            case 2://支付未完成
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_payfail);
                break;
            case 3://退款等待
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_cashbacking);
                break;
            case 4://退款失败
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_cashbackfail);
                break;
            case 5://退款成功
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_cashback);
                break;
            case 6 ://退款失败
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_cashbackfail);
                break;
            default:
                bd = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_detail_record_paysuccess);
                break;
        }
        payStateIcon.setImageDrawable(bd);


        // 收货信息只对贡献者本人或指定用户可见
        if ((contributorUid == AccountManager.getInstance().getUid() || AccountManager.getInstance().getUid() == currentUserId)) {
            // Both conditions are needed. An allowed viewer still sees no address block when
            // receiveInfo is blank, for example an empty or whitespace-only string.
            if (StringUtils.isNotBlank(contributor.receiveInfo)) {
                addressLayout.setVisibility(View.VISIBLE);
                phoneText.setText(contributor.receiveMobile);
                realNameText.setText(contributor.receiveName);
                addressText.setText(contributor.receiveInfo);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            // Returning here skips the GONE below, which is only for viewers who are neither the
            // contributor nor the designated user.
            return;
        }
        // The phone, name and address texts are not cleared here; hiding the layout alone keeps
        // them off screen.
        addressLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        AppNavigator.openMineStudio(itemView.getContext(), contributorUid);
    }
}
