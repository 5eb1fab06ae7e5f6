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
import com.garvolio.infrastructure.a.a.BackgroundTasks;
import com.garvolio.infrastructure.c.AppPreferences;
import com.garvolio.infrastructure.d.ImageConfig;
import com.garvolio.infrastructure.e.DebugLog;
import com.garvolio.infrastructure.f.ImageUploader;
import com.garvolio.infrastructure.f.ResultCallback;
import com.garvolio.infrastructure.g.FragmentClickListener;
import com.garvolio.infrastructure.g.StringUtil;
import com.garvolio.infrastructure.runtime.b.EventCenter;
import com.garvolio.infrastructure.runtime.b.EventListener;
import com.garvolio.infrastructure.ui.a.ListItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.e.LoadingHelper;
import com.garvolio.infrastructure.ui.e.LoadingProvider;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.a.StatisticsAgent;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogHelper;
import com.garvolio.oops.common.GroupLikeHelper;
import com.garvolio.oops.common.LoginHelper;
import com.garvolio.oops.common.PostKeys;
import com.garvolio.oops.common.RewardHelper;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiUtil;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiInputListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.group.GroupPostApi;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPower;
import com.garvolio.oops.group.pojo.Reward;
import com.garvolio.oops.postandnews.PostApi;
import com.garvolio.oops.postandnews.a.GenAdapter;
import com.garvolio.oops.postandnews.pojo.CommentTitle;
import com.garvolio.oops.postandnews.pojo.CreatefPost;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.SequenceType;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Screen listing every follow-up comment of one post in a paged list, with an input bar for text,
 * emoji and photos. The list always holds one header item (type 1) at index 0 followed by comment
 * items (type 2).
 */
public class GenListMoreFragment extends BaseSwipeFragment implements View.OnClickListener, ResultCallback.ExceptionHandler, ImageUploader.UploadCallback, LoadingProvider, EmojiInputListener, InputAddPhotoFragment.PhotoCallback {
	private int pageSize = 30;
	private int lastFloor = 0;
	private int restCount = 0;
	private boolean reverseOrder = true;
	private boolean initialized = true;

	int groupId;
	int postId;
	int postType;
	private int praisePosition;
	private Post post;

	GroupPower groupPower;
	private int rewardCount;
	private String groupName;

	public TitleBar titleBar;
	public RecyclerView recyclerView;
	public LoadingAndNoneView loadingAndNoneView;
	private LoadingHelper loadingHelper;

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
	private List<String> photoPaths;
	private boolean resizeImages = false;
	private int totalComments;
	private GenAdapter adapter;
	private List<ListItem> items;
	private InputAddPhotoFragment addPhotoFragment;
	private EmojiInputPanelFragment emojiPanelFragment;
	private View rootLayout;
	private boolean keyboardShown;
	private boolean photoPanelShown;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		Assert.fail("this fragment is replaced by AllCommentsFragment");
		View view = inflater.inflate(R.layout.fragment_post_and_news_detail, container, false);
		return view;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void bindViews() {
		titleBar = (TitleBar) d(R.id.titleBar);
		recyclerView = (RecyclerView) d(R.id.viewContainer);
		loadingAndNoneView = (LoadingAndNoneView) d(R.id.loadingAndNone);
		moneyLayout = d(R.id.layMoney);
		moneyIcon = (ImageView) d(R.id.imgMoney);
		moneyText = (TextView) d(R.id.txtMoney);
		genButton = (TextView) d(R.id.btnGen);
		rootLayout = d(R.id.layRoot);

		groupLikeLayout = d(R.id.layGroupLike);
		groupLikeIcon = (ImageView) d(R.id.imgGroupLike);
		groupLikeText = (TextView) d(R.id.txtGroupLike);
		addPhotoButton = (ImageView) d(R.id.addPhoto);
		editText = (EmojiconEditText) d(R.id.edtGen);
		addEmojiView = d(R.id.addEmoji);
		frameContainer = (FrameLayout) d(R.id.frameContainer);

		addPhotoFragment = new InputAddPhotoFragment();
		emojiPanelFragment = new EmojiInputPanelFragment();

		FragmentTransaction transaction = o().a();
		transaction.a(R.id.frameContainer, addPhotoFragment);
		transaction.a(R.id.frameContainer, emojiPanelFragment);
		transaction.a();

		addPhotoFragment.photoCallback = this;
		emojiPanelFragment.setListener(this);
	}

	@Override
	public void initView() {
		titleBar.setTitleText("全部跟帖");
		titleBar.setLeftButton(R.drawable.global_back, this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m());
		linearLayoutManager.b(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		items = new ArrayList<>();
		adapter = new GenAdapter(m(), this, items);
		loadingHelper = LoadingHelper.create(recyclerView, this, items, adapter);
		// These four listeners are registered once here; the praise and reward listeners are
		// paired separately in f() and g().
		EventCenter.getInstance().register(70001, reloadListener);
		EventCenter.getInstance().register(70002, refreshNewestListener);
		EventCenter.getInstance().register(70005, commentAddedListener);
		EventCenter.getInstance().register(70009, removeItemListener);
	}

	@Override
	public void f() {
		super.f();
		// Registered here and unregistered in g(), so these two stay balanced across each f()/g()
		// cycle.
		EventCenter.getInstance().register(70007, praiseRefreshListener);
		EventCenter.getInstance().register(70008, rewardRefreshListener);
	}

	@Override
	public void loadArguments() {
		// Missing arguments leave the ids at -1 and keep newest-first order as the default.
		if (b.l() != null) {
			groupId = b.l().a("group_id", -1);
			postId = b.l().a("post_id", -1);
			postType = b.l().a("p_type", -1);
			praisePosition = b.l().a("praise_position", -1);
			reverseOrder = b.l().a("post_gen_order", true);
		}

		if (reverseOrder) {
			loadNewest();
		} else {
			loadOldest();
		}
	}

	@Override
	public void bindListeners() {
		moneyLayout.setOnClickListener(new FragmentClickListener(this));
		genButton.setOnClickListener(new FragmentClickListener(this));
		groupLikeLayout.setOnClickListener(new FragmentClickListener(this));
		addPhotoButton.setOnClickListener(new FragmentClickListener(this));
		editText.setOnClickListener(new FragmentClickListener(this));
		editText.addTextChangedListener(editWatcher);
		addEmojiView.setOnClickListener(new FragmentClickListener(this));

		// Detects the soft keyboard by watching the visible bottom of the root layout
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect screenRect = new Rect();
				rootLayout.getGlobalVisibleRect(screenRect);
				if (bottomBound == -1) {
					DebugLog.log();
					bottomBound = screenRect.bottom;
				} else {
					if (screenRect.bottom < bottomBound) {
						DebugLog.log();
						keyboardShown = true;
						// While a photo or emoji panel is being opened, photoPanelShown is already
						// true, so this pass does not close that panel. Closing it here would also
						// drop the selected photos, since setEmojiPanelVisible(false) clears
						// photoPaths.
						if (!photoPanelShown) {
							addPhotoButton.setVisibility(View.VISIBLE);
							addEmojiView.setVisibility(View.VISIBLE);
							groupLikeLayout.setVisibility(View.GONE);
							setEmojiPanelVisible(false);
						}

					} else {
						DebugLog.log();
						// Once the bottom is back at the baseline, both flags reset, so the next
						// keyboard opening restores the text input controls.
						photoPanelShown = false;
						keyboardShown = false;
					}

				}
			}
		});
	}

	EventListener reloadListener = new EventListener() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70001) {
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadOldest();
					}
				});
			}
			return 0;
		}
	};

	EventListener commentAddedListener = new EventListener() {
		@Override
		public int onEvent(int eventId, Object data) {
			if (70005 == eventId) {
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.f();
					}
				});
			}
			return 0;
		}
	};
	EventListener refreshNewestListener = new EventListener() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70002) {
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadNewest();
					}
				});
			}
			return 0;
		}
	};
	EventListener removeItemListener = new EventListener() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70009) {
				// data must be a non-null Integer; a null would throw when unboxed. The range
				// check below runs on the UI thread against the list as it is then.
				final int position = (Integer) data;
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (position < 0 || position > items.size() - 1) {
							return;
						}
						items.remove(position);
						adapter.f(position);
					}
				});
			}
			return 0;
		}
	};
	EventListener rewardRefreshListener = new EventListener() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70008) {
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReward(rewardCount);
					}
				});
			}
			return 0;
		}
	};
	EventListener praiseRefreshListener = new EventListener() {
		@Override
		public int onEvent(int eventID, Object data) {
			if (eventID == 70007) {
				m().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPraise();
					}
				});
			}
			return 0;
		}
	};

	ResultCallback<GroupPostGet> postCallback = new ResultCallback<GroupPostGet>() {
		@Override
		protected ExceptionHandler getExceptionHandlerImpl() {
			return GenListMoreFragment.this;
		}

		@Override
		public boolean isNullResult(GroupPostGet result) {
			// An empty children list counts the same as a missing one.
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
			if (ret.dm_error == 0) {
				// A first load or reload rebuilds the list from scratch: paging state, header and
				// comments all come from this response.
				items.clear();
				lastFloor = ret.last_floor;
				restCount = ret.rest_count;
				groupPower = ret.group_power;
				totalComments = ret.total;
				if (ret.post != null) {
					post = ret.post;
					groupName = ret.post.group_name;
					refreshPraise();

					if (ret.post.stat != null) {
						rewardCount = ret.post.stat.reward;
					}
					showReward(rewardCount);
				}

				CommentTitle commentTitle = new CommentTitle();
				commentTitle.commentSize = totalComments;
				// The header records the order in effect, which loadNewest/loadOldest set before
				// the request was sent.
				commentTitle.sequenceType = reverseOrder ? SequenceType.REVERSE : SequenceType.POSITIVE;

				items.add(new ListItem(1, commentTitle));
				if (ret.children != null && ret.children.size() > 0) {
					for (int i = 0; i < ret.children.size(); i++) {
						items.add(new ListItem(2, new GengenModel(postId, groupId, ret.children.get(i), postType)));
					}
				}

				// The adapter is attached only after the first successful load; later loads just
				// notify it.
				if (recyclerView.getAdapter() == null) {
					loadingHelper.onDataLoaded();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.onDataLoaded();
					adapter.f();
				}
			}

		}
	};
	ResultCallback<CreatefPost> commentCallback = new ResultCallback<CreatefPost>() {
		@Override
		public void onFinish() {
			super.onFinish();
			// This runs whether posting succeeded or not, so the button is re-enabled and both
			// possible dialogs are dismissed here.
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
				if (ret.gen != null) {
					if (reverseOrder) {
						// In newest-first order the new comment goes at the end, but only when no
						// pages remain (restCount == 0). Otherwise load-more would append older
						// pages after it.
						if (isNewestPage()) { //检查是否是最新页
							items.add(new ListItem(2, new GengenModel(postId, groupId, ret.gen, postType)));
						}
					}
					if (!reverseOrder) { // 正序,添加到第一条
						// Index 1 places it right after the header, which always sits at index 0.
						items.add(1, new ListItem(2, new GengenModel(postId, groupId, ret.gen, postType)));
					}

				}

				((BaseActivity) m()).hideKeyboard();
				editText.setText("");
				setEmojiPanelVisible(false);
				EventCenter.getInstance().post(70006, null);

				if (recyclerView.getAdapter() == null) {
					loadingHelper.onDataLoaded();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.onDataLoaded();
					adapter.f();
				}

				// The scroll targets match the insert positions above: the last item, or index 1
				// just below the header.
				if (reverseOrder) {
					if (isNewestPage()) {
						recyclerView.getLayoutManager().d(items.size() - 1);
					}
				} else {
					recyclerView.getLayoutManager().d(1);
				}
			}
		}
	};

	TextWatcher editWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			new StringBuilder("tomWu beforTextChanged").append(s).append(": ").append(start).append(":").append(after);
			DebugLog.log();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			new StringBuilder("tomWu onTextChanged").append(s).append(":").append(start).append(":").append(before).append(":").append(count);
			DebugLog.log();
			if (s.length() > 0) { // 显示跟帖按钮,隐藏余额显示
				// Each control is switched only when the other one is showing, so typing more
				// characters does not re-run the change.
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
			DebugLog.log();
		}
	};

	/**
	 * restCount is the number of comments the server reports as not yet loaded.
	 */
	private boolean isNewestPage() {
		return restCount == 0;
	}

	@Override
	public void onRetry() {
		a(true);
	}

	private void loadNewest() {
		DebugLog.log();
		// The flag is set before the request, so the response builds its header and later inserts
		// in this order. Order code 0 is used with newest-first and 1 with oldest-first, as in
		// onLoadMore.
		reverseOrder = true;
		PostApi.getGens(postId, groupId, 0, pageSize, 0, postCallback);
	}

	private void loadOldest() {
		DebugLog.log();
		reverseOrder = false;
		PostApi.getGens(postId, groupId, 0, pageSize, 1, postCallback);
	}

	@Override
	public LoadingAndNoneView getLoadingView() {
		return loadingAndNoneView;
	}

	@Override
	public void g() {
		super.g();
		EventCenter.getInstance().unregister(praiseRefreshListener);
		EventCenter.getInstance().unregister(rewardRefreshListener);
	}

	@Override
	public void onLoadMore(int from, int to) {
		// Paging uses lastFloor from the previous response as its cursor. Nothing is requested
		// before the first page has loaded or once restCount reaches 0.
		if (items != null && items.size() > 0 && restCount > 0) {
			if (reverseOrder) {
				new StringBuilder("tiny -- last_floor =").append(lastFloor);
				DebugLog.log();
				PostApi.getGens(postId, groupId, lastFloor, pageSize, 0, moreCommentsCallback);
			} else {
				PostApi.getGens(postId, groupId, lastFloor, pageSize, 1, moreCommentsCallback);
			}
		}

	}

	ResultCallback<GroupPostGet> moreCommentsCallback = new ResultCallback<GroupPostGet>() {

		@Override
		public void onOk(GroupPostGet ret) {
			if (ret.dm_error == 0) {
				if (ret.children != null && ret.children.size() > 0) {
					// The cursor and remaining count are only advanced when the page actually
					// returned comments; an empty page leaves them unchanged.
					lastFloor = ret.last_floor;
					restCount = ret.rest_count;
					if (restCount <= 0) {
						loadingHelper.setLoadMoreEnabled(false);
					}

					for (int i = 0; i < ret.children.size(); i++) {
						items.add(new ListItem(2, new GengenModel(postId, groupId, ret.children.get(i), postType)));
					}
				} else {
					DebugLog.log();
				}

				if (recyclerView.getAdapter() == null) {
					loadingHelper.onDataLoaded();
					recyclerView.setAdapter(adapter);
				} else {
					loadingHelper.onDataLoaded();
					adapter.f();
				}
			}

		}

		@Override
		public void onProcessFinish(boolean isOk) {
			// The loading helper hears about success or failure, so its load-more state is cleared
			// either way.
			super.onProcessFinish(isOk);
			setLoadingFinished(isOk);
		}
	};

	public void setLoadingFinished(boolean isOk) {
		if (isOk) {
			loadingHelper.onLoadMoreFinished();
		} else {
			loadingHelper.onLoadMoreFailed();
		}
	}

	public void showGenButton() {
		genButton.setVisibility(View.VISIBLE);
		moneyLayout.setVisibility(View.GONE);
	}

	public void showMoneyLayout() {
		genButton.setVisibility(View.GONE);
		// For postType 0 the reward area is hidden but still takes up its space, which keeps the
		// input bar layout stable.
		if (postType == 0) {
			moneyLayout.setVisibility(View.INVISIBLE);
		} else {
			moneyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showReward(int rewardCount) {
		try {
			// The stored reward count only ever rises. For example, stored 5 and server 3 shows 5;
			// stored 5 and server 7 stores and shows 7. Equal values are rewritten too.
			int shouldUpdate = AppPreferences.getInstance().getInt(PostKeys.rewardKey(groupId, postId), 0);
			if (shouldUpdate <= rewardCount) {
				AppPreferences.getInstance().putInt(PostKeys.rewardKey(groupId, postId), rewardCount);
				AppPreferences.getInstance().commit();
			}
			moneyText.setText(String.valueOf(AppPreferences.getInstance().getInt(PostKeys.rewardKey(groupId, postId), 0)));
		} catch (Exception e) {
			e.printStackTrace();
			moneyText.setTag("0");
		}
	}

	private void refreshPraise() {
		if (post != null && post.stat != null) {
			String k = PostKeys.praiseKey(groupId, postId);
			int serverData = AppPreferences.getInstance().getInt(k, 0);
			int data = post.stat.praise;
			// A stored value above 0 means a like is already recorded on this device. The larger
			// of stored and server counts is shown, and the button is disabled. For example,
			// stored 4 and server 6 stores and shows 6. With nothing stored, the server count is
			// shown and liking stays possible.
			if (serverData > 0) { // 客户端存储的值与服务端存储的值. 取大值
				if (serverData < data) {
					AppPreferences.getInstance().putInt(k, data);
					AppPreferences.getInstance().commit();
				}
				groupLikeText.setText(String.valueOf(AppPreferences.getInstance().getInt(k, 0)));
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

	public void setEmojiPanelVisible(boolean b) {
		if (b) {
			frameContainer.setVisibility(View.VISIBLE);
			showGenButton();
			((BaseActivity) m()).hideKeyboard();
		} else {
			frameContainer.setVisibility(View.GONE);
			// Hiding the panel discards any photos picked for the next comment.
			photoPaths = null;
		}
	}

	@Override
	public void B() {
		super.B();
		// Pending background work is cancelled first. The cleanup then runs on its own thread so
		// the caller is not blocked.
		BackgroundTasks.getInstance().cancel();
		new Thread(new Runnable() {
			@Override
			public void run() {
				BackgroundTasks.getInstance().cleanUp();
			}
		}).start();
	}

	@Override
	public void C() {
		super.C();
		photoPaths = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			P();
			break;
		case R.id.edtGen:
			if (frameContainer.getVisibility() == View.VISIBLE) {
				frameContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.addEmoji: {
			// The flag must be set before the keyboard is closed, so the resulting layout pass
			// does not close the panel again.
			photoPanelShown = true;
			// toggleSoftInput would open a closed keyboard, so it is only called when the keyboard
			// is known to be open.
			if (keyboardShown) {
				toggleKeyboard();
			}
			setEmojiPanelVisible(true);
			FragmentTransaction show = o().a();
			show.c(emojiPanelFragment);
			show.a();

			FragmentTransaction hide = o().a();
			hide.b(addPhotoFragment);
			hide.a();
			break;
		}

		case R.id.btnGen: {
			if (!AccountManager.getInstance().isLoggedIn()) {
				LoginHelper.showLogin(m());
				return;
			}
			// Posting needs the loaded post and the user's group membership from the first
			// response. Until those arrive, the click does nothing.
			if (post == null || groupPower == null || groupPower.user == null) {
				return;
			}

			if (groupPower.user.is_join == 1) {
				sendComment(postId, groupId, postType, commentCallback);
			} else {

				new com.afollestad.materialdialogs.a_2.a_3(m()).a().a("该帖子来自'" + groupName + "'，需要加入该团才允许评论").b("立即加入", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Map<String, Object> map = new HashMap<>();
						map.put("团id", "1000-9000");
						StatisticsAgent.onEvent("加团按钮点击", "帖子列表页回复主贴非团成员", map);
						// This local dialog is separate from the uploadDialog field; the join
						// callback's onFinish dismisses it.
						final MaterialDialog uploadDialog = DialogHelper.applyStyle(new MaterialDialog.Builder(m()).a("正在加入该团").b(R.string.please_wait).a(true, 0)).b();
						GroupPostApi.joinGroup(groupId, null, new ResultCallback<GroupJoin>() {
							@Override
							public void onOk(GroupJoin ret) {
								if (ret.dm_error == 0) {
									Reward reward = ret.reward;
									if (reward != null) {
										ToastBuilder.with(m()).text("加团成功,偶币 +" + reward.gold).show();
									}

									if (groupPower != null && groupPower.user != null) {
										// Membership is updated locally, so later clicks post
										// directly instead of asking to join again.
										groupPower.user.is_join = 1;
									}
									EventCenter.getInstance().post(30007, ret.group_stat);
									EventCenter.getInstance().post(20005, null);
									EventCenter.getInstance().post(999, null);
									EventCenter.getInstance().post(51078, null);
									// After joining, the comment the user was writing is sent
									// without a second tap.
									sendComment(postId, groupId, postType, commentCallback);
									AppPreferences.getInstance().putInt("last_join_group", groupId);
									AppPreferences.getInstance().commit();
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
				}).a(R.string.common_confirm_abort, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).c();
			}
			break;
		}
		case R.id.addPhoto: {
			photoPanelShown = true;
			if (keyboardShown) {
				toggleKeyboard();
			}
			setEmojiPanelVisible(true);
			FragmentTransaction show = o().a();
			show.c(addPhotoFragment);
			show.a();

			FragmentTransaction hide = o().a();
			hide.b(emojiPanelFragment);
			hide.a();
			break;
		}

		case R.id.layMoney: {
			if (post != null) {
				RewardHelper.INSTANCE.showRewardDialog(m(), postId, groupId, post);
			}
			break;
		}
		case R.id.layGroupLike: {
			if (post != null) {
				GroupLikeHelper.INSTANCE.like(m(), post);
			}
			break;
		}

		}
	}

	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) m().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onEmojiDelete() {
		EmojiUtil.deleteLast(editText);
	}

	@Override
	public void onEmojiSelected(EmojiInfoWrapper emoji) {
		// The emoji's name text is appended at the end of the input, not at the cursor.
		editText.getEditableText().append(emoji.emojiInfo.name);
	}

	public void sendComment(int tid, int gid, int p_type, ResultCallback<CreatefPost> commentCallback) {
		//检查本地还么有已经发出去的图片,推送,上传图片,得到图片链接,并在成功的回调函数里回传帖子
		if (photoPaths != null && photoPaths.size() > 0) {
			genButton.setEnabled(false);
			progressBuilder = new MaterialDialog.Builder(m()).a(R.string.uplodefile_progress_dialog).b(R.string.please_wait);
			// The progress maximum equals the number of photos being uploaded.
			progressBuilder.a(photoPaths.size(), true);
			progressDialog = DialogHelper.applyStyle(progressBuilder).b();
			ImageUploader.create(m(), photoPaths, this).setConfig(resizeImages ? new ImageConfig(800, 800, 200) : null).start();
		} else {
			uploadDialog = DialogHelper.applyStyle(new MaterialDialog.Builder(m()).a("正在发布").b(R.string.please_wait).a(true, 0)).b();
			if (StringUtil.isNotEmpty(editText.getEditableText().toString())) {
				genButton.setEnabled(false);
				PostApi.createGen(tid, gid, p_type, editText.getEditableText().toString(), null, null, commentCallback);
			} else {
				// On empty text the button was never disabled, so only the dialog has to be
				// dismissed here.
				ToastBuilder.with(m()).text("跟帖内容不能为空").show();
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
			}

		}
	}

	@Override
	public void onUploadStart(int unfinishedImagesCount) {

	}

	/**
	 * -1 means no baseline has been recorded yet; the first global layout pass replaces it.
	 */
	private int bottomBound = -1;

	@Override
	public void onUploadProgress(int unfinishedImagesCount, int progress) {
		// progressDialog is created in sendComment before the upload starts, so it is set whenever
		// progress is reported.
		progressDialog.a("上传成功: " + unfinishedImagesCount + "张,正在上传第:" + progress + "张");
		if (progressDialog.h() != progressDialog.j() && !progressDialog.k()) {
			progressDialog.i();
		}
	}

	@Override
	public void onUploadComplete(int unfinishedImagesCount, ArrayList<String> uploadedFileIds) {
		if (progressDialog != null) {
			progressDialog.a("正在发布");
		}
		// The comment text is read when the upload finishes, not when it started, so edits made
		// during the upload are what get posted.
		PostApi.createGen(postId, groupId, postType, editText.getEditableText().toString(), uploadedFileIds, null, commentCallback);
	}

	@Override
	public void setPhotos(List<String> photos, boolean resize) {
		photoPaths = photos;
		resizeImages = resize;
	}
}
