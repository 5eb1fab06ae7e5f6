/*
 * Builds and shows a PopupWindow holding a ListView below an anchor view. create stores the
 * context, labels and anchor, and the chained setters store a click listener and a background.
 * show turns labels into single-key maps when no items exist, fills in a default item layout,
 * keys, ids and background, and validates the state. It then inflates the popup layout, binds a
 * SimpleAdapter, sizes the window and shows it as a dropdown. dismiss closes the window most
 * recently created by show.
 */
package com.garvolio.infrastructure.ui.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup  builder
 */
public final class ListPopupHelper {
    private final Context context;
    /**
     * Popup展示需要填充的labels
     */
    private final String[] labels;
    /**
     * popup依附的view
     */
    private View anchorView;
    /**
     * 列表
     */
    private List<? extends Map<String, ?>> items;
    /**
     * popupwindow
     */
    PopupWindow popupWindow;
    /**
     * label layout 默认为空
     */
    private int itemLayout = -1;
    /**
     * listitem 构造key 默认为空
     */
    private String[] fromKeys;
    /**
     * listitem 构造id 默认为空
     */
    private int[] toIds;
    /**
     * 默认宽度
     */
    private int fixedWidth = -99;
    /**
     * 默认高度
     */
    private int fixedHeight = -99;
    /**
     * Set in show from the display metrics each time it runs.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 该ListView是popup显示的
     */
    private ListView listView;

    private AdapterView.OnItemClickListener itemClickListener;
    private int backgroundRes = -1;

    private ListPopupHelper(Context context, String[] labels) {
        this.context = context;
        // This window is replaced by a new one in show.
        popupWindow = new PopupWindow(context);
        this.labels = labels;
    }

    public static ListPopupHelper create(Context context, View view, String[] labels) {
        ListPopupHelper helper = new ListPopupHelper(context, labels);
        helper.anchorView = view;
        return helper;
    }

    public ListPopupHelper setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ListPopupHelper setBackgroundRes(int backgroundId) {
        this.backgroundRes = backgroundId;
        return this;
    }

    /**
     * Show the popup window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ListPopupHelper show(int xOffset, int yOffset, int gravity) {
        boolean validParam = false;
        // Once items has been built from labels, a later show takes the items branch and reuses
        // the list and the defaults set here.
        if (labels != null && items == null) {
            List<Map<String, String>> list = new ArrayList<>();
            for (String label : labels) {
                Map<String, String> mapping = new HashMap<>();
                // The key must match the default in fromKeys so SimpleAdapter binds each label to
                // txtItemName.
                mapping.put("default_item_name", label);
                list.add(mapping);
            }
            items = list;
            validParam = true;
            if (itemLayout == -1) {
                itemLayout = R.layout.common_pop_list_window_item;
            }
            if (fromKeys == null) {
                fromKeys = new String[] { "default_item_name" };
            }
            if (toIds == null) {
                toIds = new int[] { R.id.txtItemName };
            }
            if (backgroundRes == -1) {
                backgroundRes = R.drawable.bg_popupwindow;
            }
        } else if (items != null) {
            validParam = true;
        }

        // For example, labels and items both null leaves validParam false, and show throws
        // IllegalAccessError, which is an Error rather than an Exception.
        if (!validParam
                || anchorView == null
                || items == null
                || itemLayout == -1
                || fromKeys == null
                || toIds == null) {
            throw new IllegalAccessError("Oops error parameters!!");
        }
        //获取LayoutInflater实例
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //调用inflate方法加载布局。
        View contentView = inflater.inflate(R.layout.common_task_detail_popupwindow, null);
        listView = (ListView) contentView.findViewById(R.id.lv_popup_list);
        //返回我们已经创建好的contentView给popupWindow。
        popupWindow = new PopupWindow(contentView);
        //设置popup是否能获得焦点
        popupWindow.setFocusable(true);
        //设置popup的背景为一个drawable
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(backgroundRes));
        //允许点击外面的消失
        popupWindow.setOutsideTouchable(true);
        //定义适配器
        ListAdapter listAdapter =
                new SimpleAdapter(
                        context,
                        items,
                        itemLayout,
                        fromKeys,
                        toIds);
        listView.setAdapter(listAdapter);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so the measured height
        // does not depend on the screen.
        listView.measure(0, 0);
        // -99 means not fixed, which gives half the screen width.
        popupWindow.setWidth(fixedWidth == -99 ? screenWidth / 2 : fixedWidth);
        // Height is (measured list height + 10dp) times at most 5 items; for example, 48px plus
        // 30px with 3 items gives 234px, and with 8 items gives 390px.
        popupWindow.setHeight(
                fixedHeight == -99
                        ? (listView.getMeasuredHeight()
                        + ScreenUtil.dpToPx(context, 10)) * Math.min(5, items.size())
                        : fixedHeight);
        // Without a listener, tapping an item only dismisses the popup.
        if (itemClickListener == null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                }
            });
        } else {
            listView.setOnItemClickListener(itemClickListener);
        }
        // The showAsDropDown overload with gravity exists from API 19 on; older versions ignore
        // gravity.
        if (DeviceUtils.isSdkAtLeast19()) {
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset, gravity);
        } else {
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }
        return this;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
