/*
 * Hosts the app's main screen: three fragments in a ViewPager kept in step with a FansTabHost,
 * plus launch-time work run from the activity lifecycle. currentIndex links the two widgets: a tab
 * tap moves the pager, and the page listener updates the tab host and records the index, which is
 * saved in onSaveInstanceState and restored in initData. onCreate routes any pending launch intent
 * or clipboard link through LinkRouter, then applies the upgrade rules and starts location
 * updates, which the observer posts to the profile address endpoint. Preference flags make the
 * shortcut request, tab badges and upgrade dialog appear at most once per key.
 */
package com.garvolio.oops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.task.RunnableTask;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.widget.fanstab.FansTabButton;
import com.garvolio.infrastructure.ui.widget.fanstab.FansTabHost;
import com.garvolio.infrastructure.ui.widget.fanstab.OnTabSelectedListener;
import com.garvolio.infrastructure.util.AppStateUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DMToastService;
import com.garvolio.oops.common.LocationManager;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.UpgradeUtils;
import com.garvolio.oops.common.pojo.UpgradeInfo;
import com.garvolio.oops.link.LinkRouter;
import com.garvolio.oops.link.UnsupportedLinkException;
import com.garvolio.oops.discover.DiscoverFragment;
import com.garvolio.oops.discover.model.DiscoverQuery;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.fansgroup.FansGroupFragment;
import com.garvolio.oops.fansgroup.FansGroupVisibilityListener;
import com.garvolio.oops.mine.fragment.MineFragment;
import com.garvolio.oops.splash.FansGuideActivity;
import com.garvolio.oops.splash.FansSplashActivity;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.theme.FansTabBarPainter;
import com.garvolio.oops.theme.FestivalType;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The type Activity main.
 */
public class FansMainActivity extends BaseActivity implements OnTabSelectedListener {

    public static final String TAG = FansMainActivity.class.getSimpleName();
    /**
     * Static, so the index outlives this instance; initData overwrites the initial 2 with the
     * saved value or 0 before the pager uses it.
     */
    public static int currentIndex = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that initialises the class; every
     * delayed task below (routing, dialog, back-press reset) is posted through it.
     */
    private static Handler handler = new Handler();
    FansTabHost tabHost;
    private ViewPager viewPager;
    private FansTabButton tabGroupButton;
    private FansTabButton tabDiscoverButton;
    private FansTabButton tabMineButton;
    private ImageView bottomNavBg;
    private View bottomNavTopLine;
    private AppUpgradeDialog upgradeDialog;
    private Fragment[] fragments;
    private FragmentPagerAdapter pagerAdapter;
    String discoverVersion;
    private LocationManager locationManager;
    /**
     * When true, links routed from analyseIntent and analyseClipboard wait 500 ms instead of 0
     * before LinkRouter runs.
     */
    private boolean shouldDelayIntent = true;
    /**
     * Counts back presses inside the 1500 ms window opened in onBackPressed; a posted task resets
     * it to 0.
     */
    private int backPressCount = 0;
    /**
     * Registered in onCreate and removed in onDestroy; it holds this activity, so the Observable
     * would keep the activity reachable if it were never removed.
     */
    Observer locationObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg != null) {
                LocationManager.LocationState locationState = (LocationManager.LocationState) arg;
                switch (locationState.status) {
                    // Only status 4 with a non-null location is acted on; every other status is
                    // ignored.
                    case 4:
                        final AMapLocation location = locationState.location;
                        if (location != null) {
                            JSONObject json = new JSONObject();
                            // The fix is also stored on the manager before being uploaded.
                            locationManager.location = location;
                            json.put("", location.getLatitude() + "," + location.getLongitude());
                            json.put("location", location.getAddress());
                            try {
                                // Sends the coordinates as "latitude,longitude" text plus the
                                // address; both response callbacks are empty, so a failed upload
                                // is silently dropped and nothing retries it.
                                SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/profile/address/set", json
                                        .toJSONString(), new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                            throwable) {

                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }
            }

        }
    };

    /**
     * Records the discover version the user has seen; the handler in setupContent compares the
     * server's version against this key to decide on the tab 1 badge.
     */
    private static void saveDiscoverVersion(String version) {
        PreferenceWrapper.getInstance().putString("discover_version", version);
        PreferenceWrapper.getInstance().commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    public void initData(Bundle savedInstance) {
        super.initData(savedInstance);
        // A restored state gives back the tab saved under "INDEX_CURRENT" in onSaveInstanceState;
        // a fresh start always opens tab 0.
        if (savedInstance != null) {
            currentIndex = savedInstance.getInt("INDEX_CURRENT");
        } else {
            currentIndex = 0;
        }
        LogHub.debug();
    }

    @Override
    public void initViews() {
        LogHub.debug();

        // One manufacturer gets a solid status bar colour; all others get a transparent one.
        if (Build.MANUFACTURER.equalsIgnoreCase("Letv")) {
            setStatusBarTint(R.color.fans_13);
        } else {
            setStatusBarTint(R.color.transparent_color);
        }
        tabHost = (FansTabHost) findViewById(R.id.tab_host);
        tabGroupButton = (FansTabButton) findViewById(R.id.tab_btn_group);
        tabDiscoverButton = (FansTabButton) findViewById(R.id.tab_btn_discover);
        tabMineButton = (FansTabButton) findViewById(R.id.tab_btn_mine);
        bottomNavBg = (ImageView) findViewById(R.id.bottomNavBg);
        bottomNavTopLine = findViewById(R.id.bottomNavTopLine);
        // The current festival theme paints the tab host, the three buttons, the background image
        // and the top line together.
        FestivalType.getCurrentTheme().populateTabBar(new FansTabBarPainter(tabHost, tabGroupButton, tabDiscoverButton, tabMineButton,
                bottomNavBg, bottomNavTopLine));
        viewPager = (ViewPager) findViewById(R.id.viewPage);
    }

    @Override
    public void setupContent() {
        initStatusBar();
        initWindow();
        boolean appExist = CommonUtils.hasLauncherShortcut(this, AppRuntime.getResString(R.string
                .app_name));
        boolean hasAskCreateShortCut = PreferenceWrapper.getInstance().getBoolean
                ("HAS_ASK_CREATE_SHORTCUT", false);
        // Asks at most once: the flag is set right after the broadcast, so the request is not
        // repeated even if the launcher ignores it or the shortcut is later removed.
        if (!appExist && !hasAskCreateShortCut) {
            final String title = getString(R.string.app_name);
            final Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            final Intent appIntent = new Intent(Intent.ACTION_MAIN);
            final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext
                    (this, R.mipmap.icon);

            // 快捷方式的标题
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            // 快捷方式的图标
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            // 快捷方式的动作
            appIntent.setClassName(getPackageName(), FansSplashActivity.class.getName());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
            // Passed so the launcher does not add a second shortcut when one already exists.
            shortcut.putExtra("duplicate", false);

            sendBroadcast(shortcut);
            PreferenceWrapper.getInstance().putBoolean("HAS_ASK_CREATE_SHORTCUT",
                    true);
            PreferenceWrapper.getInstance().commit();
        }

        shouldDelayIntent = true;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        LogHub.debug();
        // Array order is the tab order: 0 group, 1 discover, 2 mine, matching the cases in
        // onPageSelected and onTabSelected.
        fragments = new Fragment[]{FansGroupFragment.newInstance(), DiscoverFragment.newInstance(), MineFragment.newInstance()};
        pagerAdapter = new FansPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 pages on each side covers the other two pages, so none of the three
        // fragments is torn down while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Tab host and pager are set to the same index without animation so they start in
        // agreement before any listener is attached.
        tabHost.setCurrentOption(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);

        // Lets the launch intent's extras take the same "action_go" path as intents delivered
        // later.
        onNewIntent(getIntent());

        JsonHttpHandler<DiscoverQuery> faxianHandler = new JsonHttpHandler<DiscoverQuery>() {
            @Override
            public void onOk(final DiscoverQuery query) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        discoverVersion = query.version;
                        String savedVersion = PreferenceWrapper.getInstance()
                                .getString("discover_version", "");
                        // The badge shows only when both versions are non-blank and differ: saved
                        // "3" with server "4" shows it, while nothing saved yet (first run) shows
                        // none.
                        boolean isNew = StringUtils.isNotBlank(savedVersion) && StringUtils
                                .isNotBlank(query.version)
                                && !savedVersion.equals(query.version);
                        tabHost.setTabNewIconVisible(1, isNew);
                    }
                });
            }
        };
        CommonParams params = new CommonParams();
        // The response arrives asynchronously; the handler hops back to the UI thread before
        // touching tabHost.
        SignedHttpClient.create().get("api/fans/faxian/infos", params, faxianHandler);
        Log.e("fansapp", "version release");
    }

    @Override
    public void setupListeners() {
        // Tab taps go to onTabSelected, which moves the pager; the pager's callback then updates
        // the tab host and currentIndex, so both sources of change end in onPageSelected.
        tabHost.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, so the first selection sends onPageHidden to fragment 0 even if another
            // page was shown first.
            int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem reads the fragments array, which instantiateItem keeps pointing at the
                // live (possibly restored) fragments, so these callbacks reach the instances on
                // screen.
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof FansGroupVisibilityListener) {
                    ((FansGroupVisibilityListener) fragment).onPageShown();
                }
                Fragment lastFragment = pagerAdapter.getItem(lastPosition);
                if (lastFragment instanceof FansGroupVisibilityListener) {
                    ((FansGroupVisibilityListener) lastFragment).onPageHidden();
                }
                lastPosition = position;
                tabHost.setCurrentOption(position);
                currentIndex = position;
                // Visiting tab 1 stores the current discover version, so the badge stays off until
                // the server reports a different one; visiting tab 2 marks the upgrade hint as
                // seen.
                switch (position) {
                    case 1:
                        if (StringUtils.isNotBlank(discoverVersion)) {
                            saveDiscoverVersion(discoverVersion);
                        }
                        tabHost.setTabNewIconVisible(1, false);
                        break;
                    case 2:
                        tabHost.setTabNewIconVisible(2, false);
                        if (UpgradeUtils.isUpgradeAvailable()) {
                            String version = UpgradeUtils.getUpgradeVersion();
                            // Writes the same "show_tab_hint_" key family that onCreate reads, so
                            // the tab 2 badge stops reappearing on later launches.
                            PreferenceWrapper.getInstance().putBoolean("show_tab_hint_" + version, true);
                            PreferenceWrapper.getInstance().commit();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogHub.debug();
        // Read back by initData when the activity is recreated.
        outState.putInt("INDEX_CURRENT", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, while shouldDelayIntent still holds its initial true, so a
        // pending link routes after 500 ms.
        initWindow();
        initStatusBar();
        // Consumes AppRuntime.launchIntent and allows the clipboard check; onResume passes false,
        // so the clipboard is read only here.
        analyseIntent(AppRuntime.launchIntent, true);
        shouldDelayIntent = false;
        super.onCreate(savedInstanceState);

        // Skips the whole upgrade check while a dialog stored by showUpgradeDialog is still on
        // screen; it relies on tabHost having been set up by the time super.onCreate returns.
        if (upgradeDialog == null || upgradeDialog.getDialog() == null || !upgradeDialog
                .getDialog()
                .isShowing()) {
            final UpgradeInfo upgradeInfo = ServiceInfoManager.getUpgradeInfo();
            if (upgradeInfo != null) {
                LogHub.error();
                // 更新提示标识不受下载状态影响
                String cv = upgradeInfo.cv;
                // The badge is keyed by upgradeInfo.cv, so each new value shows the badge again
                // until tab 2 is visited.
                boolean shown = PreferenceWrapper.getInstance().getBoolean("show_tab_hint_" + cv, false);
                if (!shown) {
                    tabHost.setTabNewIconVisible(2, true);
                    LogHub.error();
                }

                // A forced upgrade shows the dialog on every creation; the non-forced path below
                // shows it at most once per cv.
                if (upgradeInfo.isForceUpgrade()) {
                    showUpgradeDialog(upgradeInfo);
                    LogHub.error();
                } else {
                    LogHub.error();
                    // On Wi-Fi with no downloaded file, the package is fetched silently in the
                    // background (no notification, no auto-install) and no dialog is shown this
                    // time.
                    if (NetworkUtil.isWifiConnected(this) && !UpgradeUtils.isApkDownloaded(upgradeInfo.cv)) {
                        LogHub.error();
                        Intent intent = new FansDownloadService.DownloadIntentBuilder(this)
                                .setAutoInstallApk(false)
                                .setUrl(upgradeInfo.downUrl)
                                .setShowNotification(false)
                                .setFileName(upgradeInfo.cv)
                                .build();
                        AppRuntime.getAppContext().startService(intent);
                    } else {
                        String cv2 = upgradeInfo.cv;
                        // Reached when off Wi-Fi or when the file is already downloaded; the
                        // "show_upgrade_dialog_" flag limits the dialog to one showing per cv.
                        boolean shownDialog = PreferenceWrapper.getInstance().getBoolean
                                ("show_upgrade_dialog_" +
                                        cv2, false);
                        if (!shownDialog) {
                            LogHub.error();
                            showUpgradeDialog(upgradeInfo);
                            String cv1 = upgradeInfo.cv;
                            PreferenceWrapper.getInstance().putBoolean("show_upgrade_dialog_" +
                                    cv1, true);
                            PreferenceWrapper.getInstance().commit();
                        }
                    }
                }
            } else {
                LogHub.error();
            }
        }

        //开启定位
        locationManager = LocationManager.getInstance(AppRuntime.getAppContext());
        // Observe before starting so the first reported state is not missed; the updates arrive in
        // locationObserver.
        locationManager.addObserver(locationObserver);
        locationManager.startLocation();
        locationManager.requestLocation();

    }

    @Override
    protected void onResume() {
        // Usually finds launchIntent already cleared by onCreate, so it returns without routing;
        // clipboard analysis is off here.
        analyseIntent(AppRuntime.launchIntent, false);
        shouldDelayIntent = false;
        super.onResume();
        // The guide screen keeps opening on every resume until that preference is set elsewhere.
        boolean hasShow = PreferenceWrapper.getInstance().getBoolean("is_guide_ui_has_show", false);
        if (!hasShow) {
            Intent intent = new Intent();
            intent.setClass(this, FansGuideActivity.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Only intents carrying "action_go" equal to "action_go_message" are handled; any other
        // intent is ignored.
        if (extras != null && extras.containsKey("action_go") && "action_go_message".equals
                (extras.getString
                                ("action_go",
                                        ""))) {
            String data = extras.getString("action_extra", "");
            if (data.contains("oops://")) {
                String regex = "";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(data);
                // Each match is parsed as its own JSON object and its "oopslink" opened; a bad
                // match is logged and the loop moves on to the next one.
                while (matcher.find()) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(matcher.group());
                        String url = json.getString("oopslink");
                        AppNavigator.openUri(this,url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } else {
                AppNavigator.openMessageCenterDefault(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context appContext = getApplicationContext();
        if (appContext != null) {
            // Sends the "UILaunch" command on every start; onBackPressed stops this service when
            // the app exits.
            Intent intent = new Intent(appContext, DMToastService.class);
            intent.putExtra("command", "UILaunch");

            appContext.startService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the startLocation and addObserver calls made in onCreate.
        locationManager.stopLocation();
        locationManager.deleteObserver(locationObserver);
    }

    @Override
    public void onBackPressed() {
        UpgradeInfo upgradeInfo = ServiceInfoManager.getUpgradeInfo();

        // While a forced upgrade is pending, back is swallowed entirely and the screen cannot be
        // left.
        if (upgradeInfo != null && upgradeInfo.isForceUpgrade()) {
        } else {
            // Double-press exit applies only when the platform fragment back stack is empty;
            // otherwise the press falls through to super.onBackPressed.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                backPressCount++;
                // Example: a press at 0 ms makes the count 1 and shows the toast; a second press
                // at 1000 ms makes it 2 and exits; a press at 2000 ms, after the reset, starts
                // over at 1.
                if (backPressCount <= 1) {
                    ToastBuilder.with(this).setText("再按一次返回键返回桌面").show();
                    // Closes the window: if no second press arrives within 1500 ms, the count
                    // returns to 0.
                    handler.postDelayed(new RunnableTask() {
                        @Override
                        public void runTask() {
                            // 超过期限,清空
                            backPressCount = 0;
                        }
                    }, 1500);
                    return;
                } else {
                    // Exit path: stop the toast service, clear the emoji cache, finish the task's
                    // activities, then end the process.
                    Context context = getApplicationContext();
                    context.stopService(new Intent(context.getApplicationContext(), DMToastService.class));

                    // 退出程序时清空表情缓存
                    EmojiManager.clear();

                    if (AppStateUtil.shouldFinishAffinity()) {
                        finishAffinity();
                    } else {
                        finish();
                    }
                    try {
                        System.exit(0);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            }
            super.onBackPressed();
        }

    }

    /**
     * Routes the pending link stored in AppRuntime at most once, because both launchIntent and
     * cacheSlot are cleared before this method returns.
     */
    private void analyseIntent(final Intent intent, boolean executeClipboardAnalyse) {
        LogHub.debug();
        // With no pending intent, only the clipboard may be checked, and only when the caller
        // allows it.
        if (intent == null) {
            if (executeClipboardAnalyse) {
                analyseClipboard();
            }
            return;
        }

        if (AppRuntime.launchIntent == null && executeClipboardAnalyse) {
            analyseClipboard();
        }
        // 清空原来的intent
        final Intent pendingIntent = AppRuntime.launchIntent;
        // Cleared before routing so a later call, such as the one from onResume, cannot route the
        // same intent twice.
        AppRuntime.launchIntent = null;

        // Slot 1 routes after the optional delay, slot 2 routes immediately, and any other value
        // routes nothing.
        switch (AppRuntime.cacheSlot) {
            case 1: {
                final long delay = shouldDelayIntent ? 500 : 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LinkRouter.getInstance().route(FansMainActivity.this, pendingIntent);
                        } catch (UnsupportedLinkException e) {
                            LogHub.error();
                        }
                    }
                }, delay);
                break;
            }
            case 2: {
                try {
                    LinkRouter.getInstance().route(this, pendingIntent);
                } catch (UnsupportedLinkException e) {
                    LogHub.error();
                }
                break;
            }
        }
        // Resetting the slot means the next call routes nothing until the slot is set again.
        AppRuntime.cacheSlot = -1;
    }

    private void analyseClipboard() {
        LogHub.debug();
        String text = CommonUtils.getClipboardText(this);
        // Only text accepted by isValidIdPair is turned into a link and routed; other clipboard
        // content is left untouched.
        if (CommonUtils.isValidIdPair(text)) {
            text = "" + text;
            final String link = text;
            final long delay = shouldDelayIntent ? 500 : 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(link));
                        LinkRouter.getInstance().route(FansMainActivity.this, intent);
                    } catch (UnsupportedLinkException e) {
                        LogHub.error();
                    }
                    // 发起执行后，无论成功与否，清除剪贴板内容
                    CommonUtils.copyToClipboard(FansMainActivity.this.getApplicationContext(), "");
                }
            }, delay);

        }
    }

    private void showUpgradeDialog(final UpgradeInfo upgradeInfo) {
        // Shown after 1000 ms on the shared handler; the dialog is kept in upgradeDialog so
        // onCreate can tell whether one is still showing.
        FansMainActivity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventReporter.reportEvent("", "");
                upgradeDialog = AppUpgradeDialog.showDialog(FansMainActivity.this, upgradeInfo);
            }

        }, 1000);
    }

    @Override
    public void onTabSelected(int position) {
        // No smooth scroll; the pager's listener then updates the tab host, currentIndex and the
        // badges.
        viewPager.setCurrentItem(position, false);
        switch (position) {
            case 0:
                EventReporter.reportEvent("", "");
                break;
            case 1:
                EventReporter.reportEvent("", "");
                break;
            case 2:
                EventReporter.reportEvent("", "");
                break;
        }
    }

    /**
     * Serves the fixed fragments array and swaps in the fragments the pager actually attaches, so
     * getItem and the array never drift apart.
     */
    private final class FansPagerAdapter extends FragmentPagerAdapter {

        public FansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager hands back the fragments it restored, not getItem's.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Always 3, the size of the array built in setupContent.
            return fragments.length;
        }
    }

}
