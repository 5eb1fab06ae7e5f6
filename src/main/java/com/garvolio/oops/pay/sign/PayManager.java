/*
 * Lazy singleton whose getter is synchronized, so concurrent first calls share one instance. pay
 * reports its outcome only through the event bus and a toast, never through a return value.
 */
package com.garvolio.oops.pay.sign;

import android.app.Activity;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;

/**
 * 签名订单支付 (paytype 2): 服务端签好的订单 (order_sign) 交给支付方, 结果以 EventBus 110001 通知
 * (1 成功, 0 未支付). 这个构建中没有该支付方的 SDK, 所以每笔订单都以未支付结束.
 */
public final class PayManager {

    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private PayManager() {
    }

    public void pay(final Activity activity, String orderSign) {
        // With no activity there is no UI thread to use, so the not-paid result is posted at once
        // on the caller's thread.
        if (activity == null) {
            EventBus.getInstance().post(110001, 0);
            return;
        }
        // The post and the fail toast both run on the UI thread, which the toast needs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(110001, 0);
                ToastBuilder.with(activity).setText(activity.getString(R.string.pay_fail)).show();
            }
        });
    }
}
