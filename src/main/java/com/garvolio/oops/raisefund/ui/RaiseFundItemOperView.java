/*
 * Shows the two action buttons of one fund-raising list item and carries out the chosen action.
 * bindState stores the item's ids, state and fund type, and sets each button's label and enabled
 * look from that state. onClick reads the same state to open an edit, cash-out or bill screen
 * through srcFragment, or to confirm an end or delete request sent through RaiseFundApi. Both
 * request callbacks show a toast and post event 140001 on success. setSrcFragment and bindState
 * are expected before any click, since the navigation calls pass srcFragment and the stored ids.
 */
package com.garvolio.oops.raisefund.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.raisefund.RaiseFundApi;

/**
 * 应援条目的操作按钮
 */
public class RaiseFundItemOperView extends CustomBaseViewRelative implements View.OnClickListener {


    private TextView operButton;
    private TextView publishButton;

    /**
     * The last state given to bindState; setButton colors enabled text by it and onClick
     * dispatches on it.
     */
    private int state;
    private int raiseId;//应援ID
    private int raiserUid;//发起人UID
    private int fundType;

    public RaiseFundItemOperView(Context context) {
        super(context);
    }

    public RaiseFundItemOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_item_oper_view;
    }

    @Override
    protected final void initViews() {

        operButton = (TextView) findViewById(R.id.btn_oper);
        publishButton = (TextView) findViewById(R.id.btn_publish);
        operButton.setOnClickListener(new DelegatingClickListener(this));
        publishButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * The host fragment handed to each AppNavigator screen call in onClick.
     */
    private BaseFragment srcFragment;

    public void setSrcFragment(BaseFragment srcFragment) {
        this.srcFragment = srcFragment;
    }

    /**
     * 根据状态设置两个按钮的文字和可用性
     *
     * @param state
     */
    public final void bindState(int uid, int raiseId, int state, int fundType) {
        // State is assigned before the setButton calls below, which read it for the enabled text
        // color.
        this.state = state;

        this.raiseId = raiseId;
        this.raiserUid = uid;
        this.fundType = fundType;

        // A state outside 0 to 10 matches no case, so both buttons keep their previous text and
        // enabled look.
        switch (state) {
            case 0:
                setButton(operButton, R.string.raise_fund_btn_can_fetch_cash, false);
                setButton(publishButton, R.string.raise_fund_btn_delete_raise, true);
                break;
            case 1:
                setButton(operButton, R.string.raise_fund_btn_can_fetch_cash, false);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 2:
                setButton(operButton, R.string.raise_fund_btn_reedit, true);
                setButton(publishButton, R.string.raise_fund_btn_delete_raise, true);
                break;
            case 3:
                setButton(operButton, R.string.raise_fund_btn_stop_raise, true);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 4:
                setButton(operButton, R.string.raise_fund_btn_apply_cash, true);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 5:
                setButton(operButton, R.string.raise_fund_btn_apply_cash, false);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 6:
                setButton(operButton, R.string.raise_fund_btn_end_raise, true);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, true);
                break;
            case 7:
                setButton(operButton, R.string.raise_fund_btn_apply_cash, true);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 8:
                setButton(operButton, R.string.raise_fund_btn_end_raise, false);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 9:
                setButton(operButton, R.string.raise_fund_btn_end_raise, true);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, false);
                break;
            case 10:
                setButton(operButton, R.string.raise_fund_btn_end_raise, false);
                setButton(publishButton, R.string.raise_fund_btn_publish_bill, true);
                break;
        }
    }

    /**
     * A disabled button is gray and not bold, and a disabled view does not deliver clicks. An
     * enabled one is fake-bold and colored from the current state.
     */
    private void setButton(TextView view, int strStrId, boolean enable) {
        view.setEnabled(enable);
        TextPaint textPaint = view.getPaint();
        if (!enable) {
            view.setTextColor(getResources().getColor(R.color.fans_gray_60_alpha));
            textPaint.setFakeBoldText(false);
        } else {
            textPaint.setFakeBoldText(true);
            view.setTextColor(CommonUtils.getFansColor(getContext(), state));
        }
        view.setText(getResources().getString(strStrId));
    }

    @Override
    public void onClick(View v) {

        // Without a login every tap opens the login screen instead; the cast requires the view's
        // context to be an Activity.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin((Activity) getContext());
        } else {
            switch (v.getId()) {
                case R.id.btn_oper://按钮
                    // The operation button re-edits in state 2, opens cash-out in 3, 4 and 7, and
                    // asks to end in 6 and 9; other states do nothing.
                    switch (state) {
                        case 2:
                            //重新编辑
                            AppNavigator.addRaiseFundCreateFragment(srcFragment, raiserUid, raiseId, fundType);
                            break;
                        case 3:
                        case 7:
                        case 4:
                            //申请提现
                            AppNavigator.addRaiseFundCashFetchFragment(srcFragment, raiseId);
                            break;
                        case 9:
                        case 6:
                            // 结束计划
                        {
                            // The end dialog offers only a confirm button, and raiseId is read
                            // when confirming, not when the dialog opens.
                            DialogBuilder.create(
                                    new MaterialDialog.Builder(getContext())
                                            .title("结束应援提示")
                                            .content(R.string.raise_fund_end_tip)
                                            .positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                                    RaiseFundApi.endRaiseFund(raiseId, endCallback);
                                                }
                                            })
                            ).show();
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                case R.id.btn_publish:
                    // States 0 and 2 ask to delete; any other state opens the bill editor. Per
                    // bindState, that button is enabled only in states 6 and 10.
                    switch (state) {
                        case 0:
                        case 2:
                            //删除计划
                        {
                            DialogBuilder.create(
                                    new MaterialDialog.Builder(getContext())
                                            .title("删除应援提示")
                                            .content(R.string.raise_fund_delete_tip)
                                            .negativeText("取消").positiveText("确定")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                                    // Deletion sends both the record id and the raiser's
                                                    // uid.
                                                    RaiseFundApi.deleteRaiseFund(raiseId, raiserUid, deleteCallback);
                                                }
                                            })
                            ).show();
                        }
                        break;
                        default:
                            AppNavigator.addBillEditFragment(srcFragment, raiseId);
                            break;
                    }
                    break;
            }

        }
    }

    // 申请结束应援callback
    JsonHttpHandler<Resp> endCallback = new JsonHttpHandler<Resp>() {

        // Only onOk is overridden here; a toast confirms, then event 140001 is posted with a null
        // payload.
        @Override
        public void onOk(Resp data) {
            ToastBuilder.with(getContext())
                    .setText("成功结束应援")
                    .show();
            //发送重新加载列表的消息
            EventBus.getInstance().post(140001, null);
        }
    };

    // 删除应援callback
    JsonHttpHandler<Resp> deleteCallback = new JsonHttpHandler<Resp>() {

        // This matches endCallback except for the toast text, so subscribers to 140001 cannot tell
        // an end from a delete by the id alone.
        @Override
        public void onOk(Resp data) {
            ToastBuilder.with(getContext())
                    .setText("成功删除应援")
                    .show();
            //发送重新加载列表的消息
            EventBus.getInstance().post(140001, null);
        }
    };


}
