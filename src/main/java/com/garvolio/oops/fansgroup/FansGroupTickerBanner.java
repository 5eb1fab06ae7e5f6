/*
 * Drives a looping image banner of tickers inside a given view, with a circle indicator and a
 * 7-second auto-advance. setTickers installs a pager adapter that reports Integer.MAX_VALUE pages
 * and maps each page to a ticker by taking the position modulo the ticker count, so the pager can
 * keep moving forward. AutoScrollHandler posts message 0 every 7000 ms to move to the next page.
 * The scroll-state callback cancels that timer and re-arms it, so the timer restarts after each
 * user swipe. tickerCount and scrollState are shared by the banner, its adapter and the handler.
 */
package com.garvolio.oops.fansgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrorel.widget.CircleIndicator;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.fansgroup.model.FansGroupTickerInfo;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

public final class FansGroupTickerBanner implements  ViewPager.OnPageChangeListener  {
    private View rootView;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private List<FansGroupTickerInfo> tickers;
    private int tickerCount;
    private AutoScrollHandler autoScrollHandler;
    /**
     * Last ViewPager scroll state; the handler skips a tick while the user is dragging.
     */
    private int scrollState;

    public FansGroupTickerBanner(View view) {
        rootView = view;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPage);
        indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        viewPager.setOnPageChangeListener(this);
        autoScrollHandler = new AutoScrollHandler(this);
    }

    public void setTickers(List<FansGroupTickerInfo> tickers, boolean forceUpdate) {
        if (tickers == null) return;
        // A null list is ignored, and unless forceUpdate is set, only the first non-null list is
        // ever applied.
        if (!forceUpdate && this.tickers != null) return;
        this.tickers = tickers;
        tickerCount = tickers.size();
        viewPager.setAdapter(new TickerPagerAdapter(rootView.getContext(), this.tickers));

        indicator.initIndicator(tickerCount, 0);
        // With a single ticker the indicator is hidden; an empty list leaves the indicator visible
        // and never starts auto-scroll.
        if (tickerCount == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        if (tickerCount > 0) {
            startAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Only message what 0 is used, so stopAutoScroll cancels every pending tick.
        autoScrollHandler.sendEmptyMessageDelayed(0, 7000);
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeMessages(0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page numbers grow without bound, so the indicator dot is the page modulo the count; e.g.
        // page 5 with 3 tickers selects dot index 2.
        indicator.setCurrentSelectedItem(i % tickerCount);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Any state change drops the pending tick, and only a return to idle arms a fresh 7000 ms
        // delay, so auto-advance waits a full interval after each swipe.
        scrollState = i;
        stopAutoScroll();
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            startAutoScroll();
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the banner and its
     * views alive; once the banner is collected, the handler clears its queue.
     */
    static final class AutoScrollHandler extends Handler {
        private WeakReference<FansGroupTickerBanner> bannerRef;
        private int currentIndex;
        private int nextIndex;

        public AutoScrollHandler(FansGroupTickerBanner banner) {
            bannerRef = new WeakReference<FansGroupTickerBanner>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    FansGroupTickerBanner banner= bannerRef.get();
                    if (banner == null) {
                        removeMessages(0);
                        break;
                    }
                    // While the user is dragging, this tick only reschedules itself.
                    if (banner.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        sendEmptyMessageDelayed(0, 7000);
                        break;
                    }
                    // With no tickers, the chain stops here and is not rescheduled.
                    if (banner.tickerCount <= 0) {
                        break;
                    }
                    currentIndex = banner.viewPager.getCurrentItem();
                    // Always moves forward by one page; e.g. from page 4 with 3 tickers it goes to
                    // page 5 and selects dot index 2.
                    nextIndex = (currentIndex + 1);
                    banner.viewPager.setCurrentItem(nextIndex, true);
                    banner.indicator.setCurrentSelectedItem(nextIndex % banner.tickerCount);
                    sendEmptyMessageDelayed(0, 7000);
            }
        }
    }

    public final class TickerPagerAdapter extends PagerAdapter {
        private List<FansGroupTickerInfo> tickers;
        private LayoutInflater inflater;

        public TickerPagerAdapter(Context context, List<FansGroupTickerInfo> tickers) {
            this.tickers = tickers;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The huge count lets the pager scroll forward for as long as it runs; with no
            // tickers, the pager is empty.
            return tickers == null || tickerCount == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int _position) {
            // The raw page is folded onto the list; e.g. page 7 with 3 tickers shows
            // tickers.get(1).
            final int position = _position % tickerCount;
            final FansGroupTickerInfo ticker = tickers.get(position);
            SimpleDraweeView picView = (SimpleDraweeView) inflater.inflate(R.layout.fansgroup_rv_item_ticker_item,
                    container, false);
            if (picView.getParent() != null) {
                ((ViewGroup) picView.getParent()).removeView(picView);
            }
            container.addView(picView);
            ImageLoader.displayFileAuto(picView, ticker.pic);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ticker's link and reports the click with a 1-based slot number and
                    // the title; e.g. position 1 reports "ticker2 " followed by the title.
                    AppNavigator.openUri(rootView.getContext(), ticker.link);
                    EventReporter.reportEvent("粉丝团顶部ticker点击统计2.0", "ticker" + (position + 1) + " " + ticker.title);
                }
            });
            return picView;
        }
    }
}
