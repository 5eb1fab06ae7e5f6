/*
 * Holder for news and system post rows, which differ only in layout. bindData formats the creation
 * time, parses the message JSON into msgInfo, and fills the title, the optional description and
 * the image. Clicking anywhere on the row opens the content link, using the msgInfo kept from the
 * last bind. Unlike the chat holders, it keeps no message list and shows no avatar.
 */
package com.garvolio.oops.messagecenter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

public final class NewsPostHolder extends BaseViewHolder implements View.OnClickListener {
    Context context;
    TextView titleView;
    TextView timeView;
    SimpleDraweeView imageView;
    TextView descView;
    /**
     * Kept between bind and click because onClick reads it. A failed parse sets it to null, which
     * disables the click.
     */
    MsgInfo msgInfo = null;

    public NewsPostHolder(View view) {
        super(view);
        this.context = view.getContext();
        // The whole row is the click target, not a single child view.
        view.setOnClickListener(new DelegatingClickListener(this));

        this.titleView = (TextView) view.findViewById(R.id.content_title);
        this.timeView = (TextView) view.findViewById(R.id.content_time);
        this.imageView = (SimpleDraweeView) view.findViewById(R.id.content_img);
        this.descView = (TextView) view.findViewById(R.id.content_desc);
    }

    @Override
    public final void bindData(Object data, int position) {
        // Data that is not a message leaves the views and msgInfo from the previous bind
        // untouched.
        if (data == null || !(data instanceof MsgModel)) {
            return;
        }
        MsgModel newsPostMsg = (MsgModel) data;
        try {
            // The 1000L factor turns seconds into milliseconds as a long product. This keeps
            // values such as 1,500,000,000 from overflowing an int. A formatting failure leaves
            // the previous time text in place.
            String time = DateUtils.formatDate(new Date(newsPostMsg.getCreate_time() * 1000L), "yyyy-MM-dd HH:mm");
            timeView.setText(time);
        } catch (Exception ignore) {
        }
        try {
            msgInfo = JSON.parseObject(newsPostMsg.getMsg(), MsgInfo.class);
            if (msgInfo != null && msgInfo.content != null) {
                // 设置消息的标题，图片和连接
                titleView.setText(msgInfo.content.title);
                // findViewById returns null when the inflated layout has no content_desc, and in
                // that case the description is skipped.
                if (descView != null) {
                    descView.setText(msgInfo.content.desc);
                }
                // A blank image hides the view. Otherwise the view is set back to VISIBLE, because
                // a recycled row may have hidden it.
                if (StringUtils.isNotBlank(msgInfo.content.img)) {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.displayFileAuto(imageView, msgInfo.content.img);
                } else {
                    imageView.setVisibility(View.GONE);
                }

            }
        } catch (Exception ignore) {
            // Clears the views and msgInfo so the row shows nothing stale and the click does
            // nothing, then raises a toast.
            msgInfo = null;
            titleView.setText("");
            if (descView != null) {
                descView.setText("");
            }
            imageView.setVisibility(View.GONE);
            ToastBuilder.with(AppRuntime.getAppContext().getApplicationContext()).setText("可能json解析错误").show();
        }
    }

    @Override
    public final void onClick(View view) {
        // After a failed parse or a post without content, the click is a no-op.
        if (msgInfo != null && msgInfo.content != null && context != null) {
            AppNavigator.openUri(context, msgInfo.content.link);
        }
    }
}
