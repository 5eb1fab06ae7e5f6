/*
 * Runs a paged phone-number flow that either registers a new account or resets a forgotten
 * password, picked by the "type" int extra (1 means reset, any other value means register). A
 * ViewFlipper holds the pages and stepIndex tracks the one shown; showNextStep and
 * showPreviousStep move both together and reload the title and button text from arrays built in
 * onLoadingShow. onClick routes the next button by mode and stepIndex to captcha requests,
 * password submission and the profile update, and the network callbacks then move the flow forward
 * or back. In voice mode the mobile number and captcha share the first page, so every later step
 * index is one lower. A Timer drives a 60-second resend countdown, and the head image upload sets
 * userHeadUrl for the final profile call.
 */
package com.garvolio.oops.mine.fragment.signin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.CryptoUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.UserGet;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.rengwuxian.materialedittext.validation.RegexpValidator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class SigninFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; when true the next button skips all validation
     * and requests and only flips pages, finishing once stepIndex is 3.
     */
    public static boolean skipSteps = false;
    /**
     * Pattern for eleven digits at the end of the text, attached to mobileEdit through a
     * RegexpValidator in onLoadingHide and checked whenever onClick calls mobileEdit.validate().
     */
    String mobileRegex = "\\d{11}$";
    /**
     * Holds one child per step; its shown child must stay in line with stepIndex, so it is only
     * moved inside showNextStep and showPreviousStep.
     */
    private ViewFlipper stepFlipper;
    private View nextButton;
    /**
     * Both arrays are built together in onLoadingShow and read at the same stepIndex, so they must
     * have equal length; that length is also the modulus that wraps stepIndex.
     */
    private String[] stepTitles;
    private String[] stepButtonTexts;
    /**
     * Zero-based index of the page shown; onClick, resetPage and the register callback all branch
     * on it, and what each value means depends on isVoiceMode.
     */
    private int stepIndex = 0; // 记录当前的步骤
    private TitleBar titleBar;
    private TextView actionText;
    // 1:找回密码，其它:注册
    private int signType;
    private TextView serviceText, privacyText;

    /**
     * Copied once from the server settings in createView; together with signType it decides
     * isVoiceMode, which picks the layout, the step arrays and the onClick mapping.
     */
    private boolean usePhoneValid = false;
    /**
     * Local path of the picked image, kept so the preview can show the file after the upload
     * succeeds.
     */
    private String headImagePath;
    /**
     * URL returned by the image upload; it stays null until an upload succeeds and is sent as is
     * by updateUserInfo.
     */
    private String userHeadUrl;
    /**
     * Set to null when the countdown ends or is stopped; startCaptchaCountdown cancels any old
     * timer before it makes a new one.
     */
    private Timer captchaTimer;
    /**
     * Seconds left, read and decremented only inside the Runnable posted to the UI thread.
     */
    private int countDown;
    /**
     * Set to null by the cancel listener, so uploadHandler.onFinish dismisses it only when it is
     * still showing.
     */
    private MaterialDialog progressDialog;
    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    //设置布局
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Both fields must be set before isVoiceMode runs, because the choice of layout depends on
        // them.
        signType = delegate.getRequest().getIntExtra("type", -1);
        usePhoneValid = ServiceInfoManager.getSettings().use_phone_valid;
        if (isVoiceMode()) {
            return inflater.inflate(R.layout.sign_in_by_voice_layout, container, false);
        } else {
            return inflater.inflate(R.layout.sign_in_layout, container, false);
        }
    }

    @Override
    public final void bindViews() {

    }


    //在这里初始化控件
    @Override
    public final void onLoadingStart() {
        // Finds every view the later callbacks use; onLoadingShow and onLoadingHide rely on these
        // fields being set first.
        titleBar = findViewInFragment(R.id.titleBar);
        stepFlipper = findViewInFragment(R.id.mViewFlipper);
        actionText = findViewInFragment(R.id.tipsText);
        nextButton = findViewInFragment(R.id.next);
        // Hidden until the text watchers see enough input; they then switch it between VISIBLE and
        // GONE.
        nextButton.setVisibility(View.INVISIBLE);
        //输入手机号码
        mobileEdit = findViewInFragment(R.id.etMobile);

        serviceText = findViewInFragment(R.id.txtAboutService);
        privacyText = findViewInFragment(R.id.txtAboutPrivacy);
        //显示用户输入的手机号码
        mobileText = findViewInFragment(R.id.txtMobile);
        //倒计时，重新获取验证码
        countDownText = findViewInFragment(R.id.txtCountDown);
        //输入验证码
        captchaEdit = findViewInFragment(R.id.etCaptcha);
        //设置昵称
        nickEdit = findViewInFragment(R.id.etNick);
        //输入密码
        passwdEdit = findViewInFragment(R.id.etPasswd);
        userHeadView = findViewInFragment(R.id.ivUserHead);
        genderGroup = findViewInFragment(R.id.rdgGender);
    }


    //在这里设置我们的控件数据
    @Override
    public final void onLoadingShow() {
        // 设置步骤的两个数组的数据
        String[] sign=new String[]{String.valueOf(signType)};
        LogHub.clearTrees();
        // Step counts: reset has 3 pages; register in voice mode has 3, because mobile and captcha
        // share page one; register otherwise has 4, with a separate captcha page.
        if (signType == 1) {
            stepTitles = new String[]{"找回密码", "验证手机号码", "设置密码"};
            stepButtonTexts = new String[]{"提交并获取验证码", "下一步", "完成"};
        } else {
            if (usePhoneValid) {
                stepTitles = new String[]{"手机号注册", "设置密码", "设置头像"};
                stepButtonTexts = new String[]{"下一步", "下一步", "完成注册"};
            } else {
                stepTitles = new String[]{"手机号注册", "验证手机号码", "设置密码", "设置头像"};
                stepButtonTexts = new String[]{"提交并获取验证码", "下一步", "下一步", "完成注册"};
            }
        }
        // Shows the first step's title and button text, because stepIndex starts at 0.
        setTitle(stepTitles[0]);
        actionText.setText(stepButtonTexts[0]);
        //输入手机号码
        mobileEdit.setHint(signType == 1 ? "请输入要找回密码的手机号" : "请输入手机号");
    }

    /**
     * Thin wrapper so every step change sets the title through a single call.
     */
    private void setTitle(String title) {
        titleBar.setTitleText(title);
    }

    //在这里设置我们的点击事件或者文本改变事件
    @Override
    public final void onLoadingHide() {
        // Each click listener forwards to onClick, which picks the branch from the view id.
        nextButton.setOnClickListener(new DelegatingClickListener(this));
        countDownText.setOnClickListener(new DelegatingClickListener(this));

        // Validators run only when onClick calls validate(); typing only updates the next button
        // through the watchers below.
        mobileEdit.addValidator(new RegexpValidator(AppRuntime.getResString(R.string.account_sign_correct_mobile_tips), mobileRegex));
        // 服务条款
        serviceText.setOnClickListener(new DelegatingClickListener(this));
        privacyText.setOnClickListener(new DelegatingClickListener(this));

        //验证短信消息
        captchaEdit.addValidator(new METValidator(AppRuntime.getResString(R.string.account_sign_mobile_captcha_null)) {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });

        // Passes only when StringUtils.getByteLength gives 2 to 30 inclusive, e.g. 1 fails, 30
        // passes and 31 fails; empty input fails at once.
        nickEdit.addValidator(new METValidator(AppRuntime.getResString(R.string.account_sign_mobile_nick_null)) {
            @Override
            public boolean isValid(CharSequence charSequence, boolean isEmpty) {
                boolean valid = false;
                if (!isEmpty) {
                    int byteLen = StringUtils.getByteLength(charSequence.toString());
                    if (byteLen >= 2 && byteLen <= 30) {
                        valid = true;
                    }
                }
                return valid;
            }
        });

        // The password must end in a run of 6 to 20 word characters, e.g. "abc12" with 5 fails the
        // check.
        passwdEdit.addValidator(new RegexpValidator(AppRuntime.getResString(R.string.mine_signin_fill_passwd_error), "\\w{6,20}$"));

        userHeadView.setOnClickListener(new DelegatingClickListener(this));

        //文本框输入监听
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isVoiceMode()) {
                    // In voice mode this check is the same as the one in the captcha watcher, so
                    // an edit in either field updates the button the same way.
                    if (StringUtils.isNotBlank(mobileEdit.getEditableText().toString()) && mobileEdit.getEditableText().toString().length() >= 11
                            && StringUtils.isNotBlank(captchaEdit.getEditableText().toString()) && captchaEdit.getEditableText().toString().length() >= 4) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isNotBlank(mobileEdit.getEditableText().toString()) && mobileEdit.getEditableText().toString().length() >= 11) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Outside voice mode only the captcha length matters here, e.g. "123" hides the button and
        // "1234" shows it.
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isVoiceMode()) {
                    if (StringUtils.isNotBlank(mobileEdit.getEditableText().toString()) && mobileEdit.getEditableText().toString().length() >= 11
                            && StringUtils.isNotBlank(captchaEdit.getEditableText().toString()) && captchaEdit.getEditableText().toString().length() >= 4) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isNotBlank(captchaEdit.getEditableText().toString()) && captchaEdit.getEditableText().toString().length() >= 4) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 下一步
     */
    final void showNextStep() {
        // The flipper moves first and the switch then reads the old stepIndex, so each case sets
        // up the page being entered, e.g. case 0 prepares page 1.
        stepFlipper.showNext();

        if (isVoiceMode()) {
            switch (stepIndex) {
                //跳转至第二页
                case 0:
                    //设置密码
                    passwdEdit.requestFocus();
                    passwdEdit.setHint(signType == 1 ? "请输入新密码" : "请输入密码");
                    break;
                // 用户名和头像、昵称最后一个页面
                case 1:
                    // The last page pans for the keyboard instead of resizing the layout;
                    // resetPage puts ADJUST_RESIZE back when the user confirms leaving.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    //昵称文本框获得焦点
                    nickEdit.requestFocus();
                    break;
                default:
                    break;
            }
        } else {
            switch (stepIndex) {
                //只填写手机号码
                case 0:
                    //验证短信消息
                    captchaEdit.requestFocus();
                    // Entering the captcha page starts the countdown, because the code has just
                    // been requested by the case 0 callback in onClick.
                    startCaptchaCountdown();
                    break;
                case 1:
                    //设置密码
                    passwdEdit.requestFocus();
                    passwdEdit.setHint(signType == 1 ? "请输入新密码" : "请输入密码");
                    break;
                // 用户名和头像、昵称最后一个页面
                case 2:
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    //昵称文本框获得焦点
                    nickEdit.requestFocus();
                    break;
                default:
                    break;
            }
        }


        // Increments and wraps, e.g. with 4 steps index 3 becomes 0, and then loads the title and
        // button text for the new index.
        stepIndex = ++stepIndex % stepTitles.length;
        setTitle(stepTitles[stepIndex]);
        actionText.setText(stepButtonTexts[stepIndex]);
    }


    /**
     * 获取验证码后，倒计时
     */
    private void startCaptchaCountdown() {
        // Cancels any running timer so two tasks never decrement countDown together.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        // Starts at 60 and runs at once, then every 1000 ms; each tick shows the value and then
        // decrements it, so after "0秒" countDown is -1, the timer stops and the text is re-enabled
        // with the resend prompt.
        captchaTimer = new Timer("waitforcaptcha");
        countDown = 60;
        TimerTask task = new TimerTask() {
            public void run() {
                // The TimerTask runs on the timer's own thread, so the view updates are posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownText.setText(String.valueOf(countDown--) + "秒");
                        countDownText.setEnabled(false);
                        if (countDown < 0 && captchaTimer != null) {
                            captchaTimer.cancel();
                            captchaTimer = null;
                            countDownText.setEnabled(true);
                            countDownText.setText(getString(R.string.not_get_captcha));
                        }
                    }
                });
            }
        };
        captchaTimer.schedule(task, 0, 1000);
    }


    /**
     * 返回上一页
     */
    private void showPreviousStep() {
        // Leaving stepIndex 1 stops the countdown; outside voice mode that means leaving the
        // captcha page for the mobile page.
        stepFlipper.showPrevious();
        if (stepIndex == 1 && captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }

        // The index goes down by one to match the flipper, and then the title and button text are
        // reloaded for it.
        stepIndex = --stepIndex % stepTitles.length;
        setTitle(stepTitles[stepIndex]);
        actionText.setText(stepButtonTexts[stepIndex]);
    }

    /**
     * 提交密码：找回密码或注册
     */
    private void submitPasswd() {
        // On the retrieval path success and server failure close the screen. Both paths re-enable
        // the button in onFinish.
        nextButton.setEnabled(false);
        // Reset sends the captcha as its own parameter and mobile and password together in one
        // encrypted "crypt" parameter by GET; register hands all three to
        // AccountApi.registerByMobile.
        if (signType == 1) {
            JsonHttpHandler<UserGet> codeCallback = new JsonHttpHandler<UserGet>() {
                @Override
                public void onFailedByServerResponse(int responseCode, String responseString, UserGet obj) {
                    super.onFailedByServerResponse(responseCode, responseString, obj);
                    // On the reset path a server failure also closes the screen after the delay,
                    // just as success does.
                    finishAfterDelay();
                }

                @Override
                public void onOk(UserGet response) {
                    ToastBuilder.with(getActivity()).setText("修改密码成功").show();
                    String[] sign=new String[]{getResponseStr()};
                    LogHub.clearTrees();
                    finishAfterDelay();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    nextButton.setEnabled(true);
                }
            };
            // 找回密码：mobile和passwd用rsa加密，captcha明文提交

            String mobile = mobileEdit.getEditableText().toString();
            String passwd = passwdEdit.getEditableText().toString();
            String captcha = captchaEdit.getEditableText().toString();
            String publicKey = "C08B4E60D2202473AA24C122A45257B3EE67B414ECCE47BA25173F8498AD4C016C3B4B1BBAD137D5B00A7C303479606836AB43F4CF78D1BFAD2F43A50EEFEBE8F2EC6460C1983300C558A6B00CD6C26354857BEF4DAFA3E2A2E1D766C0F2BA0D433B8DB266AD076B93D1431EA71B3DEAF0AA90CC31BE73B9CED7C90746DE880F";
            CommonParams params = new CommonParams();

            params.put("captcha", captcha);
            String step="";
            step+="mobile=" + mobile;
            step+="&";
            step+="passwd=" + passwd;
            // The joined text has the shape "mobile=12345678901&passwd=abc123" before encryption,
            // so the two values go in one ciphertext.
            String ciphertext = CryptoUtil.rsaEncrypt(step, publicKey);
            params.put("crypt", ciphertext);
            SignedHttpClient.create().get("api/fans/account/reset_pwd_by_captcha", params, codeCallback);
        } else {
            //注册
            JsonHttpHandler<AccountUser> codeCallback = new JsonHttpHandler<AccountUser>() {
                @Override
                public void onFailedByServerResponse(int responseCode, String responseString, AccountUser obj) {
                    super.onFailedByServerResponse(responseCode, responseString, obj);
                    // Code 601 means the number is already registered; the password page is
                    // stepIndex 1 in voice mode and 2 otherwise, so going back 1 or 2 steps
                    // returns to the mobile page at index 0.
                    if (responseCode == 601) {
                        mobileEdit.setError("手机号已存在");
                        // 返回到输入手机号的页面
                        int backSteps = isVoiceMode() ? 1 : 2;
                        for (int i = 0; i < backSteps; i++) {
                            showPreviousStep();
                        }
                    }
                }

                @Override
                public void onOk(AccountUser response) {
                    AccountUser data = response;
                    // Logs the new account in locally before moving on to the nickname and avatar
                    // page, so the later setProfile call follows a completed registration.
                    AccountManager.getInstance().onLogin(data);
                    LogHub.clearTrees();
                    showNextStep();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    nextButton.setEnabled(true);
                }
            };
            // Register reads the captcha kept from the earlier page; the next page is reached only
            // through onOk.
            AccountApi.registerByMobile(mobileEdit.getEditableText().toString(), passwdEdit.getEditableText().toString(), captchaEdit.getEditableText().toString(), codeCallback);

        }

    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Both values are final because the onOk callback reuses them for the local profile
        // update.
        final String nick = nickEdit.getEditableText().toString();
        // Any state other than the female button being checked, including no selection, sends "1".
        final String sex = genderGroup.getCheckedRadioButtonId() == R.id.rdoFemale ? "0" : "1";
        JsonHttpHandler<ProfileSet> codeCallback = new JsonHttpHandler<ProfileSet>() {
            @Override
            public void onOk(ProfileSet response) {
                LogHub.clearTrees();
                // The local profile changes only after the server accepts it; userHeadUrl is still
                // null here if no upload succeeded.
                AccountManager.getInstance().updateLocalProfile(nick, userHeadUrl,null, sex,true);
                finishAfterDelay();
            }
        };

        try {
            AccountApi.setProfile(nick, userHeadUrl, null, sex, codeCallback);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request shows a toast and sends no request.
            ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.account_login_third_updateuser_fail)).show();
        }
    }

    /**
     * Closes the activity after 500 ms and checks for null because the fragment may be detached by
     * then.
     */
    private void finishAfterDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 500);
    }

    /**
     * The "type" extra set here is what createView reads back into signType.
     */
    public static RequestFragment newInstance(int type) {
        RequestFragment fragment = new RequestFragment();
        fragment.setClassName(SigninFragment.class);
        fragment.putIntExtra("type", type);
        return fragment;
    }

    // 输入手机
    MaterialEditText mobileEdit;
    // 提示信息中 显示用户输入的手机号
    TextView mobileText;
    // 获取验证码
    private TextView countDownText;
    // 验证短信消息
    private MaterialEditText captchaEdit;
    // 昵称
    private MaterialEditText nickEdit;
    // 输入密码
    private MaterialEditText passwdEdit;
    private SimpleDraweeView userHeadView;
    private RadioGroup genderGroup;

    /**
     * Bound to the Looper of the thread that constructs the fragment; used for the delayed finish
     * and the delayed keyboard request.
     */
    Handler handler = new Handler();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back control follows the same rules as resetPage: step back inside the flow or
            // confirm leaving.
            case R.id.back:
                resetPage();
                break;
            case R.id.next:
                // With skipSteps set, stepIndex 3 finishes and any other index only advances; no
                // input is sent.
                if (skipSteps) {
                    if (stepIndex == 3) {
                        finishAfterDelay();
                    } else
                        showNextStep();
                } else {
                    // Voice mapping: 0 is mobile plus captcha, 1 is the password, 2 is the
                    // nickname and avatar.
                    if (isVoiceMode()) {
                        switch (stepIndex) {
                            // 输入手机号和验证码
                            case 0:
                                EventReporter.reportEvent("注册流程步骤", "获取语音验证码下一步");
                                //手机号和验证码均校验通过
                                if (StringUtils.isNotBlank(mobileEdit.getEditableText().toString()) && mobileEdit.validate() && captchaEdit.validate()) {
                                    showNextStep();
                                    if (captchaTimer != null) {
                                        captchaTimer.cancel();
                                        captchaTimer = null;
                                    }
                                    countDownText.setEnabled(true);
                                    countDownText.setText(AppRuntime.getResString(R.string.sign_in_voice_tip));
                                }
                                break;
                            case 1:
                                //判断输入是否格式正确
                                EventReporter.reportEvent("注册流程步骤", "设置密码下一步");
                                if (passwdEdit.validate()) {
                                    // The page change happens in the register callback, not here,
                                    // so a failed submit stays on the password page.
                                    submitPasswd();
                                }
                                break;
                            case 2:
                                if (nickEdit.validate()) {
                                    updateUserInfo();
                                }
                                break;
                            default:
                                showNextStep();
                                break;
                        }
                    } else {
                        switch (stepIndex) {
                            // 仅输入手机号码，提交后获取验证码
                            case 0:
                                EventReporter.reportEvent("注册流程步骤", "提交并获取验证码");
                                // The mobile field is locked during the request and unlocked in
                                // onFinish; only dm_error 0 copies the number into mobileText and
                                // advances, and advancing starts the countdown.
                                if (StringUtils.isNotBlank(mobileEdit.getEditableText().toString()) && mobileEdit.validate()) {
                                    mobileEdit.setEnabled(false);
                                    JsonHttpHandler<Resp> codeCallback = new JsonHttpHandler<Resp>() {
                                        @Override
                                        public void onFailedByServerResponse(int responseCode, String responseString, Resp obj) {
                                            super.onFailedByServerResponse(responseCode, responseString, obj);
                                        }

                                        @Override
                                        public void onOk(Resp response) {
                                            if (response.dm_error == 0) {
                                                if (mobileText != null)
                                                    mobileText.setText(mobileEdit.getEditableText());
                                                showNextStep();
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            mobileEdit.setEnabled(true);
                                        }

                                        @Override
                                        public boolean isAutoToastNetError() {
                                            return true;
                                        }
                                    };
                                    // Reset asks for a RetrievePasswd captcha; register asks for a
                                    // Regist captcha and also passes usePhoneValid.
                                    if (signType == 1) {
                                        //找回密码
                                        AccountApi.getMobileCaptcha(mobileEdit.getEditableText().toString(), AccountApi.AccountIntent.RetrievePasswd, codeCallback);
                                    } else {
                                        //注册
                                        AccountApi.getMobileCaptcha(mobileEdit.getEditableText().toString(), AccountApi.AccountIntent.Regist, usePhoneValid, codeCallback);
                                    }
                                }
                                break;
                            //仅为输入验证码
                            case 1:
                                EventReporter.reportEvent("注册流程步骤", "验证码下一步");
                                // Only checks for a non-empty captcha here; the server checks it
                                // when the password is submitted.
                                if (captchaEdit.validate()) {
                                    showNextStep();
                                }
                                break;
                            case 2:
                                //判断输入是否格式正确
                                EventReporter.reportEvent("注册流程步骤", "设置密码下一步");
                                if (passwdEdit.validate()) {
                                    submitPasswd();
                                }
                                break;
                            case 3:
                                // The last page sends the nickname, gender and uploaded image URL;
                                // success closes the screen.
                                if (nickEdit.validate()) {
                                    updateUserInfo();
                                }
                                break;
                            default:
                                showNextStep();
                                break;
                        }
                    }


                }
                break;
            case R.id.ivUserHead:
                // Opens the cropping photo picker with request code 101, which onActivityResult
                // matches.
                AppNavigator.startChoosePhotoCropped(this, true, 60, 500, 500, 101);
                break;
            case R.id.txtAboutService:
                // The terms and privacy pages are built from the server's web_url plus a fixed
                // path.
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url + "help/service.shtml", "偶扑服务条款");
                break;
            case R.id.txtAboutPrivacy:
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url + "help/privacy.shtml", "偶扑用户隐私政策");
                break;
            // Resend: voice mode needs a valid number first because both fields are on one page;
            // the text stays disabled until the shared codeCallback either starts a countdown or
            // reports failure.
            case R.id.txtCountDown:
                if (isVoiceMode() && !mobileEdit.validate()) {
                    break;
                }
                countDownText.setEnabled(false);
                mobileEdit.setEnabled(false);
                if (signType == 1) {
                    //找回密码
                    AccountApi.getMobileCaptcha(mobileEdit.getEditableText().toString(), AccountApi.AccountIntent.RetrievePasswd, codeCallback);
                } else {
                    //注册
                    AccountApi.getMobileCaptcha(mobileEdit.getEditableText().toString(), AccountApi.AccountIntent.Regist, usePhoneValid, codeCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by every resend click: dm_error 0 restarts the countdown, onFinish unlocks the mobile
     * field, and a failed process re-enables the resend text.
     */
    JsonHttpHandler<Resp> codeCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onFailedByServerResponse(int responseCode, String responseString, Resp obj) {
            super.onFailedByServerResponse(responseCode, responseString, obj);
        }

        @Override
        public void onOk(Resp response) {
            if (response.dm_error == 0) {
                startCaptchaCountdown();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mobileEdit.setEnabled(true);
        }

        @Override
        public boolean isAutoToastNetError() {
            return true;
        }

        @Override
        public void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            // Re-enables resend only on failure, because on success the countdown keeps it
            // disabled until it runs out.
            if (!success) {
                countDownText.setEnabled(true);
            }
        }
    };

    /**
     * True only when phone validation is on and the flow is not a reset, so reset always uses the
     * standard layout and step mapping.
     */
    private boolean isVoiceMode() {
        return usePhoneValid && signType != 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the picker request; the chosen path comes in "pick_single_image", and a blank
        // path or missing data starts no upload.
        if (requestCode == 101 && data != null) {
            String picture = data.getStringExtra("pick_single_image");
            if (StringUtils.isNotBlank(picture)) {
                try {
                    // The path is stored before the upload so onSuccess can show the same file.
                    headImagePath = picture;
                    SignedHttpClient.create().uploadImage(getActivity(), new File(picture), uploadHandler);
                } catch (FileNotFoundException e) {
                    LogHub.enableTrees();
                }
            }
        }
    }

    /**
     * onStart shows a cancelable spinner, onSuccess reads "url" from the JSON body into
     * userHeadUrl and shows the local file, and onFinish dismisses the spinner if it is still set.
     */
    private AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
            progressDialog = new MaterialDialog.Builder(getActivity()).content(AppRuntime.getResString(R.string.mine_update_user_head)).cancelable(true).canceledOnTouchOutside(false).progress(true, 0).cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog = null;
                }
            }).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            ToastBuilder.with(getActivity()).setText("上传成功").show();
            try {
                // The body is decoded as UTF-8 before parsing; only the "url" field is read.
                String msg = new String(responseBody, "utf-8");
                LogHub.logResponse();
                JSONObject jo = JSONObject.parseObject(msg);
                userHeadUrl = jo.getString("url");
                ImageLoader.displayFile(userHeadView, headImagePath);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Shows the HTTP status in the toast and leaves userHeadUrl unchanged.
            ToastBuilder.with(getActivity()).setText("上传图片失败:" + statusCode).show();
            LogHub.enableTrees();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so they no longer post updates for views that are gone; the field is not
        // set to null here.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a 300 ms delay the mobile field takes focus and the keyboard is requested; the
        // null check skips this if the fragment has been detached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // 手机号输入框获取焦点并弹出键盘
                mobileEdit.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(mobileEdit, 1);
            }
        }, 300);
    }

    @Override
    public final void resetPage() {
        // Hides the keyboard first when the window's input mode is not hidden and some view has
        // focus.
        final MaterialEditText editText = mobileEdit;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        int softInputMode = getActivity().getWindow().getAttributes().softInputMode;
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        // Steps back within the flow for the middle pages: non-voice indices 1 and 2, voice index
        // 1; index 0 and the last page instead ask before leaving, so the page after registration
        // never goes back to the password page.
        if (!isVoiceMode() && (stepIndex == 2 || stepIndex == 1)) {
            showPreviousStep();
        } else if (isVoiceMode() && stepIndex == 1) {
            showPreviousStep();
        } else {
            DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                    .content(signType == 1 ? R.string.account_forget_backconfirm_tips : R.string.account_sign_backconfirm_tips)
                    .positiveText(R.string.common_confirm_ok)
                    .negativeText(R.string.common_confirm_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Restores the resize mode that the last page changed before the base
                            // class resets the page.
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            SigninFragment.super.resetPage();
                        }
                    })).show();
        }
    }
}
