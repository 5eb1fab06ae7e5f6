/*
 * Builds the emoji shop page: a list with an optional ticker row at the top, followed by package
 * rows with duplicates removed, plus back and my-emoji buttons. onLoadData sets up the views and
 * the per-user EmojiManager. bindViews shows the loading view and asks the manager for the package
 * list, and packageListCallback either fills the list or shows an error state, some with retry.
 * Tapping a package row opens its detail page.
 */
package com.garvolio.oops.emoji.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.adapter.EmojiMixedAdapter;
import com.garvolio.oops.emoji.holder.EmojiPackageHolder;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.PackageList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 表情商店页面
 */
public class EmojiShopFragment extends RefreshListFragment implements OnItemClickListener {

	private RecyclerView recyclerView;
	private List<TypedItem> items;

	private EmojiMixedAdapter adapter;
	private EmojiManager emojiManager;

	private View backView;
	private View mineView;

	@Override
	public final void onLoadData() {

		hideTitleBar();
		setRefreshEnabled(false);

		// bindListeners dereferences both views, so it depends on onLoadData having found them in
		// the fragment_emoji_shop layout.
		backView = findViewInFragment(R.id.back);
		mineView = findViewInFragment(R.id.mineEmoji);

		recyclerView = getRecyclerView();
		items = new ArrayList<TypedItem>();
		recyclerView.setHasFixedSize(false);
		adapter = new EmojiMixedAdapter(getActivity());
		adapter.setOnItemClickListener(this);
		adapter.setItems(items);
		recyclerView.setAdapter(adapter);

		DividerItemDecoration itemDecoration = new DividerItemDecoration.Builder(getActivity())
				.setColor(getResources().getColor(R.color.oops_7))
				.setSizeOneDp()
				.setLeftPaddingDp()
				.setRightPaddingDp()
				.build();
		recyclerView.addItemDecoration(itemDecoration);

		emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
	}

	/**
	 * One listener instance handles every load, including retries started from the error views.
	 * Each method maps one outcome either to the list or to the loading view.
	 */
	EmojiManager.PackageListListener packageListCallback = new EmojiManager.PackageListListener() {

		@Override
		public void onSuccess(PackageList result) {
			com.facebook.common.logging.FLog.v("EmojiManageFragment", "onRecvPackages: " + result.total);
			// A success with total 0 or null packages changes nothing, so the loading state set by
			// bindViews stays on screen. Otherwise the rows are rebuilt from scratch.
			if ( result.total > 0
					&& result.packages != null ) {
				items.clear();
				// The whole ticker list becomes a single view type 1 row at the top, and only when
				// it is non-empty.
				if ( result.ticker != null && result.ticker.size() > 0 ) {
					items.add(new TypedItem(1, result.ticker));
				}
				// For a duplicate id, only the first package is kept, as a view type 2 row. For
				// example, ids 3, 3, 8 give rows 3 and 8.
				Set<Integer> packageIds = new HashSet<Integer>();
				for ( EmojiPackage pkg : result.packages ) {
					if ( !packageIds.contains(pkg.id) ) {
						items.add(new TypedItem(2, pkg));
						packageIds.add(pkg.id);
					}
				}
				adapter.notifyDataSetChanged();
				getLoadingView().hideAll();
			}
		}

		@Override
		public void onEmpty() {
			getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "当前无结果，请稍后重试", null);
		}

		@Override
		public void onNoValidNetwork() {
			// Network and server IO failures offer tap-to-retry through bindViews. Empty results
			// and plain server failures show no retry action.
			getLoadingView().showError(LoadingAndNoneView.ErrorType.NET_INVALID, "网络不给力，请稍后重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindViews();
				}
			});
		}

		@Override
		public void onServerFailure() {
			getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", null);
		}

		@Override
		public void onServerIOFailure() {
			getLoadingView().showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindViews();
				}
			});
		}
	};

	@Override
	public final void bindViews() {
		// The loading view is made visible again because a successful load hides all of it.
		getLoadingView().setVisibility(View.VISIBLE);
		getLoadingView().showLoading(true);
		emojiManager.loadPackageList(packageListCallback);
	}

	@Override
	public final void bindListeners() {
		mineView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openEmojiUpload(getActivity());
			}
		}));

		backView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		}));
	}

	@Override
	public final void onItemClick(BaseViewHolder viewHolder, int position) {
		if (viewHolder instanceof EmojiPackageHolder) {
			EmojiPackageHolder holder = (EmojiPackageHolder) viewHolder;
			EmojiPackage pkg = holder.pkg;
			if (pkg != null) {
				AppNavigator.openEmojiDetail(getActivity(), pkg.id);
			}
		}
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.fragment_emoji_shop;
	}
}
