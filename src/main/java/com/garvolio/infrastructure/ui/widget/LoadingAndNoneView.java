/*
 * Shows either a loading panel or an error panel over other content, switching between them
 * through a small Handler-driven state. Loading can appear at once or after a 500 ms delay, so
 * loads that finish quickly never show it; hideAll drops a pending delayed show and then hides
 * both panels. showError cancels pending state messages, shows the error panel, fills in a default
 * text per error type when none is given, and attaches an optional retry listener. The show and
 * hide methods use fields that initViews assigns, so it has to run before any of them.
 */
package com.garvolio.infrastructure.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

public class LoadingAndNoneView extends BaseView implements View.OnClickListener {
    /**
     * Integer codes accepted by showError; values() returns a copy, so callers cannot change the
     * shared array.
     */
    public final static class ErrorType {
        public static final int NET_INVALID = 0x01; // 网络不可用
        public static final int NO_DATA = 0x02; // 无数据
        public static final int NET_IO = 0x03; // 网络异常
        public static final int NET_LOGIN = 0x04; // 没登录状态
        private static final int[] VALUES = new int[]{NET_INVALID, NO_DATA, NET_IO, NET_LOGIN};

        public static int[] values() {
            return VALUES.clone();
        }

        protected ErrorType() {
        }
    }

    /**
     * Holds the view only weakly, so a delayed message waiting in the queue does not keep a
     * removed view alive; message 0 shows loading and hides the error panel, message 1 hides both.
     */
    private final static class StateHandler extends Handler {
        WeakReference<LoadingAndNoneView> viewRef;

        public StateHandler(LoadingAndNoneView v) {
            viewRef = new WeakReference<LoadingAndNoneView>(v);
        }

        @Override
        public final void handleMessage(Message msg) {
            LoadingAndNoneView v = viewRef.get();
            // The view may have been collected while a delayed message waited, in which case there
            // is nothing to update.
            if (v == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    v.loadingView.setVisibility(View.VISIBLE);
                    v.noneView.setVisibility(View.GONE);
                    break;
                case 1:
                    v.loadingView.setVisibility(View.GONE);
                    v.noneView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private StateHandler handler = new StateHandler(this);
    private SimpleDraweeView loadingImage;
    private ImageView tipsImage;
    private TextView hintText;
    public LinearLayout loadingView;
    public RelativeLayout noneView;
    /**
     * Top margin for the tip image, read from the styled attributes; it stays 0 when the
     * one-argument constructor is used.
     */
    private float topMargin;

    public LoadingAndNoneView(Context context) {
        super(context);
    }

    public LoadingAndNoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingAndNoneView);
        // Reads the first attribute of the LoadingAndNoneView styleable, falling back to 0 when it
        // is absent.
        topMargin = a.getDimension(0, 0);
        a.recycle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.loading_and_none;

    }

    @Override
    public final void initViews() {
        loadingView = (LinearLayout) findViewById(R.id.loading);
        noneView = (RelativeLayout) findViewById(com.wang.avi.R.id.none);
        loadingImage = (SimpleDraweeView) findViewById(R.id.sdv_loading);
        tipsImage = (ImageView) findViewById(R.id.ivTips);
        ImageLoader.displayResourceAuto(loadingImage, R.drawable.loading);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipsImage.getLayoutParams();
        // Changes the existing LayoutParams object in place; the float is truncated to whole
        // pixels, so 24.7 becomes 24.
        lp.topMargin = (int) topMargin;  //设为占位图顶部距离父控件的高度
        hintText = (TextView) findViewById(R.id.txtHint);
        initEvents();
    }

    /**
     * 设置点击事件
     */
    private void initEvents() {
        //点击loading视图空白处，消耗点击事件，防止它下面的view接收到跳转事件
        loadingView.setOnClickListener(new DelegatingClickListener(this));
        // The error panel also consumes clicks; retry handling is attached to its tip image and
        // hint text in showError instead.
        noneView.setOnClickListener(new DelegatingClickListener(this));
    }

    public void setLoadingText(String Text) {
    }

    public void setLoadingTextColor(int color) {
    }

    public void setLoadingBackground(int color) {
        loadingView.setBackgroundColor(color);
    }

    /**
     * With immediate true the view is made visible and state 0 is applied synchronously by calling
     * handleMessage directly. Otherwise a show is queued 500 ms out, and a second call while one
     * is pending does not push the deadline back. Omitting the argument means delayed. The delayed
     * path changes only the child panels, not this view's own visibility.
     */
    public final void showLoading(boolean... immediate) {
        if (immediate.length > 0 && immediate[0] == true) {
            setVisibility(View.VISIBLE);
            handler.handleMessage(handler.obtainMessage(0));
        } else {
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Removing a pending show first means a load that ends within 500 ms never shows the loading
     * panel; the hide itself is posted, not applied at once.
     */
    public final void hideAll() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessage(1);
    }

    public final void showError(int type, OnClickListener retryAction) {
        showError(type, null, retryAction);
    }

    public final void showError(int type, String message, OnClickListener retryAction) {
        showError(type, message, R.color.oops_8, retryAction);
    }

    public final void showError(int type, String message, int color, OnClickListener retryAction) {
        // Clearing both messages stops a queued show or hide from overwriting the error panel that
        // is set just below.
        handler.removeMessages(0);
        handler.removeMessages(1);
        loadingView.setVisibility(View.GONE);
        noneView.setVisibility(View.VISIBLE);

        // A non-blank message from the caller wins; otherwise each known type supplies its default
        // string, and an unknown type keeps the message as passed, possibly null.
        switch (type) {
            case ErrorType.NET_INVALID:
                if (StringUtils.isBlank(message)) {
                    message = AppRuntime.getResString(R.string.common_error_net_invalid);
                }
                break;
            case ErrorType.NO_DATA:
                if (StringUtils.isBlank(message)) {
                    message = AppRuntime.getResString(R.string.common_none_hint);
                }
                break;
            case ErrorType.NET_IO:
                if (StringUtils.isBlank(message)) {
                    message = AppRuntime.getResString(R.string.common_error_net_io);
                }
                break;
            case ErrorType.NET_LOGIN:
                if (StringUtils.isBlank(message)) {
                    message = AppRuntime.getResString(R.string.common_error_net_login);
                }
                break;
        }
        // color is a color resource id rather than a color value, so callers pass R.color entries,
        // as the overloads do with their default.
        hintText.setTextColor(getResources().getColor(color));
        hintText.setText(message);

        // Both the image and the hint text trigger the same retry action, each wrapped in its own
        // DelegatingClickListener.
        if (retryAction != null) {
            tipsImage.setOnClickListener(new DelegatingClickListener(retryAction));
            hintText.setOnClickListener(new DelegatingClickListener(retryAction));
        }
    }

    /**
     * Clicks on the two panels arrive here and do nothing, which consumes them.
     */
    @Override
    public void onClick(View v) {
    }
}
