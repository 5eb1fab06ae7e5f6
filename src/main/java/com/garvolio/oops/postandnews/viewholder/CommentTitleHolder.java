/*
 * Renders the header above the comment list: a count title styled with spans, and a sort label.
 * The flag set in bindData decides which of two sort events a tap on the label posts. bindData
 * must run before the label is tapped, so that ascending matches the current CommentTitle.
 */
package com.garvolio.oops.postandnews.viewholder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.pojo.CommentTitle;
import com.garvolio.oops.postandnews.pojo.SequenceType;

/**
 * tab栏
 */
public final class CommentTitleHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView titleText, sortText;
    /**
     * Inverted relative to the bound sequence type. A POSITIVE sequence sets it false, so the next
     * tap posts 70002; any other sequence sets it true, so the next tap posts 70001.
     */
    private boolean ascending = true;

    public CommentTitleHolder(View view) {
        super(view);
        sortText = (TextView) view.findViewById(R.id.txtSort);
        titleText = (TextView) view.findViewById(R.id.commentTitle);
        sortText.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindData(Object data, int position) {
        if (data instanceof CommentTitle) {
            CommentTitle comment = (CommentTitle) data;
            String title = null;
            if (comment.sequenceType == SequenceType.POSITIVE) {
                title = "正序查看";
                ascending = false;
            } else {
                title = "倒序查看";
                ascending = true;
            }
            StringBuilder builder = new StringBuilder("评论 (");
            builder.append(comment.commentSize).append("条)");
            // For 12 comments the text is "评论 (12条)", eight characters long. Colour oops_6 covers
            // index 3 onward, "(12条)", and the 13dip size covers index 4 onward, "12条)".
            SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString());
            ForegroundColorSpan fcs = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.oops_6));//设置文字的前景色
            ssb.setSpan(fcs, 3, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
            ssb.setSpan(ass, 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(ssb);
            sortText.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSort:
                new StringBuilder("alexDoe mSort -- ").append(ascending);
                LogHub.debug();
                if (ascending)
                    EventBus.getInstance().post(70001, null);
                else
                    EventBus.getInstance().post(70002, null);
                break;
        }

    }

}
