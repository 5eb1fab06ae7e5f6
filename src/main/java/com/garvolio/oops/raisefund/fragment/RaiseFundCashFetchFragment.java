/*
 * Shows the payee name, Alipay account and total amount for a fund raise, and lets the user
 * confirm a cash withdrawal. bindViews reads the raise id and sends a signed request whose reply
 * fills the text views in alipayCallback. Pressing submit calls confirmCashReceipt. On success,
 * submitCallback closes this page and opens the success fragment.
 */
package com.garvolio.oops.raisefund.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.AlipayInfo;

public class RaiseFundCashFetchFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost {

    private TitleBar titleBar;
    private TextView nameText;
    private TextView alipayAccountText;
    private TextView totalMoneyText;
    private Button submitButton;
    private LoadingAndNoneView loadingView;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cash_fetch_layout, container, false);
    }

    @Override
    public final void onLoadingStart() {
        // Kept so that the getLoadingView override can return it.
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
        nameText = (TextView) findViewInFragment(R.id.txt_name);
        alipayAccountText = (TextView) findViewInFragment(R.id.txt_alipay_account);
        totalMoneyText = (TextView) findViewInFragment(R.id.txt_total_money);
        submitButton = (Button) findViewInFragment(R.id.submit);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setTitleText("应援提现");
    }

    @Override
    public final void bindViews() {
        // Also used later by onClick, so the confirm request targets the same raise.
        raiseId = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
        // A missing or non-positive id shows a toast and closes the page without sending any
        // request.
        if (raiseId > 0) {

            CommonParams requestParams = new CommonParams();
            requestParams.put("rid", raiseId);
            // The raise id goes to the server as the "rid" parameter.
            SignedHttpClient.getInstance().request("api/fans/raise/fund/alipay/get", requestParams, alipayCallback);
        } else {
            ToastBuilder.with(getActivity()).setText("无效的应援").show();
            closePage();
        }

    }

    @Override
    public final void onLoadingHide() {
        // Submit becomes clickable only once loading hides, after the views have been found.
        submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The result is handled by submitCallback.
                RaiseFundApi.confirmCashReceipt(raiseId, submitCallback);
                break;
        }
    }

    private int raiseId;
    JsonHttpHandler<Resp> submitCallback = new JsonHttpHandler<Resp>() {
        @Override
        public final void onOk(Resp o) {
            // This page closes before the success page is added, so going back from the success
            // page does not return here.
            closePage();
            AppNavigator.addRaiseFundCashFetchSucceedFragment(RaiseFundCashFetchFragment.this);
        }
    };

    JsonHttpHandler<AlipayInfo> alipayCallback = new JsonHttpHandler<AlipayInfo>() {
        @Override
        public final void onOk(AlipayInfo o) {
            // A null body leaves the text views as laid out. The amount is shown in yuan as a
            // double: money 12345 shows "123.45" and 100 shows "1.0".
            if (o != null) {
                nameText.setText("姓名：" + o.name);
                alipayAccountText.setText("支付宝账号：" + o.alipayAccount);
                // Amount arrives in cents
                totalMoneyText.setText(String.valueOf(o.money / 100.0));
            }
        }

        @Override
        protected final ExceptionUiHost getExceptionHandlerImpl() {
            // Errors from the account lookup are shown through this fragment.
            return RaiseFundCashFetchFragment.this;
        }
    };
}
