/*
 * Shows the launch screen for 1.5 s by default while it fetches splash data, then moves on exactly
 * once: to the guide with EXTRA_OPEN_MAIN if the guide has never been shown, otherwise to the main
 * screen. A deep link in the launch intent is stored in AppRuntime for later handling. If the
 * fetched splash has a picture, the picture is displayed and its delay can lengthen or shorten the
 * wait. When the splash also has a link, tapping the picture replaces the stored intent and leaves
 * at once. The leaving flag keeps goNext from running twice.
 */
package com.garvolio.oops.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.splash.pojo.Splash;
import com.garvolio.oops.splash.pojo.Splashs;

/**
 * 启动页: 记下启动时带来的链接 (AppRuntime.launchIntent/cacheSlot, 由 FansMainActivity.analyseIntent 处理),
 * 取闪屏数据 (闪屏图与下拉刷新头部背景图), 然后首次打开引导页, 否则进入主界面.
 */
public class FansSplashActivity extends Activity {

    /** 没有闪屏图时停留的时间 */
    private static final long DEFAULT_DELAY = 1500;

    private final Handler handler = new Handler();
    private SimpleDraweeView splashImage;
    private boolean leaving = false;

    /**
     * A single posted task, so the timer can be removed and reposted when the splash sets its own
     * delay.
     */
    private final Runnable goNextTask = new Runnable() {
        @Override
        public void run() {
            goNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImage = (SimpleDraweeView) findViewById(R.id.splash_image);

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            AppRuntime.launchIntent = intent;
            // 冷启动时主界面稍后再处理链接, 应用已在运行时立即处理
            AppRuntime.cacheSlot = isTaskRoot() ? 1 : 2;
        }

        loadSplash();
        handler.postDelayed(goNextTask, DEFAULT_DELAY);
    }

    private void loadSplash() {
        SignedHttpClient.create().get(ServiceInfoManager.getServer().splash_url + "api/fans/splash", new CommonParams(),
                new JsonHttpHandler<Splashs>() {
                    @Override
                    public void onOk(final Splashs rs) {
                        // View updates are moved onto the main thread before they touch
                        // splashImage.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSplashLoaded(rs);
                            }
                        });
                    }
                });
    }

    private void onSplashLoaded(Splashs splashs) {
        if (splashs == null) {
            return;
        }
        // The header background is cached even if the screen is already leaving; only the picture
        // display is skipped then.
        HeaderBgImageCache.getInstance().loadHeaderBgImage(splashs.ptrHeaderBgImg);
        if (leaving || splashs.splashes == null || splashs.splashes.isEmpty()) {
            return;
        }
        // Only the first splash entry is used.
        final Splash splash = splashs.splashes.get(0);
        if (splash == null || StringUtils.isBlank(splash.pic)) {
            return;
        }
        ImageLoader.displayFileAuto(splashImage, splash.pic);
        if (StringUtils.isNotBlank(splash.link)) {
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRuntime.launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splash.link));
                    // Slot 1 is the same value that a cold start uses for the launch link.
                    AppRuntime.cacheSlot = 1;
                    goNext();
                }
            });
        }
        // The delay is in seconds: a delay of 3 replaces the default 1500 ms timer with 3000 ms,
        // counted from when the data arrived.
        if (splash.delay > 0) {
            handler.removeCallbacks(goNextTask);
            handler.postDelayed(goNextTask, splash.delay * 1000L);
        }
    }

    private void goNext() {
        // Stops the timer and a tap on the splash picture from both starting the next screen.
        if (leaving) {
            return;
        }
        leaving = true;
        handler.removeCallbacks(goNextTask);
        boolean guideShown = PreferenceWrapper.getInstance().getBoolean(FansGuideActivity.PREF_GUIDE_SHOWN, false);
        if (!guideShown) {
            Intent guide = new Intent(this, FansGuideActivity.class);
            guide.putExtra(FansGuideActivity.EXTRA_OPEN_MAIN, true);
            startActivity(guide);
        } else {
            startActivity(new Intent(this, FansMainActivity.class));
        }
        overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Keeps the pending timer from starting a screen after this one is gone.
        handler.removeCallbacks(goNextTask);
        super.onDestroy();
    }
}
