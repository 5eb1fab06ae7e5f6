/*
 * Shows one group post with its comment thread, and lets the user reply with text, emoji, photos
 * or a recorded voice clip. bindViews reads the post, the group, the sort flag and an optional
 * starting floor from the request extras, then starts the first load. postListCallback rebuilds
 * the shared items list (post header, comment title, comments) that PostDetailAdapter draws, and
 * loadMoreCallback appends later pages using the lastFloor cursor and restCount from each
 * response. A reply goes through submitPost, which uploads any photos first (voice is uploaded in
 * onClick before that); postSubmitCallback then places the new comment in the list without
 * reloading it. The input bar switches between the soft keyboard and child panel fragments through
 * setInputPanel, and EventBus receivers registered in initViews and onStart reload or patch the
 * list until onDestroyView unregisters them.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.media.audio.MediaPlayerManager;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.infrastructure.voice.VoicePlayer;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.InterceptKeyEventPreImeLayout;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CoinDialogHelper;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.emoji.EmojiInputHelper;
import com.garvolio.oops.emoji.EmojiPatternMatcher;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.GroupPraise;
import com.garvolio.oops.group.model.PostReward;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPower;
import com.garvolio.oops.group.pojo.Reward;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.messagecenter.fragment.VoiceInputPanelFragment;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.adapter.PostDetailAdapter;
import com.garvolio.oops.postandnews.pojo.CommentTitle;
import com.garvolio.oops.postandnews.pojo.CreatefPost;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.PostDetail;
import com.garvolio.oops.postandnews.pojo.SequenceType;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.stat.EventReporter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rockerhieu.emojicon.EmojiconEditText;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for everything it creates or hosts: picture upload progress,
 * load-more paging, back presses from the keyboard layout, emoji picks, voice recording results
 * and photo selection all report back to this one instance.
 */
public class PostAndNewsDetailFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, PictureUploader.Callback, LoadMoreCallback, InterceptKeyEventPreImeLayout.OnBackPressedListener, EmojiInfoListener, VoiceInputPanelFragment.VoiceInputCallback, InputAddPhotoFragment.PhotoListListener, PhotoAndVoiceFragment.PhotoAndVoiceListener {

    public TitleBar titleBar;

    public RecyclerView recyclerView;
    public LoadingAndNoneView loadingAndNoneView;

    public View moneyLayout;
    public View groupLikeLayout;
    public ImageView moneyIcon;
    public TextView moneyText;
    public TextView genButton;
    public ImageView groupLikeIcon;
    public TextView groupLikeText;

    public ImageView addPhotoButton;
    public ImageView newPhotoOrVoiceButton;
    public FrameLayout inputContainer;
    public EmojiconEditText commentInput;

    /**
     * Paths chosen in InputAddPhotoFragment, set through onPhotosChanged; a non-empty list makes
     * submitPost upload the pictures before it creates the comment, and keeps the send button and
     * photo indicator visible.
     */
    public List<String> photoPaths;

    PostDetailAdapter adapter;
    /**
     * groupId and requestPostId come from the request extras and are the ids used for list loading
     * and paging.
     */
    int groupId;
    int postType;
    int requestPostId;
    /**
     * postGroupId and postPid start as copies of the requested ids and are overwritten with gid
     * and pid from the server's post on each successful load; submissions and rewards use these
     * values.
     */
    int postGroupId, postPid, praisePosition;
    Post post;
    /**
     * Paging cursor: each response's last_floor is stored here and sent back as the start floor by
     * onPageRequested.
     */
    private int lastFloor = 0;
    /**
     * Starting floor from the post_last_floor extra; a value above zero makes the first
     * positive-order load ask the server for comments from that floor instead of from 0.
     */
    private int baseFloor = 0;
    /**
     * Page size sent on every list request; onPageRequested uses this field, not the size
     * LoadMoreHelper passes in.
     */
    private int pageSize = 30;
    private int totalCount;
    /**
     * Comments the server still holds past the current page; zero or less disables load-more and
     * makes onPageRequested send nothing.
     */
    private int restCount;

    private View rootLayout;
    private InterceptKeyEventPreImeLayout keyboardLayout;
    /**
     * Holds -1 until the first global layout stores the root view's visible bottom edge, which
     * then serves as the keyboard-closed baseline.
     */
    private int keyboardBottom = -1;
    private boolean keyboardShown;

    /**
     * Which input surface the bar is showing; setInputPanel compares against it to skip repeated
     * requests, and the layout listener sets it to the keyboard state when the keyboard appears.
     */
    private InputPanelType inputPanelState = InputPanelType.InputPanelNone;
    /**
     * The child panel fragment last shown in frameContainer, so setInputPanel can hide it before
     * showing another.
     */
    private BaseFragment currentInputFragment;
    private PhotoAndVoiceFragment photoAndVoiceFragment;
    private InputAddPhotoFragment inputAddPhotoFragment;
    VoiceInputPanelFragment voiceInputPanel;

    private EmojiInputPanelFragment emojiInputPanel;
    /**
     * True only until the first load finishes, and only when baseFloor was above zero; it selects
     * the floor-based request in loadPositiveOrder.
     */
    private boolean needLastFloorLoad = false;
    /**
     * From the pop_key_board extra; a value of 1 opens the soft keyboard once after the
     * floor-based first load, and the flag is then cleared to 0.
     */
    private int popKeyboardFlag;
    /**
     * True after loadPositiveOrder (request sort 0), false after loadReverseOrder (sort 1). It
     * picks the sort used for paging, where a new comment is placed, which way the list scrolls
     * after a reply and which loader a refresh reruns.
     */
    boolean reverseOrder = true;
    public int modifyUser;
    public int modifyAdmin;
    private boolean showLoadingFlag = true;
    /**
     * Set by onPhotosChanged; when true, submitPost hands PictureUploader an explicit IntTriple
     * config, and otherwise a null config.
     */
    private boolean compressImages = false;

    // reward
    private int rewardTotal;
    private View addEmojiButton;

    /**
     * Permissions from the latest list load, also cached in GroupPowerCache under groupId. Sending
     * is ignored until this and its user are present, and the more menu builds its action list
     * from it.
     */
    GroupPower groupPower;

    /**
     * Set by onVoiceReady and cleared by onVoiceDiscarded. While non-null, the send button uploads
     * the audio first, and submitPost accepts an empty text.
     */
    RecordInfo voiceInfo;
    /**
     * True when the fragment is being recreated from saved state; initViews then skips building
     * new panel fragments, and onViewStateRestored rebinds the ones the FragmentManager restored.
     */
    boolean restored;
    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_post_and_news_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the flag already reflects saved state when the view
        // setup methods read it.
        this.restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        titleBar = findViewInFragment(R.id.titleBar);
        recyclerView = findViewInFragment(R.id.viewContainer);
        loadingAndNoneView = findViewInFragment(R.id.loadingAndNone);
        moneyLayout = findViewInFragment(R.id.layMoney);
        moneyIcon = findViewInFragment(R.id.imgMoney);
        moneyText = findViewInFragment(R.id.txtMoney);
        genButton = findViewInFragment(R.id.btnGen);
        addEmojiButton = findViewInFragment(R.id.addEmoji);
        groupLikeLayout = findViewInFragment(R.id.layGroupLike);
        groupLikeIcon = findViewInFragment(R.id.imgGroupLike);
        groupLikeText = findViewInFragment(R.id.txtGroupLike);
        addPhotoButton = findViewInFragment(R.id.addPhoto);
        newPhotoOrVoiceButton = findViewInFragment(R.id.newPhotoOrVoice);
        rootLayout = findViewInFragment(R.id.layRoot);
        commentInput = findViewInFragment(R.id.edtGen);
        inputContainer = findViewInFragment(R.id.frameContainer);
        keyboardLayout = findViewInFragment(R.id.rr);
        // Back presses seen by this layout go to onBackPressed, which closes the keyboard or panel
        // before it closes the page.
        keyboardLayout.setOnBackPressedListener(this);

    }

    @Override
    public void initViews() {
        // Fresh start: build the four input panels and wire their callbacks to this fragment. On
        // restore they are left null here and recovered in onViewStateRestored.
        if (!restored) {
            photoAndVoiceFragment = new PhotoAndVoiceFragment();
            inputAddPhotoFragment = new InputAddPhotoFragment();
            voiceInputPanel = new VoiceInputPanelFragment();
            emojiInputPanel = new EmojiInputPanelFragment();

            photoAndVoiceFragment.setActionListener(this);
            inputAddPhotoFragment.photoListener = this;
            voiceInputPanel.setCallback(this);
            emojiInputPanel.setDeleteListener(this);
        } else {
            LogHub.disableTrees();
        }

        titleBar.setLeftImage(R.drawable.global_back_arrow_b, this);
        titleBar.setRightImage(R.drawable.global_morearrow_black, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The one list shared by the adapter and LoadMoreHelper; loaders and listeners change it
        // in place and then notify the adapter, and it is not reassigned after this.
        items = new ArrayList<>();
        adapter = new PostDetailAdapter(getActivity(), this, items, recyclerView);
        recyclerView.setHasFixedSize(true);


        listLoader = LoadMoreHelper.create(recyclerView, this, items, adapter);
        // Five list receivers are registered for the view's lifetime and removed in onDestroyView;
        // each hands its work to the UI thread because it touches the list and views.
        EventBus.getInstance().register(70001, reloadListener);
        EventBus.getInstance().register(70002, positiveRefreshListener);
        EventBus.getInstance().register(70005, positiveReloadListener);
        EventBus.getInstance().register(70009, deleteItemListener);
        EventBus.getInstance().register(70010, reloadOrderListener);

    }

    /**
     * Index of the type 4 placeholder item added when there are no comments, or -1.
     * postSubmitCallback replaces it with a comment title when the first reply arrives.
     */
    int commentTitleIndex = -1;
    @Override
    public void onStart() {
        super.onStart();
        // The praise and reward receivers are registered on every start and are removed only in
        // onDestroyView, together with the five from initViews.
        EventBus.getInstance().register(70007, refreshPraiseListener);
        EventBus.getInstance().register(70008, rewardListener);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void bindViews() {
        // Every extra has a fallback (-1 for ids, true for the order flag, 0 for floor and
        // keyboard flag), so a request without a value still gets a defined state.
        if (delegate.getRequest().getExtras() != null) {
            groupId = delegate.getRequest().getExtras().getInt("group_id", -1);
            requestPostId = delegate.getRequest().getExtras().getInt("post_id", -1);
            postType = delegate.getRequest().getExtras().getInt("p_type", -1);
            praisePosition = delegate.getRequest().getExtras().getInt("praise_position", -1);
            reverseOrder = delegate.getRequest().getExtras().getBoolean("post_gen_order", true);
            baseFloor = delegate.getRequest().getExtras().getInt("post_last_floor", 0);
            popKeyboardFlag = delegate.getRequest().getExtras().getInt("pop_key_board", 0);
            // Until the server returns the post, submissions and reward matching use the requested
            // ids.
            postGroupId = groupId;
            postPid = requestPostId;

			/**
             * last floor 参数，用来指定楼层
             */
            if (baseFloor > 0) {
                // A floor-anchored load only happens through loadPositiveOrder, because the
                // reverse loader never checks needLastFloorLoad.
                needLastFloorLoad = true;
            }
        }

        // The header is reset before each bind so a post from an earlier bind is not shown above
        // the new comments.
        if (headerItems == null) {
            headerItems = new ArrayList<>();
        }

        headerItems.clear();
        // The post_gen_order extra picks the first request: true loads sort 0, false loads sort 1.
        if (reverseOrder) {
            loadPositiveOrder();
        } else {
            loadReverseOrder();
        }
    }

    @Override
    public void setListeners() {
        moneyLayout.setOnClickListener(new DelegatingClickListener(this));
        genButton.setOnClickListener(new DelegatingClickListener(this));
        groupLikeLayout.setOnClickListener(new DelegatingClickListener(this));
        addPhotoButton.setOnClickListener(new DelegatingClickListener(this));
        commentInput.setOnClickListener(new DelegatingClickListener(this));
        addEmojiButton.setOnClickListener(new DelegatingClickListener(this));
        commentInput.addTextChangedListener(inputTextWatcher);

        // Works out keyboard visibility from the root view's visible rectangle, because nothing
        // else here tracks the IME: a bottom edge above the first recorded one means the keyboard
        // is covering part of the window.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getGlobalVisibleRect(r);
                // The first layout pass only records the baseline, so the comparison needs at
                // least one layout with the keyboard closed.
                if (keyboardBottom == -1) {
                    LogHub.uprootAll();
                    keyboardBottom = r.bottom;
                } else if (r.bottom < keyboardBottom) {
                    // keyboard is visible
                    LogHub.uprootAll();
                    // Acts only on the closed-to-open change, so repeated layouts while the
                    // keyboard stays up do not redo the button changes.
                    if (!keyboardShown) {
                        keyboardShown = true;
                        // Keeps setInputPanel's state in step with the real keyboard, so a later
                        // panel request toggles the keyboard away rather than skipping the call.
                        inputPanelState = InputPanelType.InputPanelKeyboard;

                        addPhotoButton.setVisibility(View.VISIBLE);
                        updateVoiceButton();
                        addEmojiButton.setVisibility(View.VISIBLE);
                        groupLikeLayout.setVisibility(View.GONE);
                        // The typing keyboard and a custom panel are never shown together; opening
                        // the keyboard collapses the panel area.
                        hideInputContainer();
                    }
                } else {
                    // keyboard hide
                    LogHub.uprootAll();
                    // Only the flag is cleared here; the extra buttons stay until onBackPressed or
                    // resetInputBar hides them.
                    keyboardShown = false;
                }
            }
        });
    }

    List<TypedItem> items;

    /**
     * Event 70001 always switches the list to sort 1 and reloads it from the first page.
     */
    EventReceiver reloadListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70001) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadReverseOrder();
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Event 70005 reloads from the first page in the current order.
     */
    EventReceiver positiveReloadListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (70005 == eventId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reverseOrder) {
                            loadPositiveOrder();
                        } else {
                            loadReverseOrder();
                        }
                    }
                });
            }
            return 0;
        }
    };


    /**
     * Event 70002 always switches to sort 0 and reloads.
     */
    EventReceiver positiveRefreshListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70002) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPositiveOrder();
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Event 70009 carries the index of a list item to drop; removal is animated through
     * notifyItemRemoved, not a full rebind.
     */
    EventReceiver deleteItemListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70009) {
                final int index = (Integer) data;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (index >= 0 || index <= items.size() - 1) {
                            items.remove(index);
                            adapter.notifyItemRemoved(index);
                            /**
                             * 如果只剩下正文和评论title, 显示空页面
                             */
                            if (items.size() <= 2) {
                                // With two or fewer items left, the comment title at index 1 is
                                // swapped for a type 4 placeholder. Example: deleting the only
                                // comment from header, title, comment leaves two items, so the
                                // title goes and the placeholder lands at index 1, which becomes
                                // commentTitleIndex.
                                items.remove(1);
                                items.add(new TypedItem(4, null));
                                commentTitleIndex = items.size() - 1;
                            }
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Event 70010 reloads from the first page in the current order, the same as 70005.
     */
    EventReceiver reloadOrderListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70010) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reverseOrder) {
                            loadPositiveOrder();
                        } else {
                            loadReverseOrder();
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Single entry point for switching the input area. Keyboard and None hide the panel container;
     * Select, Photo, Voice and Emoji put the keyboard away and show the matching child fragment in
     * frameContainer.
     */
    private void setInputPanel(InputPanelType panelType) {
        // Asking for the current state does nothing, so taps on an already open panel do not
        // toggle the keyboard.
        if (inputPanelState == panelType) {
            return;
        }

        boolean needHideInputContainer = false;
        boolean shouldShowKeyboard;

        switch (panelType) {
            case InputPanelNone:
                needHideInputContainer = true;
                shouldShowKeyboard = false;
                break;

            case InputPanelKeyboard:
                needHideInputContainer = true;
                shouldShowKeyboard = true;
                break;

            // Any custom panel needs the keyboard closed so the panel can take its place.
            case InputPanelSelect:
            case InputPanelPhoto:
            case InputPanelVoice:
            case InputPanelEmoji:
                shouldShowKeyboard = false;
                break;

            default:
                needHideInputContainer = true;
                shouldShowKeyboard = false;
                break;
        }

        // toggleSoftInput flips the keyboard, so it is called only when the tracked state differs
        // from the target.
        if (shouldShowKeyboard != keyboardShown) {
            toggleSoftInput();
        }

        if (!needHideInputContainer) {
            com.facebook.common.logging.FLog.d("input view", "activeCustomInputPanel: " + panelType);
            BaseFragment activeFragment = null;
            switch (panelType) {
                case InputPanelSelect:
                    activeFragment = photoAndVoiceFragment;
                    break;
                case InputPanelPhoto:
                    activeFragment = inputAddPhotoFragment;
                    break;
                case InputPanelVoice:
                    activeFragment = voiceInputPanel;
                    break;
                case InputPanelEmoji:
                    activeFragment = emojiInputPanel;
                    break;
            }

            // Fragment transactions run only when the panel actually changes; the container is
            // still revealed below in both cases.
            if (activeFragment != currentInputFragment) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (currentInputFragment != null) {
                    transaction.hide(currentInputFragment);
                }
                // Every hosted fragment except instances of this class is hidden, so panels left
                // visible after a restore do not stack under the new one.
                List<Fragment> addedFragments = fragmentManager.getFragments();
                for (Fragment fragment : addedFragments) {
                    if (!(fragment instanceof PostAndNewsDetailFragment)) {
                        transaction.hide(fragment);
                    }
                }

                // Each panel is added to frameContainer the first time it is used and then only
                // shown or hidden, so its state survives switching.
                if (!activeFragment.isAdded()) {
                    transaction.add(R.id.frameContainer, activeFragment);
                }
                transaction.show(activeFragment);
                // commitAllowingStateLoss lets this run after the activity has saved its state
                // without throwing, at the cost of the change possibly not being restored.
                transaction.commitAllowingStateLoss();
                currentInputFragment = activeFragment;
            }
            // The container is shown 100 ms later, giving the keyboard time to go away before the
            // panel takes its space.
            inputContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputContainer.setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            hideInputContainer();
        }
        // Recorded last, after both branches, so the early return above matches what is on screen.
        inputPanelState = panelType;
    }

    /**
     * Uses the IME's toggle rather than explicit show or hide, so callers must know the current
     * keyboardShown state to get the result they want.
     */
    private void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void hideInputContainer() {
        inputContainer.setVisibility(View.GONE);
    }

    /**
     * Loads the first page with sort 0 and marks the list as being in that order.
     */
    private void loadPositiveOrder() {
        new StringBuilder("positiveSequence 正序, base_floor: ").append(baseFloor);
        LogHub.uprootAll();
        reverseOrder = true;

        // The floor-based request also sends last_floor = baseFloor and has_post = 1 so that the
        // first page starts at the requested floor and still includes the post itself.
        if (needLastFloorLoad) {
            CommonParams params = new CommonParams();
            params.put("pid", requestPostId);
            params.put("", groupId);
            params.put("last_floor", baseFloor);
            params.put("count", pageSize);
            params.put("sort", 0);
            params.put("has_post", 1);
            SignedHttpClient.create().get("api/fans/group/post/get", params, postListCallback);
        } else {
            // Normal first page: start floor 0, pageSize comments, sort 0.
            PostNewsApi.getGroupPosts(requestPostId, groupId, 0, pageSize, 0, postListCallback);
        }
    }

    /**
     * Loads the first page with sort 1 and marks the list as being in that order; the floor extra
     * is ignored here.
     */
    private void loadReverseOrder() {
        LogHub.uprootAll();
        reverseOrder = false;

        PostNewsApi.getGroupPosts(requestPostId, groupId, 0, pageSize, 1, postListCallback);
    }

    /**
     * Handles every first-page load. Each success rebuilds items from scratch as header, then
     * either a comment title plus one type 2 item per comment, or a single type 4 placeholder.
     */
    JsonHttpHandler<GroupPostGet> postListCallback = new JsonHttpHandler<GroupPostGet>() {

        // A successful response with neither a post nor comments counts as an empty result for the
        // base handler.
        @Override
        public boolean isNullResult(GroupPostGet tempList) {
            if (tempList.dm_error == 0
                    && tempList.post == null
                    && tempList.children == null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onOk(GroupPostGet data) {
            if (data.dm_error == 0) {
                // The list is cleared on any successful response, so a reload replaces everything,
                // including pages added by load-more.
                items.clear();
                lastFloor = data.last_floor;
                restCount = data.rest_count;
                if (listLoader != null) {
                    // Paging is enabled only while the server reports more comments after this
                    // page.
                    listLoader.setEnabled(restCount > 0);
                }
                groupPower = data.group_power;
                // Cached by group so other screens can read the same permissions.
                GroupPowerCache.getInstance().put(groupId, groupPower);
                totalCount = data.total;
                Post mPost = data.post;
                // When the response omits the post, the previous header in headerItems is reused
                // and the post fields keep their old values.
                if (mPost != null) {
                    post = mPost;
                    postGroupId = post.gid;
                    postPid = post.pid;
                    postType = post.p_type;
                    modifyUser = post.modifyUser;
                    modifyAdmin = post.modifyAdmin;
                    groupName = post.group_name;
                    // Posts with p_type 0 keep the reward area INVISIBLE, so it still takes its
                    // space; other types show it.
                    if (post.p_type == 0) {
                        titleBar.setTitleText("");
                        moneyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        titleBar.setTitleText("");
                        moneyLayout.setVisibility(View.VISIBLE);
                    }
                    refreshLikeState();

                    // The reward count shown in the bar starts from the server's stat and is then
                    // raised locally by rewardListener.
                    rewardTotal = post.stat.reward;
                    moneyText.setText(String.valueOf(rewardTotal));

                    PostDetail detail = new PostDetail(post);
                    // The lucky-floor data from the post is attached to the header item before it
                    // goes into the list.
                    detail.buildLuckyFloor(post.luck_floor, post.luck_floor_user);
                    headerItems.clear();
                    headerItems.add(new TypedItem(0, detail));

                }
                List<Gen> children = data.children;
                // The header always comes first, so the comment title or placeholder lands at
                // index 1 when a post is present.
                items.addAll(headerItems);

                // The title shows the total comment count and the current order, so the adapter
                // can label it without tracking order itself.
                if (children != null && children.size() > 0) {
                    CommentTitle commentTitle = new CommentTitle();
                    commentTitle.commentSize = totalCount;
                    commentTitle.sequenceType = reverseOrder ? SequenceType.REVERSE : SequenceType.POSITIVE;
                    items.add(new TypedItem(1, commentTitle));
                    if (children != null && children.size() > 0) {
                        for (int i = 0; i < children.size(); i++) {
                            items.add(new TypedItem(2, new GengenModel(postPid, postGroupId, children.get(i), postType)));
                        }
                    }
                } else {
                    // commentTitleIndex is set only in this branch; postSubmitCallback uses it to
                    // swap the placeholder for a real title.
                    items.add(new TypedItem(4, null));
                    commentTitleIndex = items.size() - 1;
                }
                // Reattaches the load-more helper after each rebuild so paging resumes from the
                // new end of the list.
                listLoader.attach();

                // The adapter is set only after the first data arrives; later loads just notify
                // it.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The floor-based request is a one-off: after it succeeds, refreshes and reloads
                // use the plain first-page request.
                if (needLastFloorLoad) {
                    if (popKeyboardFlag == 1) {
                        toggleSoftInput();
                        popKeyboardFlag = 0;
                    }
                    needLastFloorLoad = false;
                }
            }
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return PostAndNewsDetailFragment.this;
        }

        // A retry from the error view repeats the load for the current order.
        @Override
        public void clickForRefresh() {
            if (reverseOrder) {
                loadPositiveOrder();
            } else {
                loadReverseOrder();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    };
    /**
     * Handles comment submission from both the text path and the picture path, and restores the
     * send controls when the request ends, whether it succeeded or not.
     */
    JsonHttpHandler<CreatefPost> postSubmitCallback = new JsonHttpHandler<CreatefPost>() {
        @Override
        public void onFailedByServerResponse(int errorCode, String message, CreatefPost data) {
            super.onFailedByServerResponse(errorCode, message, data);
            // On error 807 a dialog offers to join the group; if the user confirms and the join
            // succeeds, the same comment is submitted again.
            if (errorCode == 807) {

                DialogBuilder.create(new MaterialDialog.Builder(getContext())
                        .title(R.string.common_tips)
                        .content("" + groupName + "")
                        .positiveText("")
                        .negativeText(R.string.common_confirm_abort)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction which) {
                                // A blocking progress dialog stays up during the join call and is
                                // dismissed in that call's onFinish.
                                final MaterialDialog dialog = DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                        .title("")
                                        .content(R.string.please_wait)
                                        .progress(true, 0)).show();
                                Map<String, Object> attrs = new HashMap<>();
                                attrs.put("", "");
                                EventReporter.reportEvent("", "", attrs);
                                // Joins with groupId, the requested group, rather than the post's
                                // gid.
                                GroupApi.joinGroup(groupId, null, new JsonHttpHandler<GroupJoin>() {
                                    @Override
                                    public void onOk(GroupJoin groupJoin) {
                                        if (groupJoin.dm_error == 0) {
                                            Reward reward = groupJoin.reward;
                                            if (reward != null) {
                                                ToastBuilder.with(getActivity()).setText("加团成功,偶币 +" + reward.gold).show();
                                            }
                                            // Marks the cached permissions as joined so later
                                            // actions on this screen see the new membership.
                                            if (groupPower != null && groupPower.user != null) {
                                                groupPower.user.is_join = 1;
                                            }
                                            EventBus.getInstance().post(30007, groupJoin.group_stat);
                                            EventBus.getInstance().post(20005, null);
                                            EventBus.getInstance().post(999, null);
                                            // Resubmits with this same callback, so a second
                                            // failure goes through the same error handling.
                                            submitPost(postPid, postGroupId, postType, postSubmitCallback);
                                            EventBus.getInstance().post(51078, null);
                                            // The joined group id is stored in preferences and
                                            // committed right away.
                                            PreferenceWrapper.getInstance().putInt("last_join_group", groupId);
                                            PreferenceWrapper.getInstance().commit();
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }))
                        .show();
            } else {
                // Any other server error shows the server's message, or the generic error text
                // when that message is blank.
                ToastBuilder.with(getActivity()).setText(StringUtils.isBlank(message) ? AppRuntime.getAppContext().getResources().getString(R.string.common_error_msg) : message).show();

            }

        }

        @Override
        public void onOk(CreatefPost createfPost) {
            // On success the new comment is placed in the list locally instead of reloading it,
            // then the input bar is cleared and reset.
            if (createfPost.dm_error == 0) {
                if (createfPost.gen != null) {
                    // Index 0 is the header and is never removed. A placeholder left by an empty
                    // thread is dropped and a comment title is appended in its place.
                    if (commentTitleIndex > 0 && commentTitleIndex < items.size()) {
                        items.remove(commentTitleIndex);
                        commentTitleIndex = -1;
                        CommentTitle commentTitle = new CommentTitle();
                        commentTitle.commentSize = totalCount;
                        commentTitle.sequenceType = reverseOrder ? SequenceType.REVERSE : SequenceType.POSITIVE;
                        items.add(new TypedItem(1, commentTitle));
                    }
                    // In the sort 0 order the new comment goes to the end of the list.
                    if (reverseOrder) {
                        items.add(new TypedItem(2, new GengenModel(postPid, postGroupId, createfPost.gen, postType)));
                    }

                    // In the sort 1 order the new comment goes to index 2, right after the header
                    // and title.
                    if (!reverseOrder) {
                        items.add(2, new TypedItem(2, new GengenModel(postPid, postGroupId, createfPost.gen, postType)));
                        // When the list grows past 30 items, the item just before the last one is
                        // removed. Example: 31 items after the insert drops index 29, leaving 30.
                        if (items.size() > 30) {
                            items.remove(items.size() - 2);
                        }
                    }
                }
                ((BaseActivity) getActivity()).hideKeyboard();
                commentInput.setText("");
                hideInputContainer();
                EventBus.getInstance().post(70006, null);
                listLoader.attach();

                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Scrolls to where the comment was placed: the last item for sort 0, position 1
                // (the title) for sort 1.
                if (reverseOrder) {
                    recyclerView.getLayoutManager().scrollToPosition(items.size() - 1);
                } else {
                    recyclerView.getLayoutManager().scrollToPosition(1);
                }

                // A recorded clip is discarded through the panel once it has been sent, which also
                // clears voiceInfo through onVoiceDiscarded.
                if (voiceInputPanel.isAdded()) {
                    voiceInputPanel.discardVoice();
                }
                resetInputBar();
            }

        }

        // Runs after every submit attempt, success or failure; it closes whichever dialog
        // submitPost or onClick opened and turns the send button back on.
        @Override
        public void onFinish() {
            super.onFinish();
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
                uploadProgressDialog = null;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (genButton != null) {
                genButton.setEnabled(true);
            }
        }
    };

    /**
     * Holds the post header item built from the last loaded post; each rebuild of items copies it
     * to the front.
     */
    List<TypedItem> headerItems;

    /**
     * The red icon and disabled tap area are used when GroupPraise holds a count for this post; -1
     * there means no stored count, so the server's praise total is shown with the grey icon and
     * the button stays enabled.
     */
    private void refreshLikeState() {
        if (post != null && post.stat != null) {
            int totalLike = post.stat.praise;
            int op = GroupPraise.getPraiseCount(postPid);
            if (op != -1) {
                groupLikeText.setText(String.valueOf(op));
                groupLikeIcon.setImageResource(R.drawable.global_essay_data_like_red);
                groupLikeLayout.setEnabled(false);
            } else {
                groupLikeText.setText(String.valueOf(totalLike));
                groupLikeIcon.setImageResource(R.drawable.global_essay_data_like_grey);
                groupLikeLayout.setEnabled(true);
            }
        } else {
            // Before the post or its stats load, the like button shows zero and can still be
            // tapped.
            groupLikeText.setText("0");
            groupLikeIcon.setImageResource(R.drawable.global_essay_data_like_grey);
            groupLikeLayout.setEnabled(true);
        }
    }

    /**
     * The send button and the reward area share the bar: showing one hides the other.
     */
    public void showGenButton() {
        genButton.setVisibility(View.VISIBLE);
        moneyLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the reward area back using the same p_type rule as the list load: INVISIBLE for type 0,
     * VISIBLE otherwise.
     */
    public void hideGenButton() {
        genButton.setVisibility(View.GONE);
        if (postType == 0) {
            moneyLayout.setVisibility(View.INVISIBLE);
        } else {
            moneyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the send button and the reward area as the comment text becomes non-empty
     * or empty.
     */
    TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            new StringBuilder("samHu beforTextChanged").append(s).append(": ").append(start).append(":").append(after);
            LogHub.uprootAll();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            new StringBuilder("samHu onTextChanged").append(s).append(":").append(start).append(":").append(before).append(":").append(count);
            LogHub.uprootAll();
            // Each branch first checks visibility, so only the first keystroke and the final
            // deletion change the bar. Clearing the text hides the send button even if photos or
            // voice are attached.
            if (s.length() > 0) {
                if (genButton.getVisibility() == View.GONE) {
                    showGenButton();
                }
            } else {
                if (moneyLayout.getVisibility() == View.GONE) {
                    hideGenButton();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            new StringBuilder("samHu afterTextChanged").append(s);
            LogHub.uprootAll();
        }
    };

    /**
     * Playback is stopped on the main thread so it ends as soon as the page loses focus; the
     * player is then released on a new background thread.
     */
    @Override
    public void onPause() {
        super.onPause();
		// 当界面不在最前端的时候暂停播放
		MediaPlayerManager.getInstance().stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayerManager.getInstance().release();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes things one layer at a time: first the keyboard, then an open panel, and only
     * then the page.
     */
    @Override
    public void onBackPressed() {
        // The keyboard is toggled away and the extra input buttons hidden after a short delay.
        if (keyboardShown) {
            toggleSoftInput();
            resetInputBar();
        } else if (inputContainer.getVisibility() == View.VISIBLE) {
            // With a panel open, the extra input buttons are hidden, the like button comes back,
            // and the panel collapses.
            addPhotoButton.setVisibility(View.GONE);
            updateVoiceButton();
            addEmojiButton.setVisibility(View.GONE);
            groupLikeLayout.setVisibility(View.VISIBLE);
            hideInputContainer();
        } else {
            // Any playing voice clip is stopped before the page closes.
            if (VoicePlayer.getInstance().isPlaying()) {
                VoicePlayer.getInstance().stop();
            }
            super.closePage();
        }
    }

    /**
     * Delayed 100 ms so the keyboard or panel has time to close before the like button comes back.
     */
    public void resetInputBar() {
        inputContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                addEmojiButton.setVisibility(View.GONE);
                addPhotoButton.setVisibility(View.GONE);
                groupLikeLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Shared handler for the title bar and input bar; the input bar clicks arrive through
     * DelegatingClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                closePage();
                break;
            case R.id.btnGen:
                String input = commentInput.getEditableText().toString();
                // A comment may hold at most ten emoji tags; above that, a toast is shown and
                // nothing is sent.
                int numEmoji = EmojiPatternMatcher.getInstance().countPackageTags(input);
                if (numEmoji > 10) {
                    ToastBuilder.with(getActivity()).setText("一次最多发送10个表情奥~").show();
                    break;
                }

                // A user who is not logged in is sent to the login screen instead.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    break;
                }

                // Taps do nothing until the post and the user's group permissions have loaded.
                if (post == null || groupPower == null || groupPower.user == null) {
                    break;
                }

                // With a voice clip attached, the audio is uploaded first; its returned URL is put
                // into voiceInfo, and only then does submitPost run.
                if (voiceInfo != null) {

                    if (VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().stop();
                    }
                    // This dialog is kept in loadingDialog, so submitPost reuses it instead of
                    // opening a second one, and postSubmitCallback dismisses it.
                    loadingDialog = new MaterialDialog.Builder(getActivity()).title("").content(R.string.please_wait).progress(true, 0).show();
                    loadingDialog.setCancelable(false);

                    try {
                        AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                                // The upload response is parsed on the UI thread because
                                // submitPost reads views and opens dialogs.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String ret = new String(responseBody, "utf-8");
                                            LogHub.disableTrees();
                                            JSONObject jsonObject = JSONObject.parseObject(ret);
                                            // The upload response is JSON whose url field becomes
                                            // the clip's source sent with the comment.
                                            voiceInfo.sourceName = jsonObject.getString("url");
                                            new StringBuilder("voice url: ").append(voiceInfo.sourceName);
                                            LogHub.clearTrees();

                                            // Automatic server-error toasts are turned off because
                                            // postSubmitCallback shows its own dialog or toast for
                                            // failures.
                                            postSubmitCallback.setIsAutoToastServerError(false);
                                            submitPost(postPid, postGroupId, postType, postSubmitCallback);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                ToastBuilder.with(getActivity()).setText("上传录音失败").show();
                                LogHub.enableTrees();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        };
                        new StringBuilder("upload voice file: ").append(voiceInfo.filePath);
                        LogHub.clearTrees();
                        // The clip is read from its local file path; a missing file ends the send
                        // here without a request.
                        SignedHttpClient.create()
                                .uploadAudio(getActivity(), new File(voiceInfo.filePath), uploadHandler);
                    } catch (FileNotFoundException e) {
                        LogHub.enableTrees();
                    }

                } else {
                    // Text-only or photo comments skip the audio upload and go straight to
                    // submitPost.
                    postSubmitCallback.setIsAutoToastServerError(false);
                    submitPost(postPid, postGroupId, postType, postSubmitCallback);
                }
                break;

            case R.id.edtGen:
                // Tapping the text field collapses an open panel so the keyboard can take its
                // place.
                if (inputContainer.getVisibility() == View.VISIBLE) {
                    inputContainer.setVisibility(View.GONE);
                }
                break;

            case R.id.addPhoto:
                // The add button opens the photo-or-voice chooser panel first; that panel then
                // asks for the photo or voice panel through the callbacks below.
                setInputPanel(InputPanelType.InputPanelSelect);
                break;

            case R.id.txtRight:
                // The more menu needs the loaded post, because its actions are based on the post's
                // owner, top and good state.
                if (post != null) {

                    // The current user owns the post when the account uid equals the post
                    // creator's id.
                    boolean isOwner = AccountManager.getInstance().getUid() == post.user.create_id;

                    boolean isTop = (post.stat != null && post.stat.is_top != 0);
                    boolean isGood = (post.stat != null && post.stat.good != 0);

                    GroupPowerCache.getInstance();
                    GroupPower currentGroupPower = groupPower;
                    // GroupPowerCache.buildNotifyTypes turns permissions and post state into the
                    // action codes for the dialog; without permission data only code 9 is offered,
                    // which opens the report screen.
                    int[] targets = currentGroupPower != null && currentGroupPower.post != null
                            ? GroupPowerCache.buildNotifyTypes(currentGroupPower.post, isOwner, isTop, isGood, postType, modifyUser, modifyAdmin)
                            : new int[]{9};

                    ShareDialog shareDialog = new ShareDialog();
                    // Each selected code is handled below; codes not listed are ignored.
                    shareDialog.setTargetActions(post, targets, new ShareCallback() {
                        @Override
                        public void onSelected(int type) {
                            switch (type) {
                                // Code 7 deletes the post and, on success, closes the activity
                                // after notifying the list screens.
                                case 7:
                                    GroupApi.deletePost(getActivity(), post.gid, post.pid, post.p_type, new JsonHttpHandler<Resp>() {
                                        @Override
                                        public void onOk(Resp resp) {
                                            if (resp.dm_error == 0) {
                                                ToastBuilder.with(getActivity()).setText("").show();
                                                // The praisePosition from the request extras goes
                                                // out with event 30010 so the sender can find the
                                                // deleted post.
                                                EventBus.getInstance().post(30010, praisePosition);
                                                EventBus.getInstance().post(20005, null);
                                                getActivity().finish();
                                            } else {
                                                ToastBuilder.with(getActivity()).setText("").show();
                                            }
                                        }
                                    });
                                    break;

                                // Code 8 shares the post to a group through MessageManager.
                                case 8:
                                    MessageManager.getInstance().sharePostToGroup(getActivity(), post);
                                    break;

                                // Code 9 opens the report screen for this post.
                                case 9:
                                    AppNavigator.openPostReport(getActivity(), post.gid, post.pid);
                                    break;

                                // Code 10 pins the post and posts event 30012 on success.
                                case 10:
                                    GroupApi.setPostTop(getActivity(), post.gid, post.pid, new JsonHttpHandler<Resp>() {
                                        @Override
                                        public void onOk(Resp resp) {
                                            if (resp.dm_error == 0) {
                                                ToastBuilder.with(getActivity()).setText("帖子置顶成功").show();
                                                EventBus.getInstance().post(30012, null);
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            new StringBuilder("samHu top -- ").append(getResponseStr());
                                            LogHub.uprootAll();
                                        }
                                    });
                                    break;
                                // Code 11 unpins the post and posts event 30012 on success.
                                case 11:
                                    GroupApi.cancelPostTop(getActivity(), post.gid, post.pid, new JsonHttpHandler<Resp>() {
                                        @Override
                                        public void onOk(Resp resp) {
                                            if (resp.dm_error == 0) {
                                                ToastBuilder.with(getActivity()).setText("帖子取消置顶成功").show();
                                                EventBus.getInstance().post(30012, null);
                                            }
                                        }
                                    });
                                    break;

                                // Code 14 marks the post as good; request building can throw
                                // UnsupportedEncodingException, which ends in a failure toast.
                                case 14:
                                    try {
                                        GroupApi.setPostGood(post.pid, post.gid, new JsonHttpHandler<Resp>() {
                                            @Override
                                            public void onOk(Resp resp) {
                                                if (resp.dm_error == 0) {
                                                    ToastBuilder.with(getActivity()).setText("帖子加精成功").show();
                                                    // The local good flag is updated so the next menu
                                                    // build offers the opposite action without a reload.
                                                    post.stat.good = 1;
                                                    EventBus.getInstance().post(300021, postPid);
                                                }
                                            }
                                        });
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        ToastBuilder.with(getActivity()).setText("帖子加精失败").show();
                                    }
                                    break;

                                // Code 15 removes the good mark, clearing the local flag on
                                // success.
                                case 15:
                                    try {
                                        GroupApi.cancelPostGood(post.pid, post.gid, new JsonHttpHandler<Resp>() {
                                            @Override
                                            public void onOk(Resp resp) {
                                                if (resp.dm_error == 0) {
                                                    ToastBuilder.with(getActivity()).setText("帖子取消加精成功").show();
                                                    post.stat.good = 0;
                                                    EventBus.getInstance().post(300022, postPid);
                                                }
                                            }
                                        });
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        ToastBuilder.with(getActivity()).setText("帖子取消加精失败").show();
                                    }
                                    break;

                                // Code 16 opens the editor for this post.
                                case 16:
                                    AppNavigator.openEditPost(getActivity(), postPid);
                                    break;


                            }
                        }
                    });
                    shareDialog.showDialog(getActivity());

                }
                break;

            case R.id.addEmoji:
                setInputPanel(InputPanelType.InputPanelEmoji);
                break;
            // Opens the coin dialog for this post; the chosen amount is passed on to the adapter's
            // visible items.
            case R.id.layMoney:
                if (post != null) {
                    CoinDialogHelper.INSTANCE.showCoinDialogWithCallback(getActivity(), postPid, postGroupId, new CoinDialogHelper.CoinSelectListener() {
                        @Override
                        public void onCoinSelected(int amount) {
                            adapter.refreshVisibleItems(postPid, amount);
                        }
                    });
                }
                break;
            // Praise is sent with the current server praise count, or 0 when stats are missing;
            // the button state is updated through event 70007 and refreshLikeState.
            case R.id.layGroupLike:
                if (post != null) {
                    GroupPraise.getInstance().praisePost(postGroupId, postPid, post.stat != null ? post.stat.praise : 0);
                }
                break;
        }

    }

    /**
     * Wait dialog for voice upload and text submission; postSubmitCallback's onFinish dismisses it
     * and sets it to null.
     */
    MaterialDialog loadingDialog;
    /**
     * Percentage dialog used while pictures upload.
     */
    MaterialDialog uploadProgressDialog;
    MaterialDialog.Builder uploadDialogBuilder;

    /**
     * Sends a reply. With photos it only starts PictureUploader, and onComplete makes the create
     * call; otherwise it calls createFPost directly with the input text and any voice clip.
     */
    public void submitPost(int pid, int gid, int pType, JsonHttpHandler<CreatefPost> postSubmitCallback) {
        IntTriple intTriple = null;
        // Photo comments skip the empty-text check, so pictures alone are a valid reply.
        if (photoPaths != null && photoPaths.size() > 0) {
            genButton.setEnabled(false);

            uploadDialogBuilder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.uplodefile_progress_dialog)
                    .content(R.string.please_wait);
            // A determinate 0 to 100 bar, formatted as a percent, fed by onProgress.
            uploadDialogBuilder.progress(false, 100);
            uploadDialogBuilder.progressPercentFormat(NumberFormat.getPercentInstance());
            uploadProgressDialog = DialogBuilder.create(uploadDialogBuilder).show();
            uploadProgressDialog.setCancelable(false);

            // Compression passes an explicit IntTriple config to the uploader; without it the
            // config is null.
            PictureUploader.create(getActivity(), photoPaths, this).setConfig(compressImages ? new IntTriple(800, 800, 200) : intTriple).start();
        } else {

            // The dialog opened by the voice-upload path is reused; a new one is made only when
            // none is open.
            if (loadingDialog == null) {
                loadingDialog = new MaterialDialog.Builder(getActivity()).title("").content(R.string.please_wait).progress(true, 0).show();
                loadingDialog.setCancelable(false);
            }
            // Without text and without a voice clip nothing is sent: the toast shows and the wait
            // dialog is closed at once.
            if (!StringUtils.isNotBlank(commentInput.getEditableText().toString()) && voiceInfo == null) {
                ToastBuilder.with(getActivity()).setText("跟帖内容不能为空").show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                return;
            }
            // The send button stays disabled until postSubmitCallback's onFinish turns it back on,
            // so a double tap cannot send twice.
            genButton.setEnabled(false);
            PostNewsApi.createFPost(pid, gid, pType, commentInput.getEditableText().toString(), null, voiceInfo, postSubmitCallback);
        }

    }

    /**
     * Progress updates stop once the bar has reached its maximum or the dialog was cancelled.
     */
    @Override
    public void onProgress(int progress) {
        if (uploadProgressDialog.getCurrentProgress() != uploadProgressDialog.getMaxProgress() && !uploadProgressDialog.isCancelled()) {
            uploadProgressDialog.setProgress(progress);
        }
    }

    /**
     * Shows the total picture count and the index being uploaded.
     */
    @Override
    public void onStatus(int total, int current) {
        uploadProgressDialog.setContent(total + "张," + "正在上传第:" + current + "");
    }

    /**
     * Called when all pictures are uploaded; mPics carries the uploaded references, which are sent
     * with the text and voice clip using the post's current ids.
     */
    @Override
    public void onComplete(int target, ArrayList<String> mPics) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.setContent("");
        }
        postSubmitCallback.setIsAutoToastServerError(false);
        PostNewsApi.createFPost(postPid, postGroupId, postType, commentInput.getEditableText().toString(), mPics, voiceInfo, postSubmitCallback);
    }

    /**
     * Every receiver registered in initViews and onStart is removed here, and open dialogs are
     * closed so they do not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(reloadListener);
        EventBus.getInstance().unregister(positiveRefreshListener);
        EventBus.getInstance().unregister(positiveReloadListener);
        EventBus.getInstance().unregister(deleteItemListener);
        EventBus.getInstance().unregister(reloadOrderListener);
        EventBus.getInstance().unregister(refreshPraiseListener);
        EventBus.getInstance().unregister(rewardListener);
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // loadingDialog is dismissed but kept, so a later submitPost would reuse the dismissed
        // instance.
        uploadProgressDialog = null;
        uploadDialogBuilder = null;
    }

    /**
     * Created in initViews over items and the adapter; asks onPageRequested for more comments at
     * the end of the list.
     */
    LoadMoreHelper listLoader;

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingAndNoneView;
    }

    private String groupName;

    /**
     * Appends the next page of comments to items; unlike postListCallback it never clears the list
     * or touches the header.
     */
    JsonHttpHandler<GroupPostGet> loadMoreCallback = new JsonHttpHandler<GroupPostGet>() {
        @Override
        public void onOk(GroupPostGet data) {
            if (data.dm_error == 0) {
                // Cursor and remaining count are updated only when the page has comments; an empty
                // page leaves them as they were.
                if (data.children != null && data.children.size() > 0) {
                    List<Gen> gens = data.children;
                    lastFloor = data.last_floor;
                    restCount = data.rest_count;
                    if (restCount <= 0) {
                        listLoader.setEnabled(false);
                    }

                    for (int i = 0; i < gens.size(); i++) {
                        // Load-more items use requestPostId and groupId from the request, while
                        // first-page items use the ids returned with the post.
                        items.add(new TypedItem(2, new GengenModel(requestPostId, groupId, gens.get(i), postType)));
                    }
                } else {
                    LogHub.uprootAll();
                }

                listLoader.attach();

                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Reports every load outcome to LoadMoreHelper, so its loading indicator ends in both
        // cases.
        @Override
        public void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            updateLoadMoreState(success);
        }
    };

    /**
     * Stores the chosen photos and compression choice, then updates the send button and the photo
     * count.
     */
    @Override
    public void onPhotosChanged(List<String> photoPaths, boolean compressImage) {
        this.photoPaths = photoPaths;
        compressImages = compressImage;
        refreshInputState();
    }

    /**
     * Deletes the last emoji tag at the end of the input instead of a single character.
     */
    @Override
    public void onEmojiDelete() {
        EmojiInputHelper
.deleteTrailingEmojiTag(commentInput);
    }

    /**
     * Appends the emoji's name text to the end of the input, not at the cursor.
     */
    @Override
    public void onEmojiSelected(EmojiInfoWrapper emojiInfoWrapper) {
        commentInput.getEditableText().append(emojiInfoWrapper.emojiInfo.name);
    }

    /**
     * The states setInputPanel moves between; Select is the photo-or-voice chooser that leads to
     * Photo and Voice.
     */
    private enum InputPanelType {
        InputPanelNone,
        InputPanelKeyboard,
        InputPanelSelect,
        InputPanelPhoto,
        InputPanelVoice,
        InputPanelEmoji
    }

    /**
     * From the chooser panel: switch to the photo picker panel.
     */
    @Override
    public void onAddPhotoClick() {
        setInputPanel(InputPanelType.InputPanelPhoto);
    }

    /**
     * From the chooser panel: switch to the voice recording panel.
     */
    @Override
    public void onAddVoiceClick() {
        setInputPanel(InputPanelType.InputPanelVoice);
    }

    /**
     * Keeps the finished recording so the next send uploads it, and shows the voice indicator.
     */
    @Override
    public void onVoiceReady(RecordInfo voiceFileInfo) {
        this.voiceInfo = voiceFileInfo;
        refreshInputState();
    }

    /**
     * Forgetting the clip hides the indicator and, if there are no photos either, the send button.
     */
    @Override
    public void onVoiceDiscarded() {
        this.voiceInfo = null;
        refreshInputState();
    }

    /**
     * Brings the send button, the chooser panel's photo count and its voice indicator in line with
     * what is attached; photoAndVoiceFragment has to exist at this point.
     */
    private void refreshInputState() {
        if ((photoPaths != null && !photoPaths.isEmpty()) || voiceInfo != null) {
            showGenButton();
        } else {
            hideGenButton();
        }
        if (photoPaths != null && !photoPaths.isEmpty()) {
            photoAndVoiceFragment.setPhotoCount(photoPaths.size());
        } else {
            photoAndVoiceFragment.setPhotoCount(0);
        }
        if (voiceInfo != null) {
            photoAndVoiceFragment.voiceIndicator.setVisibility(View.VISIBLE);
        } else {
            photoAndVoiceFragment.voiceIndicator.setVisibility(View.INVISIBLE);
        }
        updateVoiceButton();
    }

    /**
     * The attachment marker appears only while the add button is showing and a photo or voice clip
     * is attached; otherwise it is INVISIBLE.
     */
    final void updateVoiceButton() {
        if (addPhotoButton.getVisibility() == View.VISIBLE && ((photoPaths != null && !photoPaths.isEmpty()) || voiceInfo != null)) {
            newPhotoOrVoiceButton.setVisibility(View.VISIBLE);
        } else {
            newPhotoOrVoiceButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHub.disableTrees();
    }

    /**
     * After recreation the FragmentManager brings back panel fragments that this instance never
     * created; they are found here by type and rewired to this fragment.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogHub.disableTrees();
        if (savedInstanceState != null) {
            LogHub.disableTrees();
            resetInputBar();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> addedFragments = fragmentManager.getFragments();
            // Each restored fragment except this one is hidden so no panel shows on top after the
            // restore.
            for (Fragment fragment : addedFragments) {
                if (fragment instanceof InputAddPhotoFragment) {
                    inputAddPhotoFragment = (InputAddPhotoFragment) fragment;
                    inputAddPhotoFragment.photoListener = this;
                } else if (fragment instanceof PhotoAndVoiceFragment) {
                    photoAndVoiceFragment = (PhotoAndVoiceFragment) fragment;
                    photoAndVoiceFragment.setActionListener(this);
                } else if (fragment instanceof VoiceInputPanelFragment) {
                    voiceInputPanel = (VoiceInputPanelFragment) fragment;
                    voiceInputPanel.setCallback(this);
                } else if (fragment instanceof EmojiInputPanelFragment) {
                    emojiInputPanel = (EmojiInputPanelFragment) fragment;
                    emojiInputPanel.setDeleteListener(this);
                } else if (fragment instanceof PostAndNewsDetailFragment && fragment != this) {
                    // Other copies of this detail fragment left in the manager are removed.
                    transaction.remove(fragment);
                }
                if (fragment != this) {
                    transaction.hide(fragment);
                }
            }
            // A panel the manager did not restore is created fresh with its callback; it is added
            // to the container only when setInputPanel first shows it.
            if (inputAddPhotoFragment == null) {
                inputAddPhotoFragment = new InputAddPhotoFragment();
                inputAddPhotoFragment.photoListener = this;
                transaction.hide(inputAddPhotoFragment);
            }
            if (photoAndVoiceFragment == null) {
                photoAndVoiceFragment = new PhotoAndVoiceFragment();
                photoAndVoiceFragment.setActionListener(this);
                transaction.hide(photoAndVoiceFragment);
            }
            if (voiceInputPanel == null) {
                voiceInputPanel = new VoiceInputPanelFragment();
                voiceInputPanel.setCallback(this);
                transaction.hide(voiceInputPanel);
            }
            if (emojiInputPanel == null) {
                emojiInputPanel = new EmojiInputPanelFragment();
                emojiInputPanel.setDeleteListener(this);
                transaction.hide(emojiInputPanel);
            }
            // State loss is allowed because this runs during restoration, and the input area then
            // starts in the None state.
            transaction.commitAllowingStateLoss();
            setInputPanel(InputPanelType.InputPanelNone);
        }
    }

    /**
     * Requests the next page only after a first load has put items in the list and while the
     * server reports more; the start floor is lastFloor and the sort follows the current order.
     */
    @Override
    public void onPageRequested(int pageIndex, int pageSize) {
        if (items != null && items.size() > 0 && restCount > 0) {
            if (reverseOrder) {
                new StringBuilder("tiny -- last_floor =").append(lastFloor);
                LogHub.uprootAll();
                PostNewsApi.getGroupPosts(requestPostId, groupId, lastFloor, this.pageSize, 0, loadMoreCallback);
            } else {
                PostNewsApi.getGroupPosts(requestPostId, groupId, lastFloor, this.pageSize, 1, loadMoreCallback);
            }
        }
    }

    /**
     * Passes the outcome to LoadMoreHelper so it can end its loading state or show a failure.
     */
    public void updateLoadMoreState(boolean success) {
        if (success) {
            listLoader.onLoadSuccess();
        } else {
            listLoader.onLoadFailure();
        }
    }

    /**
     * Event 70008 carries a PostReward. When its group and post match the header item, the
     * header's reward stat and the bar total both grow by its amount.
     */
    EventReceiver rewardListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70008) {
                final PostReward postReward = (PostReward) data;
                // Rewards for other groups are ignored; the check uses the requested groupId.
                if (groupId == postReward.gid) {
                    for (final TypedItem item : items) {
                        Object itemData = item.getData();
                        if (itemData instanceof PostDetail) {
                            PostDetail postDetail = (PostDetail) itemData;
                            if (postDetail.pid == postReward.pid) {
                                // The header stat is changed on the calling thread, and only the
                                // adapter refresh and bar text run on the UI thread.
                                postDetail.stat.reward = postDetail.stat.reward + postReward.reward;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        rewardTotal = rewardTotal + postReward.reward;
                                        moneyText.setText(String.valueOf(rewardTotal));
                                    }
                                });
                                // Only the first matching header is updated, because a reward is
                                // counted once.
                                break;
                            }
                        }
                    }
                }
            }
            return 0;
        }
    };


    /**
     * Event 70007 recomputes the like button from GroupPraise and the post's stats, on the UI
     * thread.
     */
    EventReceiver refreshPraiseListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            if (eventId == 70007) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLikeState();
                    }
                });
            }
            return 0;
        }
    };
}
