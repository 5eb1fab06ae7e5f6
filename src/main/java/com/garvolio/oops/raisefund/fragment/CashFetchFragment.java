/*
 * Shows the Alipay payee details and amount for one raise fund, then lets the user confirm the
 * cash receipt. loadData reads the fund id from the request extras and fetches the details, which
 * alipayInfoCallback writes into the views found by findViews. The id is kept in raiseRid, and
 * onClick sends that same id when submit is pressed. submitCallback then closes this page and
 * opens the success screen. If the id is missing or not positive, the page shows a toast and
 * closes without a request.
 */
package com.garvolio.oops.raisefund.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.raisefund.RaiseFundApi;
import com.garvolio.oops.raisefund.pojo.AlipayInfo;

/**
 * Acts as its own click listener and as the host that JSON callbacks use to show request errors.
 */
public class CashFetchFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost {

    private LoadingAndNoneView loadingView;
    private TitleBar titleBar;
    private TextView nameText;
    private TextView alipayAccountText;
    private TextView totalMoneyText;
    private Button submitButton;

    /**
     * Set in loadData and read again in onClick, so a submit sends the id that was loaded.
     */
    private int raiseRid;

    /**
     * Fills the three text views. A null response leaves them as they are.
     */
    JsonHttpHandler<AlipayInfo> alipayInfoCallback = new JsonHttpHandler<AlipayInfo>() {
        @Override public void onOk(AlipayInfo response) {
            if (response != null) {
                nameText.setText("姓名：" + response.name);
                alipayAccountText.setText("支付宝账号：" + response.alipayAccount);
                // Divides by 100.0 and prints the double, so 1250 shows as "12.5" and 1200 as
                // "12.0".
                totalMoneyText.setText(String.valueOf(response.money / 100.0));
            }
        }

        // Sends errors from the details request to this fragment's UI.
        @Override protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return CashFetchFragment.this;
        }
    };

    JsonHttpHandler<Resp> submitCallback = new JsonHttpHandler<Resp>() {
        @Override public void onOk(Resp response) {
            // On success the page is closed first, then the success screen opens.
            closePage();
            AppNavigator.addRaiseFundCashFetchSucceedFragment((BaseFragment) CashFetchFragment.this);
        }
    };

    @Override public final View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_cash_fetch_layout, viewGroup, false);
    }

    @Override public final void findViews() {
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        titleBar = (TitleBar) findViewInFragment(R.id.title_bar);
        nameText = (TextView) findViewInFragment(R.id.txt_name);
        alipayAccountText = (TextView) findViewInFragment(R.id.txt_alipay_account);
        totalMoneyText = (TextView) findViewInFragment(R.id.txt_total_money);
        submitButton = (Button) findViewInFragment(R.id.submit);
    }
    @Override public final void setupViews() {
        titleBar.setTitleText("应援提现");
    }

    @Override public final void loadData() {
        // Falls back to 0 when the extra is absent, which the check below treats as invalid.
        raiseRid = delegate.getRequest().getIntExtra("raise_fund_rid", 0);
        if (raiseRid > 0) {
            CommonParams params = new CommonParams();
            params.put("rid", raiseRid);
            SignedHttpClient.getInstance().request("api/fans/raise/fund/alipay/get", params, alipayInfoCallback);
        } else {
            ToastBuilder.with(getHostActivity()).setText("无效的应援").show();
            closePage();
        }
    }

    @Override public final void setListeners() {
        // The listener passes clicks back to onClick on this fragment.
        submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Exposes the loading and empty view declared in the layout to the base class.
     */
    @Override public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    /**
     * Only the submit button is handled. Clicks with any other id do nothing.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                RaiseFundApi.confirmCashReceipt(raiseRid, submitCallback);
                break;
        }
    }
}
