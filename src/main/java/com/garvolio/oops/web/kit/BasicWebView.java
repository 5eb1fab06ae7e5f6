/*
 * Abstract WebView base that keeps subclass configuration out of the constructors: subclasses put
 * it in setupWebView, which runs only through the public initialize method. Callers must call
 * initialize after construction before the settings take effect.
 */
package com.garvolio.oops.web.kit;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 对于各类 Web 容器的底层支持（不触及业务），当前分为两型：
 * <ol>
 * <li>视频版（VideoWebView）
 * <li>粉丝版（FansWebView）
 * </ol>
 * 则 Web 容器相应分为两级：通用层和特定层。
 */
public abstract class BasicWebView extends WebView {
    public BasicWebView(Context context) {
        super(context);
    }

    public BasicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BasicWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Guards setupWebView. It is set before the call, so an initialize that arrives during setup
     * cannot run setup a second time.
     */
    private boolean initialized = false;

    /**
     * 确保一次初始化。
     */
    public final void initialize() {
        if (!initialized) {
            initialized = true;
            setupWebView();
        }
    }

    /**
     * 由子类完成 WebView 的设置，只会被调用一次。
     */
    protected abstract void setupWebView();
}
