/*
 * Lays out a follower comment as flow-layout text. The text starts with a prefix made of the
 * creator name, then "回复" and the follower name if one is set, then a colon, and each name is
 * tappable to open that user's studio page. createTextView reads the creator and follower fields
 * when it builds each text view, so the setters must be called before it runs. isStar picks the
 * color of the names. playAudio binds a voice clip to an inflated view and shows its duration.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.widget.TextViewCursorWatcher;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.voice.VoicePlayHelper;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.pojo.Audio;

import org.apmem.tools.layouts.FlowLayout;

public class FollowersCommentsFlowLayout extends CommentsFlowLayout {

	private String followerName;
	private int followerId;
	private String creatorName;
	private int creatorId;
	private boolean isStar;
	private int lineSpacing;
	private VoicePlayHelper audioPlayer;


	public void setCreatorName(String name) {
		this.creatorName = name;
	}

	public void setCreatorId(int id) {
		this.creatorId = id;
	}

	public void setFollowerName(String name) {
		this.followerName = name;
	}

	public void setFollowerId(int id) {
		this.followerId = id;
	}

	public void setCreateIsStar(boolean isStar) {
		this.isStar = isStar;
	}


	public FollowersCommentsFlowLayout(Context context) {
		super(context);
	}

	public FollowersCommentsFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void init(Context context) {
		super.init(context);
		// Large emoji parsing is switched off here, and 4dp of line spacing is converted to pixels
		// once for createTextView.
		setParseLargeEmoji(false);
		lineSpacing = ScreenUtil.dpToPx(context, 4);
	}

    /**
     * 音频播放
     */
    public final void playAudio(View audioInflated,Audio audio) {
        // A null audio or a blank URL leaves the view as it was. One VoicePlayHelper is created on
        // first use and reused for every later call.
        if (audio != null && !StringUtils.isBlank(audio.audio_url)) {
            if ( audioPlayer == null ) {
                audioPlayer = new VoicePlayHelper();
            }
            audioPlayer.bind(audioInflated, audio.audio_url, "aac", false,null);
            TextView textView = (TextView) audioInflated.findViewById(R.id.voice_time);
            // The duration is shown with two apostrophes appended, so 12 becomes 12''.
            textView.setText(audio.audio_duration + "''");
            audioInflated.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public final TextViewCursorWatcher createTextView(CharSequence content) {
		TextViewCursorWatcher textView = new TextViewCursorWatcher(getContext());
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams
				(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
		// The text starts a new flow line when the previous item was a large emoji.
		params.setNewLine(lastWasLargeEmoji);
		textView.setLayoutParams(params);
		textView.setBackgroundResource(R.drawable.bg_folowers_comments_prefix);
		textView.setTextColor(getResources().getColor(R.color.fans_10));
		textView.setTextSize(15);
		textView.setLineSpacing(lineSpacing, 1);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		StringBuilder builder = new StringBuilder();
		builder.append(creatorName);
		// start stays -1 when there is no follower name, and that skips the follower span below.
		int start = -1;
		if (StringUtils.isNotBlank(followerName)) {
			builder.append("回复");
			// start marks the first character of the follower name. For example, creator "Ann" and
			// follower "Bo" give "Ann回复Bo:" with start 5, and the span runs from 5 to 7, that is
			// builder.length() - 1, which leaves out the colon.
			start = builder.length();
			builder.append(followerName);
		}
		builder.append(":");
		// Both name spans use this color: oops_4 for a star creator and oops_24 otherwise.
		final int replyColor;
		if (isStar) {
			replyColor = R.color.oops_4;
		} else {
			replyColor = R.color.oops_24;
		}

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(builder);
		//follower跳转
		if ( start != -1 ){
			spanBuilder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					AppNavigator.openMineStudio(getContext(), followerId);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getContext().getResources().getColor(replyColor));
					ds.setUnderlineText(false);
					ds.clearShadowLayer();
				}  // Text Color
			}, start, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		//creator跳转
		spanBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AppNavigator.openMineStudio(getContext(), creatorId);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getContext().getResources().getColor(replyColor));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}  // Text Color
		}, 0, creatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The comment body is appended after the colon, so the name span offsets set above stay
		// valid.
		spanBuilder.append(buildLinkedText(content));
		textView.setText(spanBuilder);
		// Taps on the text view are passed on to this layout's own click handling through
		// performClick.
		textView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performClick();
			}
		}));
		return textView;
	}
}
