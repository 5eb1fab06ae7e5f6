/*
 * Fills one list card from a RaiseFundInfo: status tag and text, title, raised and target amounts,
 * percentage, participant count, end time and a progress bar whose drawable depends on the status.
 * initViews looks up the child views, reads the logged-in uid once and routes clicks on the whole
 * card to onClick. setData tints two tag drawables with a status color, fills the texts and picks
 * the progress drawable. onClick sends a logged-out user to login and otherwise opens the detail
 * page for the raiseId from the last setData call.
 */
package com.garvolio.oops.raisefund.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;

public class RaiseManagerContentView extends CustomBaseViewRelative implements View.OnClickListener {

    protected ImageView stateIcon;
    protected TextView stateText;
    protected TextView nameText;
    protected TextView raisedMoneyText;
    protected TextView percentText;
    protected TextView needMoneyText;
    protected TextView userNumText;
    protected TextView expireTimeText;
    protected ImageView moneyIcon;
    protected ProgressBar progressBar;

    /**
     * Read once in initViews and passed with the raiser uid to getRaiseFundStateText.
     */
    protected int currentUid;
    /**
     * Kept from the last non-null setData call for onClick; stays 0 if setData never ran with
     * data.
     */
    protected int raiseId;
    /**
     * First is the tinted corner tag for stateIcon, second the tinted money tag for moneyIcon;
     * rebuilt on every setData call.
     */
    protected Pair<Drawable,Drawable> tagDrawables;

    public RaiseManagerContentView(Context context) {
        super(context);
    }

    public RaiseManagerContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_item_content_view;
    }

    @Override
    protected final void initViews() {
        stateIcon = (ImageView)findViewById(R.id.img_state);
        stateText = (TextView)findViewById(R.id.txt_state);
        nameText = (TextView)findViewById(R.id.txt_name);

        moneyIcon = (ImageView)findViewById(R.id.money_icon);
        raisedMoneyText = (TextView)findViewById(R.id.txt_raised_money) ;
        percentText = (TextView)findViewById(R.id.txt_percent_money) ;
        needMoneyText = (TextView)findViewById(R.id.txt_money_need) ;
        userNumText = (TextView)findViewById(R.id.txt_user_num) ;
        expireTimeText = (TextView)findViewById(R.id.txt_expire_time_s);
        progressBar = (ProgressBar)findViewById(R.id.progressBar) ;

        currentUid = AccountManager.getInstance().getUid() ;
        // The listener is on the card itself, so a tap anywhere on the item opens login or the
        // detail page.
        setOnClickListener(new DelegatingClickListener(this));

        // Tilts the state label by 8 degrees.
        stateText.setRotation(8.0f);
    }

    public final void setData(RaiseFundInfo info){
        // A null info leaves all shown content and raiseId as they were.
        if(info == null) return;
        raiseId = info.rid ;

        int color = CommonUtils.getFansTextColor(info.status);
        Drawable cornerRadius = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.global_cornertag);
        Drawable fansMoneyRadius = AppRuntime.getAppContext().getResources().getDrawable(R.drawable.support_list_money_tag);
        // mutate gives each drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable mutate1 = cornerRadius.mutate();
        Drawable mutate2 = fansMoneyRadius.mutate() ;
        mutate1.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mutate2.setColorFilter(color,PorterDuff.Mode.SRC_IN);
        tagDrawables = Pair.create(mutate1,mutate2);

        if(tagDrawables != null){
            int fansColor = CommonUtils.getFansColor(getContext(), info.status);
            stateIcon.setImageDrawable(tagDrawables.first);
            stateText.setText(CommonUtils.getRaiseFundStateText(info.status, info.raiserUid, currentUid));
            nameText.setText(info.title);

            moneyIcon.setImageDrawable(tagDrawables.second);
            // The stored amount is divided by 100 as a float, for example 12345 gives "123.45" and
            // 500 gives "5.0".
            raisedMoneyText.setText(String.valueOf((1.F*info.raisedMoney)/100));
            raisedMoneyText.setTextColor(fansColor);
            // The same percentMoney also sets the progress below, where the int cast drops any
            // fraction.
            percentText.setText(String.valueOf(info.percentMoney) + "%");
            percentText.setTextColor(fansColor);

            // Same division by 100 as the raised amount, for example 100000 gives "1000.0".
            needMoneyText.setText("应援目标金额:" + String.valueOf(info.needMoney/100.F));
            userNumText.setText("参与人数:" + CountFormatter.formatCount(info.userNum).toString() + "人");
            expireTimeText.setText("结束:" + info.expireTime);

            Drawable progressDrawable;
            // Status picks one of four progress drawables; any status not listed gets the green
            // one, like 1, 3, 4 and 5.
            switch (info.status) {
                case 0:
                    progressDrawable =  AppRuntime.getAppContext().getResources().getDrawable(R.drawable.common_yellow_progress_horizontal);
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                    progressDrawable =  AppRuntime.getAppContext().getResources().getDrawable(R.drawable.common_green_progress_horizontal);
                    break;
                case 2:
                case 7:
                    progressDrawable =  AppRuntime.getAppContext().getResources().getDrawable(R.drawable.common_red_progress_horizontal);
                    break;
                case 6:
                case 8:
                case 9:
                case 10:
                    progressDrawable =  AppRuntime.getAppContext().getResources().getDrawable(R.drawable.common_black_progress_horizontal);
                    break;
                default:
                    progressDrawable =  AppRuntime.getAppContext().getResources().getDrawable(R.drawable.common_green_progress_horizontal);
                    break;
            }
            progressBar.setProgressDrawable(progressDrawable);
            // With a max of 100 the percentage is used directly as progress, and ProgressBar
            // clamps values above the max.
            progressBar.setMax(100);//百分比总额
            progressBar.setProgress((int) info.percentMoney);
        }
    }

    @Override
    public void onClick(View v) {
        // Assumes the view's context is an Activity, since the cast would throw for any other
        // context.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity)v.getContext()) ;
        } else {
            AppNavigator.openRaiseFundDetail(v.getContext(),raiseId);
        }
    }

}
