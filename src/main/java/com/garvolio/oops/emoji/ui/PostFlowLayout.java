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

import com.garvolio.infrastructure.ui.widget.CursorWatcherTextView;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.LinkSpan;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.topic.TopicClickableSpan;
import com.facebook.drawee.c.o;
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
		// Sizes are given in dp and converted to px once, at init.
		imageSize = ScreenUtil.dpToPx(context, 53);
		lineSpacing = ScreenUtil.dpToPx(context, 7);
		setSmallEmojiSize(ScreenUtil.dpToPx(context, 10));
		setTextSize(17);
	}

	@Override
	public final String transformText(String content) {
		// Newlines and spaces are turned into HTML so that Html.fromHtml in buildLinkedText keeps
		// them. Blank or null content is returned unchanged.
		return StringUtils.isNotBlank(content)? content.replace("\n", "<br>").replace(" ", "&nbsp;"): content;
	}

	@Override
	public CursorWatcherTextView createTextView(CharSequence text) {
		CursorWatcherTextView textView = new CursorWatcherTextView(getContext());
		FlowLayout.a_2 params = new FlowLayout.a_2
				(FlowLayout.a_2.WRAP_CONTENT, FlowLayout.a_2.WRAP_CONTENT);
		params.a(lastWasLargeEmoji);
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
		// content must not be null.
		Spanned spanned = Html.fromHtml(content.toString());
		final SpannableString string = new SpannableString(spanned);
		Linkify.addLinks(string, Linkify.WEB_URLS);
		Linkify.addLinks(string, Pattern.compile(ServiceInfoManager.getRegex().topic_pattern_first), "");
		Linkify.addLinks(string, Pattern.compile("oops://\\S*"), "");
		Linkify.addLinks(string, Pattern.compile("#\\([^#\\(_\\s]*?\\)"), "");
		URLSpan[] spans = string.getSpans(0, string.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = string.getSpanStart(span);
			int end = string.getSpanEnd(span);
			String rawUrl = span.getURL();
			string.removeSpan(span);
			// A #(...) code becomes a drawing only when parseSmallEmoji is on; otherwise it is
			// linked like any other match.
			if (!parseSmallEmoji || !rawUrl.matches("#\\([^#\\(_\\s]*?\\)")) {
				if (rawUrl.matches(ServiceInfoManager.getRegex().topic_pattern_first)) {
					string.setSpan(new TopicClickableSpan(getContext(), span.getURL()), start, end, 0);
				} else {
					string.setSpan(new LinkSpan(getContext(), span.getURL()), start, end, 0);
				}
			} else {
				int index = EmojiManager.getSmallEmojiIndex(rawUrl);
				// An unknown code keeps no span at all and stays as plain text.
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
		// Emoji images are fixed squares of 53dp.
		FlowLayout.a_2 params = new FlowLayout.a_2(imageSize, imageSize);
		params.a(true);
		draweeView.setLayoutParams(params);

		com.facebook.drawee.d.a_2 hierarchy = draweeView.getHierarchy();
		hierarchy.a(getResources().getDrawable(R.drawable.global_tick_new_loading), o.b_2.f_3);
		hierarchy.a(o.b_2.h_2);
		hierarchy.e();
		EmojiImageLoader.display(draweeView, url);
		return draweeView;
	}
}
