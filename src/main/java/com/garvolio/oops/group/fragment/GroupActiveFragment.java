/*
 * Lists a group's posts page by page, with a separator item between neighbouring posts, and keeps
 * the list in step with EventBus events. onLoadData reads group_id from the request, sets up the
 * adapter and registers three receivers, which onDestroy unregisters. bindViews fetches the first
 * page, and onPageRequested fetches later pages from the last_time cursor saved by each response.
 * Both callbacks and the post-removed receiver edit the shared items list and then refresh the
 * adapter.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupPostApi;
import com.garvolio.oops.group.adapter.GroupVoteAdapter;
import com.garvolio.oops.group.pojo.GroupPostList;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题
 *
 */
public class GroupActiveFragment extends RefreshSwipeListFragment implements
		LoadMoreCallback {

	private LoadingAndNoneView loadingView;
	private TitleBar titleBar;
	private RecyclerView recyclerView;
	private int pageSize = 30;
	private List<TypedItem> items;
	GroupVoteAdapter adapter;
	/**
	 * Paging cursor taken from the latest response's last_time; it is 0 until the first page
	 * arrives and keeps its old value when a response omits it.
	 */
	private long lastTime;
	private int responseCount;
	private int restCount;
	/**
	 * Stays 0 when the request has no extras; bindViews only loads for a positive id.
	 */
	private int groupId;

	@Override
	public void onLoadData() {
		recyclerView = getRecyclerView();
		recyclerView.setBackgroundResource(R.color.oops_9);

		loadingView = getLoadingView();

		titleBar = getTitleBar();
		titleBar.setTitleText("");
		titleBar.setLeftImgVisible(View.VISIBLE);

		if (delegate.getRequest().getExtras() != null) {
			groupId = delegate.getRequest().getIntExtra("group_id", -1);
		}

		items = new ArrayList<>();
		adapter = new GroupVoteAdapter(getHostActivity());

		setupAdapter(items, adapter, this);

		// Receivers are registered after items and adapter are built, so they never see them null.
		EventBus.getInstance().register(70008, reloadListener);
		EventBus.getInstance().register(70007, refreshListener);
		EventBus.getInstance().register(30010, postRemovedListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(reloadListener);
		EventBus.getInstance().unregister(refreshListener);
		EventBus.getInstance().unregister(postRemovedListener);
	}

	@Override
	public void initListeners() {

	}

	EventReceiver postRemovedListener = new EventReceiver() {

		@Override
		public int onEvent(int eventCode, Object param) {
			if (eventCode == 30010 && param instanceof Integer) {
				int index = (Integer) param;
				// Non-Integer params and out-of-range indexes are ignored.
				if (index >= 0 && index < items.size()) {
					// drop the post and the separator next to it
					items.remove(index);
					// Rows alternate post and separator: in P S P S P, removing index 2 gives P S
					// S P, then removing index 1 gives P S P; at index 0 the separator after it is
					// removed instead.
					if (items.size() > 0) {
						if (index == 0) {
							items.remove(index);
						} else {
							items.remove((index - 1));
						}
					}

					// The adapter and empty-state updates run on the UI thread whatever thread
					// delivered the event; once the last post is gone, the no-data view is shown.
					getHostActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getHostActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							});

							if (items.size() == 0) {
								loadingView.setVisibility(View.VISIBLE);
								loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, null);
							}
						}
					});
				}
			}
			return 0;
		}

	};

	EventReceiver refreshListener = new EventReceiver() {

		@Override
		public int onEvent(int eventCode, Object param) {
			if (eventCode == 70007) {
				getHostActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			return 0;
		}

	};
	EventReceiver reloadListener = new EventReceiver() {

		@Override
		public int onEvent(int eventCode, Object param) {
			if (eventCode == 70008) {
				getHostActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			return 0;
		}

	};

	@Override
	public void bindViews() {
		loadingView.setVisibility(View.VISIBLE);
		// The first page always starts from cursor 0; without a positive group id only a toast is
		// shown.
		if (groupId > 0) {
			GroupPostApi.getPostList(groupId, 30, 0L, 2,
					firstPageCallback);
		} else {
			ToastBuilder.with(getHostActivity()).setText("").show();
		}
	}

	@Override
	public void onPageRequested(int current, int total) {
		// Later pages are only requested once the first page has produced items, and each request
		// continues from lastTime.
		if (current > 0) {
			if (items != null && items.size() > 0) {
				GroupPostApi.getPostList(groupId, pageSize, lastTime,
						2, nextPageCallback);
			}
		}
	}

	JsonHttpHandler<GroupPostList> firstPageCallback = new JsonHttpHandler<GroupPostList>() {

		@Override
		protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
			return GroupActiveFragment.this;
		}

		@Override
		public void clickForRefresh() {
			GroupActiveFragment.this.bindViews();
		}

		@Override
		public boolean isNullResult(GroupPostList data) {
			// A response with no children counts as an empty result.
			return data.children == null || data.children.size() == 0;
		}

		@Override
		public void onOk(GroupPostList data) {
			responseCount = data.response_count;
			restCount = data.rest_count;
			if (data.last_time != null) {
				lastTime = data.last_time;
			}

			// Clearing first makes a retry or refresh replace the list instead of appending to it.
			items.clear();

			// add new post
			if (data.children != null && data.children.size() > 0) {
				for (int i = 0, len = data.children.size(); i < len; i++) {
					items.add(new TypedItem(1, data.children.get(i)));
					items.add(new TypedItem(3, ""));
				}

				// The trailing separator is dropped, so three posts give five items: P S P S P.
				items.remove(items.size() - 1);
			}

			loadMore();
			if (recyclerView.getAdapter() == null) {
				adapter.setItems(items);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	};

	JsonHttpHandler<GroupPostList> nextPageCallback = new JsonHttpHandler<GroupPostList>() {

		@Override
		public void onProcessFinish(boolean isSuccess) {
			super.onProcessFinish(isSuccess);
			// After the base handling, the load-more state is reloaded on success and reset on
			// failure.
			if (isSuccess) {
				reloadMore();
			} else {
				resetMore();
			}
		}

		@Override
		public void onOk(GroupPostList data) {
			if (data != null && data.children != null && data.children.size() > 0) {
				responseCount = data.response_count;
				restCount = data.rest_count;
				if (data.last_time != null) {
					lastTime = data.last_time;
				}

				if (data.children != null && data.children.size() > 0) {
					// A separator joins the new page to the old one, so P S P plus two posts
					// becomes P S P S P S P once the trailing separator is removed.
					if (items.size() > 0) {
						items.add(new TypedItem(3, ""));
					}
					for (int i = 0, len = data.children.size(); i < len; i++) {
						items.add(new TypedItem(1, data.children.get(i)));
						items.add(new TypedItem(3, ""));
					}

					items.remove(items.size() - 1);
				}
			}

			// An empty page leaves items and the cursor unchanged but still refreshes the adapter.
			if (recyclerView.getAdapter() == null) {
				adapter.setItems(items);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	};

}
