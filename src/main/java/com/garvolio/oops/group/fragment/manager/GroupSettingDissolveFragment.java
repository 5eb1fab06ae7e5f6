/*
 * Runs the two-step flow for dissolving a group. Tapping the code button asks GroupApi for a
 * verification code for this group and starts a 60-second countdown. Typing at least four
 * characters reveals the submit button, which posts the code and group id to
 * api/fans/group/detach. On success, the code-entry layout is swapped for a completion layout
 * whose button finishes the activity. The countdownTimer field is shared by the code callback, the
 * submit callback and onDestroyView, and each of them cancels it before dropping it.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.oops.common.pojo.Resp;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is its own click listener: every button is wrapped in a DelegatingClickListener that
 * targets this fragment, so all taps end in onClick and are told apart by view id.
 */
public class GroupSettingDissolveFragment extends BaseSwipeFragment implements View.OnClickListener{

    //------------------------------和布局相关----------------------------------
    private GroupManagerTitleBar titleBar;  //标题
    /**
     * Visible from onLoadingShow until a successful submit, when completeLayout takes its place.
     */
    View verifyCodeLayout;  //获取验证码页面
    Button verifyCodeButton;    //获取验证码按钮
    MaterialEditText verifyCodeInput;   //验证码输入框
    private TextView submitText;    //提交按钮
    /**
     * Seconds left before the code button is enabled again. It is set to 60 on each successful
     * code request and decremented once per tick on the UI thread.
     */
    int countdown;  //验证码计时，单位是秒
    /**
     * Non-null only while a countdown runs. onFinish reads null as "no countdown started", and the
     * timer is cancelled and set to null on expiry, on successful submit and when the view is
     * destroyed.
     */
    Timer countdownTimer;

    View completeLayout;    //提交完成页面
    private TextView completeText;  //完成按钮
    //------------------------------数据实体----------------------------------
    private int groupId = 0;


    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_dissolve, container, false);
    }

    @Override
    public final void onLoadingStart() {
        // Looks up every view that the other callbacks use, so it must run before onLoadingHide,
        // onLoadingShow and onClick touch these fields.
        titleBar = (GroupManagerTitleBar)findViewInFragment(R.id.titleBar);
        verifyCodeLayout = findViewInFragment(R.id.layVerifyCode);
        verifyCodeButton = (Button)findViewInFragment(R.id.btnVerifyCode);
        verifyCodeInput = (MaterialEditText)findViewInFragment(R.id.etVerifyCode);
        submitText = (TextView)findViewInFragment(R.id.txtSubmit);
        completeLayout = findViewInFragment(R.id.layComplete);
        completeText = (TextView)findViewInFragment(R.id.txtComplete);
    }

    @Override
    public final void onLoadingHide() {
        completeText.setOnClickListener(new DelegatingClickListener(this));
        verifyCodeButton.setOnClickListener(new DelegatingClickListener(this));
        submitText.setOnClickListener(new DelegatingClickListener(this));

        // MaterialEditText passes an isEmpty flag as the second argument, so this rule fails only
        // for empty input, and validate() then shows the empty-code message.
        verifyCodeInput.addValidator(new METValidator(AppRuntime.getResString(R.string
                .account_sign_mobile_captcha_null)) {
            @Override
            public boolean isValid(CharSequence charSequence, boolean b) {
                return !b;
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = verifyCodeInput.getEditableText().toString();
                // Submit is shown only for non-blank input of 4 or more characters, e.g. "123"
                // hides it and "1234" shows it. The validator is checked again when submit is
                // tapped.
                if(StringUtils.isNotBlank(input) && input.length() >= 4){
                    submitText.setVisibility(View.VISIBLE);
                }else{
                    submitText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_dissolve));
        titleBar.setLeftImgVisible(View.VISIBLE);

        // The page always opens on code entry. Only a successful submit shows the completion
        // layout.
        verifyCodeLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);

        completeText.setText("完成");
        submitText.setText("提交申请");
    }

    @Override
    public final void bindViews() {
        //获取传递过来的group模型
        GroupTransferModel transfer = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", ManagerGroupFragment.class
                .getClassLoader());
        // Without the model, groupId stays 0 and both requests below are sent with that id.
        if(null != transfer){
            groupId = transfer.gid;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnVerifyCode:        //获取验证码
                // Disabled at once so a second tap cannot send another request while this one is
                // pending. Either onFinish or the end of the countdown enables it again.
                verifyCodeButton.setEnabled(false);
                GroupApi.getGroupCode(groupId, AccountApi.AccountIntent.DismissGroup, new JsonHttpHandler<Resp>() {
                     @Override
                     public void onOk(Resp o) {
                         //验证码发送成功
                         ToastBuilder.with(getActivity()).setText("验证码发送成功").show();

                         //弹出键盘
                         InputMethodManager m = (InputMethodManager)getActivity()
                                 .getSystemService(Context.INPUT_METHOD_SERVICE);
                         // SHOW_FORCED raises the keyboard on the code field so the user can type
                         // straight away.
                         m.showSoftInput(verifyCodeInput, InputMethodManager.SHOW_FORCED);
                         // Cancels any countdown left from an earlier request, so two timers never
                         // tick at the same time.
                         if(null != countdownTimer){
                             countdownTimer.cancel();
                         }

                         countdownTimer = new Timer("waitforcaptcha");
                         countdown = 60 * 1;

                         TimerTask task = new TimerTask() {
                             @Override
                             public void run() {
                                 // TimerTask.run executes on the Timer's own thread, so the button
                                 // update is handed to the UI thread.
                                 getActivity().runOnUiThread(new Runnable() {
                                     public void run() {
                                         // Shows the value and then decrements it, so ticks show
                                         // 60秒 down to 1秒. The 61st tick, about 60 seconds after
                                         // the first, writes 0秒 and leaves countdown at -1; that
                                         // text is overwritten immediately below.
                                         verifyCodeButton.setText((countdown--) + "秒");
                                         if (countdown < 0) {
                                             verifyCodeButton.setText("获取验证码");
                                             verifyCodeButton.setEnabled(true);
                                             if (null != countdownTimer) {
                                                 countdownTimer.cancel();
                                                 countdownTimer = null;
                                             }
                                         }
                                     }
                                 });
                             }
                         };

                         // A delay of 0 makes the first tick immediate, and later ticks follow
                         // every 1000 ms.
                         countdownTimer.schedule(task, 0,  1000);
                     }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // No countdown was started, so let the user request a code again.
                        if(null == countdownTimer){
                            verifyCodeButton.setEnabled(true);
                        }
                        // Focus moves to the code field whether the request succeeded or failed.
                        verifyCodeInput.requestFocus();
                    }
                });
                break;
            case R.id.txtSubmit:            //提交按钮
                // validate() runs the empty-input validator added in onLoadingHide. If it fails,
                // nothing is sent.
                if(verifyCodeInput.validate()) {
                    //进行提交的详细操作
                    String code = verifyCodeInput.getEditableText().toString();
                    FragmentActivity activity = getActivity();
                    JSONObject params = new JSONObject();
                    params.put("code", code);
                    params.put("gid", groupId);
                    // Sends code and gid as JSON. Only the success callback is overridden here, so
                    // on any other outcome the page stays on code entry.
                    SignedHttpClient.getInstance().post(activity, "api/fans/group/detach", params,
                            new JsonHttpHandler<Resp>() {
                        @Override
                        public void onOk(Resp o) {
                            // Once the group is dissolved the countdown has no purpose, so it is
                            // stopped and cleared.
                            if(null != countdownTimer){
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }

                            ((BaseActivity) getActivity()).hideKeyboard();
                            verifyCodeLayout.setVisibility(View.GONE);
                            completeLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case R.id.txtComplete:
                // getActivity() returns null when the fragment is detached, in which case the tap
                // does nothing.
                if(null != getActivity()) {
                    getActivity().finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).hideKeyboard();
        // Stops the timer so that no later tick tries to update views that have been torn down.
        if(null != countdownTimer){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
