/*
 * Shows an upgrade prompt as a dialog fragment built from an UpgradeInfo passed in its arguments,
 * and starts or installs the new APK when the user accepts. onCreate reads the arguments and
 * decides whether the upgrade is forced (mode equal to 1), and that flag then drives everything
 * else: whether the dialog can be dismissed, what cancel does, whether the download auto-installs,
 * and whether progress is shown on the upgrade button. In forced mode the download service reports
 * progress under this instance's requestId to a ProgressListener, which is registered after the
 * download starts and unregistered in onDestroy.
 */
package com.garvolio.oops;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.dialog.BounceDialog;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.UpgradeUtils;
import com.garvolio.oops.common.pojo.UpgradeInfo;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

public final class AppUpgradeDialog extends BounceDialog implements View.OnClickListener {
    private SimpleDraweeView banner;

    private TextView versionText;

    private TextView updateNumText;

    private TextView descText;

    private Button cancelButton;

    private Button upgradeButton;

    private UpgradeInfo upgradeInfo;

    /**
     * Stays null unless a forced download was started from onClick, because only that path creates
     * and registers it.
     */
    ProgressListener downloadListener;

    private boolean forceUpgrade;
    /**
     * A timestamp string taken when the instance is created, used as the progress key that ties
     * the service's progress broadcasts to this dialog.
     */
    private String requestId = "" + System.currentTimeMillis();

    /**
     * Any fragment already shown under the same tag is removed in the same transaction, so at most
     * one upgrade dialog is on screen. Passing the info through arguments rather than a field lets
     * onCreate read it again if the fragment is recreated.
     */
    public static AppUpgradeDialog showDialog(Activity activity, UpgradeInfo upgradeInfo) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment prev = fragmentManager.findFragmentByTag("AppUpgradeDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final AppUpgradeDialog newFragment = new AppUpgradeDialog();
        final Bundle args = new Bundle();
        args.putParcelable("upgradeInfo", upgradeInfo);
        newFragment.setArguments(args);
        newFragment.show(ft, "AppUpgradeDialog");

        return newFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_app_upgrade;
    }

    @Override
    protected void initContent(View rootView) {
        banner = (SimpleDraweeView) rootView.findViewById(R.id.banner);

        versionText = (TextView) rootView.findViewById(R.id.version);
        updateNumText = (TextView) rootView.findViewById(R.id.updateNum);
        descText = (TextView) rootView.findViewById(R.id.desc);

        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        upgradeButton = (Button) rootView.findViewById(R.id.upgrade);

        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        upgradeButton.setOnClickListener(new DelegatingClickListener(this));
        cancelButton.setText(forceUpgrade ? "" : "");
        ImageLoader.displayFileAuto(banner, upgradeInfo.picUrl);
        versionText.setText(upgradeInfo.cv);
        updateNumText.setText(upgradeInfo.show);
        final String description = cleanDescription(upgradeInfo.desc);
        descText.setText(cleanDescription(description));
    }

    /**
     * Returns an empty string for null or blank input; otherwise only carriage returns are
     * removed, so "a\r\nb" becomes "a\nb".
     */
    private static String cleanDescription(String rawDescription) {
        String returnDescription = "";
        if (StringUtils.isNotBlank(rawDescription)) {
            returnDescription = rawDescription.replace("\r", "");
        }
        return returnDescription;
    }

    /**
     * Runs before initContent, so upgradeInfo and forceUpgrade are set before the views are
     * filled. If the arguments or the info are missing, forceUpgrade stays false. Exactly one
     * event is reported, chosen by mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            upgradeInfo = arguments.getParcelable("upgradeInfo");
            if (upgradeInfo != null) {
                forceUpgrade = upgradeInfo.mode == 1;
            }
        }
        if (forceUpgrade) {
            EventReporter.reportEvent("", "");
        } else {
            EventReporter.reportEvent("", "");
        }
    }

    @Override
    protected void onDialogReady(Dialog dialog) {
        // In forced mode, neither the back key nor a touch outside the dialog can close it, so the
        // only ways out are the two buttons.
        super.onDialogReady(dialog);
        if (forceUpgrade) {
            setCancelable(false);
            setOutsideTouchCancelable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a close event for the current mode, then detaches the progress receiver
        // registered in onClick.
        if (forceUpgrade) {
            EventReporter.reportEvent("", "");
        } else {
            EventReporter.reportEvent("", "");
        }
        FansDownloadService.unregisterProgressReceiver(getActivity(), downloadListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // A forced upgrade cannot be skipped, so cancel finishes the host activity and
                // sends the user to the home screen instead of just closing the dialog.
                if (forceUpgrade) {
                    getActivity().finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    dismiss();
                }
                break;
            case R.id.upgrade:
                EventReporter.reportEvent(forceUpgrade ? "" : "", "");
                if (upgradeInfo != null) {
                    String url = upgradeInfo.downUrl;
                    // If the APK for version cv is already downloaded, it is installed directly
                    // and no download is started.
                    if (UpgradeUtils.isApkDownloaded(upgradeInfo.cv)) {
                        UpgradeUtils.installApk(getActivity(), UpgradeUtils.getUpgradeVersion());
                    } else {
                        // Auto-install and the progress key are enabled only in forced mode. In
                        // optional mode, the download runs in the service with just its
                        // notification.
                        Intent downloadService = new FansDownloadService.DownloadIntentBuilder(getActivity())
                                .setAutoInstallApk(forceUpgrade)
                                .setUrl(url)
                                .setShowNotification(true)
                                .setProgressKey(forceUpgrade ? requestId : null)
                                .setFileName(upgradeInfo.cv)
                                .build();
                        AppRuntime.getAppContext().startService(downloadService);

                        // The forced dialog stays open so the button can show progress; the
                        // optional one closes at once.
                        if (forceUpgrade) {
                            upgradeButton.setText("");
                        } else {
                            dismiss();
                        }
                        // The receiver is registered under the same requestId given to the service
                        // as its progress key, so only broadcasts for this download reach it.
                        if (upgradeInfo != null && forceUpgrade) {
                            downloadListener = new ProgressListener();
                            FansDownloadService.registerProgressReceiver(getActivity(), requestId, downloadListener);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives progress from the download service and shows each stage on the upgrade button;
     * onDownloadProgress puts the progress number into the label.
     */
    final class ProgressListener extends FansDownloadService.DownloadProgressReceiver {
        @Override
        public void onDownloadStart() {
            LogHub.d();
            upgradeButton.setText("");
        }

        @Override
        public void onDownloadProgress(int progress) {
            LogHub.d();
            upgradeButton.setText("" + progress + "");
        }

        @Override
        public void onDownloadFinish() {
            LogHub.d();
            upgradeButton.setText("");
        }

        @Override
        public void onDownloadCancel() {
            upgradeButton.setText("");
        }
    }
}
