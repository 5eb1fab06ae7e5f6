/*
 * Full-screen dialog where a user pledges money to a fundraising target and pays for it. The
 * dialog checks the amount, the message and, when needed, a delivery address, then creates an
 * order. bindViews reads the target id, name, per-person minimum and address flag from the
 * request, and it pre-fills the amount with that minimum. Address views are filled from event
 * 140004 or from a result with request code 101. Confirming sends the order through RaiseFundApi.
 * orderCallback opens a web payment page for result 201, and a successful payment closes the
 * dialog through messageHandler after 500 ms.
 */
package com.garvolio.oops.raisefund.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.FullDialogFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.FundOrderCreate;
import com.garvolio.oops.raisefund.pojo.GoodsReceipt;
import com.garvolio.oops.web.FansWebActivity;

import cz.msebera.android.httpclient.Header;

public class RaiseFundAffirmDialog extends FullDialogFragment implements View.OnClickListener {

    /**
     * 应援者布局
     */
    private View contributorLayout;

    /**
     * 应援金额
     */
    private EditText contributeMoneyEdit;

    /**
     * 留言备注
     */
    private EditText messageEdit;

    /**
     * 提示
     */
    private TextView tipText;

    /**
     * 我要应援须知
     */
    private TextView supportText;

    /**
     * 取消按钮
     */
    private Button cancelButton;

    /**
     * 确定按钮
     */
    private Button affirmButton;

    /**
     * 填写收货地址布局
     */
    private View addressLayout;

    /**
     * 添加收货地址
     */
    private ImageView addAddressImage;

    /**
     * 用户名称
     */
    private TextView userNameText;

    /**
     * 联系电话
     */
    private TextView phoneText;

    /**
     * 收货地址
     */
    private TextView addressText;

    /**
     * 最低应援金额
     */
    private float minMoneyPerPerson;

    /**
     * 是否需要收货地址
     */
    private boolean needAddress;

    /**
     * 应援目标id
     */
    private int raiseFundRid;

    /**
     * 应援目标名
     */
    private String raiseFundName;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_raise_fund_affirm, container, false);
    }

    @Override
    public void findViews() {
        contributorLayout = findViewInFragment(R.id.contributor_layout);
        contributeMoneyEdit = (EditText) findViewInFragment(R.id.edt_contribute_money);
        messageEdit = (EditText) findViewInFragment(R.id.edt_message);
        tipText = (TextView) findViewInFragment(R.id.txt_tip);
        supportText = (TextView) findViewInFragment(R.id.txt_support);
        cancelButton = (Button) findViewInFragment(R.id.btn_cancel);
        affirmButton = (Button) findViewInFragment(R.id.btn_affirm);
        addressLayout = findViewInFragment(R.id.layout_address);
        addAddressImage = (ImageView) findViewInFragment(R.id.img_add_address);
        userNameText = (TextView) findViewInFragment(R.id.txt_user_name);
        phoneText = (TextView) findViewInFragment(R.id.txt_phone);
        addressText = (TextView) findViewInFragment(R.id.txt_address);

        // The contributor row is disabled as soon as it is found, before setListeners attaches its
        // click listener.
        contributorLayout.setEnabled(false);
    }

    /**
     * Registration here pairs with the unregister in onDestroyView, so address events stop
     * reaching this dialog once its views are torn down.
     */
    @Override
    public void initViews() {
        // 140004: 收货地址选择事件
        EventBus.getInstance().register(140004, addressListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(addressListener);
    }

    @Override
    public void bindViews() {
        // The four values are read only when a request exists. Otherwise they keep their defaults
        // (id 0, null name, minimum 0, no address), and the address block keeps the visibility set
        // in its layout file.
        if (delegate.getRequest() != null) {
            raiseFundRid = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
            raiseFundName = delegate.getRequest().getStringExtra("raise_fund_name");
            // minMoneyPerPerson is used twice: below it pre-fills the amount box, and in onClick
            // it is the lower bound for the entered amount.
            minMoneyPerPerson = delegate.getRequest().getFloatExtra("raise_fund_money_person");
            needAddress = delegate.getRequest().getBooleanExtra("contributor_need_address", false);

            // needAddress shows the address block here, and in onClick it also makes a non-blank
            // address mandatory before an order is sent.
            if (needAddress) {
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.GONE);
            }
        }
        // Whole minimums are shown without decimals; fractional ones, e.g. 9.9, are shown in full.
        String minMoneyText = CountFormatter.formatNumber(minMoneyPerPerson);
        // The amount box is pre-filled with the same text that the tip shows.
        contributeMoneyEdit.setText(minMoneyText);
        tipText.setText("提示：最低应援金额为 ￥" + minMoneyText);

    }

    /**
     * 从收货地址选择页面获取用户选择的收货地址
     */
    EventReceiver addressListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            // Only event 140004 with an Intent payload is handled. The view updates are posted
            // with runOnUiThread, so they run on the UI thread whatever thread delivers the event.
            if (eventId == 140004) {
                if (data instanceof Intent) {
                    Intent intent = (Intent) data;
                    final GoodsReceipt goodsReceipt = intent.getParcelableExtra("goodsData");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userNameText.setText(goodsReceipt.uname);
                            phoneText.setText(goodsReceipt.phone);
                            addressText.setText(goodsReceipt.address_detail);
                        }
                    });
                }
            }
            // Returns 0 for every event, handled or not.
            return 0;
        }
    };

    /**
     * Each clickable view gets its own DelegatingClickListener that wraps this dialog, so every
     * tap ends in onClick, which switches on the view id.
     */
    @Override
    public void setListeners() {
        addAddressImage.setOnClickListener(new DelegatingClickListener(this));
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        supportText.setOnClickListener(new DelegatingClickListener(this));
        affirmButton.setOnClickListener(new DelegatingClickListener(this));
        contributorLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Two request codes are handled. Code 101 refreshes the address views from a GoodsReceipt, as
     * addressListener does. Code 201 follows the payment page started by orderCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: 选择收货地址
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新当前收货地址
                final GoodsReceipt goodsReceipt = data.getParcelableExtra("goodsData");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userNameText.setText(goodsReceipt.uname);
                        phoneText.setText(goodsReceipt.phone);
                        addressText.setText(goodsReceipt.address_detail);
                    }
                });
            }


        }
        // 201: 网页支付
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful payment does not close the dialog at once. Message 0 is queued with
                // a 500 ms delay, and messageHandler then exits.
                messageHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * The handler acts only on message 0 and runs the same EXIT transition that the cancel button
     * uses.
     */
    Handler messageHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setTabIndex(ControlCenter.Transition.EXIT);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_address:
                // The address picker opens only while the dialog is attached to an activity. Its
                // URL carries the account uid and sid as query parameters.
                if (getActivity() != null) {
                    String webUrl = ServiceInfoManager.getServer().web_url
                            + "user-addresslistselect2?" + "uid="
                            + AccountManager.getInstance().getUid() + "&sid="
                            + AccountManager.getInstance().getSid();
                    AppNavigator.openFansWeb(getActivity(), webUrl, "收货地址");
                }
                break;
            case R.id.txt_support:
                // Opens the pledge help page, titled with the same label as the link.
                AppNavigator.openFansWeb(getActivity(),
                        ServiceInfoManager.getServer().web_url + "help/support-userrole.shtml", "我要应援须知");
                break;
            case R.id.btn_cancel:
                setTabIndex(ControlCenter.Transition.EXIT);
                break;
            // Checks run in this order, and the first failure shows a toast and returns: amount
            // blank, amount not a number, amount zero or less, message blank, amount below the
            // minimum. For example, with a minimum of 10 and an entry of 5, the first three checks
            // pass; once a message is typed, the minimum check rejects it.
            case R.id.btn_affirm:
                // 应援金额
                if (StringUtils.isBlank(contributeMoneyEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("请输入应援金额").show();
                    return;
                }

                // 应援金额需大于0
                float contributeMoney;
                // Text that is not blank can still fail to parse, for example "1.2.3", so it gets
                // the same prompt as an empty box.
                try {
                    contributeMoney = Float.parseFloat(contributeMoneyEdit.getEditableText().toString());
                } catch (NumberFormatException ex) {
                    ToastBuilder.with(getActivity()).setText("请输入应援金额").show();
                    return;
                }
                if (contributeMoney <= 0.0f) {
                    ToastBuilder.with(getActivity()).setText("应援金额需大于0元").show();
                    return;
                }

                // 留言备注
                if (StringUtils.isBlank(messageEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText("请输入留言备注").show();
                    return;
                }

                // 应援金额不可小于最低应援金额
                if (contributeMoney < minMoneyPerPerson) {
                    ToastBuilder.with(getActivity()).setText("应援金额不可小于最低应援金额").show();
                    return;
                }

                // When raiseFundRid is 0 or less, which is the value left when the request had no
                // id, no order is sent and no message is shown.
                if (raiseFundRid > 0) {
                    // Only the address text must be non-blank. The name and phone are sent as they
                    // are, without checks of their own.
                    if (needAddress) {
                        // 收货地址不可为空
                        if (StringUtils.isBlank(addressText.getText().toString())) {
                            ToastBuilder.with(getActivity()).setText("收货地址不能为空").show();
                            return;
                        }
                        // 金额以分为单位提交
                        RaiseFundApi.createFundOrderWithReceiver(raiseFundRid,
                                contributeMoney * 100f, messageEdit.getEditableText().toString(),
                                userNameText.getText().toString(), phoneText.getText().toString(),
                                addressText.getText().toString(),
                                orderCallback);
                    } else {
                        // The order without an address uses the same cents conversion, e.g. 20
                        // becomes 2000, and the same orderCallback.
                        RaiseFundApi.createFundOrder(raiseFundRid, contributeMoney * 100f,
                                messageEdit.getEditableText().toString(), orderCallback);
                    }
                }
                break;
        }
    }

    /**
     * 订单创建回调结果
     */
    JsonHttpHandler<FundOrderCreate> orderCallback = new JsonHttpHandler<FundOrderCreate>() {
        // networkError records that the network or server IO failure hook ran, so onFailure can
        // skip its generic toast. Both auto-toast switches below return true.
        private boolean networkError = false;

        @Override
        public void onOk(FundOrderCreate response) {
            // Success clears the flag, so a later failure is judged fresh.
            networkError = false;
            //申请订单成功，打开H5继续支付流程;
            String order_no = response.orderId;
            // Nothing opens if the dialog is detached or the response has no order id. The payment
            // URL carries type=2, the order number and the CommonParams query string. Request code
            // 201 routes the payment result back to onActivityResult.
            if (getActivity() != null && order_no != null) {
                String web_url = ServiceInfoManager.getServer().web_url + "pay?"
                        + "type=2&order_no=" + order_no + "&"
                        + CommonParams.buildQueryString();
                Intent intent = new Intent(getActivity(), FansWebActivity.class);
                intent.putExtra("url", web_url);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 201);
            }

        }

        @Override
        public void onFailedByNoValidNetwork() {
            super.onFailedByNoValidNetwork();
            networkError = true;
        }

        @Override
        public void onFailedByServerIO() {
            super.onFailedByServerIO();
            networkError = true;
        }

        @Override
        public boolean isAutoToastNetError() {
            return true;
        }

        @Override
        public boolean isAutoToastServerError() {
            return true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable e) {
            super.onFailure(statusCode, headers, responseString, e);
            // The generic retry toast shows only if no network or server IO hook set the flag
            // first. The flag is then reset, so each failed request is judged on its own.
            if (!networkError) {
                ToastBuilder.with(getActivity()).setText("订单创建失败,请重试")
                        .show();
            }
            networkError = false;
        }
    };

}
