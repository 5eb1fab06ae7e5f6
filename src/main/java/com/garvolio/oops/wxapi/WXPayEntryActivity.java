/*
 * Receives WeChat Pay results and turns each one into a toast plus an event-bus post. The WeChat
 * API is created in onCreate and handles the launching intent; onNewIntent hands each later intent
 * to the same API, so onResp runs for every delivery. Only pay responses are acted on: success
 * posts 1, while cancel and failure post 0, all under the same event id, each with a matching
 * toast, after which the activity finishes. Other responses and all requests are ignored and do
 * not finish the activity.
 */
package com.garvolio.oops.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){

            Resources res = getResources();

            if(resp.errCode == 0){  // 支付成功
                ToastBuilder.with(WXPayEntryActivity.this).setText(res.getString(R.string.pay_success)).show();
                EventBus.getInstance().post(110001, 1);
            }
            else if(resp.errCode == -2){    // 取消支付
                EventBus.getInstance().post(110001, 0);
                ToastBuilder.with(WXPayEntryActivity.this).setText(res.getString(R.string.pay_cancel)).show();
            }
            else {     //  支付失败
                EventBus.getInstance().post(110001, 0);
                ToastBuilder.with(WXPayEntryActivity.this).setText(res.getString(R.string.pay_fail)).show();
            }

            finish();
        }
    }

}
