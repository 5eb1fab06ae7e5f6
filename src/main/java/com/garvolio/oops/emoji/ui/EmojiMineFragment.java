/*
 * Lists the current user's emoji packages in a non-refreshing RecyclerView and ends the list with
 * one footer row. onLoadData sets up the title bar, adapter and divider, registers as an observer
 * of the user's EmojiManager, and then fills the list. Each later notification from that manager
 * rebuilds the list on the UI thread, and onDestroy unregisters the observer.
 */
package com.garvolio.oops.emoji.ui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.adapter.EmojiPackageAdapter;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.PackageList;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EmojiMineFragment extends RefreshListFragment implements Observer{

    private RecyclerView recyclerView;
    /**
     * loadPackages clears and refills this list and then notifies the adapter.
     */
    private List<TypedItem> items;
    private EmojiPackageAdapter adapter;
    private EmojiManager emojiManager;

    @Override
    public final void onLoadData() {
        getTitleBar().setTitleText("偶的表情");
        getTitleBar().setLeftImageResource(R.drawable.global_back_arrow_b);
        setRefreshEnabled(false);

        recyclerView = getRecyclerView();
        items = new ArrayList<TypedItem>();
        recyclerView.setHasFixedSize(false);
        adapter = new EmojiPackageAdapter(getActivity());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getActivity())
                .setColor(Color.parseColor("#F6F6F6"))
                .setSizeOneDp()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        // Registration comes before the first load, so any change the manager announces after this
        // point triggers a reload.
        emojiManager.addObserver(this);
        loadPackages();
    }

    private void loadPackages(){
        PackageList userPackageList = emojiManager.getUserPackageList();

        items.clear();
        // Each package becomes a view type 0 row. A type 1 row with no data is then added last, so
        // an empty package list still shows one row.
        for (EmojiPackage pkg : userPackageList.packages){
            items.add(new TypedItem(0, pkg));
        }
        items.add(new TypedItem(1, null));

        adapter.notifyDataSetChanged();
        getLoadingView().hideAll();
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public void update(Observable observable,final Object data) {
        // Observable notifications run on the notifying thread, so the reload is posted to the UI
        // thread. It is dropped while the fragment has no Activity.
        if ( getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPackages();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stays null if onLoadData never ran, and then there is nothing to unregister.
        if ( emojiManager != null ) {
            emojiManager.deleteObserver(this);
        }
    }

}
