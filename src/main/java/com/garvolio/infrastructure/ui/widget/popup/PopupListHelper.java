/*
 * Builds and shows a horizontal popup list above a touch point, and removes it again. show
 * inflates the layout and wires a PopupListAdapter with the listener set beforehand. It then sizes
 * the window from the item count, positions an arrow under the point and opens the window. dismiss
 * closes the window and clears the reference.
 */
package com.garvolio.infrastructure.ui.widget.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garvolio.oops.R;

import java.util.List;

import static com.garvolio.infrastructure.ui.widget.popup.DisplayUtils.dpToPx;
import static com.garvolio.infrastructure.ui.widget.popup.DisplayUtils.getScreenHeight;
import static com.garvolio.infrastructure.ui.widget.popup.DisplayUtils.getScreenWidth;

/**
 * 向上弹出的PopupWindow
 *
 */
public final class PopupListHelper {
    private PopupWindow popupWindow;

    PopupListAdapter.OnPopupItemClickListener listener;

    public void setOnItemClickListener(PopupListAdapter.OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void show(Context context, final View anchorView, List<String> titles,
                     float viewX, float viewY) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popup_list, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_popup);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 0 selects horizontal layout, which matches ListDividerDecoration placing its bars to the
        // right of items.
        layoutManager.setOrientation(0);

        recyclerView.setLayoutManager(layoutManager);

        PopupListAdapter adapter = new PopupListAdapter(titles);
        adapter.setAnchorView(anchorView);
        adapter.reset();
        // The listener must be set on this helper before show; a later setOnItemClickListener call
        // does not reach this adapter.
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration());

        // 计算弹窗大小
        final int width = recyclerView.getAdapter().getItemCount() * dpToPx(51);
        final int height = dpToPx(47);
        // 弹窗箭头指向位置
        final ImageView arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.popup_arrow);
        float rightEdge = getScreenWidth(context) - viewX;
        // Centers the 15 dp arrow on viewX relative to the popup's left edge, taking that edge as
        // the screen's left edge near the left side and as screen width minus popup width near the
        // right side. For example, 3 items at 320 dpi give a 306 px popup, and viewX 100 is under
        // 153, so the translation is 100 minus 15, or 85 px.
        if (viewX < width / 2) {
            arrowView.setTranslationX(viewX - dpToPx(7.5f));
        } else if (rightEdge < width / 2) {
            arrowView.setTranslationX(width - rightEdge - dpToPx(7.5f));
        } else {
            arrowView.setTranslationX(width / 2 - dpToPx(7.5f));
        }
        // 向弹窗布局中添加箭头
        rootView.addView(arrowView, new LinearLayout.LayoutParams(dpToPx(15), dpToPx(7)));

        // Offsets passed to showAtLocation with Gravity.CENTER are measured from screen center, so
        // x centers the popup on viewX and y places its center height/2 above viewY, putting the
        // bottom edge at the touch point.
        popupWindow = new PopupWindow(rootView, width, height, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 计算显示位置
        popupWindow.showAtLocation(anchorView, Gravity.CENTER,
                (int) viewX - getScreenWidth(context) / 2,
                (int) viewY - getScreenHeight(context) / 2 - height / 2);
    }

    public void dismiss() {
        // Clearing the reference makes further calls do nothing until the next show.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }
}
