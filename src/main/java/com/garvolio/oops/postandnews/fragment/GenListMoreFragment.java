/*
 * Shows the follow-up comments of one post as a paged RecyclerView list, with a bottom bar for
 * typing a comment with emoji or photos, liking the post and opening the coin dialog. loadData
 * reads the post, group and order settings from the request extras and fetches the first page into
 * postCallback, which rebuilds the shared items list as one title row followed by comment rows.
 * onPageRequested then appends later pages from the lastFloor cursor while restCount stays above
 * zero. sendComment either posts the text at once or first uploads the photos through
 * PictureUploader, whose onComplete posts with the file ids, and commentCallback places the new
 * comment by the current order. EventBus receivers reload the list, remove rows and refresh the
 * praise and reward counts, which are kept in PreferenceWrapper and never shown lower than the
 * stored value.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.media.audio.MediaPlayerManager;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CoinDialogHelper;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.PostKeys;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiInputHelper;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPraise;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPower;
import com.garvolio.oops.group.pojo.Reward;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.adapter.PostDetailAdapter;
import com.garvolio.oops.postandnews.pojo.CommentTitle;
import com.garvolio.oops.postandnews.pojo.CreatefPost;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.SequenceType;
import com.garvolio.oops.stat.EventReporter;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class GenListMoreFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, PictureUploader.Callback, LoadMoreCallback, EmojiInfoListener, InputAddPhotoFragment.PhotoListListener {
	/**
	 * Page length sent with every getGroupPosts request, both first loads and later pages.
	 */
	private int pageSize = 30;
	/**
	 * Server cursor from the last response, sent as the start of the next page; first loads always
	 * send 0 instead.
	 */
	private int lastFloor = 0;
	/**
	 * Comments the server reports as still unloaded; 0 means the loaded pages reach the newest
	 * comment (isNewestPage), and onPageRequested stops fetching.
	 */
	private int restCount = 0;
	/**
	 * True for newest-first order; it picks the order flag of every request and where
	 * commentCallback puts a newly sent comment.
	 */
	private boolean reverseOrder = true;
	private boolean initialized = true;

	/**
	 * Read from the request extras, defaulting to -1 when a key is missing.
	 */
	int groupId;
	int postId;
	int postType;
	private int praisePosition;
	/**
	 * Set only by postCallback, so it stays null until the first page loads, and the send, coin
	 * and like taps do nothing until then.
	 */
	private Post post;

	/**
	 * Membership data from the last load; the send button needs user.is_join to decide between
	 * sending and offering to join.
	 */
	GroupPower groupPower;
	private int rewardCount;
	private String groupName;

	public TitleBar titleBar;
	public RecyclerView recyclerView;
	public LoadingAndNoneView loadingAndNoneView;
	private LoadMoreHelper loadingHelper;

	public View moneyLayout;
	public ImageView moneyIcon;
	public TextView moneyText;
	public TextView genButton;
	public View groupLikeLayout;
	public ImageView groupLikeIcon;
	public TextView groupLikeText;
	public ImageView addPhotoButton;
	public EmojiconEditText editText;
	private View addEmojiView;
	public FrameLayout frameContainer;

	private MaterialDialog progressDialog;
	MaterialDialog uploadDialog;
	private MaterialDialog.Builder progressBuilder;
	/**
	 * Photos picked in the photo panel; a non-empty list makes sendComment upload them before
	 * posting. Set to null whenever the panel is hidden and when the view is destroyed.
	 */
	private List<String> photoPaths;
	/**
	 * When true the uploader gets an 800, 800, 200 IntTriple config; when false it gets null.
	 */
	private boolean resizeImages = false;
	private int totalComments;
	/**
	 * The adapter, loadingHelper and every callback share the same items list, so each change to
	 * it is followed by a notify call.
	 */
	private PostDetailAdapter adapter;
	private List<TypedItem> items;
	private InputAddPhotoFragment addPhotoFragment;
	private EmojiInputPanelFragment emojiPanelFragment;
	private View rootLayout;
	/**
	 * Kept up to date by the global layout listener in bindListeners.
	 */
	private boolean keyboardShown;
	/**
	 * Set when the emoji or photo panel is opened, so the keyboard listener does not close the
	 * panel again while the keyboard is still up.
	 */
	private boolean photoPanelShown;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		Assert.fail("this fragment is replaced by AllCommentsFragment");
		View view = inflater.inflate(R.layout.fragment_post_and_news_detail, container, false);
		return view;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void findViews() {
		titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
		recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
		loadingAndNoneView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
		moneyLayout = findViewInFragment(R.id.layMoney);
		moneyIcon = (ImageView) findViewInFragment(R.id.imgMoney);
		moneyText = (TextView) findViewInFragment(R.id.txtMoney);
		genButton = (TextView) findViewInFragment(R.id.btnGen);
		rootLayout = findViewInFragment(R.id.layRoot);

		groupLikeLayout = findViewInFragment(R.id.layGroupLike);
		groupLikeIcon = (ImageView) findViewInFragment(R.id.imgGroupLike);
		groupLikeText = (TextView) findViewInFragment(R.id.txtGroupLike);
		addPhotoButton = (ImageView) findViewInFragment(R.id.addPhoto);
		editText = (EmojiconEditText) findViewInFragment(R.id.edtGen);
		addEmojiView = findViewInFragment(R.id.addEmoji);
		frameContainer = (FrameLayout) findViewInFragment(R.id.frameContainer);

		// Both panels live in the same frameContainer; onClick shows one and hides the other.
		addPhotoFragment = new InputAddPhotoFragment();
		emojiPanelFragment = new EmojiInputPanelFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.frameContainer, addPhotoFragment);
		transaction.add(R.id.frameContainer, emojiPanelFragment);
		transaction.commit();

		// Wired after the transaction so the photo panel reports picks through onPhotosChanged and
		// the emoji panel reports picks and deletes to this fragment.
		addPhotoFragment.photoListener = this;
		emojiPanelFragment.setDeleteListener(this);
	}

	@Override
	public void initViews() {
		titleBar.setTitleText("全部跟帖");
		titleBar.setLeftImage(R.drawable.global_back, this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		items = new ArrayList<>();
		adapter = new PostDetailAdapter(getActivity(), this, items, recyclerView);
		// The helper shares the items list and adapter so it can tell when the user scrolls near
		// the end and call onPageRequested.
		loadingHelper = LoadMoreHelper.create(recyclerView, this, items, adapter);
		// These four listeners are registered once here; the praise and reward listeners are
		// paired separately in onStart() and onStop().
		EventBus.getInstance().register(70001, reloadListener);
		EventBus.getInstance().register(70002, refreshNewestListener);
		EventBus.getInstance().register(70005, commentAddedListener);
		EventBus.getInstance().register(70009, removeItemListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop(), so these two stay balanced across each
		// onStart()/onStop() cycle.
		EventBus.getInstance().register(70007, praiseRefreshListener);
		EventBus.getInstance().register(70008, rewardRefreshListener);
	}

	@Override
	public void loadData() {
		// With no extras the ids keep their field default of 0 and reverseOrder stays true.
		if (delegate.getRequest().getExtras() != null) {
			groupId = delegate.getRequest().getExtras().getInt("group_id", -1);
			postId = delegate.getRequest().getExtras().getInt("post_id", -1);
			postType = delegate.getRequest().getExtras().getInt("p_type", -1);
			praisePosition = delegate.getRequest().getExtras().getInt("praise_position", -1);
			reverseOrder = delegate.getRequest().getExtras().getBoolean("post_gen_order", true);
		}

		if (reverseOrder) {
			loadNewest();
		} else {
			loadOldest();
		}
	}

	@Override
	public void bindListeners() {
		// Every click is routed back into onClick, which switches on the view id.
		moneyLayout.setOnClickListener(new DelegatingClickListener(this));
		genButton.setOnClickListener(new DelegatingClickListener(this));
		groupLikeLayout.setOnClickListener(new DelegatingClickListener(this));
		addPhotoButton.setOnClickListener(new DelegatingClickListener(this));
		editText.setOnClickListener(new DelegatingClickListener(this));
		// The watcher swaps the send button and the coin layout as the text becomes non-empty or
		// empty.
		editText.addTextChangedListener(editWatcher);
		addEmojiView.setOnClickListener(new DelegatingClickListener(this));

		// Detects the soft keyboard by watching the visible bottom of the root layout
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect screenRect = new Rect();
				rootLayout.getGlobalVisibleRect(screenRect);
				// bottomBound starts at -1, so this branch runs once, on the first layout pass.
				if (bottomBound == -1) {
					LogHub.log();
					bottomBound = screenRect.bottom;
				} else {
					if (screenRect.bottom < bottomBound) {
						LogHub.log();
						keyboardShown = true;
						// With the keyboard up and no panel just opened, the input icons are
						// shown, the like button is hidden and the panel frame closes.
						if (!photoPanelShown) {
							addPhotoButton.setVisibility(View.VISIBLE);
							addEmojiView.setVisibility(View.VISIBLE);
							groupLikeLayout.setVisibility(View.GONE);
							setEmojiPanelVisible(false);
						}

					} else {
						// The bottom is back at the baseline, so the keyboard is gone and both
						// flags are cleared.
						LogHub.log();
						photoPanelShown = false;
						keyboardShown = false;
					}

				}
			}
		});
	}

	EventReceiver reloadListener = new EventReceiver() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70001) {
				// Work is posted to the UI thread because it touches the adapter and views.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadOldest();
					}
				});
			}
			return 0;
		}
	};

	EventReceiver commentAddedListener = new EventReceiver() {
		@Override
		public int onEvent(int eventId, Object data) {
			if (70005 == eventId) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			return 0;
		}
	};
	EventReceiver refreshNewestListener = new EventReceiver() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70002) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNewest();
					}
				});
			}
			return 0;
		}
	};
	EventReceiver removeItemListener = new EventReceiver() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70009) {
				// The event data must be an Integer list position.
				final int position = (Integer) data;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Positions outside the list are ignored; with 5 items, position 5 or -1
						// does nothing.
						if (position < 0 || position > items.size() - 1) {
							return;
						}
						items.remove(position);
						adapter.notifyItemRemoved(position);
					}
				});
			}
			return 0;
		}
	};
	/**
	 * Shows the rewardCount kept from the last load; showReward still keeps the stored value if
	 * that one is larger.
	 */
	EventReceiver rewardRefreshListener = new EventReceiver() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70008) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReward(rewardCount);
					}
				});
			}
			return 0;
		}
	};
	EventReceiver praiseRefreshListener = new EventReceiver() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70007) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPraise();
					}
				});
			}
			return 0;
		}
	};

	JsonHttpHandler<GroupPostGet> postCallback = new JsonHttpHandler<GroupPostGet>() {
		@Override
		protected ExceptionUiHost getExceptionHandlerImpl() {
			return GenListMoreFragment.this;
		}

		@Override
		public boolean isNullResult(GroupPostGet result) {
			// A page with no children is reported to the handler as an empty result.
			return result.children == null || result.children.size() == 0;
		}

		@Override
		public void clickForRefresh() {
			if (reverseOrder) {
				loadNewest();
			} else {
				loadOldest();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onOk(GroupPostGet ret) {
			// A successful first page replaces the whole list and resets the cursor, the remaining
			// count and the membership data.
			if (ret.dm_error == 0) {
				items.clear();
				lastFloor = ret.last_floor;
				restCount = ret.rest_count;
				groupPower = ret.group_power;
				totalComments = ret.total;
				if (ret.post != null) {
					post = ret.post;
					groupName = ret.post.group_name;
					// refreshPraise reads post, so post must be set before this call.
					refreshPraise();

					if (ret.post.stat != null) {
						rewardCount = ret.post.stat.reward;
					}
					// Runs even when stat is null, showing the rewardCount from an earlier load.
					showReward(rewardCount);
				}

				CommentTitle commentTitle = new CommentTitle();
				commentTitle.commentSize = totalComments;
				commentTitle.sequenceType = reverseOrder ? SequenceType.REVERSE : SequenceType.POSITIVE;

				// The title row (type 1) is always at index 0 and comments (type 2) start at index
				// 1; commentCallback's insert at index 1 relies on this.
				items.add(new TypedItem(1, commentTitle));
				if (ret.children != null && ret.children.size() > 0) {
					for (int i = 0; i < ret.children.size(); i++) {
						items.add(new TypedItem(2, new GengenModel(postId, groupId, ret.children.get(i), postType)));
					}
				}

				// The first successful load installs the adapter; later loads only notify. attach
				// runs in both cases so the load-more helper follows the rebuilt list.
				if (recyclerView.getAdapter() == null) {
					loadingHelper.attach();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.attach();
					adapter.notifyDataSetChanged();
				}
			}

		}
	};
	JsonHttpHandler<CreatefPost> commentCallback = new JsonHttpHandler<CreatefPost>() {
		@Override
		public void onFinish() {
			// Runs whether the post succeeded or not: the send button comes back and whichever
			// progress dialog sendComment opened is closed.
			super.onFinish();
			genButton.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (uploadDialog != null) {
				uploadDialog.dismiss();
			}
		}

		@Override
		public void onOk(CreatefPost ret) {
			if (ret.dm_error == 0) {
				// Newest-first: the comment is appended at the end only when the newest page is
				// loaded, since otherwise the end of the list is an older page. Oldest-first: it
				// goes to index 1, just under the title row.
				if (ret.gen != null) {
					if (reverseOrder) {
						if (isNewestPage()) { //检查是否是最新页
							items.add(new TypedItem(2, new GengenModel(postId, groupId, ret.gen, postType)));
						}
					}
					if (!reverseOrder) { // 正序,添加到第一条
						items.add(1, new TypedItem(2, new GengenModel(postId, groupId, ret.gen, postType)));
					}

				}

				((BaseActivity) getActivity()).hideKeyboard();
				editText.setText("");
				// Hiding the panel also drops the picked photos, so they are not sent again with
				// the next comment.
				setEmojiPanelVisible(false);
				EventBus.getInstance().post(70006, null);

				if (recyclerView.getAdapter() == null) {
					loadingHelper.attach();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.attach();
					adapter.notifyDataSetChanged();
				}

				// Scrolls to where the new comment was placed: the last row when newest-first and
				// the newest page is loaded, or row 1 in ascending order.
				if (reverseOrder) {
					if (isNewestPage()) {
						recyclerView.getLayoutManager().scrollToPosition(items.size() - 1);
					}
				} else {
					recyclerView.getLayoutManager().scrollToPosition(1);
				}
			}
		}
	};

	TextWatcher editWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			new StringBuilder("tomWu beforTextChanged").append(s).append(": ").append(start).append(":").append(after);
			LogHub.log();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			new StringBuilder("tomWu onTextChanged").append(s).append(":").append(start).append(":").append(before).append(":").append(count);
			LogHub.log();
			// The views are only switched when the target one is GONE, so typing more characters
			// does not redo the swap.
			if (s.length() > 0) { // 显示跟帖按钮,隐藏余额显示
				if (genButton.getVisibility() == View.GONE) {
					showGenButton();
				}
			} else { // 显示余额显示,隐藏跟帖按钮,
				if (moneyLayout.getVisibility() == View.GONE) {
					showMoneyLayout();
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			new StringBuilder("tomWu afterTextChanged").append(s);
			LogHub.log();
		}
	};

	private boolean isNewestPage() {
		return restCount == 0;
	}

	/**
	 * Reloads from the request extras, so the order goes back to the one the page was opened with.
	 */
	public void onRetry() {
		loadData();
	}

	private void loadNewest() {
		LogHub.log();
		reverseOrder = true;
		// Start 0 with order flag 0; loadOldest sends the same request with flag 1.
		PostNewsApi.getGroupPosts(postId, groupId, 0, pageSize, 0, postCallback);
	}

	private void loadOldest() {
		LogHub.log();
		reverseOrder = false;
		PostNewsApi.getGroupPosts(postId, groupId, 0, pageSize, 1, postCallback);
	}

	@Override
	public LoadingAndNoneView getLoadingView() {
		return loadingAndNoneView;
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getInstance().unregister(praiseRefreshListener);
		EventBus.getInstance().unregister(rewardRefreshListener);
	}

	@Override
	public void onPageRequested(int from, int to) {
		if (items != null && items.size() > 0 && restCount > 0) {
			if (reverseOrder) {
				new StringBuilder("tiny -- last_floor =").append(lastFloor);
				LogHub.log();
				PostNewsApi.getGroupPosts(postId, groupId, lastFloor, pageSize, 0, moreCommentsCallback);
			} else {
				PostNewsApi.getGroupPosts(postId, groupId, lastFloor, pageSize, 1, moreCommentsCallback);
			}
		}

	}

	JsonHttpHandler<GroupPostGet> moreCommentsCallback = new JsonHttpHandler<GroupPostGet>() {

		@Override
		public void onOk(GroupPostGet ret) {
			if (ret.dm_error == 0) {
				// An empty page leaves the cursor and remaining count as they were.
				if (ret.children != null && ret.children.size() > 0) {
					lastFloor = ret.last_floor;
					restCount = ret.rest_count;
					if (restCount <= 0) {
						// Once nothing remains, the helper stops asking for more pages.
						loadingHelper.setEnabled(false);
					}

					for (int i = 0; i < ret.children.size(); i++) {
						items.add(new TypedItem(2, new GengenModel(postId, groupId, ret.children.get(i), postType)));
					}
				} else {
					LogHub.log();
				}

				if (recyclerView.getAdapter() == null) {
					loadingHelper.attach();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.attach();
					adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onProcessFinish(boolean isOk) {
			// Reports success or failure to the load-more helper so it can leave its loading
			// state.
			super.onProcessFinish(isOk);
			setLoadingFinished(isOk);
		}
	};

	public void setLoadingFinished(boolean isOk) {
		if (isOk) {
			loadingHelper.onLoadSuccess();
		} else {
			loadingHelper.onLoadFailure();
		}
	}

	public void showGenButton() {
		genButton.setVisibility(View.VISIBLE);
		moneyLayout.setVisibility(View.GONE);
	}

	public void showMoneyLayout() {
		genButton.setVisibility(View.GONE);
		// For post type 0 the coin layout stays INVISIBLE, keeping its space in the bar without
		// being seen; other types show it.
		if (postType == 0) {
			moneyLayout.setVisibility(View.INVISIBLE);
		} else {
			moneyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showReward(int rewardCount) {
		try {
			// The stored count is only ever raised. If 5 is stored and rewardCount is 3, 5 stays
			// and is shown; if rewardCount is 7, 7 is stored and shown.
			int shouldUpdate = PreferenceWrapper.getInstance().getInt(PostKeys.rewardKey(groupId, postId), 0);
			if (shouldUpdate <= rewardCount) {
				PreferenceWrapper.getInstance().putInt(PostKeys.rewardKey(groupId, postId), rewardCount);
				PreferenceWrapper.getInstance().commit();
			}
			moneyText.setText(String.valueOf(PreferenceWrapper.getInstance().getInt(PostKeys.rewardKey(groupId, postId), 0)));
		} catch (Exception e) {
			e.printStackTrace();
			moneyText.setTag("0");
		}
	}

	private void refreshPraise() {
		// A stored value above 0 means the post is shown as liked: the icon is pressed and the
		// button disabled. With 10 stored and 12 from the server, 12 is stored and shown. With 0
		// stored, the server count is shown and the button stays enabled.
		if (post != null && post.stat != null) {
			String k = PostKeys.praiseKey(groupId, postId);
			int serverData = PreferenceWrapper.getInstance().getInt(k, 0);
			int data = post.stat.praise;
			if (serverData > 0) { // 客户端存储的值与服务端存储的值. 取大值
				if (serverData < data) {
					PreferenceWrapper.getInstance().putInt(k, data);
					PreferenceWrapper.getInstance().commit();
				}
				groupLikeText.setText(String.valueOf(PreferenceWrapper.getInstance().getInt(k, 0)));
				groupLikeIcon.setImageResource(R.drawable.group_like_press);
				groupLikeLayout.setEnabled(false);

			} else {
				groupLikeText.setText(String.valueOf(post.stat.praise));
				groupLikeIcon.setImageResource(R.drawable.group_like);
				groupLikeLayout.setEnabled(true);

			}
		} else {
			groupLikeText.setText("0");
			groupLikeIcon.setImageResource(R.drawable.group_like);
			groupLikeLayout.setEnabled(true);

		}
	}

	/**
	 * true opens the panel frame, switches the bar to the send button and hides the keyboard;
	 * false closes the frame and discards the picked photos.
	 */
	public void setEmojiPanelVisible(boolean b) {
		if (b) {
			frameContainer.setVisibility(View.VISIBLE);
			showGenButton();
			((BaseActivity) getActivity()).hideKeyboard();
		} else {
			frameContainer.setVisibility(View.GONE);
			photoPaths = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops at once on the UI thread; the player is released on a separate thread.
		MediaPlayerManager.getInstance().stop();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaPlayerManager.getInstance().release();
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the four register calls made in initViews.
		EventBus.getInstance().unregister(reloadListener);
		EventBus.getInstance().unregister(refreshNewestListener);
		EventBus.getInstance().unregister(commentAddedListener);
		EventBus.getInstance().unregister(removeItemListener);
		photoPaths = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			closePage();
			break;
		case R.id.edtGen:
			// Tapping the text box closes the panel frame so the keyboard can take its place.
			if (frameContainer.getVisibility() == View.VISIBLE) {
				frameContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.addEmoji: {
			// Set before the keyboard is toggled so the layout listener does not close the panel
			// while the keyboard is going away.
			photoPanelShown = true;
			if (keyboardShown) {
				toggleKeyboard();
			}
			setEmojiPanelVisible(true);
			// Two separate transactions: one shows the emoji panel, the other hides the photo
			// panel.
			FragmentTransaction show = getChildFragmentManager().beginTransaction();
			show.show(emojiPanelFragment);
			show.commit();

			FragmentTransaction hide = getChildFragmentManager().beginTransaction();
			hide.hide(addPhotoFragment);
			hide.commit();
			break;
		}

		case R.id.btnGen: {
			// Sending needs a login and the first page loaded; members send directly, and others
			// are asked to join the group, with the comment sent after a successful join.
			if (!AccountManager.getInstance().isLoggedIn()) {
				AppNavigator.openLogin(getActivity());
				return;
			}
			if (post == null || groupPower == null || groupPower.user == null) {
				return;
			}

			if (groupPower.user.is_join == 1) {
				sendComment(postId, groupId, postType, commentCallback);
			} else {

				new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("该帖子来自'" + groupName + "'，需要加入该团才允许评论").setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Map<String, Object> map = new HashMap<>();
						map.put("团id", "1000-9000");
						EventReporter.reportEvent("加团按钮点击", "帖子列表页回复主贴非团成员", map);
						// This local dialog is separate from the uploadDialog field and is closed
						// by the join request's own onFinish.
						final MaterialDialog uploadDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title("正在加入该团").content(R.string.please_wait).progress(true, 0)).show();
						GroupApi.joinGroup(groupId, null, new JsonHttpHandler<GroupJoin>() {
							@Override
							public void onOk(GroupJoin ret) {
								if (ret.dm_error == 0) {
									Reward reward = ret.reward;
									if (reward != null) {
										ToastBuilder.with(getActivity()).setText("加团成功,偶币 +" + reward.gold).show();
									}

									if (groupPower != null && groupPower.user != null) {
										// Marks the user as joined locally, so the next tap on
										// send posts directly.
										groupPower.user.is_join = 1;
									}
									EventBus.getInstance().post(30007, ret.group_stat);
									EventBus.getInstance().post(20005, null);
									EventBus.getInstance().post(999, null);
									EventBus.getInstance().post(51078, null);
									sendComment(postId, groupId, postType, commentCallback);
									// Remembers the id of the group joined last.
									PreferenceWrapper.getInstance().putInt("last_join_group", groupId);
									PreferenceWrapper.getInstance().commit();
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
								if (uploadDialog != null) {
									uploadDialog.dismiss();
								}
							}
						});
					}
				}).setNegativeButton(R.string.common_confirm_abort, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			break;
		}
		case R.id.addPhoto: {
			// Same sequence as addEmoji, with the photo panel shown and the emoji panel hidden.
			photoPanelShown = true;
			if (keyboardShown) {
				toggleKeyboard();
			}
			setEmojiPanelVisible(true);
			FragmentTransaction show = getChildFragmentManager().beginTransaction();
			show.show(addPhotoFragment);
			show.commit();

			FragmentTransaction hide = getChildFragmentManager().beginTransaction();
			hide.hide(emojiPanelFragment);
			hide.commit();
			break;
		}

		case R.id.layMoney: {
			if (post != null) {
				// Needs the first page loaded; the dialog only gets the post and group ids.
				CoinDialogHelper.INSTANCE.showCoinDialog(getActivity(), postId, groupId);
			}
			break;
		}
		case R.id.layGroupLike: {
			if (post != null) {
				// Passes the current server like count, or 0 when the post has no stats.
				GroupPraise.getInstance().praisePost(groupId, postId, post.stat != null ? post.stat.praise : 0);
			}
			break;
		}

		}
	}

	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so callers only use it when keyboardShown is
		// true.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onEmojiDelete() {
		// Removes the emoji tag at the end of the text.
		EmojiInputHelper.deleteTrailingEmojiTag(editText);
	}

	@Override
	public void onEmojiSelected(EmojiInfoWrapper emoji) {
		// The emoji's name is appended at the end of the text, not at the cursor.
		editText.getEditableText().append(emoji.emojiInfo.name);
	}

	public void sendComment(int tid, int gid, int p_type, JsonHttpHandler<CreatefPost> commentCallback) {
		//检查本地还么有已经发出去的图片,推送,上传图片,得到图片链接,并在成功的回调函数里回传帖子
		if (photoPaths != null && photoPaths.size() > 0) {
			genButton.setEnabled(false);
			progressBuilder = new MaterialDialog.Builder(getActivity()).title(R.string.uplodefile_progress_dialog).content(R.string.please_wait);
			progressBuilder.progress(false, photoPaths.size(), true);
			progressDialog = DialogBuilder.create(progressBuilder).show();
			PictureUploader.create(getActivity(), photoPaths, this).setConfig(resizeImages ? new IntTriple(800, 800, 200) : null).start();
		} else {
			// Without photos an indeterminate dialog opens; empty text shows a toast and closes
			// the dialog without sending a request.
			uploadDialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity()).title("正在发布").content(R.string.please_wait).progress(true, 0)).show();
			if (StringUtils.isNotEmpty(editText.getEditableText().toString())) {
				genButton.setEnabled(false);
				PostNewsApi.createFPost(tid, gid, p_type, editText.getEditableText().toString(), null, null, commentCallback);
			} else {
				ToastBuilder.with(getActivity()).setText("跟帖内容不能为空").show();
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
			}

		}
	}

	@Override
	public void onProgress(int unfinishedImagesCount) {

	}

	private int bottomBound = -1;

	@Override
	public void onStatus(int unfinishedImagesCount, int progress) {
		progressDialog.setContent("上传成功: " + unfinishedImagesCount + "张,正在上传第:" + progress + "张");
		if (progressDialog.getCurrentProgress() != progressDialog.getMaxProgress() && !progressDialog.isCancelled()) {
			progressDialog.incrementProgress(1);
		}
	}

	@Override
	public void onComplete(int unfinishedImagesCount, ArrayList<String> uploadedFileIds) {
		if (progressDialog != null) {
			progressDialog.setContent("正在发布");
		}
		PostNewsApi.createFPost(postId, groupId, postType, editText.getEditableText().toString(), uploadedFileIds, null, commentCallback);
	}

	@Override
	public void onPhotosChanged(List<String> photos, boolean resize) {
		photoPaths = photos;
		resizeImages = resize;
	}
}
