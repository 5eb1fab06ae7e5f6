package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Emoji popup window for preview what the user chose to input.
 */
public final class EmojiPreviewPopup {

    private final Context context;

    private View anchorView;

    private PopupWindow popup;
    private SimpleDraweeView imageView;

    private String imageUrl;

    // popup window尺寸相关
    private int popupWidth;
    private int popupHeight;

    // 间距
    private int verticalGap;
    private int horizontalPadding;

    private EmojiPreviewPopup(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;

        this.popupWidth = ScreenUtil.dpToPx(context, 160.0F);
        // The popup is square, 160dp on each side.
        this.popupHeight = popupWidth;
        this.verticalGap = ScreenUtil.dpToPx(context, 5.0F);
        // The inner padding reuses the 5dp gap that separates the popup from its anchor.
        this.horizontalPadding = verticalGap;
    }

    /**
     * Creates a EmojiPreviewPopup instance.
     *
     * @param context     the context
     * @param anchorView  anchor view firing this preview popup window.
     * @param imageUrl    emoji image url
     */
    public static EmojiPreviewPopup create(Context context, View anchorView, String imageUrl) {
        EmojiPreviewPopup popup = new EmojiPreviewPopup(context, imageUrl);
        popup.anchorView = anchorView;
        return popup;
    }

    /**
     * Show preview popup window.
     */
    public EmojiPreviewPopup show() {

        // show() needs the anchor passed to create(); a null anchor throws before any view or
        // window is built.
        if (null == anchorView) {
            throw new IllegalAccessError("Oops error parameters!!");
        }

        // 创建PopupWindow中的布局大小
        FrameLayout container = new FrameLayout(context);
        // These params only size the content view; the window's own size is set separately with
        // setWidth and setHeight below.
        container.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, popupHeight));
        container.setPadding(horizontalPadding, horizontalPadding,
                horizontalPadding, horizontalPadding);

        // 创建PopupWindow中的ImageView
        imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 设置Fresco显示相关配置参数
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        hierarchy.setPlaceholderImage(new ColorDrawable(0xffffffff));
        hierarchy.setFailureImage(new ColorDrawable(0xffffffff));

        EmojiImageLoader.display(imageView, imageUrl);
        container.addView(imageView);

        // 创建并显示PopupWindow
        popup = new PopupWindow(container);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_emoji_preview));
        popup.setOutsideTouchable(true);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);

        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        // Centres the popup horizontally over the anchor. For example, with a 480px popup and an
        // anchor at x=300 that is 120px wide, x = 300 - (480 - 120) / 2 = 120.
        int x = location[0] - (popupWidth - anchorView.getWidth()) / 2;
        // Puts the popup's bottom edge verticalGap pixels above the anchor's top edge.
        int y = location[1] - popup.getHeight() - verticalGap;
        // Gravity 0 makes x and y act as window offsets, matching the screen coordinates from
        // getLocationOnScreen.
        popup.showAtLocation(anchorView, 0, x, y);

        return this;
    }

    /**
     * Updates preview image according to the specified image url.
     *
     * @param imageUrl the url of new image to display
     * @param anchorView the view the popup is positioned above
     */
    public EmojiPreviewPopup updateImage(String imageUrl, View anchorView) {
        // 相对于anchorView去更新popup window的显示位置
        int location[] = new int[2];
        // This must run after show(), because popup and imageView stay null until then.
        anchorView.getLocationOnScreen(location);
        int x = location[0] - (popupWidth - anchorView.getWidth()) / 2;
        int y = location[1] - popup.getHeight() - verticalGap;
        // Moves the existing window, using the same placement as show(), instead of creating a new
        // one.
        popup.update(x, y, popupWidth, popupHeight);

        // 更新要显示的图片
        this.imageUrl = imageUrl;
        EmojiImageLoader.display(imageView, this.imageUrl);

        return this;
    }

    /**
     * Check out if this preview popup is showing.
     */
    public boolean isShowing() {
        // Returns false before show() has been called.
        return popup == null ? false : popup.isShowing();
    }

    /**
     * Dismiss this preview popup.
     */
    public void dismiss() {
        // Does nothing if show() was never called.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
