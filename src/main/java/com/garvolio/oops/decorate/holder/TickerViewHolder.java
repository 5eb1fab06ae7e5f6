/*
 * Drives the banner ViewPager of the shop home. bindData picks an adapter of remote tickers or a
 * single local picture, and a Runnable that posts itself again turns the page. Two sources start
 * and stop the scrolling and share pageResumed: the row's window attach and detach, and the page's
 * resume and pause callbacks. An attach restarts scrolling only while the page is resumed.
 */
package com.garvolio.oops.decorate.holder;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.list.RecyclerViewHelper;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.oops.decorate.model.DecorateShopTicker;
import com.garvolio.oops.decorate.model.DefaultDecorateShopTicker;
import com.garvolio.oops.decorate.model.TickerItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The banner at the top of the shop home. It pages through the server's tickers (a tap opens the
 * ticker's link) or, when there are none, shows one local picture. With more than one page it
 * moves on every 5 s while its row is on screen and the page is resumed.
 */
public final class TickerViewHolder extends BaseViewHolder implements RecyclerViewHelper.PageAware {

    /**
     * Delay between page turns, in milliseconds.
     */
    private static final long SCROLL_INTERVAL = 5000;

    private final ViewPager viewPager;
    /**
     * The object the current adapter was built from. It is compared by identity, so a rebind of
     * the same object is skipped.
     */
    private Object boundData;
    /**
     * Starts true, so a row that is attached before any resume or pause callback still scrolls.
     */
    private boolean pageResumed = true;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page after the last. With 3 pages, page 2 goes to (2 + 1) % 3
                // = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // It posts itself again even when there is one page or none, so the loop runs until
            // stopAutoScroll removes it.
            viewPager.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public TickerViewHolder(View itemView) {
        super(itemView);
        viewPager = (ViewPager) itemView.findViewById(R.id.viewPage);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (pageResumed) {
                    startAutoScroll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopAutoScroll();
            }
        });
    }

    @Override
    public void bindData(Object data, int position) {
        // A rebind of the same data (a redraw) keeps the current page.
        if (data == boundData && viewPager.getAdapter() != null) {
            return;
        }
        if (data instanceof DecorateShopTicker) {
            DecorateShopTicker ticker = (DecorateShopTicker) data;
            // Without forceUpdate, an existing adapter is kept and boundData is not changed. New
            // ticker data therefore replaces the pages only when forced or on the first bind.
            if (ticker.forceUpdate || viewPager.getAdapter() == null) {
                boundData = data;
                viewPager.setAdapter(new TickerPagerAdapter(ticker.fansTickers, 0));
            }
        } else if (data instanceof DefaultDecorateShopTicker) {
            boundData = data;
            // A default ticker always replaces the adapter. Passing null tickers makes the adapter
            // show its single local page.
            viewPager.setAdapter(new TickerPagerAdapter(null, ((DefaultDecorateShopTicker) data).defaultPicId));
        }
    }

    @Override
    public void onPageResume() {
        pageResumed = true;
        startAutoScroll();
    }

    @Override
    public void onPagePause() {
        pageResumed = false;
        stopAutoScroll();
    }

    private void startAutoScroll() {
        // Removing first keeps at most one pending autoScroll, so repeated starts from attach and
        // resume do not stack up and speed up the pager.
        viewPager.removeCallbacks(autoScroll);
        viewPager.postDelayed(autoScroll, SCROLL_INTERVAL);
    }

    private void stopAutoScroll() {
        viewPager.removeCallbacks(autoScroll);
    }

    /**
     * Pages of the tickers, or a single page of the local picture when tickers is null.
     */
    final class TickerPagerAdapter extends PagerAdapter {
        private final List<? extends TickerItem> tickers;
        private final int defaultPicId;

        TickerPagerAdapter(List<? extends TickerItem> tickers, int defaultPicId) {
            this.tickers = tickers;
            this.defaultPicId = defaultPicId;
        }

        @Override
        public int getCount() {
            // A null list means the default picture, which is one page. An empty ticker list gives
            // zero pages.
            return tickers == null ? 1 : tickers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // right check.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView picView = new SimpleDraweeView(container.getContext());
            picView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(picView);
            if (tickers == null) {
                ImageLoader.displayResource(picView, defaultPicId);
            } else {
                final TickerItem ticker = tickers.get(position);
                ImageLoader.displayFileAuto(picView, ticker.getTickerImagePath());
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank link makes the tap do nothing.
                        if (StringUtils.isNotBlank(ticker.getTickerLinkUrl())) {
                            AppNavigator.openUri(v.getContext(), ticker.getTickerLinkUrl());
                        }
                    }
                });
            }
            return picView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
