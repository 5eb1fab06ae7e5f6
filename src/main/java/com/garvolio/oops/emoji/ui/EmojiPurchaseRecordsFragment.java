/*
 * Shows the user's purchased emoji packages as a list and opens a package's detail page when its
 * row is tapped. onLoadData builds the list, the adapter and the per-user EmojiManager. bindViews
 * then requests the purchase records, and the handler's onOk rebuilds the rows from the response.
 * The request handle is kept so onDestroy can cancel a call that is still in flight.
 */
package com.garvolio.oops.emoji.ui;

import android.support.v7.widget.RecyclerView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.adapter.EmojiMixedAdapter;
import com.garvolio.oops.emoji.holder.EmojiPackageHolder;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.EmojiPurchaseRecord;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmojiPurchaseRecordsFragment extends RefreshListFragment implements OnItemClickListener {

    private RecyclerView recyclerView;
    private List<TypedItem> items;
    private EmojiMixedAdapter adapter;
    private EmojiManager emojiManager;
    private RequestHandle requestHandle;

    @Override
    public final void onLoadData() {
        recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getActivity())
                .setColor(getResources().getColor(R.color.oops_7))
                .setSizeOneDp()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        items = new ArrayList<TypedItem>();
        adapter = new EmojiMixedAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());

        getTitleBar().setTitleText("表情购买记录");
    }

    @Override
    public final void bindViews() {
        // Each call stores the new handle, so onDestroy cancels the most recent request.
        requestHandle = EmojiManager.loadPurchasedPackages(new JsonHttpHandler<EmojiPurchaseRecord>() {
            @Override
            public boolean isNullResult(EmojiPurchaseRecord record) {
                // Returns true, marking the response as empty, for a null record, a non-zero
                // dm_error, or a missing or empty package list.
                return record == null || record.dm_error != 0 || record.packages == null || record.packages.size() <= 0;
            }

            @Override
            public void onOk(EmojiPurchaseRecord record) {
                items.clear();
                Set<Integer> packageIds = new HashSet<Integer>();
                // Every package, duplicates included, updates its download state in the manager,
                // but only the first package with a given id becomes a view type 2 row. For
                // example, ids 5, 7, 5 give two rows, 5 then 7.
                for (EmojiPackage pkg : record.packages) {
                    emojiManager.updateDownloadState(pkg);
                    if (!packageIds.contains(pkg.id)) {
                        items.add(new TypedItem(2, pkg));
                        packageIds.add(pkg.id);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                // The fragment itself hosts the handler's error display.
                return EmojiPurchaseRecordsFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // Retrying from the error display reissues the whole request.
                bindViews();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public final void onItemClick(BaseViewHolder viewHolder, int position) {
        // Only package rows react to a tap. Other holder types, and a holder whose pkg is null,
        // cause no navigation.
        if (viewHolder instanceof EmojiPackageHolder) {
            EmojiPackageHolder holder = (EmojiPackageHolder) viewHolder;
            EmojiPackage pkg = holder.pkg;
            if (pkg != null) {
                AppNavigator.openEmojiDetail(getActivity(), pkg.id);
            }
        }
    }
}
