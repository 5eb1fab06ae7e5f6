/*
 * Lays out chat message content in a flow: text runs become selectable, link-aware text views, and
 * large emoji become square images. init converts fixed dp sizes to pixels, and the constructors
 * pick the text color from fans_13 or from a styled attribute. Each large emoji starts a new line,
 * and text that follows a large emoji does too, so large emoji never share a row with text.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garvolio.infrastructure.ui.widget.TextViewCursorWatcher;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.apmem.tools.layouts.FlowLayout;

public class ChatViewFollowLayout extends PostFlowLayout {

    /**
     * Pixel spacing; the styled attribute replaces this default of 15 when the view is inflated
     * from XML.
     */
    private int itemSpacing = 15;

    private int thumbSize;

    private int lineSpacing;

    private int textColor;

    private boolean msgIsReceiver;

    public ChatViewFollowLayout(Context context) {
        super(context);
        textColor = getResources().getColor(R.color.fans_13);
    }

    public ChatViewFollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index 0 and 1 of the ChatViewFollowLayout styleable, and the
        // array is recycled once both are read.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatViewFollowLayout);

        itemSpacing = array.getDimensionPixelSize(0, itemSpacing);
        textColor = array.getColor(1, getResources().getColor(R.color.fans_13));
        array.recycle();
    }

    @Override
    protected final void init(Context context) {
        // super.init runs first; then 100 dp, 8 dp and 4 dp become pixel sizes for the thumbnail,
        // the small emoji and the text line spacing.
        super.init(context);

        thumbSize = ScreenUtil.dpToPx(context, 100.0f);
        setSmallEmojiSize(ScreenUtil.dpToPx(context, 8.0f));
        lineSpacing = ScreenUtil.dpToPx(context, 4.0f);
    }

    public void setMsgIsReceiver(boolean msgIsReceiver) {
        this.msgIsReceiver = msgIsReceiver;
    }

    @Override
    public final TextViewCursorWatcher createTextView(CharSequence text) {

        final TextViewCursorWatcher textView = new TextViewCursorWatcher(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(-2, -2);

        // When the previous item was a large emoji, this text starts below it instead of beside
        // it.
        lp.setNewLine(lastWasLargeEmoji);

        textView.setLayoutParams(lp);
        textView.setTextIsSelectable(true);
        textView.setTextSize(13.0f);
        textView.setTextColor(textColor);
        // Adds lineSpacing pixels between lines and keeps the multiplier at 1.0.
        textView.setLineSpacing(lineSpacing, 1.0f);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // This comes after setTextIsSelectable, which installs its own movement method, so the
        // link handler is the one that stays. Links stay tappable while the text is still
        // selectable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView.setText(buildLinkedText(text));

        return textView;
    }

    @Override
    public final SimpleDraweeView createEmojiView(String name) {
        final SimpleDraweeView imageView = new SimpleDraweeView(getContext());
        // The thumbnail is thumbSize pixels square, 100 dp, and always begins a new line.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(thumbSize, thumbSize);

        lp.setNewLine(true);
        imageView.setLayoutParams(lp);

        final com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        // The loading drawable is shown centered while the image loads; the final image is
        // FOCUS_CROP-scaled to fill the square.
        hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.global_tick_new_loading),
                ScalingUtils.ScaleType.CENTER_INSIDE);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        hierarchy.reset();

        // Loading starts only after the hierarchy is set up, so the placeholder and scale types
        // apply to this request.
        EmojiImageLoader.display(imageView, name);

        return imageView;
    }
}
