/*
 * Shows one fund-raising record's detail screen and runs a per-second countdown to its deadline.
 * setData copies a RaiseFundInfo into the inflated views and animates the progress ring and
 * percentage up from zero. It also sizes and loads the extra pictures, then either starts the
 * countdown or shows a fixed message. The countdown is a java.util.Timer whose task only posts
 * MSG_COUNT_DOWN to uiHandler; the handler formats and decrements remainSeconds on the thread that
 * built the view. Detaching stops the timer and records the time; reattaching subtracts the time
 * spent away and restarts it. remainSeconds is the state shared by setData, the lifecycle hooks
 * and the handler.
 */
package com.garvolio.oops.raisefund.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.widget.RiseNumberTextView;
import com.garvolio.infrastructure.util.CountFormatter;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.liveroom.view.CustomBaseViewRelative;
import com.garvolio.oops.raisefund.pojo.RaiseFundInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应援详情
 */
public class RaiseFundDetailContentView extends CustomBaseViewRelative implements View.OnClickListener {

    private SimpleDraweeView raisePicView;
    private SimpleDraweeView userIconView;
    private SimpleDraweeView groupIconView;
    private TextView userNameView;
    private TextView groupNameView;
    private View userLayout;
    private View groupLayout;

    private TextView stateView;
    private TextView nameView;
    RoundProgressBar progressBar;
    RiseNumberTextView percentMoneyView;
    private TextView remainDayView;
    private TextView userNumView;
    private TextView moneyNeedView;
    private TextView raisedMoneyView;
    private TextView raiseUseView;
    private TextView personMoneyView;
    private TextView expireTimeView;
    private TextView descView;
    private TextView countDownView;
    private LinearLayout imageContainer;

    /**
     * The next three fields are the server's current time and deadline from the last setData, and
     * their difference. The handler splits that difference into days, hours, minutes and seconds
     * and takes one off each tick.
     */
    private long currentTime = 0;
    private long expireTimeStamp = 0;
    private long remainSeconds = 0;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    /**
     * True only after onDetachedFromWindow stopped a running countdown, so onAttachedToWindow
     * restarts just those; stopCountDown resets it to false.
     */
    private boolean countDownPaused;
    /**
     * SystemClock.elapsedRealtime() in milliseconds at the last detach, which is unaffected by
     * changes to the wall clock.
     */
    private long detachedAt;

    final private String emptyText = "";
    private int currentUid;


    public RaiseFundDetailContentView(Context context) {
        super(context);
    }

    public RaiseFundDetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.raise_fund_detail_content_view;
    }

    @Override
    protected final void initViews() {

        raisePicView = (SimpleDraweeView) findViewById(R.id.sdv_raise_pic);
        userIconView = (SimpleDraweeView) findViewById(R.id.sdv_user_icon);
        groupIconView = (SimpleDraweeView) findViewById(R.id.sdv_group_icon);
        countDownView = (TextView) findViewById(R.id.txt_count_down);
        userNameView = (TextView) findViewById(R.id.user_name);
        groupNameView = (TextView) findViewById(R.id.group_name);
        userLayout = findViewById(R.id.lay_user);
        groupLayout = findViewById(R.id.lay_group);
        stateView = (TextView) findViewById(R.id.txt_state);
        nameView = (TextView) findViewById(R.id.txt_name);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        percentMoneyView = (RiseNumberTextView) findViewById(R.id.txt_percent_money);
        remainDayView = (TextView) findViewById(R.id.txt_remain_day);
        userNumView = (TextView) findViewById(R.id.txt_user_num);
        moneyNeedView = (TextView) findViewById(R.id.txt_money_need);
        raisedMoneyView = (TextView) findViewById(R.id.txt_raised_money);
        raiseUseView = (TextView) findViewById(R.id.txt_raise_use);
        personMoneyView = (TextView) findViewById(R.id.txt_person_money);
        expireTimeView = (TextView) findViewById(R.id.txt_expire_time);
        descView = (TextView) findViewById(R.id.txt_desc);
        imageContainer = (LinearLayout) findViewById(R.id.ll_image_container);


        // The header picture spans the screen width at a 3:2 ratio, e.g. 1080 px wide gives 720 px
        // high; setData reads these layout params back to request an image of the same size.
        final int imageWidth = ScreenUtil.getScreenWidth();
        final int imageHeight = imageWidth * 2 / 3;
        ViewGroup.LayoutParams layoutParams = raisePicView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;

        // Read once here and passed to getRaiseFundStateText for every setData.
        currentUid = AccountManager.getInstance().getUid();

        Typeface typeface = FontLoader.loadTypeface(getContext(), "BebasNeue.otf");
        percentMoneyView.setTypeface(typeface);
        remainDayView.setTypeface(typeface);
        userNumView.setTypeface(typeface);
        moneyNeedView.setTypeface(typeface);
        raisedMoneyView.setTypeface(typeface);

        // Both rows route to onClick, which tells them apart by view id.
        userLayout.setOnClickListener(new DelegatingClickListener(this));
        groupLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    private int raiserUid;
    private int groupId;

    /**
     * 设置详情
     *
     * @param fundInfo
     */
    public final void setData(RaiseFundInfo fundInfo) {
        // A null record leaves every view as it was.
        if (fundInfo != null) {
            raiserUid = fundInfo.raiserUid;
            groupId = fundInfo.gid;
            ImageLoader.displayFileWithSize(raisePicView, raisePicView.getLayoutParams().width, raisePicView.getLayoutParams().height, fundInfo.raisePic);
            ImageLoader.displayFileAuto(userIconView, fundInfo.userPic);
            ImageLoader.displayFileAuto(groupIconView, fundInfo.groupLogo);
            stateView.setText(CommonUtils.getRaiseFundStateText(fundInfo.status, raiserUid, currentUid));
            //状态背景色
            int stateBgRes = R.drawable.raise_fund_state_green_txt_bg;
            // The status picks the badge background; any status not listed keeps the green
            // default.
            switch (fundInfo.status) {
                case 0:
                    stateBgRes = R.drawable.raise_fund_state_yellow_txt_bg;
                    break;
                case 2:
                case 7:
                    stateBgRes = R.drawable.raise_fund_state_red_txt_bg;
                    break;
                case 6:
                case 8:
                case 9:
                case 10:
                    stateBgRes = R.drawable.raise_fund_state_black_txt_bg;
                    break;
                default:
                    break;
            }
            stateView.setBackgroundResource(stateBgRes);
            nameView.setText(fundInfo.title);
            userNameView.setText(fundInfo.userName);
            groupNameView.setText(fundInfo.groupName);
            // Amounts arrive in hundredths and are divided as floats, e.g. 12345 shows "123.45"
            // and 10000 shows "100.0".
            moneyNeedView.setText(String.valueOf(fundInfo.needMoney/100f));
            raisedMoneyView.setText(String.valueOf(fundInfo.raisedMoney/100f));
            personMoneyView.setText("每人最低：" + String.valueOf(fundInfo.personMoney/100f) + "元");
            raiseUseView.setText("应援用途：".concat(CommonUtils.getSupportTypeName(fundInfo.raiseUse)));
            expireTimeView.setText("应援截止时间：".concat(fundInfo.expireTime));
            descView.setText(fundInfo.desc);

            progressBar.setMax(100);

            //剩余天数
            if (fundInfo.expireDays < 0) {
                // This clamp writes back into the caller's RaiseFundInfo, not just the displayed
                // text.
                fundInfo.expireDays = 0;
            }
            remainDayView.setText(String.valueOf(fundInfo.expireDays));

            userNumView.setText(CountFormatter.formatCount(fundInfo.userNum));

            //进度
            final float percent = fundInfo.percentMoney;
            // The ring runs from 0 to percent in 600 ms; each frame truncates to an int, so 67.8
            // ends at 67 on the ring.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, percent);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) ((float) (animation.getAnimatedValue()));
                    progressBar.setProgress(value);

                }
            });
            valueAnimator.start();
            percentMoneyView.setNumber(percent).useShortDuration().startAnimation();
            percentMoneyView.setOnEnd(new RiseNumberTextView.OnEndListener() {
                @Override
                public void onEnd() {
                    // After the rising number finishes, the text is replaced with the exact value
                    // plus a sign, e.g. 67.8 becomes "67.8%".
                    percentMoneyView.setText(percent + "%");
                }
            });

            currentTime = fundInfo.currenTime;
            expireTimeStamp = fundInfo.expireTimeStamp;
            // Both stamps come from the same record, so the device clock does not affect the span.
            // E.g. 90061 first shows 1 day 01:01:01.
            remainSeconds = expireTimeStamp - currentTime;
            boolean isSelf = AccountManager.getInstance().getUid() == fundInfo.raiserUid;
            final String startSubmit = AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_contribution);
            if (expireTimeStamp > currentTime) {
                // The countdown runs only when the submit text for this status and viewer equals
                // the contribution string; otherwise that text is shown instead.
                if (startSubmit.equals(CommonUtils.getRaiseFundDetailSubmitText(fundInfo.status, isSelf)) ) {//活动开始赞助，可以显示活动倒计时
                    // A timer that is already running is kept rather than restarted, so repeated
                    // setData calls don't stack timers; the next tick simply uses the new
                    // remainSeconds.
                    if (countDownTimer == null || countDownTask == null) {
                        startCountDown();
                    }
                } else {//不能显示
                    stopCountDown();
                    countDownView.setText(CommonUtils.getRaiseFundDetailSubmitText(fundInfo.status, isSelf));
                }
            } else {
                stopCountDown();
                countDownView.setText(AppRuntime.getAppContext().getResources().getString(R.string.raise_fund_detail_submit_finish));
            }

            addRaisePics(fundInfo.raisePics);
        }
    }

    /**
     * The first tick fires at once (delay 0), then every 1000 ms on the Timer's own thread. This
     * overwrites both fields without cancelling, so callers start it only when no timer is held.
     */
    private void startCountDown() {
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_COUNT_DOWN);
            }
        };
        countDownTimer.schedule(countDownTask, 0, 1000);
    }

    /**
     * Removing queued messages stops a tick posted just before cancel from rewriting the text
     * afterwards.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTask = null;
        countDownPaused = false;
        uiHandler.removeMessages(MSG_COUNT_DOWN);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown restarts only if detaching interrupted it and nothing has started a new
        // timer since.
        if (countDownPaused && countDownTimer == null) {
            countDownPaused = false;
            // The time spent detached is taken off, as the timer did not tick then.
            remainSeconds -= (SystemClock.elapsedRealtime() - detachedAt) / 1000;
            startCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running state is captured before stopCountDown, because that call resets
        // countDownPaused to false.
        boolean running = countDownTimer != null;
        stopCountDown();
        countDownPaused = running;
        detachedAt = SystemClock.elapsedRealtime();
        super.onDetachedFromWindow();
    }

    private void addRaisePics(List<String> picList) {
        // The container is rebuilt on each call, so a null or empty list leaves it empty.
        imageContainer.removeAllViews();
        if (picList == null || picList.size() == 0) {
            return ;
        }
        for (String url : picList) {
            SimpleDraweeView sdv = new SimpleDraweeView(getContext());
            sdv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageContainer.addView(sdv);
            // Each extra picture fills the width less 14 dp per side, with a 2:3 height unless the
            // URL gives a size.
            int imageWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getContext(), 14.0F) * 2;
            int imageHeight = imageWidth * 2 / 3;

            //从URL后面截取文件名的长宽
            String path = url.substring(0, url.lastIndexOf("."));
            String[] sizeArray = path.split("_w");
            if (sizeArray.length > 1) {
                String size = sizeArray[1];
                String[] heightArray = size.split("_h");
                if (heightArray.length > 1) {
                    // A non-numeric width or height throws, is caught, and the 2:3 default height
                    // stays.
                    try {
                        float rate = 1.0f * Integer.parseInt(heightArray[0]) / imageWidth;
                        imageHeight = (int) (Integer.parseInt(heightArray[1]) / rate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The params are read only after addView, which gives the child default LinearLayout
            // params; before that they are null and this cast would fail.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sdv.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            layoutParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(getContext(), 14.0F));
            sdv.setLayoutParams(layoutParams);
            ImageLoader.displayFileAuto(sdv, url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_user:
                //打开用户详情
                AppNavigator.openMineStudio(getContext(), raiserUid);
                break;
            case R.id.lay_group:
                //打开圈子详情
                AppNavigator.openGroup(getContext(), groupId);
                break;
        }
    }

    private static final int MSG_COUNT_DOWN = 2010;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so ticks
     * from the Timer thread reach the views there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNT_DOWN://倒计时
                {
                    // Zero is still displayed; the finish text appears on the tick after, when the
                    // value has gone negative.
                    if (remainSeconds < 0) {
                        stopCountDown();
                        countDownView.setText(getResources().getString(R.string.raise_fund_detail_submit_finish));
                        break;
                    }
                    // E.g. 90061 seconds gives day 1, then 3661 left for hour 1, 61 for minute 1,
                    // and second 1.
                    long day = remainSeconds / (24 * 60 * 60);
                    long hour = (remainSeconds % (24 * 60 * 60)) / (60 * 60);
                    long minute = (remainSeconds % (60 * 60)) / 60;
                    long second = remainSeconds % 60;
                    countDownView.setText(getResources().getString(R.string.raise_fund_detail_time_count_down_start, day) +
                            getResources().getString(R.string.raise_fund_detail_time_count_down_end, hour, minute, second));
                    remainSeconds--;//减1 秒
                }
                break;
                default:
                    break;
            }
        }
    };
}
