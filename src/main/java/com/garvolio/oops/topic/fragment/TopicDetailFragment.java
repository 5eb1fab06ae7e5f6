/*
 * Shows one topic's detail screen: a header row, then either a no-data message or a paged list of
 * posts, with bottom buttons to post or share and a title-bar menu to follow or unfollow.
 * onLoadData wires views, event receivers and the adapter; bindViews resets the paging cursor and
 * calls loadTopicDetail, which rebuilds items from the first page, while onPageRequested appends
 * later pages as long as restCount stays above zero. Both responses turn posts into
 * GroupPostWrapper rows that TopicDetailAdapter maps to holders by view type. lastTime, restCount,
 * resultType and actionState are shared across these callbacks, and onDestroyView unregisters the
 * receivers and cancels every request kept in pendingRequests.
 */
package com.garvolio.oops.topic.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.PostRewardListener;
import com.garvolio.oops.group.model.GroupPostWrapper;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.topic.TopicApi;
import com.garvolio.oops.topic.TopicLinkifier;
import com.garvolio.oops.topic.adapter.EmptyHolder;
import com.garvolio.oops.topic.adapter.TopicDetailHeaderHolder;
import com.garvolio.oops.topic.adapter.TopicEntryHolder;
import com.garvolio.oops.topic.adapter.TopicNoDataHolder;
import com.garvolio.oops.topic.pojo.TopicDetailGet;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailFragment extends RefreshListFragment implements
	LoadCondition, LoadMoreCallback {

	private RecyclerView recyclerView;

	private TextView shareButton;

	private TextView participateButton;

	private TitleBar titleBar;

	/**
	 * Set to 30 in onLoadData and sent with every detail request, for the first page and for later
	 * pages alike.
	 */
	private int pageSize;

	/**
	 * Paging cursor: 0 asks for the first page, and each successful response replaces it with
	 * last_time so the next page request continues from there.
	 */
	private long lastTime;

	/**
	 * rest_count from the latest response; canLoadMore allows another page only while this is
	 * positive.
	 */
	private int restCount;

	private TopicDetailGet topicDetail;

	RequestHandle requestHandle;

	private final List<RequestHandle> pendingRequests = new ArrayList<RequestHandle>();

	/**
	 * The same list is handed to setupAdapter, adapter.setItems and the reward receiver, so it is
	 * changed in place and every change must be followed by a notify.
	 */
	private List<TypedItem> items;

	TopicDetailAdapter adapter;

	/**
	 * Written from every response and read by the code as 0 and 1 showing a no-data row with
	 * different messages and 2 listing posts; the adapter also reads it when it creates the header
	 * holder.
	 */
	int resultType; // 这里 1 为Topic.empty , 2 为Topic exist

	String topicName;

	/**
	 * Copied from the first-page response; 0 becomes 17 in actionState and any other value becomes
	 * 18.
	 */
	private int attention;

	/**
	 * 17 代表未关注,18 代表已关注
	 */
	int[] actionState;

	@Override
	public int getLayoutResId() {
		return R.layout.topic_detail_layout;
	}

	@Override
	public void onLoadData() {
		// Must run before bindViews and onLoadingHide, which use these views, the items list and
		// the adapter.
		titleBar = getTitleBar();

		recyclerView = getRecyclerView();
		recyclerView.setHasFixedSize(true);

		participateButton = (TextView) findViewInFragment(R.id.topic_participate);
		shareButton = (TextView) findViewInFragment(R.id.topic_share);
		// 70008 notifies the adapter after a reward on a post in items, 70007 notifies it
		// directly, and 30004 reruns the detail request from the first page.
		EventBus.getInstance().register(70008, dataChangeListener);
		EventBus.getInstance().register(70007, adapterRefreshListener);
		EventBus.getInstance().register(30004, loadDataListener);
		// Used for the title, for every request and for the create-post screen; a name of "cats"
		// shows "#cats#".
		topicName = delegate.getRequest().getExtras().getString("topic_name");
		titleBar.setTitleText("#" + topicName + "#");
		pageSize = 30;
		items = new ArrayList<TypedItem>();
		adapter = new TopicDetailAdapter(getActivity());
		// The fragment itself is the LoadCondition and the LoadMoreCallback, so canLoadMore and
		// onPageRequested are its paging hooks.
		setupAdapter(items, adapter, this);
		setLoadMoreListener(this);
	}

	JsonHttpHandler attentionCallback = new JsonHttpHandler<Resp>() {
		@Override
		public void onOk(Resp rsp) {
			// A toast is shown only when dm_error is 0; actionState was already flipped when the
			// request was sent and is not touched here on any outcome.
			if (rsp.dm_error == 0) {
				ToastBuilder.with(getContext()).setText("关注话题成功").show();
			}

		}

		@Override
		protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
			return TopicDetailFragment.this;
		}

		@Override
		public void clickForRefresh() {
			// Retry reruns bindViews, which reloads the whole detail from the first page instead
			// of repeating the follow request.
			TopicDetailFragment.this.bindViews();
		}
	};
	JsonHttpHandler cancelAttentionCallback = new JsonHttpHandler<Resp>() {

		@Override
		public void onOk(Resp rsp) {
			if (rsp.dm_error == 0) {
				ToastBuilder.with(getContext()).setText("取消关注话题成功").show();
			}
		}

		@Override
		protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
			return TopicDetailFragment.this;
		}

		@Override
		public void clickForRefresh() {
			TopicDetailFragment.this.bindViews();
		}
	};

	@Override
	public void bindViews() {
		// The cursor is reset so the request fetches the first page, and a fresh one-slot array
		// holds the follow action until the response fills it in.
		lastTime = 0;
		actionState = new int[1];
		loadTopicDetail();
	}

	private void loadTopicDetail() {
		requestHandle = TopicApi.getTopicDetail(getContext(), topicName,
			pageSize, lastTime, new JsonHttpHandler<TopicDetailGet>() {

				@Override
				public void onOk(final TopicDetailGet topic) {
					// A first-page response replaces the items entirely, so a retry or reload
					// never stacks rows on old ones.
					restCount = topic.rest_count;
					lastTime = topic.last_time;
					topicDetail = topic;
					attention = topicDetail.attention;
					// attention 0 gives 17 and attention 1 gives 18; the slot is written in place,
					// not replaced.
					actionState[0] = attention == 0 ? 17 : 18;
					items.clear();
					resultType = topic.resultType;
					// With resultType 2 and three posts this builds a header plus three
					// post/divider pairs, seven rows; a resultType outside 0 to 2 leaves items
					// empty.
					switch (resultType) {
					case 0:
						items.add(new TypedItem(0, topic.topic));
						items.add(new TypedItem(3, "Oops 还没有这个话题哦.."));
						// Only this case recolors the bottom bar, and nothing in this code sets
						// the color back for the other cases.
						findViewInFragment(R.id.layBottomAction)
								.setBackgroundColor(
									getResources().getColor(R.color.fans_13));
						break;
					case 1:
						items.add(new TypedItem(0, topic.topic));
						items.add(new TypedItem(3, "Oops 这里还没有帖子哦..."));
						break;
					case 2:
						items.add(new TypedItem(0, topic.topic));
						for (Post entry : topic.children) {
							GroupPostWrapper wrapper = new GroupPostWrapper();
							wrapper.post = entry;
							wrapper.userTypeDrawable = CommonUtils
								.getUserStarDrawable(wrapper.post.user);
							wrapper.userNameTextColor = CommonUtils
								.getUserNameColor(wrapper.post.user);
							wrapper.postTitle = TopicLinkifier.linkify(
								getContext(), wrapper.post.title);
							wrapper.postContent = TopicLinkifier.linkify(
								getContext(), wrapper.post.content);
							// 帖子类型
							wrapper.groupColor = getResources().getColor(
								R.color.fans_2);
							// mutate gives this row its own drawable state, so setting the stroke
							// here does not change other drawables loaded from the same resource.
							GradientDrawable drawable = (GradientDrawable) getResources()
								.getDrawable(R.drawable.group_post_type_bg)
								.mutate();
							drawable.setStroke(
								ScreenUtil.dpToPx(getContext(), 1.0F),
								wrapper.groupColor);
							wrapper.postTypeDrawable = drawable;
							items.add(new TypedItem(1, wrapper));
							items.add(new TypedItem(2, ""));
						}
					}
					// loadMore runs before the adapter is attached or notified.
					loadMore();
					// The first response attaches the adapter; later reloads through retry or the
					// reload event only notify, since the list object is the same.
					if (recyclerView.getAdapter() == null) {
						adapter.setItems(items);
						recyclerView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
					return TopicDetailFragment.this;
				}

				@Override
				public void clickForRefresh() {
					TopicDetailFragment.this.bindViews();
				}
			});
		// Kept so onDestroyView can cancel it even after requestHandle moves on to a later
		// request.
		pendingRequests.add(requestHandle);

	}

	@Override
	public void onLoadingHide() {
		// Logged-out users are sent to login; logged-in users go to post creation for topicName.
		participateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AccountManager.getInstance().isLoggedIn())
					AppNavigator.openLogin(getActivity());
				else AppNavigator.openCreateTopicPost(getActivity(), topicName);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a topic with a non-blank name; before the first response
				// topicDetail is null, which also gives the toast.
				if (topicDetail == null || topicDetail.topic == null
						|| !StringUtils.isNotBlank(topicDetail.topic.name)) {
					ToastBuilder.with(getActivity())
							.setText("当前话题为空话题,不支持分享奥~").show();
				} else {
					ShareDialog dialog = new ShareDialog();
					dialog.setTarget(topicDetail.topic);
					dialog.showDialog(getActivity());
				}
			}
		});
		titleBar.setRightImage(R.drawable.global_morearrow_black,
			new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					// Checks run in order: resultType 0 shows a toast, a missing or unnamed topic
					// returns silently, and only then is the dialog opened.
					if (topicDetail != null && topicDetail.resultType == 0) {
						ToastBuilder.with(getActivity())
								.setText("Oops 还没有这个话题哦...无法关注奥~").show();
					} else if (topicDetail == null || topicDetail.topic == null
							|| !StringUtils.isNotBlank(topicDetail.topic.name)) {
						return;
					} else {
						ShareDialog dialog = new ShareDialog();
						dialog.setTargetActions(topicDetail.topic,
							actionState, new ShareCallback() {

								@Override
								public void onSelected(int resourceId) {
									if (!AccountManager.getInstance()
										.isLoggedIn()) {
										AppNavigator.openLogin(
											(Activity) getActivity());
									} else {
										// The selected id matches the current slot and the slot
										// flips as soon as the request is sent: 17 sends add and
										// sets 18, so the next selection sends cancel; any other
										// id does nothing.
										switch (resourceId) {
										case 17:
											requestHandle = TopicApi
												.addTopicAttention(
													getContext(),
													topicName,
													attentionCallback);
											pendingRequests.add(requestHandle);
											actionState[0] = 18;
											break;
										case 18:
											requestHandle = TopicApi
												.cancelTopicAttention(
													getContext(),
													topicName,
													cancelAttentionCallback);
											pendingRequests.add(requestHandle);
											actionState[0] = 17;
											break;
										}
									}
								}
							});
						dialog.showDialog(getActivity());
					}
				}
			});
	}

	/**
	 * View types 0 header, 1 post, 2 divider and 3 no-data message match the TypedItem types built
	 * in the responses; any other type yields a null holder.
	 */
	class TopicDetailAdapter extends MultiTypeAdapter {
		public TopicDetailAdapter(Context context) {
			super(context);
		}

		@Override
		public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			BaseViewHolder holder = null;
			switch (viewType) {
			case 1:
				View vh = inflater.inflate(
					R.layout.group_post_general_area_layout, parent, false);
				holder = new TopicEntryHolder(vh);
				break;
			case 2:
				View v = inflater.inflate(R.layout.topic_detail_divider_8dp,
					parent, false);
				holder = new EmptyHolder(v);
				break;
			case 0:
				View view = inflater.inflate(R.layout.topic_detail_head,
					parent, false);
				holder = new TopicDetailHeaderHolder(view);
				// resultType is read when the holder is created, so the name is set from the
				// latest response at that moment.
				if (resultType == 0) {
					((TopicDetailHeaderHolder) holder).setName(topicName);
				}
				break;
			case 3:
				View entryView;
				entryView = inflater.inflate(R.layout.topic_detail_no_data,
					parent, false);
				holder = new TopicNoDataHolder(entryView);
				break;
			}

			return holder;
		}
	}

	/**
	 * offset and count are not used; the request uses pageSize and the lastTime cursor, so paging
	 * follows the server's last_time and not the list position.
	 */
	@Override
	public void onPageRequested(int offset, int count) {
		// 请求数据, 调用reloadMore()或resetMore()设置listview的状态
		requestHandle = TopicApi.getTopicDetail(getContext(), topicName,
			pageSize, lastTime, new JsonHttpHandler<TopicDetailGet>() {

				@Override
				public void onOk(final TopicDetailGet topic) {
					// Unlike loadTopicDetail, this does not update topicDetail, attention or
					// actionState.
					restCount = topic.rest_count;
					lastTime = topic.last_time;
					resultType = topic.resultType;
					switch (resultType) {
					case 0:
						// Empty results append their own header row as well as their rows to the
						// existing items, while post pages append only post rows; nothing is cleared here.
						items.add(new TypedItem(0, topic.topic));
						items.add(new TypedItem(3, "Oops 还没有这个话题哦.."));
						findViewInFragment(R.id.layBottomAction)
								.setBackgroundColor(
									getResources().getColor(R.color.fans_13));
						break;
					case 1:
						items.add(new TypedItem(0, topic.topic));
						items.add(new TypedItem(3, "Oops 这里还没有帖子哦..."));
						break;
					// Only post/divider pairs are appended here; two posts add four rows after the
					// existing ones.
					case 2:
						for (Post entry : topic.children) {
							GroupPostWrapper wrapper = new GroupPostWrapper();
							wrapper.post = entry;
							wrapper.userTypeDrawable = CommonUtils
								.getUserStarDrawable(wrapper.post.user);
							wrapper.userNameTextColor = CommonUtils
								.getUserNameColor(wrapper.post.user);
							wrapper.postTitle = TopicLinkifier.linkify(
								getContext(), wrapper.post.title);
							wrapper.postContent = TopicLinkifier.linkify(
								getContext(), wrapper.post.content);

							// 帖子类型
							wrapper.groupColor = getResources().getColor(
								R.color.fans_2);
							GradientDrawable drawable = (GradientDrawable) getResources()
								.getDrawable(R.drawable.group_post_type_bg)
								.mutate();
							drawable.setStroke(
								ScreenUtil.dpToPx(getContext(), 1.0F),
								wrapper.groupColor);
							wrapper.postTypeDrawable = drawable;
							items.add(new TypedItem(1, wrapper));
							items.add(new TypedItem(2, ""));
						}
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
					return TopicDetailFragment.this;
				}

				@Override
				public void clickForRefresh() {
					TopicDetailFragment.this.bindViews();
				}

				@Override
				public void onProcessFinish(boolean bSuccess) {
					// Runs on success and on failure, so the list's load-more state is always
					// settled after a page request.
					super.onProcessFinish(bSuccess);
					// 如果加载成功，则发送reloadMore
					if (bSuccess)
						reloadMore();
					else
						resetMore();
				}
			});
		pendingRequests.add(requestHandle);
	}

	@Override
	public boolean canLoadMore() {
		// rest_count 12 allows another page; 0 stops paging.
		return restCount > 0;
	}

	EventReceiver adapterRefreshListener = new EventReceiver() {

		@Override
		public int onEvent(int event, Object arg) {
			switch (event) {
			case 70007:
				// The notify is posted to the UI thread, where adapter changes must happen; every
				// event returns 0.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				});
				break;
			}
			return 0;
		}
	};
	/**
	 * getPostItems exposes the live items list to PostRewardListener, while onRewardApplied only
	 * refreshes the display.
	 */
	EventReceiver dataChangeListener = new PostRewardListener() {
		@Override
		public void onRewardApplied() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public List<TypedItem> getPostItems() {
			return items;
		}
	};

	EventReceiver loadDataListener = new EventReceiver() {

		@Override
		public int onEvent(int event, Object arg) {
			switch (event) {
			case 30004:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cursor is reset before the reload so page one is fetched; unlike
						// bindViews, the existing actionState array is kept.
						lastTime = 0;
						loadTopicDetail();
					}
				});
				break;
			}
			return 0;
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same receiver objects registered in onLoadData are removed, so events stop reaching
		// a destroyed view.
		EventBus.getInstance().unregister(dataChangeListener);
		EventBus.getInstance().unregister(adapterRefreshListener);
		EventBus.getInstance().unregister(loadDataListener);
		// requestHandle holds only the latest request, because detail, paging and follow calls all
		// overwrite it, so every request is also kept in pendingRequests and all are cancelled here.
		for (RequestHandle handle : pendingRequests) {
			if (handle != null) handle.cancel(true);
		}
		pendingRequests.clear();
	}
}
