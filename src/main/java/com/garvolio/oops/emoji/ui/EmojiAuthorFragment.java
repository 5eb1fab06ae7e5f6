/*
 * Shows one emoji author as a header row followed by that author's packages, loaded through the
 * per-user EmojiManager. onLoadData builds the adapter, divider and title from the EmojiAuthor in
 * the request. bindViews relies on the repository, items, adapter and author that onLoadData sets,
 * and it refills the shared items list on success. Failure callbacks show an error, some with a
 * retry that calls bindViews again. Tapping a package row opens that package's detail page.
 */
package com.garvolio.oops.emoji.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.holder.EmojiAuthorHolder;
import com.garvolio.oops.emoji.holder.EmojiPackageHolder;
import com.garvolio.oops.emoji.model.EmojiAuthor;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.PackageList;

import java.util.ArrayList;
import java.util.List;

public class EmojiAuthorFragment extends RefreshListFragment implements OnItemClickListener {

    private EmojiAuthorAdapter adapter;

    private EmojiAuthor author;

    /**
     * The same instance is handed to the adapter and changed in place, never replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<TypedItem> items;

    private EmojiManager repository;

    private RecyclerView recyclerView;

    @Override
    public final void onLoadData() {
        // EmojiManager instances are per user, chosen by the current account's uid.
        repository = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        items = new ArrayList<TypedItem>();
        adapter = new EmojiAuthorAdapter(getActivity());
        recyclerView = getRecyclerView();
        // A one-dp divider in the oops_7 color, padded on the left and right.
        final DividerItemDecoration decor = new DividerItemDecoration.Builder(getActivity())
                .setColor(getResources().getColor(R.color.oops_7))
                .setSizeOneDp()
                .setLeftPaddingDp()
                .setRightPaddingDp()
                .build();
        recyclerView.addItemDecoration(decor);
        adapter.setItems(items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The author arrives as the Parcelable extra emoji_author. If it is missing, the title
        // stays unset and a no-data error is shown.
        author = (EmojiAuthor) delegate.getRequest().getParcelableExtra("emoji_author", EmojiAuthor.class.getClassLoader());
        if (author == null) {
            getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "参数错误", null);
        } else {
            getTitleBar().setTitleText(author.name + "的表情");
            getTitleBar().setLeftImgVisible(View.VISIBLE);
        }
    }

    @Override
    public final void bindViews() {
        getLoadingView().setVisibility(View.VISIBLE);
        // The loading view stays up until onSuccess hides it or a failure callback replaces it
        // with an error.
        getLoadingView().showLoading(true);
        repository.loadAuthorPackages(author.id, new EmojiManager.PackageListListener() {

            @Override
            public void onSuccess(PackageList packageList) {
                // Clearing first means a retry does not append duplicate rows, and the header
                // always ends up at position 0.
                items.clear();
                // view type 1: author header, 2: package item
                items.add(new TypedItem(1, author));
                // An empty packages list leaves only the header row.
                for (EmojiPackage emojiPackage :
                        packageList.packages) {
                    items.add(new TypedItem(2, emojiPackage));
                }
                adapter.notifyDataSetChanged();
                getLoadingView().hideAll();
            }

            @Override
            public void onEmpty() {
                // An empty result offers no retry action.
                getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "当前无结果，请稍后重试", null);
            }

            @Override
            public void onServerFailure() {
                // Unlike the IO failure below, a server failure gets no retry action, since a null
                // listener is passed.
                getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", null);
            }

            @Override
            public void onServerIOFailure() {
                // Retry calls bindViews again, which shows the loading view and repeats the
                // request for the same author.
                getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindViews();
                    }
                });
            }

            @Override
            public void onNoValidNetwork() {
                // NET_INVALID selects the no-network error style; retry works as for the IO
                // failure.
                getLoadingView().showError(LoadingAndNoneView.ErrorType.NET_INVALID, "网络不给力，请稍后重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindViews();
                    }
                });
            }

        });
    }

    @Override
    public final void onLoadingHide() {
    }

    /**
     * Only package rows respond. The header holder is ignored, and so is a package holder whose
     * pkg is null. Navigation passes only the package id.
     */
    @Override
    public final void onItemClick(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmojiPackageHolder) {
            EmojiPackageHolder packageHolder = (EmojiPackageHolder) viewHolder;
            if (packageHolder.pkg != null) {
                AppNavigator.openEmojiDetail(getActivity(), packageHolder.pkg.id);
            }
        }
    }

    /**
     * Turns the fragment's view types into holders: type 1 inflates the author header, and type 2
     * inflates a package row with an opaque white background.
     */
    public final class EmojiAuthorAdapter extends MultiTypeAdapter {

        public int itemBackgroundColor;

        public EmojiAuthorAdapter(Context context) {
            super(context);
            this.itemBackgroundColor = Color.parseColor("#ffffffff");
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 1: {
                    View view = inflater.inflate(R.layout.emoji_author_header, parent, false);
                    viewHolder = new EmojiAuthorHolder(view);
                    break;
                }
                case 2: {
                    View view = inflater.inflate(R.layout.emoji_package_item, parent, false);
                    // Only package rows get the background color; the header keeps the one from
                    // its layout.
                    view.setBackgroundColor(itemBackgroundColor);
                    viewHolder = new EmojiPackageHolder(view);
                    break;
                }
                default:
                    break;
            }
            // An unknown view type returns null, but this fragment only ever adds types 1 and 2 to
            // items.
            return viewHolder;
        }

    }
}
