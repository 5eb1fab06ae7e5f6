/*
 * Title bar view with a title, a left back image, a right text or image and a bottom line. The
 * attribute constructor reads styled attributes into fields, and findViews later applies them to
 * the views found in the inflated layout. The setters then change those views directly, so they
 * need findViews to have run first. The default left image click closes the hosting
 * MasterThemeContext, or calls onBackPressed when hosted by an Activity.
 */
package com.garvolio.infrastructure.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.slidemaster.MasterThemeContext;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

/**
 * 标题栏
 */
public class TitleBar extends BaseView implements View.OnClickListener {

    /**
     * The fields up to rightImgRes, plus rightTextColor, hold values read from XML attributes
     * until findViews applies them; the one-argument constructor leaves them at their Java
     * defaults.
     */
    private boolean boldTitle = false;
    private boolean showLeftImg;
    private String titleString;
    private int rightImgRes;

    private TextView titleText;
    private TextView rightText;
    private View bottomLine;
    private ImageView leftImage;
    private ImageView rightPlusImage;
    private View titleBarLayout;
    private int rightTextColor;


    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the TitleBar styleable by index: 0 title, 1 show left image, 2 right image
        // resource, 3 right text color (default oops_15), 4 bold title.
        TypedArray customattr = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
        //标题
        titleString = customattr.getString(0);
        //左边图片
        showLeftImg = customattr.getBoolean(1, false);
        //右边图片
        rightImgRes = customattr.getResourceId(2, 0);
        //标题是否加粗显示
        boldTitle = customattr.getBoolean(4, false);

        //右边文字的颜色
        rightTextColor = customattr.getColor(3, context.getResources().getColor(R.color.oops_15));
        customattr.recycle();
    }


    @Override
    public int getLayoutId() {
        return R.layout.custom_toolbar_layout;
    }


    @Override
    public final void findViews() {
        titleBarLayout = findViewById(R.id.titleBarLayout);
        leftImage = (ImageView) findViewById(R.id.leftImg);
        rightPlusImage = (ImageView) findViewById(R.id.rightPlusImg);
        rightText = (TextView) findViewById(R.id.txtRight);
        rightText.setTextColor(rightTextColor);
        rightTextLayout = findViewById(R.id.layRightTxt);
        bottomLine = findViewById(R.id.line);
        titleText = (TextView) findViewById(com.wang.avi.R.id.title);
        //设置标题
        if (titleText != null) {
            // A missing title attribute shows an empty title rather than null.
            titleText.setText(titleString == null ? "" : titleString);
        }
        //设置左边按钮
        if (leftImage != null) {
            leftImage.setOnClickListener(new DelegatingClickListener(this));
        }
        // The left image is shown only when the attribute asks for it; otherwise its visibility
        // comes from the layout.
        if (showLeftImg) {
            setLeftImgVisible(View.VISIBLE);
        }

        // A nonzero resource is drawn at the right end of rightText, which also makes rightText
        // visible.
        if (rightImgRes > 0) {
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImgRes, 0);
            rightText.setVisibility(View.VISIBLE);
        }

        // Bold is applied as both fake bold paint and a bold monospace typeface, the same as
        // setTitleBold(true).
        if (boldTitle) {
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        }
    }

    public ImageView getLeftImg() {
        return leftImage;
    }

    public ImageView getRightPlusImg() {
        return rightPlusImage;
    }

    public void setTitleBarBgColor(int color) {
        this.titleBarLayout.setBackgroundColor(color);
    }

    public void setTitleText(String title) {
        // Blank or null titles are ignored, so the current title stays.
        if (StringUtils.isNotBlank(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        (new Object[1])[0] = color;
        // Logs through LogHub after applying the color.
        LogHub.debug();
    }

    public void setTitleTextDrawable(int res) {
        titleText.setCompoundDrawablePadding(ScreenUtil.dpToPx(AppRuntime.getAppContext(), 3));
        titleText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    /**
     * A zero resource id is ignored; otherwise the drawable is placed left of the title at exactly
     * w by h pixels with 3dp padding.
     */
    public final void setTitleDrawable(int leftRes, int w, int h) {
        if (leftRes != 0) {
            titleText.setCompoundDrawablePadding(ScreenUtil.dpToPx(AppRuntime.getAppContext(), 3));
            Drawable d = getResources().getDrawable(leftRes);
            d.setBounds(0, 0, w, h);
            titleText.setCompoundDrawables(d, null, null, null);
        }
    }

    public void setTitleSize(float titleSize) {
        this.titleText.setTextSize(titleSize);
    }

    public void setTitleTextColor(int color) {
        this.titleText.setTextColor(color);
    }

    public void setTitleBold(boolean isBold) {
        this.titleText.getPaint().setFakeBoldText(isBold);
        if (isBold) {
            titleText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        } else {
            titleText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        }
    }

    public void setLeftImgVisible(int visible) {
        leftImage.setVisibility(visible);
    }

    public void setRightPlusImgVisible(int visible) {
        this.rightPlusImage.setVisibility(visible);
    }

    public void setRightImgVisible(int visible) {
        rightText.setVisibility(visible);
    }

    public void setRightTextColor(int color) {
        this.rightText.setTextColor(color);
    }

    public void setLineVisible(int visible) {
        bottomLine.setVisibility(visible);
    }

    public void setBottomLineColor(int color) {
        // Takes a color resource id, not a color value, and resolves it here.
        this.bottomLine.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * 使用像素设置高度
     */
    public void setBottomLineHeight(int height) {
        this.bottomLine.getLayoutParams().height = height;
        this.bottomLine.requestLayout();
    }

    /**
     * Shows the left image with the given drawable; a null listener restores this view's default
     * back handling.
     */
    public final void setLeftImage(int drawableId, View.OnClickListener listener) {
        leftImage.setImageResource(drawableId);
        leftImage.setVisibility(View.VISIBLE);
        if (listener != null) {
            leftImage.setOnClickListener(new DelegatingClickListener(listener));
        } else {
            leftImage.setOnClickListener(new DelegatingClickListener(this));
        }
    }

    public void setLeftImageResource(int resId) {
        setLeftImage(resId, null);
    }

    public final void setRightImage(int drawableId, View.OnClickListener listener) {
        // The drawable is scaled to a 23dp square and drawn at the right end of rightText.
        int size = ScreenUtil.dpToPx(getContext(), 23f);
        BitmapDrawable d = BitmapUtils.loadScaledDrawable(context, drawableId, size, size);
        rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        rightText.setVisibility(View.VISIBLE);

        setRightImageClickListener(listener);
    }

    /**
     * Does nothing for a zero id; unlike setRightImage, it puts the image at the left (start) of
     * rightText.
     */
    public final void setRightImageIfSet(int drawableId, View.OnClickListener listener) {
        if (drawableId != 0) {
            BitmapDrawable d = BitmapUtils.loadScaledDrawable(context, drawableId, ScreenUtil.dpToPx(getContext(), 23f), ScreenUtil.dpToPx(getContext(), 23f));
            rightText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            rightText.setVisibility(View.VISIBLE);

            setRightImageClickListener(listener);
        }
    }

    public void setRightImageClickListener(View.OnClickListener rightImageClickListener) {
        rightText.setOnClickListener(new DelegatingClickListener(rightImageClickListener));
    }

    private View rightTextLayout;

    public void setLeftImageClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(new DelegatingClickListener(listener));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left image is handled: a MasterThemeContext is closed, an Activity gets
            // onBackPressed, and other contexts do nothing.
            case R.id.leftImg:
                if (getContext() instanceof MasterThemeContext) {
                    ((MasterThemeContext) getContext()).close();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                break;

            default:
                break;
        }
    }


    public void setRightText(String txt) {
        // Setting text also makes rightText visible.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(txt);
    }
}
