package com.garvolio.oops.group.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.runtime.event.EventCenter;
import com.garvolio.infrastructure.runtime.event.EventListener;
import com.garvolio.infrastructure.net.ResultCallback;
import com.garvolio.infrastructure.ui.adapter.ListItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.listener.OnLoadMoreListener;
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
		OnLoadMoreListener {

	private LoadingAndNoneView loadingView;
	private TitleBar titleBar;
	private RecyclerView recyclerView;
	private int pageSize = 30;
	private List<ListItem> items;
	GroupVoteAdapter adapter;
	private long lastTime;
	private int responseCount;
	private int restCount;
	private int groupId;

	@Override
	public void setupViews() {
		recyclerView = getRecyclerView();
		recyclerView.setBackgroundResource(R.color.oops_9);

		loadingView = getLoadingView();

		titleBar = getTitleBar();
		titleBar.setTitleText("");
		titleBar.setLeftImgVisible(View.VISIBLE);

		if (pageRequest.getParams() != null) {
			groupId = pageRequest.getParams().getInt("group_id", -1);
		}

		items = new ArrayList<>();
		adapter = new GroupVoteAdapter(getHostActivity());

		bindList(items, adapter, this);

		EventCenter.getInstance().register(70008, reloadListener);
		EventCenter.getInstance().register(70007, refreshListener);
		EventCenter.getInstance().register(30010, postRemovedListener);
	}

	@Override
	public void initListeners() {

	}

	EventListener postRemovedListener = new EventListener() {

		@Override
		public int onEvent(int eventCode, Object param) {
			if (eventCode == 30010 && param instanceof Integer) {
				int index = (Integer) param;
				if (index >= 0 && index < items.size()) {
					// drop the post and the separator next to it
					items.remove(index);
					if (items.size() > 0) {
						if (index == 0) {
							items.remove(index);
						} else {
							items.remove((index - 1));
						}
					}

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
								loadingView.show(LoadingAndNoneView.Mode.EMPTY, null);
							}
						}
					});
				}
			}
			return 0;
		}

	};

	EventListener refreshListener = new EventListener() {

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
	EventListener reloadListener = new EventListener() {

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
	public void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		if (groupId > 0) {
			GroupPostApi.getPostList(groupId, 30, 0L, 2,
					firstPageCallback);
		} else {
			ToastBuilder.with(getHostActivity()).setText("").show();
		}
	}

	@Override
	public void onLoadMore(int current, int total) {
		if (current > 0) {
			if (items != null && items.size() > 0) {
				GroupPostApi.getPostList(groupId, pageSize, lastTime,
						2, nextPageCallback);
			}
		}
	}

	ResultCallback<GroupPostList> firstPageCallback = new ResultCallback<GroupPostList>() {

		@Override
		protected ResultCallback.ExceptionHandler getExceptionHandlerImpl() {
			return GroupActiveFragment.this;
		}

		@Override
		public void clickForRefresh() {
			GroupActiveFragment.this.loadData();
		}

		@Override
		public boolean isNullResult(GroupPostList data) {
			return data.children == null || data.children.size() == 0;
		}

		@Override
		public void onOk(GroupPostList data) {
			responseCount = data.response_count;
			restCount = data.rest_count;
			if (data.last_time != null) {
				lastTime = data.last_time;
			}

			items.clear();

			// add new post
			if (data.children != null && data.children.size() > 0) {
				for (int i = 0, len = data.children.size(); i < len; i++) {
					items.add(new ListItem(1, data.children.get(i)));
					items.add(new ListItem(3, ""));
				}

				items.remove(items.size() - 1);
			}

			finishRefresh();
			if (recyclerView.getAdapter() == null) {
				adapter.setItems(items);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	};

	ResultCallback<GroupPostList> nextPageCallback = new ResultCallback<GroupPostList>() {

		@Override
		public void onProcessFinish(boolean isSuccess) {
			super.onProcessFinish(isSuccess);
			if (isSuccess) {
				onLoadMoreSucceeded();
			} else {
				onLoadMoreFailed();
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
					for (int i = 0, len = data.children.size(); i < len; i++) {
						items.add(new ListItem(1, data.children.get(i)));
						items.add(new ListItem(3, ""));
					}

					items.remove(items.size() - 1);
				}
			}

			if (recyclerView.getAdapter() == null) {
				adapter.setItems(items);
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	};

}
