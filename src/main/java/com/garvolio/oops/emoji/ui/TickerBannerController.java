/*
 * Runs an endlessly looping, auto-advancing ticker banner in a ViewPager with a matching circle
 * indicator. setTickers wires everything up once; after that a Handler posts a runnable every 3600
 * ms that moves the pager one page forward and reposts itself. Attaching the root view to a window
 * restarts the loop and detaching cancels it. While the user drags, the runnable skips advancing,
 * and releasing restarts the countdown. The adapter reports a huge page count and maps each
 * virtual position to a real ticker by taking it modulo tickerCount.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrorel.widget.CircleIndicator;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.model.TickerInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Ticker banner in Emoji shop.
 */
public final class TickerBannerController implements ViewPager.OnPageChangeListener {

    private List<TickerInfo> tickers;

    private ViewPager pager;
    private CircleIndicator indicator;
    private Handler handler;

    private View rootView;

    private int currentPosition = 0;
    /**
     * Last state reported by the pager; starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private int tickerCount;
    private boolean paused = false;

    public TickerBannerController(View rootView) {
        this.rootView = rootView;
    }

    public void setTickers(List<TickerInfo> tickers) {
        // Only the first non-null list is used; later calls are ignored, so the banner's content
        // cannot be replaced.
        if (null == tickers || this.tickers != null) {
            return;
        }

        this.tickers = tickers;
        // The count is a snapshot, so later changes to the list are not reflected in paging or the
        // indicator.
        this.tickerCount = this.tickers.size();

        // 创建Handler
        handler = new Handler();

        // 创建pager
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        indicator = (CircleIndicator) rootView.findViewById(R.id.circleIndicator);

        pager.setAdapter(new TickerPagerAdapter(rootView.getContext(), this.tickers));
        pager.setOnPageChangeListener(this);
        // Sets the indicator's dot count with the first dot selected.
        indicator.initIndicator(tickerCount, 0);

        scheduleAutoScroll();

        // The auto-scroll loop runs only while the banner is attached to a window.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleAutoScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Without this, the posted runnable would keep rescheduling itself while the view
                // is off screen.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void scheduleAutoScroll() {
        // Clearing first keeps at most one pending runnable, so each call resets the 3600 ms
        // countdown rather than stacking timers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the user is dragging, the page is not advanced, but the loop still reposts
                // below.
                if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                    if (tickerCount <= 0) {
                        return;
                    }
                    // Item indices only grow: with 3 tickers and current item 4, the next is 5 and
                    // the indicator shows 5 % 3 = 2.
                    int position = pager.getCurrentItem() + 1;
                    pager.setCurrentItem(position, true);
                    indicator.setCurrentSelectedItem(position % tickerCount);
                }
                scheduleAutoScroll();
            }
        }, 3600);
    }

    /**
     * Callback on ViewPager scroll state changed.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // When a drag ends, the countdown restarts so the next automatic advance comes a full 3600
        // ms after release.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING &&
                scrollState != state) {
            scheduleAutoScroll();
        }

        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    /**
     * Callback on ViewPager activate page changed.
     * @param position position of current activate page.
     */
    @Override
    public void onPageSelected(int position) {
        // Converts the virtual page index into a real ticker index for the indicator.
        indicator.setCurrentSelectedItem(position % tickerCount);
    }

    /**
     * A PagerAdapter controls an ticker view by passing the view and its data.
     */
    final class TickerPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private List<TickerInfo> tickers;

        public TickerPagerAdapter(Context context, List<TickerInfo> tickers) {
            inflater = LayoutInflater.from(context);
            this.tickers = tickers;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it frees that page.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Virtual position 7 with 3 tickers shows ticker 1.
            int curPos = position % tickerCount;
            final TickerInfo ticker = tickers.get(curPos);
            // The view is inflated without attaching so that it can be added to the container
            // explicitly below.
            final SimpleDraweeView tickerView = (SimpleDraweeView)inflater.inflate(R.layout.emoji_shop_tick, container, false);
            if (tickerView.getParent() != null) {
                ((ViewGroup) tickerView.getParent()).removeView(tickerView);
            }
            container.addView(tickerView);

            ImageLoader.displayFileAuto(tickerView, ticker.imageUrl);
            tickerView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到指定贴纸的详情页面
                    AppNavigator.openEmojiDetail(tickerView.getContext(), ticker.id);
                }
            }));

            return tickerView;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE gives the pager effectively endless forward paging; with no
            // tickers it reports 0, so nothing is instantiated.
            return tickers == null || tickerCount == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own view.
            return view == o;
        }
    }
}
