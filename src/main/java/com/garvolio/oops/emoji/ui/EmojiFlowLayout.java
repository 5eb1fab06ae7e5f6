package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.widget.TextViewCursorWatcher;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.EmojiPatternMatcher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Queue;

import org.apmem.tools.layouts.FlowLayout;

public abstract class EmojiFlowLayout extends FlowLayout {

    protected int textSize;
    protected int smallEmojiSize;

    public void setSmallEmojiSize(int size) {
        this.smallEmojiSize = ScreenUtil.dpToPx(getContext(), size);
    }

    public void setTextSize(int size) {
        this.textSize = ScreenUtil.spToPx(getContext(), size);
    }

    private boolean debugOpen;

    public void setDebugOpen(boolean value) {
        this.debugOpen = value;
    }

    protected boolean parseLargeEmoji;
    protected boolean parseSmallEmoji;

    public void setParseLargeEmoji(boolean value) {
        parseLargeEmoji = value;
    }

    public void setParseSmallEmoji(boolean value) {
        parseSmallEmoji = value;
    }

    protected EmojiManager emojiManager;

    public EmojiFlowLayout(Context context) {
        super(context);

        init(context);
    }

    public EmojiFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    protected void init(Context context) {
        parseLargeEmoji = true;
        parseSmallEmoji = true;
        textSize = ScreenUtil.dpToPx(getContext(), 15.0F);
        smallEmojiSize = textSize;

        emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
    }

    protected boolean lastWasLargeEmoji;

    public abstract TextViewCursorWatcher createTextView(CharSequence text);

    public abstract SimpleDraweeView createEmojiView(String tag);

    public String transformText(String text) {
        return null;
    }

    public final void renderText(String text) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (debugOpen) {
            setBackgroundResource(R.color.oops_2);
        }
        String transformed = transformText(text);
        if (transformed != null) {
            text = transformed;
        }

        if (!parseSmallEmoji && !parseLargeEmoji) {
            addView(createTextView(text));
        } else {
            Queue<String> tags = EmojiPatternMatcher.getInstance().findTags(text);
            if (tags.size() == 0) {
                addView(createTextView(new SpannableString(text)));
            } else {
                // Each emoji tag is collapsed to a single placeholder char, then restored from the queue
                String replacement = Character.toString('\u000e');
                String replaced = text.replaceAll("#\\([^#\\(_\\s]\\S*?(_[^#\\(_\\s]\\S*?)?\\)", replacement);

                SpannableStringBuilder ssb = new SpannableStringBuilder();

                int len = replaced.length();
                for (int i = 0; i < len; i++) {
                    char c = replaced.charAt(i);

                    if (c == '\u000e') {
                        String tag = tags.poll();
                        if (StringUtils.isNotBlank(tag)) {
                            if (tag.matches("#\\([^#\\(_\\s]+_[^#\\(_\\s]+\\)")) {
                                if (parseLargeEmoji) {
                                    String url = EmojiManager.getEmojiUrl(tag);
                                    if (ssb.length() != 0) {
                                        TextViewCursorWatcher tv = createTextView(ssb);
                                        if (debugOpen) {
                                            tv.setBackgroundResource(R.color.oops_1);
                                        }
                                        addView(tv);
                                        ssb = new SpannableStringBuilder();
                                        lastWasLargeEmoji = false;
                                    }

                                    LogHub.disableTrees();
                                    SimpleDraweeView simpleDraweeView = createEmojiView(url);
                                    if (debugOpen) {
                                        simpleDraweeView.setBackgroundResource(R.color.oops_24);
                                    }
                                    addView(simpleDraweeView);

                                    lastWasLargeEmoji = true;
                                } else {
                                    ssb.append(tag);
                                }
                            } else {
                                ssb.append(tag);
                            }
                        } else {
                            ssb.append(c);
                        }
                    } else {
                        ssb.append(c);
                    }
                }

                if (ssb.length() != 0) {
                    TextViewCursorWatcher tv = createTextView(ssb);
                    addView(tv);
                }
            }
        }
    }
}
