/*
 * Builds the settings page: it looks up its views, fills them from the account state, app version
 * and upgrade state, and routes clicks on the rows to login, sub-pages, a cache-clearing dialog or
 * a logout dialog. Push changes go straight from the switch to AccountManager. The cache size is
 * measured on a background thread and shown when ready, both on bind and after clearing. A
 * receiver registered on the event bus for id 20003 rewrites the account button and login type
 * label while the page is shown.
 */
package com.garvolio.oops.mine.fragment;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.FileUtils;
import com.garvolio.oops.common.UpgradeUtils;
import com.garvolio.oops.mine.fragment.setting.AppAboutFragment;
import com.garvolio.oops.mine.fragment.setting.MyAccountSettingFragment;
import com.garvolio.oops.mine.fragment.setting.PrivacySettingFragment;
import com.garvolio.oops.mine.fragment.setting.SNSBindingFragment;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.text.DecimalFormat;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_settings_fragment, container, false);
    }

    /**
     * All view fields below stay null until onLoadingStart looks them up; every other callback
     * dereferences them, so that lookup has to happen first.
     */
    private TitleBar titleBar;

    private View accountSetLayout;
    private View privacySetLayout;
    private View pushLayout;
    private View clearCacheLayout;
    private View appAboutLayout;
    private View snsBindingLayout;
    private Button changeAccountButton;
    private TextView loginTypeText;
    private TextView cacheSizeText;
    private TextView appVersionText;
    private SwitchButton pushSwitch;
    private TextView newContentText;

    @Override
    public final void onLoadingStart() {

        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);

        accountSetLayout = findViewInFragment(R.id.layAccountSet);
        privacySetLayout = findViewInFragment(R.id.layPrivacySet);
        pushLayout = findViewInFragment(R.id.layReceivePush);
        clearCacheLayout = findViewInFragment(R.id.layClearCache);
        appAboutLayout = findViewInFragment(R.id.layAppAbout);
        changeAccountButton = (Button) findViewInFragment(R.id.btnChangeAccount);
        loginTypeText = (TextView) findViewInFragment(R.id.txtLoginType);
        pushSwitch = (SwitchButton) findViewInFragment(R.id.switchPush);
        cacheSizeText = (TextView) findViewInFragment(R.id.txtCacheSize);
        appVersionText = (TextView) findViewInFragment(R.id.txtAppVersion);
        snsBindingLayout = findViewInFragment(R.id.laySNSBinding);
        newContentText = (TextView)findViewInFragment(R.id.txtNewContent);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Registers the receiver for event 20003; its handler touches the views, so it relies on
        // the lookups done in onLoadingStart.
        EventBus.getInstance().register(20003, accountChangeListener);
    }

    @Override
    public final void onLoadingHide() {

        // Each view gets its own DelegatingClickListener wrapping this fragment, and onClick tells
        // them apart by view id.
        accountSetLayout.setOnClickListener(new DelegatingClickListener(this));
        privacySetLayout.setOnClickListener(new DelegatingClickListener(this));
        pushLayout.setOnClickListener(new DelegatingClickListener(this));
        clearCacheLayout.setOnClickListener(new DelegatingClickListener(this));
        appAboutLayout.setOnClickListener(new DelegatingClickListener(this));
        changeAccountButton.setOnClickListener(new DelegatingClickListener(this));
        snsBindingLayout.setOnClickListener(new DelegatingClickListener(this));

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.getInstance().setReceivePush(isChecked);
            }
        });
    }

    @Override
    public final void bindViews() {
        loginTypeText.setText(AccountApi.getLoginTypeLabel());

        pushSwitch.setChecked(AccountManager.getInstance().isReceivePush());

        appVersionText.setText(CommonUtils.getAppVersionName(getActivity()));

        // The button serves as both login and logout: its label follows isLoggedIn, and onClick
        // checks isLoggedIn again when it is pressed.
        changeAccountButton.setText(AccountManager.getInstance().isLoggedIn()
                ? AppRuntime.getResString(R.string.account_setting_btn_logout)
                : AppRuntime.getResString(R.string.account_setting_btn_login));

        // The SNS binding row and the divider under the clear-cache row are shown only for a
        // logged-in user, which also keeps a logged-out user from reaching SNSBindingFragment
        // through that row.
        if (!AccountManager.getInstance().isLoggedIn()) {
            snsBindingLayout.setVisibility(View.GONE);
        } else {
            snsBindingLayout.setVisibility(View.VISIBLE);
        }
        findViewInFragment(R.id.line_below_layClearCache).setVisibility(AccountManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        refreshCacheSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When an upgrade is available and its About hint has not been shown, the new-content
        // marker appears and the version text shows the upgrade version instead of the installed
        // one; otherwise both go back to the installed-version state. Because this runs on every
        // resume, it can replace the version text set in bindViews.
        if(UpgradeUtils.isUpgradeAvailable() && !UpgradeUtils.isAboutHintShown(UpgradeUtils.getUpgradeVersion())){
            newContentText.setVisibility(View.VISIBLE);
            appVersionText.setText(UpgradeUtils.getUpgradeVersion());
        }else {
            newContentText.setVisibility(View.GONE);
            appVersionText.setText(CommonUtils.getAppVersionName(getActivity()));
        }
    }

    private void refreshCacheSize() {
        // Measuring runs in doInBackground off the main thread; onPostExecute runs on the main
        // thread, where cacheSizeText can be updated.
        new AsyncTask() {
            @Override
            public final Object doInBackground(Object[] params) {
                long size = FileUtils.getSize(AppRuntime.getStoragePaths().cacheDir);
                DecimalFormat df = new DecimalFormat("#.00");
                String strDisplay = null;
                // Size 0 is handled separately because the "#.00" pattern has no required integer
                // digit and would print 0 as ".00". Other sizes step by 1024: 1536 bytes falls in
                // the KB branch and gives 1536 / 1024 = 1.5, shown as "1.50KB"; 500 bytes gives
                // "500.00B".
                if (size == 0)
                    strDisplay = "0B";
                else if (size < 1024)
                    strDisplay = df.format((double) size) + "B";
                else if (size < 1048576)
                    strDisplay = df.format((double) size / 1024) + "KB";
                else if (size < 1073741824)
                    strDisplay = df.format((double) size / 1048576) + "MB";
                else
                    strDisplay = df.format((double) size / 1073741824) + "G";
                // The result is always a non-null string, since every branch assigns one.
                return strDisplay;
            }

            @Override
            protected final void onPostExecute(Object o) {
                super.onPostExecute(o);
                String strDisplay = (String) o;
                cacheSizeText.setText(strDisplay);
            }
        }.execute();
    }

    /**
     * Handles only event 20003 and returns 0 for any id. On that event it sets the button to the
     * logout label without checking isLoggedIn, and it refreshes the login type label.
     */
    private EventReceiver accountChangeListener = new EventReceiver() {

        @Override
        public final int onEvent(int eventId, Object params) {
            switch (eventId) {

                case 20003:

                    // A detached fragment has no activity, so the event is dropped rather than
                    // dereferencing null.
                    if (getActivity() == null) {
                        break;
                    }
                    // runOnUiThread moves the view updates onto the main thread, as Android views
                    // require.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            changeAccountButton.setText(AppRuntime
                                .getResString(R.string.account_setting_btn_logout));
                            loginTypeText.setText(AccountApi.getLoginTypeLabel());
                        }
                    });

                    break;


            }
            return 0;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The account and privacy rows both send a logged-out user to login instead of opening
            // their sub-page.
            case R.id.layAccountSet:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    startFragmentAt(MyAccountSettingFragment.class, -1);
                }

                break;

            case R.id.layPrivacySet:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    startFragmentAt(PrivacySettingFragment.class, -1);
                }

                break;

            case R.id.layClearCache:
                // 清除缓存
                DialogBuilder.create(
                    new MaterialDialog
                        .Builder(getActivity())
                        .title(R.string.mine_setting_clearcache)
                        .content(R.string.mine_setting_clearcache_tips)
                        .positiveText(R.string.common_confirm_ok)
                        .negativeText(R.string.common_confirm_cancel).callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public final void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // A blank cache path skips deletion, but the size is still recomputed
                            // below.
                            String path = AppRuntime.getStoragePaths().cacheDir;
                            if (!StringUtils.isBlank(path)) {
                                // Only the direct entries of the cache directory are passed to
                                // delete; listFiles returns null when the path is not a readable
                                // directory, and the checks guard against that.
                                File file = new File(path
                                    + "/");
                                if (file.listFiles() != null && file.listFiles().length > 0) {
                                    File[] fx = file.listFiles();
                                    if (fx != null) {
                                        for (File f : fx) {
                                            f.delete();
                                        }
                                    }
                                }
                            }
                            // Recomputing after deletion makes the row show whatever is left in
                            // the directory.
                            refreshCacheSize();
                        }

                    })).show();
                break;
            case R.id.laySNSBinding:
                startFragmentAt(SNSBindingFragment.class, -1);
                break;

            case R.id.layAppAbout:
                // Opening About marks a pending upgrade hint as seen: a flag keyed by
                // "show_about_hint_" plus the upgrade version is committed, the marker is hidden
                // and the installed version is shown again, which matches the else branch in
                // onResume.
                if(UpgradeUtils.isUpgradeAvailable() && !UpgradeUtils.isAboutHintShown(UpgradeUtils.getUpgradeVersion())){
                    String version = UpgradeUtils.getUpgradeVersion();
                    PreferenceWrapper.getInstance().putBoolean("show_about_hint_" + version,true);
                    PreferenceWrapper.getInstance().commit();
                    newContentText.setVisibility(View.GONE);
                    appVersionText.setText(CommonUtils.getAppVersionName(getActivity()));
                }
                // About opens whether or not a hint was pending.
                startFragmentAt(AppAboutFragment.class, -1);
                break;

            case R.id.btnChangeAccount:

                // 切换帐号
                if (AccountManager.getInstance().isLoggedIn()) {
                    DialogBuilder.create(
                        new MaterialDialog.Builder(getActivity())
                            .title(R.string.common_tips)
                            .content(R.string.account_setting_dialog_logout)
                            .positiveText(R.string.common_confirm_ok)
                            .negativeText(R.string.common_confirm_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    AccountManager.getInstance().logout();
                                    EventBus.getInstance().post(20006, null);
                                    closePage();
                                }
                            })).show();
                } else {
                    AppNavigator.openLogin(getActivity());
                }
                break;

            default:
                break;
        }

    }

}
