/*
 * Drives a password sign-in as a chain of asynchronous HTTP steps and then closes the hosting
 * activity. A click on the login layout checks the two text fields, fetches a prelogin time and
 * random value, logs in with them to get a uid, runs a third-party login with that uid, and on a
 * first login fetches the profile to store nick name, portrait, birthday and gender. Each handler
 * is built before the one that uses it so it can be captured as a final local. Every request is
 * stored in requestHandle, so the progress dialog's cancel stops whichever step is running.
 */
package com.garvolio.oops.mine.fragment.signin;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.mine.pojo.GarvolioUser;
import com.garvolio.oops.mine.pojo.GarvolioUserQuery;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Fragment that is its own click listener; onClick is reached through a DelegatingClickListener
 * set on the login layout.
 */
public class LoginGarvolioFragment extends BaseSwipeFragment implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView signInView;
    private View loginLayout, rootLayout;
    /**
     * Username and password inputs, looked up in onLoadingStart; onClick checks them for null
     * before reading them.
     */
    MaterialEditText userNameEdit, passwordEdit;
    /**
     * 请求句柄
     */
    RequestHandle requestHandle;
    /**
     * 加载进度对话框
     */
    MaterialDialog loadingDialog;
    /**
     * Uid from the login step as a string; set in accountUidHandler and read later by the profile
     * query, so that query must only be built after this is assigned.
     */
    String garvolioId;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching; the container is passed only so the root view gets proper
        // layout parameters.
        return inflater.inflate(R.layout.login_third_garvolio_layout, container, false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void onLoadingStart() {
        // Finds the views used later; onLoadingShow and onLoadingHide dereference titleBar,
        // loginLayout and passwordEdit without null checks, so they rely on this having run first.
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        signInView = (TextView) findViewInFragment(R.id.signIn);
        passwordEdit = (MaterialEditText) findViewInFragment(R.id.password);
        userNameEdit = (MaterialEditText) findViewInFragment(R.id.userName);
        loginLayout = findViewInFragment(R.id.layLogin);
        rootLayout = findViewInFragment(R.id.layRoot);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
    }

    @Override
    public final void onLoadingHide() {
        //点击登陆
        loginLayout.setOnClickListener(new DelegatingClickListener(this));

        // The login layout's visibility depends on the password text alone; the username content
        // does not affect it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginLayout != null) {
                    String phone = passwordEdit.getEditableText().toString();
                    // Shows the login layout only for a non-blank password of at least six
                    // characters: "12345" gives GONE, "123456" gives VISIBLE.
                    if (StringUtils.isNotBlank(phone) && phone.length() >= 6) {
                        loginLayout.setVisibility(View.VISIBLE);
                    } else {
                        loginLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layLogin:
                // The username is checked first, so with both fields blank only the username
                // message shows.
                boolean isUnValid = false;
                if (userNameEdit == null || StringUtils.isBlank(userNameEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText(getResources().getString(R.string.account_login_garvolio_name_null)).show();
                    isUnValid = true;
                } else if (passwordEdit == null || StringUtils.isBlank(passwordEdit.getEditableText().toString())) {
                    ToastBuilder.with(getActivity()).setText(getResources().getString(R.string.account_login_passwd_null)).show();
                    isUnValid = true;
                }
                // Either failure shakes the username field for 700 ms, even when the password is
                // the empty field.
                if (isUnValid) {
                    YoYo.with(Techniques.Tada).duration(700).playOn(userNameEdit);
                } else {
                    //----------------获取用户昵称头像
                    final JsonHttpHandler<GarvolioUserQuery> profileHandler = new JsonHttpHandler<GarvolioUserQuery>() {
                        @Override
                        public void onOk(GarvolioUserQuery data) {
                            List<GarvolioUser> userProfiles = data.profiles;
                            // Only the first profile is used; a null or empty list, or a null
                            // first entry, takes the else branch, which posts the same two events
                            // as a repeat login.
                            if (userProfiles != null && !userProfiles.isEmpty() && userProfiles.get(0) != null) {
                                try {
                                    // Gender becomes a string by concatenation, so a gender of 1
                                    // is stored as "1".
                                    AccountManager.getInstance().updateProfile(userProfiles.get(0).getNick_name(),
                                            userProfiles.get(0).getPortrait(),
                                            userProfiles.get(0).getBirthday(),
                                            "" + userProfiles.get(0).getGender(), true);
                                } catch (UnsupportedEncodingException e) {
                                    LogHub.enableTrees();
                                }
                                // Setting the flag before finishing lets this handler's onFinish
                                // dismiss the progress dialog.
                                isTerminateNextProgress = true;
                                getActivity().finish();
                            } else {
                                isTerminateNextProgress = true;
                                EventBus.getInstance().post(20007, null);
                                EventBus.getInstance().post(20003, null);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // In this class the flag is only set just before the activity
                            // finishes, so the dialog stays up while intermediate requests end and
                            // is dismissed only by the last step, unless the user cancelled it.
                            if (isTerminateNextProgress && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public boolean isAutoToastNetError() {
                            return true;
                        }
                    };
                    //---------------获取完accountuser信息之后
                    final JsonHttpHandler<AccountUser> loginResultHandler = new JsonHttpHandler<AccountUser>() {
                        @Override
                        public void onOk(AccountUser accountUser) {
                            // onLogin runs before isFirstLogin is read, which decides whether a
                            // profile query follows.
                            AccountManager.getInstance().onLogin(accountUser);
                            if (AccountManager.getInstance().isFirstLogin()) {//第一次登录去拿nickname,头像，性别生日
                                CommonParams params = new CommonParams();
                                params.put("format", "json");
                                params.put("uid", garvolioId);
                                // The profile query is sent unsigned and is keyed by the
                                // garvolioId saved in the previous step.
                                params.setSignEnabled(false);
                                // Replacing requestHandle makes a dialog cancel now stop this
                                // profile request.
                                requestHandle = SignedHttpClient.create().get("http://userinfo.sns.example/user/queryuserlist", params, profileHandler);
                            } else {
                                EventBus.getInstance().post(20007, null);
                                EventBus.getInstance().post(20003, null);
                                isTerminateNextProgress = true;
                                getActivity().finish();
                            }
                            LogHub.disableTrees();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (isTerminateNextProgress && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public boolean isAutoToastNetError() {
                            return true;
                        }
                    };

                    //------------获取用户ID结果
                    final JsonHttpHandler<AccountUser> accountUidHandler = new JsonHttpHandler<AccountUser>() {
                        @Override
                        public void onOk(AccountUser data) {
                            AccountUser accountUser = data;
                            LogHub.disableTrees();
                            // The uid is concatenated into a string, so a uid of 42 becomes "42".
                            // Both thirdLogin and the later profile query use this value.
                            garvolioId = accountUser.uid + "";
                            // The third-party login uses the fixed source name "garvolio" and the
                            // uid just stored.
                            requestHandle = AccountApi.thirdLogin("garvolio", garvolioId, loginResultHandler);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (isTerminateNextProgress && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public boolean isAutoToastNetError() {
                            return true;
                        }
                    };

                    //----------------------获取加密串结果
                    final JsonHttpHandler<AccountUserPrelogin> preloginHandler = new JsonHttpHandler<AccountUserPrelogin>() {
                        @Override
                        public void onOk(AccountUserPrelogin prelogin) {
                            // The time and random value come from the prelogin reply. The field
                            // texts are read again here, so edits made while prelogin was pending
                            // are what get sent.
                            String time = prelogin.time;
                            String random = prelogin.random;
                            requestHandle = AccountApi.login(userNameEdit.getEditableText().toString(), passwordEdit.getEditableText().toString(), time, random, accountUidHandler);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog opens when the first request starts and is shared by
                            // every later step. It can be cancelled by back or by a touch outside,
                            // which stops the request now held in requestHandle.
                            loadingDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                            .content("正在请求示例登录")
                                            .cancelable(true)
                                            .canceledOnTouchOutside(true)
                                            .progress(true, 0)
                                            .cancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    // requestHandle can still be null here, because the
                                                    // first assignment happens only after the get call
                                                    // that triggers onStart returns.
                                                    if (requestHandle != null) {
                                                        requestHandle.cancel(true);
                                                    }
                                                    // Nulling the field makes every later onFinish skip
                                                    // dismiss, since the dialog is already gone.
                                                    loadingDialog = null;
                                                }
                                            }
                                    )
                            ).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Same guard as the other handlers: on a normal flow the flag is not
                            // set yet, so the dialog stays open for the login step.
                            if (isTerminateNextProgress && loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public boolean isAutoToastNetError() {
                            return true;
                        }
                    };
                    // The chain starts with an empty parameter set; nothing else happens until the
                    // prelogin reply reaches preloginHandler.
                    CommonParams commonParams = new CommonParams();
                    requestHandle = SignedHttpClient.create().get("http://account.sdk.example/api/account/prelogin", commonParams, preloginHandler);
                }
                break;
        }
    }
}
