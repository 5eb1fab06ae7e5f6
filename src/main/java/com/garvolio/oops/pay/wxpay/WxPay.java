/*
 * Runs an in-app WeChat payment in two stages: pay stores the order, checks that WeChat is
 * installed and starts PrepayTask, which shows a progress dialog, posts a signed unified-order XML
 * built by genProductArgs and parses the XML reply with decodeXml. When the reply carries a
 * non-blank prepay_id, sendPayRequest signs a PayReq and hands it to the WeChat app. Each failure
 * path posts event 110001 with 0 and shows a toast. The static api and appContext are set by pay
 * and read by the later stages, so pay must run first.
 */
package com.garvolio.oops.pay.wxpay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付类
 */
public class WxPay {
    public static final String TAG = WxPay.class.getSimpleName();
    /**
     * Created by getInstance on its first call; the constructor is public, so other instances can
     * still exist.
     */
    private static WxPay instance = null;
    private static Context appContext = null;
    private String outTradeNo;
    private String body;
    /**
     * Converted to fen in genProductArgs by multiplying by 100 and truncating.
     */
    private float totalFee = 0f;          // 单位为元
    private String notifyUrl;
    /**
     * Replaced on each pay call; sendPayRequest uses it, so pay must have run before it.
     */
    private static IWXAPI api;


    /**
     * 请求支付
     * @param prepayId
     */
    static void sendPayRequest(String prepayId) {
        // Builds the second-stage request for the WeChat app from a fresh nonce, a timestamp in
        // whole seconds and the prepay id from the unified-order reply.
        final PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_MCH_ID";
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed names are the lowercase WeChat keys, not the PayReq field names, and they are
        // added in ascending name order because signAppParams joins them in list order without
        // sorting.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = signAppParams(signParams);

        // 签名日志
        LogHub.uprootAll();
        LogHub.uprootAll();

        // Registers again before sending, using the api instance that pay created.
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

    /**
     * Returns the same instance after the first call creates it.
     */
    public static WxPay getInstance() {
        if (instance == null)
            instance = new WxPay();
        return instance;
    }

    public WxPay() {
    }

    /**
     * 微信支付
     *
     * @param outTradeNo
     * @param body
     * @param totalFee
     * @param notifyUrl
     */
    public final void pay(Context context, String outTradeNo, String body, float totalFee, String notifyUrl) {
        LogHub.uprootAll();
        appContext = context;
        this.outTradeNo = outTradeNo;
        // Body is capped at 32 characters, so a 40-character body keeps its first 32; a null body
        // throws here.
        if (body.length() > 32) {
            body = body.substring(0, 32);
        }
        this.body = body;
        this.totalFee = totalFee;
        this.notifyUrl = notifyUrl;

        // A new IWXAPI replaces any earlier one on each pay call.
        api = WXAPIFactory.createWXAPI(appContext, null);
        api.registerApp("YOUR_WX_APP_ID");
        final boolean isPaySupported = api.isWXAppInstalled();
        // Without the WeChat app no request is made, and the same 110001 event with 0 is posted as
        // on PrepayTask's failure paths.
        if (!isPaySupported) {
            EventBus.getInstance().post(110001, 0);
            ToastBuilder.with(appContext).setText(appContext.getResources().getString(R.string.wx_no_installed)).show();
        } else {
            new PrepayTask().execute();
        }
    }

    /**
     * Inner class so that doInBackground can read the order fields through genProductArgs;
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it.
     */
    private final class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
        private MaterialDialog progressDialog;

        private PrepayTask() {
        }

        @Override
        protected final void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = DialogBuilder.create(new MaterialDialog.Builder(appContext)
                            .title(appContext.getResources().getString(R.string.common_tips))
                            .content(appContext.getResources().getString(R.string.wx_getting_prepayid)).progress(true, 0)
            ).show();
        }

        @Override
        protected final Map<String, String> doInBackground(Void... params) {
            // String.format with no arguments returns the URL unchanged.
            final String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            final String entity = genProductArgs();
            LogHub.uprootAll();
            final byte[] buf = HttpPoster.post(url, entity);
            // A null response from HttpPoster becomes a null map, which onPostExecute treats as
            // failure.
            if (buf == null) {
                return null;
            } else {
                // Decoded with the platform default charset; decodeXml also returns null when
                // parsing fails.
                final String content = new String(buf);
                LogHub.uprootAll();
                final Map<String, String> xml = decodeXml(content);
                return xml;
            }
        }

        @Override
        protected final void onPostExecute(Map<String, String> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // 获取prepayid
            if (result != null && result.containsKey("prepay_id")) {
                String prepayId = result.get("prepay_id");
                if (StringUtils.isBlank(prepayId)) {
                    EventBus.getInstance().post(110001, 0);
                    ToastBuilder.with(appContext).setText(appContext.getResources().getString(R.string.wx_get_repayid_fail)).show();
                } else {
                    LogHub.uprootAll();
                    sendPayRequest(prepayId);
                }
            } else {
                // 返回错误
                EventBus.getInstance().post(110001, 0);
                ToastBuilder.with(appContext).setText(appContext.getResources().getString(R.string.wx_get_repayid_fail)).show();
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * 生成统一下单请求的XML参数
     * @return
     */
    private String genProductArgs() {
        StringBuilder xml = new StringBuilder();
        try {
            // A fresh nonce per order makes each request body and signature differ.
            String nonceStr = genNonceStr();
            // Yuan to fen: intValue truncates, so 12.5 becomes 1250 and any fraction below one fen
            // is dropped.
            int totalP = new Float(totalFee * 100).intValue();
            String totalPF = String.valueOf(totalP);
            // Names are added in ascending order because signPackage signs them in list order.
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            packageParams.add(new BasicNameValuePair("body", this.body));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url", notifyUrl));
            packageParams.add(new BasicNameValuePair("out_trade_no", outTradeNo));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            packageParams.add(new BasicNameValuePair("total_fee", totalPF));//1元  == 100
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));

            // 生成签名
            String sign = signPackage(packageParams);
            // The sign is appended after signing, so it is left out of its own input and written
            // last in the XML.
            packageParams.add(new BasicNameValuePair("sign", sign));

            // to xml
            final String xmlstring = toXml(packageParams);
            // Reinterprets the default-charset bytes as ISO-8859-1 characters, one character per
            // byte.
            final String contents = new String(xmlstring.getBytes(), "ISO8859-1");
            xml.append(contents);
        } catch (Exception e) {
            Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
        return xml.toString();
    }


    /**
     * 签名
     * @param packageParams
     * @return
     */
    private static String signPackage(List<NameValuePair> packageParams) {
        // Joins the pairs as name=value& in list order and then appends key= and the key; for
        // [(a,1),(b,2)] the input starts a=1&b=2&key=, and the uppercase MD5 hex of that string is
        // the sign.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packageParams.size(); i++) {
            sb.append(packageParams.get(i).getName());
            sb.append('=');
            sb.append(packageParams.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=").append("YOUR_API_KEY");
        final byte[] src = sb.toString().getBytes();
        final String packageSign = Md5Util.md5Hex(src).toUpperCase();
        LogHub.uprootAll();
        return packageSign;
    }

    /**
     * SIGN
     * @param signParams
     * @return
     */
    private static String signAppParams(List<NameValuePair> signParams) {
        // Same scheme as signPackage, applied to the PayReq fields for the app-side sign.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < signParams.size(); i++) {
            sb.append(signParams.get(i).getName());
            sb.append('=');
            sb.append(signParams.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=").append("YOUR_API_KEY");
        final byte[] src = sb.toString().getBytes();
        final String appSign = Md5Util.md5Hex(src).toUpperCase();
        LogHub.uprootAll();
        return appSign;
    }

    /**
     * MD5 hex of 16 SecureRandom bytes, so each call gives a new, unpredictable string.
     */
    private static String genNonceStr() {
        final byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        return Md5Util.md5Hex(seed);
    }


    private static Map<String, String> decodeXml(String content) {
        try {
            // Reads a flat reply in which each start tag other than the root xml maps its name to
            // its text; <xml><prepay_id>abc</prepay_id></xml> gives {prepay_id=abc}, and a
            // repeated tag keeps its last value.
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            // nextText leaves the parser on the end tag, which parser.next then
                            // moves past; an element with child elements makes nextText throw, and
                            // the method then returns null.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
            return xml;
        } catch (Exception e) {
            // Any parse error returns null, which onPostExecute treats as failure.
            Log.e(TAG, "decodeXml" + e.getMessage());
        }

        return null;
    }


    /**
     * toXml
     * @param params
     * @return
     */
    private static String toXml(List<NameValuePair> params) {
        // Writes each pair as <name>value</name> inside <xml>, in list order and verbatim;
        // [(appid,a),(sign,S)] gives <xml><appid>a</appid><sign>S</sign></xml>.
        StringBuilder xml = new StringBuilder();
        xml.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            xml.append("<" + params.get(i).getName() + ">");
            xml.append(params.get(i).getValue());
            xml.append("</" + params.get(i).getName() + ">");
        }
        xml.append("</xml>");
        LogHub.disableTrees();
        return xml.toString();
    }
}
