/*
 * Shows a pager of full-screen guide images and records in preferences, as soon as it is created,
 * that the guide has been shown, so a later launch skips it. The enter button appears only on the
 * last page. Pressing it or Back leaves the guide, and when the launching intent carries
 * EXTRA_OPEN_MAIN the main screen is started first.
 */
package com.garvolio.oops.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.oops.FansMainActivity;
import com.garvolio.oops.R;

/**
 * 引导页: 显示即记下 "is_guide_ui_has_show", 最后一页的按钮离开; 从启动页来时进入主界面.
 */
public class FansGuideActivity extends Activity {

    /**
     * Preference key that FansSplashActivity reads to decide whether to open this guide.
     */
    public static final String PREF_GUIDE_SHOWN = "is_guide_ui_has_show";
    public static final String EXTRA_OPEN_MAIN = "open_main";

    /**
     * Drawable of each page, in order; its length sets the page count and which page shows the
     * enter button.
     */
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private ViewPager viewPager;
    private View enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Marked before any page is seen, so leaving at once still counts as shown.
        PreferenceWrapper.getInstance().putBoolean(PREF_GUIDE_SHOWN, true);
        PreferenceWrapper.getInstance().commit();

        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        enterButton = findViewById(R.id.guide_enter);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // onPageSelected does not fire for the first page, so the starting state is set here; with
        // a single page the button shows at once.
        enterButton.setVisibility(PAGES.length == 1 ? View.VISIBLE : View.GONE);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        // The splash screen sets this extra to true; without it the guide just finishes and
        // returns to whatever opened it.
        if (getIntent().getBooleanExtra(EXTRA_OPEN_MAIN, false)) {
            startActivity(new Intent(this, FansMainActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
    }

    private final class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built on demand and removed in destroyItem; the view itself is the key
            // object, which is what isViewFromObject compares.
            ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setImageResource(PAGES[position]);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
