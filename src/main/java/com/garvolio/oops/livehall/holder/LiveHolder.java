/*
 * Adds live-or-upcoming display on top of the shared cell binding. Type 0 is shown as on air with
 * its online audience count. Any other type is shown as a preview with a running countdown. While
 * running, the countdown shows a day label; when it finishes, it resets to zeros and posts event
 * 120001. Icons are tinted by the same type test.
 */
package com.garvolio.oops.livehall.holder;

import android.view.View;

import com.garvolio.oops.R;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.livehall.CountDownTextView;
import com.garvolio.oops.livehall.DurationParts;
import com.garvolio.oops.livehall.model.Live;
import com.garvolio.infrastructure.runtime.event.EventBus;

/**
 * 直播的holder
 */
public final class LiveHolder extends LiveItemHolder {

    private Live live;

    public final Live getLive() {
        return live;
    }

    public LiveHolder(View view) {
        super(view);
        // Elapsed time stays hidden for the holder's lifetime, since bindData never shows it.
        elapsedTimeIcon.setVisibility(View.INVISIBLE);
		elapsedTime.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void bindData(Object object, int position) {
        super.bindData(object, position);
        // Info is null here only if no live data has ever been bound to this holder.
        if (info == null) {
            return ;
        }
        live = (Live) info;
        status.setVisibility(View.VISIBLE);
        tintIcons(itemView.getContext().getResources().getColor(live.type == 0 ? R.color.fans_2 : R.color.fans_8));
        if (live.type == 0) {
            status.setText("直播");
            countDown.setVisibility(View.INVISIBLE);
            audience.setVisibility(View.VISIBLE);
            audience.setText(String.valueOf(live.onlineUsers));
            audienceIcon.setVisibility(View.VISIBLE);
            countDown.setVisibility(View.INVISIBLE);
            countDownDay.setVisibility(View.INVISIBLE);
            // Clearing the listener keeps a countdown left from an earlier preview bind of this
            // reused cell from touching the day label or posting the finish event.
            countDown.setOnCountDownListener(null);
        } else {
            status.setText("预告");
            countDown.setVisibility(View.VISIBLE);
            countDown.setRelativeScheduledTime(live.countdown);
            countDown.setTypeface(FontLoader.loadTypeface(itemView.getContext(), "BebasNeue.otf"));
            countDown.setAutoShowText(true);
            countDown.start();
            audience.setVisibility(View.INVISIBLE);
            audienceIcon.setVisibility(View.INVISIBLE);

            countDownDay.setVisibility(View.VISIBLE);
            countDown.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
                @Override
                public void onTick(long duration) {
                    // A zero day part leaves the label empty; any other value shows the countdown
                    // label with that day count.
                    long days = DurationParts.MILLISECONDS.toDaysPart(duration);
                    countDownDay.setText(days == 0 ? "" : "倒计时" + days + "天");
                }

                @Override
                public void onFinish() {
                    countDown.setText("00:00:00");
                    countDownDay.setVisibility(View.INVISIBLE);
                    EventBus.getInstance().post(120001, (Object) null);
                }
            });
        }
    }
}
