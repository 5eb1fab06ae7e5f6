/*
 * Lets a logged-in user bind a mobile number. When the account already has a mobile, the password
 * is checked first: a prelogin request runs, then a login with the stored mobile, and only on
 * success does the bind form appear. The bind form asks for a captcha for the typed number, starts
 * a once-per-second countdown on the captcha button, and then submits number, password and captcha
 * together. All requests share one requestHandle and one progressDialog, so cancelling the dialog
 * cancels whichever request started last. Each handler's onFinish dismisses the dialog only when
 * isTerminateNextProgress is set, which the shown handlers do in onOk.
 */
package com.garvolio.oops.mine.fragment.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.User;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的帐户绑定手机
 */
public class MyAccountBindFragment extends BaseSwipeFragment implements
        View.OnClickListener {

    TitleBar titleBar;
    // 验证密码布局
    View verifyLayout;
    // 绑定手机号布局
    View bindLayout;
    // 填写手机号编辑框
    MaterialEditText phoneEdit;
    // 填写验证码编辑框
    private MaterialEditText captchaEdit;
    MaterialEditText passwdEdit;
    // 获取验证码
    Button captchaButton;
    // 确认绑定
    Button bindButton;
    // 密码校验确认按钮
    private Button verifyButton;
    private TextView verifyMobileText;

    /**
     * Runs the captcha countdown on its own background thread. It is replaced each time a captcha
     * is granted and cancelled when the countdown passes zero or the fragment is destroyed.
     */
    Timer countDownTimer;
    // 倒计时读数
    int countdown;
    // 进度提示消息框
    MaterialDialog progressDialog;
    // 当前登陆用户实体
    User user;
    // 手机号正则匹配
    String phonePattern = "\\d{11}$";

    /**
     * Holds the most recent request from any of the three flows; every dialog's cancel listener
     * cancels whatever it points at.
     */
    RequestHandle requestHandle;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_settings_account_bind_fragment,
                container, false);
    }

    @Override
    public final void bindViews() {
        // Both checks open login and return early, leaving user unset; the verify flow reads
        // user.mobile, so it depends on this method having set user.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin(getActivity());
            return;
        }
        user = AccountManager.getInstance().getUser();
        if (user == null) {
            AppNavigator.openLogin(getActivity());
            return;
        }
        // With a mobile already on the account, the verify layout replaces the bind layout and the
        // title changes; with a blank mobile, both layouts keep the visibility the layout file
        // gave them.
        if (StringUtils.isNotBlank(user.mobile)) {
            verifyLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            verifyMobileText.setText(user.mobile);
            titleBar.setTitleText("输入密码");
        }
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        phoneEdit = (MaterialEditText) findViewInFragment(R.id.etPhoneNum);
        captchaEdit = (MaterialEditText) findViewInFragment(R.id.etCaptcha);
        captchaButton = (Button) findViewInFragment(R.id.btnGetCaptcha);
        bindButton = (Button) findViewInFragment(R.id.btnBind);
        verifyLayout = findViewInFragment(R.id.layVerify);
        bindLayout = findViewInFragment(R.id.layBind);
        passwdEdit = (MaterialEditText) findViewInFragment(R.id.etVerifyPasswd);
        verifyButton = (Button) findViewInFragment(R.id.btnVerify);
        verifyMobileText = (TextView) findViewInFragment(R.id.txtVerifyMobile);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
    }

    @Override
    public final void onLoadingHide() {
        // 验证手机号码输入
        phoneEdit.addValidator(new RegexpValidator(AppRuntime.getResString(R.string.account_sign_correct_mobile_tips), phonePattern));
        // 验证密码输入
        passwdEdit.addValidator(new RegexpValidator(AppRuntime.getResString(R.string.mine_signin_fill_passwd),
                "\\w{6,20}$"));
        // 验证码
        captchaEdit.addValidator(new METValidator(AppRuntime.getResString(R.string.account_sign_mobile_captcha_null)) {
            // The captcha field only needs to be non-empty; no format is checked.
            @Override
            public final boolean isValid(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });
        bindButton.setOnClickListener(new DelegatingClickListener(this));
        captchaButton.setOnClickListener(new DelegatingClickListener(this));
        verifyButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBind:
                // validate() shows the error on its field, and && skips the captcha check when the
                // phone check fails, so only the phone error appears in that case.
                if (phoneEdit.validate() && captchaEdit.validate()) {
                    // Only the handler's onFinish turns the button back on, which keeps repeated
                    // taps from sending overlapping bind requests.
                    bindButton.setEnabled(false);
                    final String mobile = phoneEdit.getEditableText().toString();
                    // The dialog is shown here directly, before the request, unlike the verify
                    // flow, which opens its dialog in the handler's onStart.
                    progressDialog = DialogBuilder.create(new MaterialDialog.Builder(
                            getActivity()).content("正在绑定")
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .progress(true, 0)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                    // Clearing the field makes the null check in onFinish skip
                                    // dismiss, since the dialog is already gone.
                                    progressDialog = null;
                                }
                            })).show();
                    JsonHttpHandler<Resp> handler = new JsonHttpHandler<Resp>() {
                        @Override
                        public void onFailedByServerResponse(int statusCode, String responseString, Resp reason) {
                            super.onFailedByServerResponse(statusCode, responseString, reason);
                            // Status 601 from the bind call is shown on the phone field as "number
                            // already exists", after the base handler has run.
                            if(statusCode==601) {
                                phoneEdit.setError("手机号已存在");
                            }
                        }
                        @Override
                        public void onOk(Resp resp) {
                            isTerminateNextProgress = true;
                            // A non-zero dm_error leaves the user untouched and keeps this page
                            // open. On zero, the cached user's mobile is updated, saved, and the
                            // account screen is opened.
                            if (resp.dm_error == 0) {
                                AccountManager.getInstance().getUser()
                                        .mobile = mobile;
                                AccountManager.getInstance().saveUser(true);
                                startFragmentAt(MyAccountSettingFragment.class, -1);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            bindButton.setEnabled(true);
                            if(isTerminateNextProgress && progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
                    };
                    try {
                        // The password sent is whatever is in the password field from the verify
                        // step; an encoding exception is only logged.
                        requestHandle = AccountApi.bindByMobile(
                                mobile,
                                passwdEdit.getEditableText().toString(),
                                captchaEdit.getEditableText().toString(),
                                handler);
                    } catch (UnsupportedEncodingException e) {
                        LogHub.logError();
                    }
                }
                break;
            case R.id.btnVerify:
                if (passwdEdit.validate()) {
                    verifyButton.setEnabled(false);
                    // Second step of verification, run after the prelogin succeeds. On success it
                    // swaps the verify layout for the bind layout and sets the bind title.
                    final JsonHttpHandler<AccountUser> passwordHandler = new JsonHttpHandler<AccountUser>() {
                        @Override
                        public void onOk(AccountUser result) {
                            isTerminateNextProgress = true;
                            verifyLayout.setVisibility(View.GONE);
                            bindLayout.setVisibility(View.VISIBLE);
                            titleBar.setTitleText(AppRuntime.getResString(R.string.mine_setting_account_bind_title));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // This is where verifyButton is turned back on after a login was
                            // chained, because the prelogin handler leaves it disabled in that
                            // case.
                            verifyButton.setEnabled(true);
                            if(isTerminateNextProgress && progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
                    };
                    // First step of verification: it fetches the prelogin time and random values,
                    // and its onOk chains the login with the stored mobile and the typed password
                    // through passwordHandler.
                    JsonHttpHandler<AccountUserPrelogin> handler = new JsonHttpHandler<AccountUserPrelogin>() {
                        // Set once the login is chained; onFinish then leaves verifyButton
                        // disabled, so re-enabling it is left to passwordHandler's onFinish.
                        private boolean loginStarted;

                        @Override
                        public void onOk(AccountUserPrelogin prelogin) {
                            // This onOk does not set isTerminateNextProgress, so the dialog opened
                            // in onStart stays up through the chained login and is dismissed by
                            // passwordHandler's onFinish.
                            loginStarted = true;
                            String time = prelogin.time;
                            String random = prelogin.random;
                            // Replacing requestHandle here means that cancelling the dialog later
                            // stops the login rather than the finished prelogin.
                            requestHandle = AccountApi.login(user.mobile,
                                    passwdEdit.getEditableText().toString(),
                                    time,
                                    random,
                                    passwordHandler);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // progressDialog is shared, so the chained login's handler dismisses
                            // this same instance.
                            progressDialog = DialogBuilder.create(new MaterialDialog.Builder(
                                    getActivity()).content("正在验证密码")
                                    .cancelable(true)
                                    .canceledOnTouchOutside(true)
                                    .progress(true, 0)
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if(requestHandle != null) {
                                                requestHandle.cancel(true);
                                            }
                                            progressDialog = null;
                                        }
                                    })).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (!loginStarted) {
                                verifyButton.setEnabled(true);
                            }
                            if(isTerminateNextProgress && progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
                    };
                    requestHandle = AccountApi.getRT(handler);
                }
                break;
            case R.id.btnGetCaptcha:
                final String mobile = phoneEdit.getEditableText().toString();
                // The blank check runs first, then the eleven-digit validator. The phone field is
                // locked while the captcha request runs and unlocked again in onFinish.
                if (StringUtils.isNotBlank(mobile) && phoneEdit.validate()) {
                    phoneEdit.setEnabled(false);
                    // 显示进度提示
                    progressDialog = DialogBuilder.create(new MaterialDialog.Builder(
                            getActivity()).content("正在获取验证码")
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .progress(true, 0)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                    progressDialog = null;
                                }
                            })).show();
                    JsonHttpHandler<Resp> handler = new JsonHttpHandler<Resp>() {
                        @Override
                        public void onFailedByServerResponse(int statusCode, String responseString, Resp reason) {
                            super.onFailedByServerResponse(statusCode, responseString, reason);
                            // Either 605 or 601 from the captcha request shows the "too many
                            // captchas, use another number" error on the phone field.
                            if(statusCode == 605 || statusCode == 601) {
                                phoneEdit.setError("申请的验证码太多，换手机号吧");
                            }
                        }
                        @Override
                        public void onOk(Resp resp) {
                            isTerminateNextProgress = true;
                            if (resp.dm_error == 0) {
                                // A countdown still running from an earlier grant is cancelled
                                // before a new Timer replaces it, so two tasks never write to the
                                // button at the same time.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new Timer("waitforcaptcha");
                                // Trace: the first tick, at delay 0, shows "60秒" and leaves 59,
                                // and each second lowers the value by one. The tick that shows
                                // "0秒" leaves -1, so that same tick cancels the timer and at once
                                // sets "重新获取". That gives 61 ticks over about 60 seconds.
                                countdown = 60;
                                final TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        final Activity activity = getActivity();
                                        // The timer thread can outlive the fragment's attachment;
                                        // a null activity means it is no longer attached, so the
                                        // tick is skipped.
                                        if (activity == null) {
                                            return;
                                        }
                                        activity
                                                .runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Reading and decrementing both happen on the UI
                                                                // thread, so countdown is touched only there.
                                                                captchaButton
                                                                        .setText(String
                                                                                .valueOf(countdown--)
                                                                                .concat("秒"));
                                                                if (countdown < 0) {
                                                                    // onDestroy may already have cancelled and cleared
                                                                    // the timer, hence the null check.
                                                                    if (countDownTimer != null) {
                                                                        countDownTimer
                                                                                .cancel();
                                                                        countDownTimer = null;
                                                                    }
                                                                    captchaButton
                                                                            .setText("重新获取");
                                                                }
                                                            }
                                                        });
                                    }
                                };
                                // Starts immediately and repeats every 1000 ms.
                                countDownTimer
                                        .schedule(timerTask, 0, 1000);

                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            phoneEdit.setEnabled(true);
                            if (isTerminateNextProgress && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                    };
                    // The number is read again from the field, which stays disabled until
                    // onFinish, so it matches the value validated above; the request is tagged
                    // with the Bind intent.
                    requestHandle = AccountApi.getMobileCaptcha(
                            phoneEdit.getEditableText().toString(),
                            AccountApi.AccountIntent.Bind, handler);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁计时器
        if (countDownTimer != null) {
            // Stops further ticks so the timer thread does not keep running after the fragment is
            // gone.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
