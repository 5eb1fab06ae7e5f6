package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.garvolio.infrastructure.ui.widget.TextViewCursorWatcher;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LinkSpan;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.topic.TopicClickableSpan;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Pattern;

import org.apmem.tools.layouts.FlowLayout;

public class PostFlowLayout extends EmojiFlowLayout {

	private int imageSize;
	private int lineSpacing;

	public PostFlowLayout(Context context) {
		super(context);
	}

	public PostFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// Sizes are converted from dp to pixels: 53dp emoji images, 7dp line spacing and 10dp
		// small emoji.
		imageSize = ScreenUtil.dpToPx(context, 53);
		lineSpacing = ScreenUtil.dpToPx(context, 7);
		setSmallEmojiSize(ScreenUtil.dpToPx(context, 10));
		setTextSize(17);
	}

	@Override
	public final String transformText(String content) {
		// Blank or null content is returned as it is. For example, "a b\nc" becomes
		// "a&nbsp;b<br>c".
		return StringUtils.isNotBlank(content)? content.replace("\n", "<br>").replace(" ", "&nbsp;"): content;
	}

	@Override
	public TextViewCursorWatcher createTextView(CharSequence text) {
		TextViewCursorWatcher textView = new TextViewCursorWatcher(getContext());
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams
				(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		// The text starts a new line when it follows a large emoji.
		params.setNewLine(lastWasLargeEmoji);
		textView.setLayoutParams(params);
		textView.setTextIsSelectable(true);
		textView.setTextColor(getResources().getColor(R.color.oops_5));
		textView.setTextSize(17);
		textView.setLineSpacing(lineSpacing, 1);
		textView.setTypeface(Typeface.SANS_SERIF);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(buildLinkedText(text));
		return textView;
	}

	/**
	 * 支持网页^_^链接及超链
	 */
	protected final SpannableString buildLinkedText(CharSequence content) {
		Spanned spanned = Html.fromHtml(content.toString());
		final SpannableString string = new SpannableString(spanned);
		Linkify.addLinks(string, Linkify.WEB_URLS);
		Linkify.addLinks(string, Pattern.compile(ServiceInfoManager.getRegex().topic_pattern_first), "");
		Linkify.addLinks(string, Pattern.compile("oops://\\S*"), "");
		Linkify.addLinks(string, Pattern.compile("#\\([^#\\(_\\s]*?\\)"), "");
		URLSpan[] spans = string.getSpans(0, string.length(), URLSpan.class);
		// Every URLSpan is removed and replaced by a span of this project's own types over the
		// same range. An emoji code that has no index (-1) is left as plain text.
		for (URLSpan span : spans) {
			int start = string.getSpanStart(span);
			int end = string.getSpanEnd(span);
			String rawUrl = span.getURL();
			string.removeSpan(span);
			// When parseSmallEmoji is off, #(...) codes fall into the link branch and are handled
			// like any other link.
			if (!parseSmallEmoji || !rawUrl.matches("#\\([^#\\(_\\s]*?\\)")) {
				if (rawUrl.matches(ServiceInfoManager.getRegex().topic_pattern_first)) {
					string.setSpan(new TopicClickableSpan(getContext(), span.getURL()), start, end, 0);
				} else {
					string.setSpan(new LinkSpan(getContext(), span.getURL()), start, end, 0);
				}
			} else {
				int index = EmojiManager.getSmallEmojiIndex(rawUrl);
				if (index != -1) {
					string.setSpan(new EmojiDrawableSpan(getContext(), index, smallEmojiSize, textSize), start, end, 0);
				}
			}
		}

		return string;
	}

	@Override
	public SimpleDraweeView createEmojiView(String url) {
		SimpleDraweeView draweeView = new SimpleDraweeView(getContext());
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(imageSize, imageSize);
		// Every emoji image starts a new line at a fixed square size.
		params.setNewLine(true);
		draweeView.setLayoutParams(params);

		com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
		// The placeholder is centered while the image loads, and the loaded image is focus-cropped
		// to the square.
		hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.global_tick_new_loading), ScalingUtils.ScaleType.CENTER_INSIDE);
		hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
		hierarchy.reset();
		// Loading goes through EmojiImageLoader, so only asset, oops-storage and http URLs show an
		// image.
		EmojiImageLoader.display(draweeView, url);
		return draweeView;
	}
}
