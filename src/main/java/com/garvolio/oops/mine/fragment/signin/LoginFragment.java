/*
 * Runs a login screen: it inflates the layout, caches its views in onLoadingStart, then wires
 * clicks, a password watcher and a keyboard-tracking layout listener in onLoadingHide, so
 * onLoadingStart must come first. A password login sends a pre-login request, feeds the returned
 * time and random values into a second login request, and on success replaces the current account,
 * posts bus events and closes the page. Social-icon clicks register shareCallback on the EventBus
 * before starting a platform login, and onDestroyView unregisters it. The keyboard listener
 * compares the root's visible bottom edge with a first-measured baseline and switches the layout
 * between compact and full states.
 */
package com.garvolio.oops.mine.fragment.signin;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.KeyboardCompat;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.share.ShareLoginHelper;
import com.garvolio.oops.stat.EventReporter;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.tendcloud.tenddata.TCAgent;

public class LoginFragment extends BaseSwipeFragment implements View.OnClickListener{

    /**
     * Holds the handle of whichever request stage is in flight: first the pre-login request, then
     * the login request assigned in the pre-login onOk, so cancelling the progress dialog cancels
     * the current stage.
     */
    RequestHandle loginRequest;

    /**
     * Created in the pre-login onStart and shared by both response handlers; the cancel listener
     * sets it to null so later onFinish calls skip dismissing it.
     */
    MaterialDialog progressDialog;

    private TextView signInText;

    MaterialEditText userNameEdit;

    private TextView subtitleText;

    MaterialEditText passwordEdit;

    private View loginLayout;

    private View rootLayout;

    private View innerView;

    private View backView;

    private View titleBar;

    private TextView titleText;

    private ImageView weixinIcon;

    private ImageView weiboIcon;

    private ImageView garvolioIcon;

    private ImageView qqIcon;

    private TextView forgetPasswordText;

    private View logoView;

    /**
     * Kept in a field so a repeated onLoadingHide can detach the previous listener from rootLayout
     * before attaching a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // 软键盘没出现时根布局可见区域的底部坐标
    private int baseBottom = Integer.MIN_VALUE;

    // 软键盘是否弹出
    private boolean keyboardShown = false;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }


    /**
     * Only looks up views; every field set here is dereferenced without null checks in
     * onLoadingHide and the layout listener.
     */
    @Override
    public final void onLoadingStart() {
        signInText = (TextView) findViewInFragment(R.id.signIn);
        passwordEdit = (MaterialEditText)findViewInFragment(R.id.password);
        userNameEdit = (MaterialEditText)findViewInFragment(R.id.userName);
        subtitleText = (TextView) findViewInFragment(R.id.txtLoginSubtitle);
        loginLayout = findViewInFragment(R.id.layLogin);
        rootLayout = findViewInFragment(R.id.layRoot);
        innerView = findViewInFragment(R.id.innerView);
        weixinIcon = (ImageView) findViewInFragment(R.id.ivWeixin);
        weiboIcon = (ImageView) findViewInFragment(R.id.ivWeibo);
        qqIcon = (ImageView) findViewInFragment(R.id.ivQQ);
        garvolioIcon = (ImageView) findViewInFragment(R.id.ivGarvolio);
        forgetPasswordText = (TextView) findViewInFragment(R.id.txtForgetPasswd);
        logoView = findViewInFragment(R.id.ivLogo);
        backView = findViewInFragment(R.id.ivBack);
        titleBar = findViewInFragment(R.id.loginTitle);
        titleText = (TextView) findViewInFragment(R.id.txtTitle);
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {

        // attachToRoot is false, so viewGroup only supplies layout parameters and the view comes
        // back unattached.
        return layoutInflater.inflate(R.layout.login_layout, viewGroup, false);
    }
    @Override
    public final void bindViews() {

    }

    @Override
    public final void onLoadingShow() {

    }

    @Override
    public final void onLoadingHide() {
        // Each clickable view gets a DelegatingClickListener built around this fragment, and the
        // branching happens by view id in onClick.
        backView.setOnClickListener(new DelegatingClickListener(this));
        loginLayout.setOnClickListener(new DelegatingClickListener(this));
        garvolioIcon.setOnClickListener(new DelegatingClickListener(this));
        qqIcon.setOnClickListener(new DelegatingClickListener(this));
        weiboIcon.setOnClickListener(new DelegatingClickListener(this));
        weixinIcon.setOnClickListener(new DelegatingClickListener(this));
        signInText.setOnClickListener(new DelegatingClickListener(this));
        forgetPasswordText.setOnClickListener(new DelegatingClickListener(this));
        // Each time the username field attaches to a window it is refilled with the last mobile
        // saved by the login branch of onClick, replacing any text already in it.
        userNameEdit.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                String lastMobile = PreferenceWrapper.getInstance().getString("account_last_mobile", "");
                userNameEdit.setText(lastMobile);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The login button shows only for a non-blank password of at least six characters,
                // so "abc12" hides it and "abc123" shows it.
                if (loginLayout != null) {
                    String pwd = passwordEdit.getEditableText().toString();
                    if (StringUtils.isNotBlank(pwd) && pwd.length() >= 6) {
                        loginLayout.setVisibility(View.VISIBLE);
                    } else {
                        loginLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Removal runs only when KeyboardCompat reports support; otherwise a previously added
        // listener stays attached next to the new one.
        if (layoutListener != null && KeyboardCompat.isSupported()) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measures the root's visible rectangle on every layout pass; a soft keyboard
                // shrinks it, which lowers its bottom edge.
                Rect rectangle = new Rect();
                rootLayout.getGlobalVisibleRect(rectangle);
                if (baseBottom == Integer.MIN_VALUE) {
                    baseBottom = rectangle.bottom;
                } else if (rectangle.bottom < baseBottom) {
                    Object[] logArgs = {"软键盘弹出了！！！！", keyboardShown};
                    LogHub.clearTrees();
                    // On the first pass with the keyboard up, this hides the login button, inner
                    // view and logo, pushes the username field down to an 80dp top margin, and
                    // shows a coloured title bar with the app name.
                    if (!keyboardShown) {
                        keyboardShown = true;
                        // 隐藏
                        loginLayout.setVisibility(View.GONE);
                        innerView.setVisibility(View.GONE);
                        // 移动用户名框
                        RelativeLayout.LayoutParams layoutParams =
                                ((RelativeLayout.LayoutParams) userNameEdit.getLayoutParams());
                        layoutParams.setMargins(ScreenUtil.dpToPx(getContext(), 30), ScreenUtil.dpToPx(getContext(), 80),
                                ScreenUtil.dpToPx(getContext(), 30), 0);
                        userNameEdit.setLayoutParams(layoutParams);
                        //隐藏logo
                        logoView.setVisibility(View.GONE);
                        //显示标题
                        titleBar.setBackgroundColor(getResources().getColor(R.color.fans_2));
                        titleText.setText(getResources().getText(R.string.app_name));
                    } else {
                        // Later passes while the keyboard stays up reapply the same six-character
                        // password rule as the text watcher.
                        if (loginLayout != null) {
                            String pwd = passwordEdit.getEditableText().toString();
                            if (StringUtils.isNotBlank(pwd) && pwd.length() >= 6) {
                                loginLayout.setVisibility(View.VISIBLE);
                            } else {
                                loginLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // While the keyboard is up, the login button is redrawn as a full-width solid
                    // bar on every pass through this branch.
                    loginLayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fans_2)));
                    ViewGroup.LayoutParams layoutParams = loginLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    loginLayout.setLayoutParams(layoutParams);
                } else {
                    // The restore work runs only on the pass where the keyboard goes from shown to
                    // hidden; a bottom at or below the baseline with no keyboard shown changes
                    // only the button style.
                    if (keyboardShown) {
                        // 软键盘收起来了
                        Object[] logArgs = {"软键盘收起了！！！！", keyboardShown};
                        LogHub.clearTrees();
                        keyboardShown = false;
                        // The button is hidden here even with a valid password and only reappears
                        // when the password text changes.
                        loginLayout.setVisibility(View.GONE);
                        innerView.setVisibility(View.VISIBLE);
                        //显示logo
                        logoView.setVisibility(View.VISIBLE);
                        //隐藏标题
                        titleBar.setBackgroundColor(Color.TRANSPARENT);
                        titleText.setText("");
                        RelativeLayout.LayoutParams layoutParams =
                                ((RelativeLayout.LayoutParams) userNameEdit.getLayoutParams());
                        layoutParams.setMargins(ScreenUtil.dpToPx(getContext(), 30), ScreenUtil.dpToPx(getContext(), 39),
                                ScreenUtil.dpToPx(getContext(), 30), 0);
                        userNameEdit.setLayoutParams(layoutParams);
                    }
                    // With the keyboard down, the login button goes back to its drawable
                    // background and a fixed width of 170dp.
                    loginLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_in_bg));
                    ViewGroup.LayoutParams layoutParams = loginLayout.getLayoutParams();
                    layoutParams.width = ScreenUtil.dpToPx(getContext(), 170);
                    loginLayout.setLayoutParams(layoutParams);
                }
            }
        };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made by the social-login clicks, so the receiver, which calls
        // getActivity(), stays registered no longer than the view.
        EventBus.getInstance().unregister(shareCallback);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                closePage();
                break;
            case R.id.ivQQ:
                EventReporter.reportEvent("");
                // The callback is registered before the platform login starts, so the result event
                // can finish the activity; each click registers it again.
                EventBus.getInstance().register(20001, shareCallback);
                ShareLoginHelper.loginWithPlatform(getActivity(), 3);
                break;
            case R.id.ivWeibo:
                EventReporter.reportEvent("");
                EventBus.getInstance().register(20001, shareCallback);
                ShareLoginHelper.loginWithPlatform(getActivity(), 0);
                break;
            case R.id.ivWeixin:
                EventReporter.reportEvent("");
                EventBus.getInstance().register(20001, shareCallback);
                ShareLoginHelper.loginWithPlatform(getActivity(), 1);
                break;
            case R.id.ivGarvolio:
                EventReporter.reportEvent("");
                startFragmentAt(LoginGarvolioFragment.class, -1);
                break;
            case R.id.layLogin:
            case R.id.txtLogin:
                EventReporter.reportEvent("");
                LogHub.clearTrees();
                // Checks the username before the password and toasts only the first failure; in
                // either case the username field plays the shake animation.
                boolean illegal = false;
                if (userNameEdit == null || StringUtils.isBlank(userNameEdit.getEditableText().toString())) {
                    illegal = true;
                    ToastBuilder.with(getActivity()).setText(getResources().getString(R.string.account_login_name_null)).show();
                } else if (passwordEdit == null || StringUtils.isBlank(passwordEdit.getEditableText().toString())) {
                    illegal = true;
                    ToastBuilder.with(getActivity()).setText(getResources().getString(R.string.account_login_passwd_null)).show();
                }
                if (illegal) {
                    YoYo.with(Techniques.Tada).duration(700L).playOn(userNameEdit);
                    return;
                }
                // Built before the pre-login request so that request's onOk can hand it to
                // AccountApi.login.
                final JsonHttpHandler<AccountUser> loginCallback = new JsonHttpHandler<AccountUser>() {
                    @Override
                    public final boolean isAutoToastNetError() {
                        return true;
                    }

                    @Override
                    public final void onOk(AccountUser accountUser) {
                        TCAgent.setGlobalKV("", "");
                        AccountManager.getInstance();
                        // The existing account is cleared before onLogin stores the new user, so
                        // state from an earlier account does not carry over.
                        AccountManager.clearCurrentAccount();
                        AccountManager.getInstance().onLogin(accountUser);
                        // Setting this flag is what lets onFinish below dismiss the progress
                        // dialog.
                        isTerminateNextProgress = true;

                        EventBus.getInstance().post(20007, null);
                        EventBus.getInstance().post(20003, null);

                        // 登陆成功后禁用日志服务
                        LogHub.disableTrees();

                        closePage();
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        // Dismisses only when this handler's isTerminateNextProgress is true and
                        // the dialog was not cancelled and nulled.
                        if (isTerminateNextProgress) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                };
                loginRequest = AccountApi.getRT(new JsonHttpHandler<AccountUserPrelogin>() {
                    @Override
                    public final boolean isAutoToastNetError() {
                        return true;
                    }

                    @Override
                    public final void onStart() {
                        super.onStart();
                        // The dialog can be cancelled by back or outside touch; cancelling aborts
                        // whichever request loginRequest holds and nulls the field.
                        progressDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                .content(AppRuntime.getResString(R.string.account_login_wait_tips))
                                .cancelable(true).canceledOnTouchOutside(true).progress(true, 0).cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (loginRequest != null) {
                                            loginRequest.cancel(true);
                                        }
                                        progressDialog = null;
                                    }
                                })).show();
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        // This handler's onOk does not set isTerminateNextProgress, so in that
                        // case the dialog stays up and is left to the login callback.
                        if (isTerminateNextProgress) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public final void onOk(AccountUserPrelogin accountUserPrelogin) {
                        String time = accountUserPrelogin.time;
                        String random = accountUserPrelogin.random;
                        // 用预登录返回的时间和随机数登录
                        loginRequest = AccountApi.login(
                                userNameEdit.getEditableText().toString(),
                                passwordEdit.getEditableText().toString(), time, random, loginCallback);
                    }
                });
                // 替换掉之前的缓存
                PreferenceWrapper.getInstance().putString("account_last_mobile", userNameEdit.getEditableText().toString());
                // The username is saved and committed as soon as the request is sent, whether or
                // not the login later succeeds.
                PreferenceWrapper.getInstance().commit();
                break;
            case R.id.signIn:
                EventReporter.reportEvent("",
                        "");
                // The sign-in and forgot-password links open the same SigninFragment, with
                // argument 0 here and 1 below.
                startFragment(SigninFragment.newInstance(0));
                break;
            case R.id.txtForgetPasswd:
                startFragment(SigninFragment.newInstance(1));
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the event id and argument, finishes the host activity on any event delivered, and
     * returns 0.
     */
    EventReceiver shareCallback = new EventReceiver() {
        @Override
        public final int onEvent(int eventID, Object arg) {
            getActivity().finish();
            return 0;
        }
    };
}
