/*
 * A bottom-sheet menu that shows one text row per string and forwards taps to an optional
 * listener. setItems must be called before the body is created. createBody inflates the layout and
 * finds the list, then buildList turns each string into a one-key map for a SimpleAdapter. Each
 * tap first dismisses the sheet when dismissOnClick is true, then calls the listener with the
 * tapped position.
 */
package com.garvolio.oops.common;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.dialog.BottomSheetDialog;
import com.garvolio.oops.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多功能菜单选择框
 */
public final class MenuDialog extends BottomSheetDialog {

    private List<String> items;
    /**
     * Set true when the list is built and false by dismiss.
     */
    private boolean shown = false;
    /**
     * Always true here, so every tap closes the menu.
     */
    private boolean dismissOnClick = true;
    private AdapterView.OnItemClickListener itemClickListener;
    private SimpleAdapter adapter;

    private ListView listView;
    private TextView titleView;

    public MenuDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public MenuDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    private MenuDialog buildList() {
        this.shown = true;
        if(items == null) {
            // Thrown before the try below, so a missing item list reaches the caller of createBody
            // instead of being caught.
            throw new IllegalAccessError("dialog create with no data!!!");
        }

        try {
            ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
            for(int i = 0, count = items.size(); i < count; i++) {
                String title = items.get(i);
                HashMap<String, String> map = new HashMap<String, String>();
                // The key "data" matches the from-array given to SimpleAdapter, which copies each
                // value into txtItem.
                map.put("data", title);
                listData.add(map);
            }

            adapter = new SimpleAdapter(getActivity(), listData, R.layout.list_menu_item_in_dialog, new String[]{"data"}, new int[]{R.id.txtItem});
            listView.setAdapter(adapter);

            // A one-pixel divider in the fans_11 color between rows.
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.fans_11)));
            listView.setDividerHeight(1);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dismiss happens before the listener runs, so the listener is called with
                    // the sheet already closing.
                    if(dismissOnClick) {
                        dismiss();
                    }

                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        } catch(Throwable e) {
            LogHub.enableTrees();
        }

        return this;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        this.shown = false;
    }

    public static MenuDialog newInstance() {
        return new MenuDialog();
    }

    @Override
    protected final View createBody(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_menu_dialog, container);

        listView = (ListView) view.findViewById(R.id.lvMenus);
        titleView = (TextView)view.findViewById(R.id.tv_list_menu_title);

        buildList();

        return view;
    }
}
