/*
 * Builds the settings "about" screen: it shows the installed version, shows the upgrade status in
 * a hint, and sends taps on its rows to web pages, the guide, a group page or the upgrade flow.
 * Views are looked up in onLoadingStart, so that step must run before the other callbacks that
 * read the fields. Each clickable view gets its own DelegatingClickListener wrapping this
 * fragment, and onClick picks the action from the view id. Upgrade state is read from UpgradeUtils
 * both in onResume, to refresh the hint, and at tap time, so both paths follow the same three
 * cases.
 */
package com.garvolio.oops.mine.fragment.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.AppUpgradeDialog;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.UpgradeUtils;
import com.garvolio.oops.stat.EventReporter;

/**
 * 关于页面
 */
public class AppAboutFragment extends BaseSwipeFragment implements View.OnClickListener {

    View officeLayout; // 偶扑官网
    View guideLayout; // 偶扑功能介绍
    View commentLayout;
    View submitLayout;  // 关于意见反馈
    private View upgradeLayout; // 应用升级
    View helpLayout; // 帮助与教程

    TextView versionText; // 版本显示
    private TextView upgradeHint;
    private TextView serviceText; // 偶扑服务条款
    private TextView privacyText; // 偶扑隐私政策
    TitleBar titleBar;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_settings_about_fragment, container, false);
    }

    @Override
    public final void onLoadingStart() {
        officeLayout = findViewInFragment(R.id.layOffice);
        guideLayout = findViewInFragment(R.id.layGuide);
        commentLayout = findViewInFragment(R.id.layComment);
        submitLayout = findViewInFragment(R.id.laySubmit);
        upgradeLayout = findViewInFragment(R.id.layAppUpgrade);
        helpLayout = findViewInFragment(R.id.layHelp);
        versionText = (TextView) findViewInFragment(R.id.txtAppVersion);
        upgradeHint = (TextView) findViewInFragment(R.id.upgradeHint);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        serviceText = (TextView) findViewInFragment(R.id.txtAboutService);
        privacyText = (TextView) findViewInFragment(R.id.txtAboutPrivacy);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setLeftImgVisible(View.VISIBLE);
    }

    @Override
    public final void bindViews() {
        // The label is the fixed prefix followed by the version name that CommonUtils reads for
        // the hosting activity.
        versionText.setText("版本: " + CommonUtils.getAppVersionName(getActivity()));
    }

    @Override
    public final void onLoadingHide() {
        // Every listener forwards to onClick, which tells the views apart by id; a view whose id
        // has no case falls to default and does nothing.
        officeLayout.setOnClickListener(new DelegatingClickListener(this));
        guideLayout.setOnClickListener(new DelegatingClickListener(this));
        commentLayout.setOnClickListener(new DelegatingClickListener(this));
        submitLayout.setOnClickListener(new DelegatingClickListener(this));
        helpLayout.setOnClickListener(new DelegatingClickListener(this));
        serviceText.setOnClickListener(new DelegatingClickListener(this));
        privacyText.setOnClickListener(new DelegatingClickListener(this));
        upgradeLayout.setOnClickListener(new DelegatingClickListener(this));
    }
    @Override
    public void onResume() {
        super.onResume();
        // This is checked again on every resume rather than once at setup, so the hint matches the
        // current upgrade state each time the page comes back to the front.
        if(UpgradeUtils.isUpgradeAvailable()){
            if(UpgradeUtils.isApkDownloaded(UpgradeUtils.getUpgradeVersion())){
                upgradeHint.setText("新版本已下载完成");
            }else {
                // The upgrade version name is put in front of the prompt text.
                upgradeHint.setText(String.format("%s 可更新,点击更新", UpgradeUtils.getUpgradeVersion()));
                // The colour changes only in this branch; the other two branches leave the text
                // view's colour as it is.
                upgradeHint.setTextColor(getResources().getColor(R.color.fans_2));
            }
        }else{
            upgradeHint.setText("无新版本");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layOffice:
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url, "偶扑官网");
                break;
            case R.id.layGuide:
                AppNavigator.openFansGuide(getActivity());
                break;
            case R.id.laySubmit:
                EventReporter.reportEvent("进团主页的入口点击", "关于意见反馈");
                AppNavigator.openGroup(getActivity(),900);
                break;
            case R.id.layHelp:
                // Each path is appended directly onto web_url, so it resolves as a child path only
                // when web_url ends with a separator.
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url + "help/help.shtml", "帮助与教程");
                break;
            case R.id.txtAboutService:
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url + "help/service.shtml", "偶扑服务条款");
                break;
            case R.id.txtAboutPrivacy:
                AppNavigator.openFansWeb(getActivity(), ServiceInfoManager.getServer().web_url + "help/privacy.shtml", "偶扑用户隐私政策");
                break;
            case R.id.layAppUpgrade:
                // This uses the same three cases as the hint. With no upgrade, a toast appears. If
                // the package for the upgrade version is already downloaded, it is installed at
                // once. Otherwise the manual-click event is reported and the upgrade dialog opens
                // with the server's upgrade info.
                if(!UpgradeUtils.isUpgradeAvailable()){
                    ToastBuilder.with(getActivity()).setText("当前已是最新版本,无需更新").show();
                }else{
                    if(UpgradeUtils.isApkDownloaded(UpgradeUtils.getUpgradeVersion())){
                        UpgradeUtils.installApk(getActivity(),UpgradeUtils.getUpgradeVersion());
                    }else{
                        // 升级弹框点击事件
                        EventReporter.reportEvent("升级提示框显示行为", "手动点击");
                        AppUpgradeDialog.showDialog(getActivity(), ServiceInfoManager.getUpgradeInfo());
                    }

                }
                break;
            default:
                break;
        }
    }
}
