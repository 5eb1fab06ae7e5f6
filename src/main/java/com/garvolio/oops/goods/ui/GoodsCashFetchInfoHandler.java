/*
 * Receives the withdrawal account reply for GoodsCashFetchFragment and either fills that
 * fragment's views or shows an error with a retry action.
 */
package com.garvolio.oops.goods.ui;

import android.view.View;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.goods.model.GoodsCashFetchInfo;

final class GoodsCashFetchInfoHandler extends JsonHttpHandler<GoodsCashFetchInfo> {
  /**
   * Fragment whose views this handler fills; GoodsCashFetchRetryListener also reads it to restart
   * loading.
   */
  final GoodsCashFetchFragment fragment;

  GoodsCashFetchInfoHandler(GoodsCashFetchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onOk(final GoodsCashFetchInfo data) {
    // The alipay account and the amount must both be non-blank; the name is not checked and is
    // shown as received.
    boolean isOk =
        data != null
            && StringUtils.isNotBlank(data.alipayAccount)
            && StringUtils.isNotBlank(data.caseMoney);

    if (isOk) {
      fragment.loadingView.setVisibility(View.INVISIBLE);
      fragment.submitButton.setVisibility(View.VISIBLE);

      fragment.nameText.setText("姓名：" + data.alipayName);

      fragment.alipayAccountText.setText(
          "支付宝账号：" + data.alipayAccount);

      // 金额单位为分，转换为元
      float money = StringUtils.parseFloat(data.caseMoney);
      // For example "1250" becomes 12.5 and is shown as "12.5"; "0" or a negative amount is
      // clamped and shown as "0.0".
      if (money <= 0) {
        money = 0.0f;
      } else {
        money = money / 100.0f;
      }

      fragment.totalMoneyText.setText(money + "");
    } else {

      ToastBuilder.with(fragment.getActivity()).setText("无法获取提现账户信息，请重试").show();
      fragment.loadingView.setVisibility(View.VISIBLE);
      fragment.submitButton.setVisibility(View.INVISIBLE);
      // The retry listener calls the fragment's bindViews again, which sends the request anew with
      // a new handler.
      fragment.loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "无法获取提现账户信息，请重试",
          new GoodsCashFetchRetryListener(this));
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
}
