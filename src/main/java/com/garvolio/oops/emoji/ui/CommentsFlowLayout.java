/*
 * Builds comment text for a flow layout: each text run becomes a selectable, link-aware text view
 * at 14 sp in the fans_10 color, with 4 dp of extra line spacing. Small emoji are sized to 8 dp.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.garvolio.infrastructure.ui.widget.TextViewCursorWatcher;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;

import org.apmem.tools.layouts.FlowLayout;

public class CommentsFlowLayout extends PostFlowLayout {

    private int lineSpacing;

    public CommentsFlowLayout(Context context) {
        super(context);
    }

    public CommentsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Sizes are converted from dp with the view's context after super.init has run.
        setSmallEmojiSize(ScreenUtil.dpToPx(context, 8.0f));
        lineSpacing = ScreenUtil.dpToPx(context, 4.0f);
    }

    @Override
    public TextViewCursorWatcher createTextView(CharSequence text) {

        final TextViewCursorWatcher textView = new TextViewCursorWatcher(getContext());
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(-2, -2);

        // Starts a new line when the previous item was a large emoji, as the chat layout does.
        lp.setNewLine(lastWasLargeEmoji);

        textView.setLayoutParams(lp);
        textView.setTextIsSelectable(true);
        textView.setTextColor(getResources().getColor(R.color.fans_10));
        textView.setTextSize(14.0f);
        textView.setLineSpacing(lineSpacing, 1.0f);

        // Set after setTextIsSelectable so the link movement method replaces the one that
        // selection installs.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        textView.setText(buildLinkedText(text));

        return textView;
    }
}
