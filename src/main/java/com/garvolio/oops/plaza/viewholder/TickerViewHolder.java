/*
 * Fills a horizontal gallery with one image per ticker and opens that ticker's link when its image
 * is tapped. Binding happens once per holder: after the first non-empty list the bound flag makes
 * later bindData calls return at once, so the gallery keeps its first tickers.
 */
package com.garvolio.oops.plaza.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.plaza.pojo.Ticker;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticker
 */
public final class TickerViewHolder extends BaseViewHolder {
  private LinearLayout newsGallery;

  private Context context;
  private Ticker ticker;
  /**
   * Set only after a non-empty list has been laid out; null or empty data leaves it false, so a
   * later bind can still fill the gallery.
   */
  private boolean bound = false;

  public TickerViewHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    newsGallery = (LinearLayout) itemView.findViewById(R.id.newsGallery);
  }

  @Override
  public final void bindData(Object data, int position) {
    if (null == data || bound) {
      return;
    }
    // Data must be an ArrayList of Ticker, or the cast fails.
    final List<Ticker> items = (ArrayList<Ticker>) data;
    if (null == items || items.size() <= 0) return;

    final int count = items.size();
    for (int i = 0; i < count; i++) {
      // After the loop the shared ticker field holds the last item; a click finds its own item
      // again through the view's tag.
      ticker = items.get(i);
      SimpleDraweeView tickerView = new SimpleDraweeView(newsGallery.getContext());
      // Each image is 101dp wide and 135dp tall, with a 7dp gap to its right.
      LinearLayout.LayoutParams tickerLp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(itemView.getContext(), 101.0F), ScreenUtil.dpToPx(itemView.getContext(), 135.0F));
      tickerLp.setMargins(0, 0, ScreenUtil.dpToPx(itemView.getContext(), 7.0F), 0);
      tickerView.setBackgroundResource(R.drawable.bg_common_image_rect_border);
      GenericDraweeHierarchyBuilder builder =
          new GenericDraweeHierarchyBuilder(itemView.getContext().getResources());
      tickerView.setHierarchy(builder.setFadeDuration(300)
          .setPlaceholderImage(itemView.getContext().getResources().getDrawable(R.drawable.default_logo))
          .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
          .setPressedStateOverlay(itemView.getContext().getResources().getDrawable(R.drawable.bg_fresco_default_pressed))
          .build());
      // The index tag tells the shared click logic which ticker was tapped.
      tickerView.setTag(i);
      newsGallery.addView(tickerView, tickerLp);
      ImageLoader.displayFileAuto(tickerView, ticker.pic);
      tickerView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getTag() instanceof Integer) {
            int tag = (int) v.getTag();
            // The reported label counts from one, so the image tagged 0 is reported as ticker1.
            EventReporter.reportEvent("发现页面ticker点击统计2.0", "ticker" + (tag + 1) + " " + ticker.title);
            // Only tags inside the bound list lead to a lookup and navigation.
            if (0 <= tag && tag < count) {
              ticker = items.get(tag);
              AppNavigator.openUri(context, ticker.link);
            }
          }
        }
      }));
    }
    bound = true;
  }
}
