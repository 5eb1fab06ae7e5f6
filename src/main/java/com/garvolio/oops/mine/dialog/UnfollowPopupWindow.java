/*
 * Full-width popup that offers unfollow and cancel actions. The caller's listener is attached to
 * the unfollow text, while cancel only dismisses the popup. The content sits over a translucent
 * dark background. A touch released above the ll_unfollow block also closes the popup.
 */
package com.garvolio.oops.mine.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvolio.oops.R;

public final class UnfollowPopupWindow extends PopupWindow {
    private View contentView;

    private TextView unfollowView;

    private TextView cancelView;

    public UnfollowPopupWindow(Context context, View.OnClickListener onClickListener ) {
        super(context);
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.unfollow_popupwindow, null);
        unfollowView = (TextView) contentView.findViewById(R.id.unfollow);
        cancelView = (TextView) contentView.findViewById(R.id.cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        unfollowView.setOnClickListener(onClickListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take input focus, so the back key can dismiss it.
        setFocusable(true);
        // 半透明背景
        ColorDrawable backColorDrawable = new ColorDrawable(0x66000000);
        setBackgroundDrawable(backColorDrawable);

        // 点击弹出区域以外的位置时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The touch y, in the content view's coordinates, is compared with the top of the
                // ll_unfollow block, so only a release above that block dismisses the popup.
                int height = contentView.findViewById(R.id.ll_unfollow).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, including those inside
                // the action block.
                return true;
            }
        });
    }

}
