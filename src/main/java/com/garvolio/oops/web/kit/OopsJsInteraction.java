/*
 * Bridge object exposed to page JavaScript. Its @JavascriptInterface methods let the page read
 * user parameters, start login or payment, return results and drive the share panel. Native code
 * answers by loading javascript: URLs into the host's WebView. Bridge calls arrive off the UI
 * thread, so work on the Activity or WebView is posted through runOnUiThread. Login and payment
 * register one-shot EventBus receivers that unregister themselves when their event arrives.
 * Share-panel config is cached in mMoreObject.
 */
package com.garvolio.oops.web.kit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Goods;
import com.garvolio.oops.common.pojo.OrderInfo;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.goods.GoodsCallback;
import com.garvolio.oops.pay.sign.PayManager;
import com.garvolio.oops.pay.wxpay.WxPay;
import com.garvolio.oops.raisefund.pojo.GoodsReceipt;
import com.garvolio.oops.web.kit.model.ShareMoreObject;
import com.garvolio.oops.welfare.pojo.Active;

public class OopsJsInteraction {

    /**
     * Supplies the Activity, the WebView and the share dialog; every action aimed at the page goes
     * through it.
     */
    private WebViewHost mContext;

    /**
     * Raw JSON saved by groupAddActToPost and parsed on demand by getAddActDataJson.
     */
    private String addActDataJson;

    /**
     * Share config from the page's morebuttoncfg callback. When it is null, androidShowSharePanel
     * falls back to a default dialog.
     */
    private ShareMoreObject mMoreObject;

    public OopsJsInteraction(WebViewHost context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getUser() {
        String params = CommonParams.buildQueryString();
        return params;
    }

    @JavascriptInterface
    public void login() {
        // Registered before login opens so the later event 20003 is caught. The receiver then
        // removes itself and calls the page's logged().
        EventBus.getInstance().register(20003, mUserChangeReciver);
        AppNavigator.openLogin(mContext.getActivity());
    }

    //商品订购(最终回调)
    @JavascriptInterface
    public void setGoodsReceiptToRaiseFund(final String json) {
        // Parsing and finishing run on the UI thread. Null or unparsable json still posts event
        // 140004, with a null goodsData extra.
        mContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final Intent intent = new Intent();
                final GoodsReceipt goodsReceipt = getGoodsReceiptJson(json);
                intent.putExtra("goodsData", goodsReceipt);
                EventBus.getInstance().post(140004, intent);
                mContext.getActivity().finish();
            }
        });
    }

    @JavascriptInterface
    public void groupAddActToPost(String addActJson) {
        // Stored before the UI-thread work, so getAddActDataJson can return it once events 30003
        // and 20005 are posted.
        this.addActDataJson = addActJson;
        mContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mContext.getActivity().finish();
                EventBus.getInstance().post(30003, null);
                EventBus.getInstance().post(20005, null);
            }
        });
    }

    //支付页
    @JavascriptInterface
    public void payForOrder(String json) {
        if (!StringUtils.isBlank(json)) {
            try {
                OrderInfo orderInfo = JSON.parseObject(json, OrderInfo.class);
                if (orderInfo != null) {
                    // Paytype 1 goes to WxPay with the order number, title, amount and a notify
                    // URL built from the server's web_url. Paytype 2 passes the signed order
                    // string to PayManager. Both first register mPayCompleteReciver for 110001.
                    // Any other value does nothing and registers no receiver.
                    if (orderInfo.order_paytype == 1) {
                        EventBus.getInstance().register(110001, mPayCompleteReciver);
                        WxPay.getInstance().pay(mContext.getActivity(), orderInfo.order_no, orderInfo.order_title, orderInfo.order_money, ServiceInfoManager.getServer().web_url + "pay-wxnotify");
                    } else if (orderInfo.order_paytype == 2) {
                        EventBus.getInstance().register(110001, mPayCompleteReciver);
                        PayManager.getInstance().pay(mContext.getActivity(), orderInfo.order_sign);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 告知支付成功(H5回调)
     */
    @JavascriptInterface
    public void returnPay(String json) {
        // Blank input is ignored, and parse errors are caught and printed, which leaves the
        // Activity open.
        if (!StringUtils.isBlank(json)) {
            try {
                final Goods goods = JSON.parseObject(json, Goods.class);
                // Type 1 returns emoji_id = goods.id and type 2 returns raise_pay = goods.orderId.
                // Both set RESULT_OK and finish; other types do nothing.
                if (goods != null) {
                    //表情付钱
                    if (goods.type == 1) {
                        mContext.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("emoji_id", goods.id);
                                mContext.getActivity().setResult(Activity.RESULT_OK, intent);
                                mContext.getActivity().finish();
                            }
                        });

                    } else if (goods.type == 2) {
                        //参与众筹支付
                        mContext.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("raise_pay", goods.orderId);
                                mContext.getActivity().setResult(Activity.RESULT_OK, intent);
                                mContext.getActivity().finish();
                            }
                        });
                    }
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Parses the saved JSON on each call. It returns null when nothing was saved, when parsing
     * fails, or when the parsed object is not a Resp.
     */
    public Active getAddActDataJson() {
        try {
            if (null == addActDataJson) return null;
            Active active = JSON.parseObject(addActDataJson, Active.class);
            if (active instanceof Resp) {
                return active;
            } else {
                return null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public boolean isDuibaBlank(boolean isBlank) {
        (new Object[1])[0] = " call isDuibaBlank";
        LogHub.verbose();
        // Event 60000 is posted only when the page reports blank; the argument is returned to the
        // page either way.
        if (isBlank) {
            EventBus.getInstance().post(60000, null);
        }
        return isBlank;
    }

    /**
     * One-shot receiver. On 110001 it unregisters first, then stops if the Activity is null or
     * finishing. An Integer 1 calls the page's returnPay(1), any other Integer calls returnPay(0),
     * and non-Integer data calls nothing.
     */
    private EventReceiver mPayCompleteReciver = new EventReceiver() {
        @Override
        public int onEvent(int event, Object data) {
            switch (event) {
                case 110001:
                    LogHub.info();
                    EventBus.getInstance().unregister(mPayCompleteReciver);
                    Activity activity = mContext.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        break;
                    }
                    if (data != null && data instanceof Integer) {
                        new StringBuilder("web activity pay complete!").append(data);
                        LogHub.info();
                        if (((Integer) data).intValue() == 1) {
                            loadUrl("javascript:returnPay(1);");
                        } else {
                            loadUrl("javascript:returnPay(0);");
                        }
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    //登录之后的回调
    private EventReceiver mUserChangeReciver = new EventReceiver() {
        // Same one-shot pattern for login: it unregisters on 20003 and calls the page's logged()
        // unless the Activity is null or finishing.
        @Override
        public int onEvent(int event, Object data) {
            switch (event) {
                case 20003:
                    LogHub.info();
                    EventBus.getInstance().unregister(mUserChangeReciver);
                    Activity activity = mContext.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        break;
                    }
                    loadUrl("javascript:logged()");
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    /**
     * Returns null for null input or any parse failure instead of throwing, so
     * setGoodsReceiptToRaiseFund still reaches its post and finish.
     */
    public GoodsReceipt getGoodsReceiptJson(String goodsReceiptJson) {
        try {
            if (null == goodsReceiptJson) return null;
            GoodsReceipt goodsReceipt = JSON.parseObject(goodsReceiptJson, GoodsReceipt.class);
            return goodsReceipt;
        } catch (Throwable throwable) {
            LogHub.verbose();
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the cached config, then runs a script that tries the page's getMoreButtonCfg and
     * ignores any error. The script then calls androidShowSharePanel through
     * window.WebViewJavascriptBridge. If no morebuttoncfg callback has refilled mMoreObject by
     * then, the default dialog is shown.
     */
    public void getMoreButtonCfg() {
        clearShareObject();
        String callback = "javascript:try{getMoreButtonCfg();}catch(ex){};javascript:window.WebViewJavascriptBridge.androidShowSharePanel();";
        loadUrl(callback);
    }

    public void showDefaultShareDialog() {
        ShareMoreObject shareObject = new ShareMoreObject();
        mContext.showShareDialog(shareObject);
    }

    public void clearShareObject() {
        mMoreObject = null;
    }

    @JavascriptInterface
    public void showSharePanel(String sharedWebCallback) {
        if (!StringUtils.isBlank(sharedWebCallback)) {
            ShareMoreObject data = getShareMoreData(sharedWebCallback);
            if (data != null) {
                // refresh is reset to 0 before showing; getShareMoreData has already kept the raw
                // JSON in sharedWebCallback.
                data.refresh = 0;
                mContext.showShareDialog(data);
            }
        }
    }

    @JavascriptInterface
    public void androidShowSharePanel() {
        if (null == mMoreObject) {
            LogHub.verbose();
            showDefaultShareDialog();
        } else {
            LogHub.verbose();
            mContext.showShareDialog(mMoreObject);
        }
    }

    @JavascriptInterface
    public void android_callback(String name, String data) {
        if (!StringUtils.isBlank(name)) {
            switch (name) {
                case "morebuttoncfg":
                    handlerMoreButtonCfg(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handlerMoreButtonCfg(String moreButtonCfg) {
        LogHub.verbose();
        // Blank or invalid config stores null, so the next panel request falls back to the default
        // dialog.
        mMoreObject = getShareMoreData(moreButtonCfg);
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (!StringUtils.isBlank(message)) {
            ToastBuilder.with(mContext.getActivity()).setText(message).show();
        }
    }

    @JavascriptInterface
    public void readQRcode_type(String result, String type) {
        if (mContext.getActivity() instanceof GoodsCallback) {
            ((GoodsCallback) mContext.getActivity()).onResult(result, type);
        }
    }

    public void returnScannedGoodsQRCode(String result, String type, String desc) {
        String qrcodeCallback = "javascript:rtnReadQRcode(%s,%s,%s);";
        String formatCallback = String.format(qrcodeCallback, toJsString(result), toJsString(type), toJsString(desc));
        loadUrl(formatCallback);
    }

    private static String toJsString(String value) {
        if (null == value) return "null";
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Posts to the UI thread, where WebView calls must run, and does nothing if the host has no
     * WebView at that moment.
     */
    private void loadUrl(final String url) {
        mContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext.getWebView() != null) {
                    mContext.getWebView().loadUrl(url);
                }
            }
        });
    }

    /**
     * Returns null for blank input, for a silently swallowed parse failure, or for a result that
     * is not a Resp. Otherwise it stores the raw JSON in sharedWebCallback.
     */
    private ShareMoreObject getShareMoreData(String moreButton) {
        try {
            if (StringUtils.isBlank(moreButton))
                return null;
            ShareMoreObject moreObject = JSON.parseObject(moreButton, ShareMoreObject.class);
            if (moreObject instanceof Resp) {
                moreObject.sharedWebCallback = moreButton;
                return moreObject;
            } else {
                return null;
            }
        } catch (Throwable tr) {
        }
        return null;
    }
}
