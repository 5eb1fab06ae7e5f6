/*
 * Shows the withdrawal page for a sold goods item: it reads goods_id from the request, loads the
 * payout account and amount through GoodsCashFetchInfoHandler, and submits the withdrawal with
 * GoodsApi.withdrawMoney. View fields are filled in onLoadingStart and goodsId in onLoadingShow.
 * Both must be set before bindViews runs, since it reads goodsId and shows its result in
 * loadingView and submitButton. The view fields are package-private because the handler writes
 * into them directly.
 */
package com.garvolio.oops.goods.ui;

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
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.goods.GoodsApi;

/** 卖出商品的 提现 **/
public class GoodsCashFetchFragment extends BaseSwipeFragment {
  /**
   * Package-private so GoodsCashFetchInfoHandler can set the account, name and amount texts on
   * success.
   */
  TextView alipayAccountText;
  TextView totalMoneyText;
  Button submitButton;
  TextView nameText;
  LoadingAndNoneView loadingView;
  private TitleBar titleBar;
  private int goodsId;

  @Override
  public final View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(
        R.layout.fragment_goods_cash_fetch_layout, container, false);
  }

  @Override
  public final void bindViews() {
    // goodsId stays 0 when the goods_id extra is missing, so a zero or negative id shows the error
    // state instead of sending a request.
    if ((goodsId > 0)) {
      loadingView.showLoading(true);

      GoodsCashFetchInfoHandler handler = new GoodsCashFetchInfoHandler(this);
      CommonParams params = new CommonParams();
      params.put("id", goodsId);
      SignedHttpClient.getInstance().request("/api-goods-organizer", params, handler);
    } else {
      ToastBuilder.with(getActivity()).setText("商品信息无效，请重试").show();
      loadingView.setVisibility(View.VISIBLE);
      submitButton.setVisibility(View.INVISIBLE);
      // No retry listener is passed here, unlike the handler's failure path, so this error view
      // offers no reload.
      loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "商品信息无效，请重试", null);
    }
  }

  @Override
  public final void onLoadingStart() {
    loadingView = (LoadingAndNoneView)findViewInFragment(R.id.loading_and_none);
    titleBar = (TitleBar)findViewInFragment(R.id.title_bar);
    nameText = (TextView)findViewInFragment(R.id.txt_name);
    alipayAccountText = (TextView)findViewInFragment(R.id.txt_alipay_account);
    totalMoneyText = (TextView)findViewInFragment(R.id.txt_total_money);
    submitButton = (Button)findViewInFragment(R.id.submit);
    titleBar.setTitleText("商品提现");
  }

  @Override
  public final void onLoadingShow() {
    goodsId = delegate.getRequest().getIntExtra("goods_id", 0);
  }

  @Override
  public final void onLoadingHide() {
    // No click listener is attached to the submit button before onLoadingHide sets this one.
    submitButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public final void onThrottledClick(View v) {
        GoodsApi.withdrawMoney(goodsId, new JsonHttpHandler<Resp>() {
          @Override
          public final void onOk(Resp data) {
            // Success needs a non-null reply with dm_error 0; it then closes this page and opens
            // the goods dispatch list, while any other reply only toasts and leaves the page open.
            if ((data == null) || (data.dm_error != 0)) {
              ToastBuilder.with(getActivity()).setText("无法进行提现，请重试").show();
            } else {
              GoodsCashFetchFragment.this.closePage();
              AppNavigator.openGoodsDispatchList(getContext());
            }
          }

          @Override
          public final boolean isAutoToastNetError() {
            return true;
          }

          @Override
          public final boolean isAutoToastServerError() {
            return true;
          }
        });
      }
    });
  }
}
