/*
 * Full-width loading screen for a live room that shows an animated loading image, a two-line
 * styled caption and two copies of a marquee bitmap sliding across the screen. initViews builds
 * everything, including the two translate animations. startAnimation attaches the animations to
 * the marquee views and stopAnimation cancels them, so both need initViews to have run first.
 * Screen width is read through the context cast to an Activity, so the view needs an Activity
 * context.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomLoadingView extends CustomBaseViewRelative {
    protected ImageView firstMarquee;
    protected ImageView secondMarquee;
    private SimpleDraweeView loadingCamera;
    private TextView      loadingText;

    private TranslateAnimation fromRightAnimation;
    private TranslateAnimation fromLeftAnimation;

    public RoomLoadingView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_loading;
    }

    @Override
    protected final void initViews() {

        Bitmap lBitmap = null;
        InputStream lStream = null;
        // The marquee is decoded once and shared by both image views; an OutOfMemoryError is
        // caught so the view still builds, just without the marquee image.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            lStream = this.context.getResources().openRawResource(R.drawable.global_marquee);
            lBitmap = BitmapFactory.decodeStream(
                    lStream,
                    null,
                    options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // The raw resource stream is closed whether or not decoding succeeded.
            if (lStream != null) {
                try {
                    lStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        firstMarquee = (ImageView) findViewById(R.id.img_marquee1);
        secondMarquee = (ImageView) findViewById(R.id.img_marquee2);

        loadingCamera = (SimpleDraweeView) findViewById(R.id.loading_camera);
        loadingText = (TextView) findViewById(R.id.txt_loading);

        if (lBitmap != null) {
            firstMarquee.setImageBitmap(lBitmap);
            secondMarquee.setImageBitmap(lBitmap);
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The two animations run in lockstep, one screen width apart. With a 1080-pixel screen, at
        // 2500 ms the second marquee sits at x=540 while the first is at -540, so as one slides
        // out to the left the other fills in from the right, and both restart together every 5000
        // ms.
        fromRightAnimation = new TranslateAnimation(screenWidth,0f,0f,0f);
        fromRightAnimation.setRepeatMode(TranslateAnimation.RESTART);
        fromRightAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        fromRightAnimation.setDuration(5000);
        fromRightAnimation.setInterpolator(new LinearInterpolator());

        fromLeftAnimation = new TranslateAnimation(0f,-screenWidth,0f,0f);
        fromLeftAnimation.setRepeatMode(TranslateAnimation.RESTART);
        fromLeftAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        fromLeftAnimation.setDuration(5000);
        fromLeftAnimation.setInterpolator(new LinearInterpolator());
        ImageLoader.displayResourceAuto(loadingCamera, R.drawable.loading);

        SpannableString loadingString = new SpannableString("稍等片刻 正在加载哦~\n     要是走了我就不理你了");
        // Offsets 0 to 11 cover the first caption line and index 11 is the newline, so the second
        // pair of spans starts at 12 and runs to the end. This gives the two lines separate
        // colours and sizes of 14sp and 11sp.
        loadingString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fans_13)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadingString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fans_13_alpha_66)), 12, loadingString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadingString.setSpan(new AbsoluteSizeSpan(ScreenUtil.spToPx(getContext(), 14)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadingString.setSpan(new AbsoluteSizeSpan(ScreenUtil.spToPx(getContext(), 11)), 12, loadingString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadingText.setText(loadingString);
    }

    public final void stopAnimation() {
        fromLeftAnimation.cancel();
        fromRightAnimation.cancel();
    }

    public final void startAnimation() {
        firstMarquee.startAnimation(fromLeftAnimation);
        secondMarquee.startAnimation(fromRightAnimation);
    }
}
