/*
 * Confirmation screen for a login started by scanning a QR code. It posts the code with the
 * current account's uid and sid to the user-login-scan endpoint. onSwipeDisable reads the qrcode
 * extra and sends step 1 at once; the login button sends step 2, and the cancel and back buttons
 * only close the screen. The base-class callbacks share state: onSwipeEnter must find the views
 * before onSwipeEnable wires them, and the login button relies on qrCode set in onSwipeDisable.
 * Responses are ignored.
 */
package com.garvolio.oops.barcode;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ServiceInfoManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class ScanLoginConfirmActivity extends BaseSwipeActivity {

    private View loginButton; // 确定登录
    private View cancelButton; // 取消登录
    private View backButton; // 返回
    private DialogBuilder loadingDialog;
    private String qrCode; // 二维码参数

    @Override
    public final void onSwipeDisable() {
        super.onSwipeDisable();

        // Read once here and reused by the login button.
        qrCode = getIntent().getStringExtra("qrcode");

        loadingDialog = DialogBuilder.create(new MaterialDialog.Builder(this)
                .title("正在登录")
                .content(R.string.please_wait)
                .progress(true, 0));
        // Step 1 is sent as soon as this callback runs, before the user confirms anything.
        submitLogin(qrCode, 1);
    }

    @Override
    public final void onSwipeEnable() {
        super.onSwipeEnable();

        // Step 2 is the user's confirmation.
        loginButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin(qrCode, 2);
            }
        }));

        cancelButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        }));

    }

    @Override
    public final void onSwipeEnter() {
        // The button fields stay null until this runs, so wiring them in onSwipeEnable earlier
        // would throw a NullPointerException.
        loginButton = findViewById(R.id.login);
        cancelButton = findViewById(R.id.cancelLogin);
        backButton = findViewById(R.id.back);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_scan_login;
    }

    /**
     * 提交登录
     * 
     * @param code qrcode
     * @param step 步骤，为2时请求开始即关闭页面
     */
    private void submitLogin(String code, final int step) {
        // Builds {qrcode, uid, sid, step} as a JSON string and wraps it as the single data field
        // of the body, so the server receives JSON text nested inside JSON.
        JSONObject jsonData = new JSONObject();
        jsonData.put("qrcode", code);
        jsonData.put("uid", AccountManager.getInstance().getUid());
        jsonData.put("sid", AccountManager.getInstance().getSid());
        jsonData.put("step", step);

        String data = JSON.toJSONString(jsonData);
        JSONObject params = new JSONObject();
        params.put("data", data);

        try {
            SignedHttpClient.create().post(ScanLoginConfirmActivity.this,
                    ServiceInfoManager.getServer().web_url + "user-login-scan",
                    params.toJSONString(),
                    new TextHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // For step 2 the page closes when the request starts, so the user does
                            // not wait for the reply.
                            if (step == 2) {
                                finish();
                            }
                        }

                        // Both outcomes are ignored, so neither step reports success or failure to
                        // the user.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString,
                                Throwable throwable) {

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The exception is printed and nothing else happens.
            e.printStackTrace();
        }
    }
}
