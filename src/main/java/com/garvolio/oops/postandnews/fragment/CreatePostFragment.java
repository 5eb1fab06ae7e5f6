/*
 * Runs the screen for writing a group post, or for editing one, and sends the result to the
 * server. Launch extras pick new or edit mode, a topic-only mode and an attachment kind; in new
 * mode initTabFragments builds the tab strip and hidden sub-page fragments at once, while in edit
 * mode editCallback builds them once the post has loaded. The static postParam and selectedPics
 * hold the request being built and are shared with other screens, so initData recreates them and
 * postCallback nulls them after a successful post. Title and body text carry '#name#' topics that
 * are tracked in titleTopics and contentTopics and removed or skipped as whole units. Publishing
 * goes from onClick to submitPost, which may first upload a local micro video; uploadFiles and
 * submitRequest then upload pictures and send either createPost or modifyPost. initData and the
 * listeners use views found in initViews, so those lookups must come first.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrorel.widget.IconTabLayout;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.PictureUploader;
import com.garvolio.infrastructure.image.IntTriple;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TagLayout;
import com.garvolio.infrastructure.util.CalendarHelper;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ListItem;
import com.garvolio.oops.common.MenuDialog;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiInputHelper;
import com.garvolio.oops.emoji.EmojiPatternMatcher;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.ui.EmojiInfoListener;
import com.garvolio.oops.emoji.ui.EmojiInputPanelFragment;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.fragment.manager.GroupManagerTitleBar;
import com.garvolio.oops.group.pojo.GroupPostPrefixList;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.PostTypeNames;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;
import com.garvolio.oops.postandnews.pojo.CreatePostParam;
import com.garvolio.oops.postandnews.pojo.CreatePostResult;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.pojo.Post;
import com.garvolio.oops.postandnews.pojo.VideoInfo;
import com.garvolio.oops.postandnews.tabs.DefaultTabProvider;
import com.garvolio.oops.postandnews.tabs.PostAwareTabProvider;
import com.garvolio.oops.postandnews.tabs.PosterTabProvider;
import com.garvolio.oops.postandnews.tabs.RouteTabProvider;
import com.garvolio.oops.postandnews.tabs.TabProvider;
import com.garvolio.oops.postandnews.tabs.VoteTabProvider;
import com.garvolio.oops.postandnews.tools.MicroVideoUtil;
import com.garvolio.oops.raisefund.BaseUploadSwipeFragment;
import com.garvolio.oops.share.ShareManager;
import com.garvolio.oops.share.SharePlatformManager;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.topic.TopicEntity;
import com.garvolio.oops.topic.TopicLinkifier;
import com.garvolio.oops.topic.fragment.TopicAddFragment;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 发帖页面
 */
public class CreatePostFragment extends BaseUploadSwipeFragment
        implements View.OnClickListener, IconTabLayout.OnTabSelectedListener,
        JsonHttpHandler.ExceptionUiHost, PictureUploader.Callback, TagLayout.TagItemClickListener,
        EmojiInfoListener {
    /**
     * Static switch read by uploadFiles: when true the uploader gets an IntTriple(800, 800, 230)
     * config, otherwise it gets null. Being static, its value is shared by every instance and
     * outlives this screen.
     */
    public static boolean compressPicture = false;
    /**
     * Local picture paths chosen for the post. initData sets a new empty list, submitPost copies
     * it into photoUrls, and a successful post sets it to null.
     */
    public static ArrayList<String> selectedPics;
    /**
     * Request being built. It is static so other classes can read and write the same object. It is
     * recreated in initData and set to null in postCallback.onOk, which is why
     * deleteLocalVideoFiles checks it for null first.
     */
    public static CreatePostParam postParam;
    /**
     * Set by openTopicPicker to "from_input" or "from_tab" before the picker opens. openFragment
     * reads it to decide whether the leading '#' still has to be inserted. The starting value
     * matches neither of those, but openTopicPicker is the only shown path that starts the picker
     * with request code 10000.
     */
    private static String topicSource = "form_tab";
    /**
     * Either "edt_title_focus" or "edt_content_focus". openTopicPicker sets it from title focus,
     * and openFragment uses it to choose which edit gets the picked topic.
     */
    private static String topicFocus = "edt_title_focus";
    /**
     * Chosen in initTabFragments. It supplies both the tabs and the fragment classes that
     * onTabSelected shows or hides, and it stays null until initTabFragments has run.
     */
    private TabProvider subPageProvider = null;
    private boolean isEdit = false;
    /**
     * Post type for a new post. initTabFragments sets it from createPostWay (1 photo, 7 video, 5
     * vote, 8 poster, 4 route, 6 music), and submitPost writes it to p_type and uses it to look up
     * the single p_tag name.
     */
    private int postType = 1;
    private int groupId;
    /**
     * Launch extra "create_post_way", default 111. It selects the tab provider and default
     * sub-page in initTabFragments, and titleSyncListener uses it to choose which attachment title
     * can fill an empty post title.
     */
    private int createPostWay;
    private int postId;
    private boolean isTopic;
    private String topicName;
    private View contentLayout;
    /**
     * Integer.MIN_VALUE means no baseline yet. The first global layout stores the visible bottom
     * of contentLayout here, and any later layout with a smaller bottom is read as the soft
     * keyboard being open.
     */
    private int keyboardTop = Integer.MIN_VALUE;
    /**
     * True while the layout listener thinks the keyboard is open. It lets the panel container be
     * hidden once per keyboard opening rather than on every layout pass.
     */
    private boolean keyboardShown = false;
    /**
     * Post returned by editCallback. initTabFragments passes it to the post-aware tab provider,
     * and submitPost copies its p_tag and p_type in edit mode.
     */
    private Post editingPost;
    private Platform weiboPlatform;
    private Platform qzonePlatform;
    /**
     * The same list object as floorTagLayout.getSrcTags(), so items added or removed here show up
     * after refreshTags. It is assigned only when not editing, and the floor views are hidden in
     * edit mode.
     */
    private ArrayList<ListItem> floorItems;
    /**
     * Floor numbers as typed, kept at the same indexes as floorItems: both are appended together
     * in the add-floor dialog and removed at the same index in onEditClick. submitPost copies them
     * into luck_floor.
     */
    private final ArrayList<String> luckFloorTexts = new ArrayList<>();
    /**
     * Delivers the delayed messages sent here: the keyboard toggle after the floor dialog, the
     * element pickers, and the edit-loaded event.
     */
    private ElementPickerHandler handler = new ElementPickerHandler(this);
    /**
     * The four itinerary fields are copied from postParam in submitRequest. postCallback.onOk sets
     * postParam to null before it adds the calendar event, so it needs these copies.
     */
    private String itineraryTitle;
    private Long itineraryTime;
    private String itineraryContent;
    private String itineraryLocation;
    /**
     * One-shot flag set just before a prefix is inserted into the title, so the title TextWatcher
     * skips that single change instead of testing it for '#'.
     */
    boolean prefixSelected;
    /**
     * Counter stored in each new TopicEntity and incremented after every topic inserted from the
     * picker, so every topic gets a distinct number.
     */
    private int topicIndex;
    private GestureDetectorCompat gestureDetector;
    /**
     * Topic strings in "#name#" form, in the order they were added. The key and click listeners
     * search the edit text for them in that order.
     */
    List<TopicEntity> titleTopics = new ArrayList<>();
    List<TopicEntity> contentTopics = new ArrayList<>();
    /**
     * Title prefixes loaded by prefixCallback. They are the items of the prefix menu.
     */
    List<String> prefixes = new ArrayList<>();

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout params and the caller adds
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_create_post, container, false);
    }

    @Override
    public final void initViews() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loading_and_none);
        scrollView = (ScrollView) findViewInFragment(R.id.scrollView);
        titleEdit = (MaterialEditText) findViewInFragment(R.id.edtPostTitle);
        prefixSelectIcon = (ImageView) findViewInFragment(R.id.iv_prefix_select);
        contentEdit = (EmojiconEditText) findViewInFragment(R.id.edtPostContent);
        contentLayout = findViewInFragment(R.id.layCreatePost);
        tabLayout = (IconTabLayout) findViewInFragment(R.id.createPostTabLayout);
        frameContainer = findViewInFragment(R.id.frameContainer);
        // The publish text is looked up inside the title bar rather than in the fragment layout.
        rightTextView = (TextView) titleBar.findViewById(R.id.rightText);
        snsLayout = findViewInFragment(R.id.sns_layout);
        weiboIcon = (ImageView) findViewInFragment(R.id.imgSnsWeibo);
        qzoneIcon = (ImageView) findViewInFragment(R.id.imgSnsQzone);
        weiboLayout = findViewInFragment(R.id.laySnsWeibo);
        qzoneLayout = findViewInFragment(R.id.laySnsQzone);
        floorTagLayout = (TagLayout) findViewInFragment(R.id.floorLayTag);
        addFloorText = (TextView) findViewInFragment(R.id.txtAddFloor);
        // Floor tags are shown on one scrollable row.
        floorTagLayout.setIsSingleShow(true);
        floorTagLayout.setScrollable(true);
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public final void initData() {
        disableAnimation();
        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setRightText("发布", this);
        titleBar.setRightTextColor(getResources().getColor(R.color.oops_2));

        // Each start of the screen replaces the shared static request and picture list, dropping
        // values left by an earlier draft.
        postParam = new CreatePostParam();
        selectedPics = new ArrayList<>();
        // The chained assignment puts the group id in both the field and postParam.gid. A missing
        // extra gives 0, and bindViews also uses this id to fetch prefixes.
        groupId = postParam.gid = delegate.getRequest().getIntExtra("group_id", 0);
        createPostWay = delegate.getRequest().getIntExtra("create_post_way", 111);
        postId = delegate.getRequest().getIntExtra("post_id", 0);
        isEdit = delegate.getRequest().getBooleanExtra("isEdit", false);
        isTopic = delegate.getRequest().getBooleanExtra("is_topic", false);
        topicName = delegate.getRequest().getStringExtra("topic_name");
        // Topic mode with a non-blank name shows "#name#" as the title. A blank name falls back to
        // the fixed title text.
        if (isTopic && StringUtils.isNotBlank(topicName)) {
            titleBar.setTitleText("#" + topicName + "#");
        } else {
            titleBar.setTitleText("编辑帖子");
        }

        // The detector is fed from the scroll view's touch listener and handled by GestureHandler.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureHandler());
        weiboPlatform = SharePlatformManager.getInstance().getPlatform(0);
        qzonePlatform = SharePlatformManager.getInstance().getPlatform(4);
        // Both receivers are unregistered in onDestroy. snsListener responds to platform
        // authorization results and titleSyncListener fills an empty title.
        EventBus.getInstance().register(20008, snsListener);
        EventBus.getInstance().register(40008, titleSyncListener);
        // Edit mode hides the lucky-floor UI and builds no tabs yet, because editCallback calls
        // initTabFragments once the post arrives. New mode builds the tabs now and binds
        // floorItems to the tag layout's own list.
        if (isEdit) {
            floorTagLayout.setVisibility(View.GONE);
            addFloorText.setVisibility(View.GONE);
        } else {
            initTabFragments();
            floorTagLayout.setVisibility(View.VISIBLE);
            addFloorText.setVisibility(View.VISIBLE);
            floorItems = floorTagLayout.getSrcTags();
            floorTagLayout.refreshTags();
        }
    }

    @Override
    public final void bindViews() {
        // Edit mode shows the loading view and asks for the post, with the answer handled in
        // editCallback. Its clickForRefresh calls this method again, which also fetches the
        // prefixes a second time.
        if (isEdit) {
            loadingView.setVisibility(View.VISIBLE);
            postParam.isEdit = true;
            PostNewsApi.getGroupPosts(postId, groupId, 0, 30, 0, editCallback);
            snsLayout.setVisibility(View.GONE);
        } else {
            postParam.isEdit = false;
            loadingView.setVisibility(View.GONE);
            snsLayout.setVisibility(View.VISIBLE);
            // Icons show as chosen only when the platform is authorized and its flag is set in
            // postParam.
            updateSnsIcons();
        }
        // Prefixes are fetched in both modes. The prefix icon becomes visible only once at least
        // one prefix arrives.
        GroupApi.getGroupPrefixes(groupId, prefixCallback);
    }

    @Override
    public final void initListeners() {
        // Each click goes through DelegatingClickListener to this fragment's onClick, which
        // switches on the view id.
        titleEdit.setOnClickListener(new DelegatingClickListener(this));
        prefixSelectIcon.setOnClickListener(new DelegatingClickListener(this));
        contentEdit.setOnClickListener(new DelegatingClickListener(this));
        rightTextView.setOnClickListener(new DelegatingClickListener(this));
        qzoneLayout.setOnClickListener(new DelegatingClickListener(this));
        weiboLayout.setOnClickListener(new DelegatingClickListener(this));
        addFloorText.setOnClickListener(new DelegatingClickListener(this));
        floorTagLayout.setTagItemClick(this);

        // One-element array so the anonymous watcher can keep the text as it was before each
        // change. A captured local variable must be final, so the holder is used instead.
        final String[] contentStr = new String[1];
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                new StringBuilder("tiny beforeTextChanged -- s --").append(s).append(";start -- ").append(start)
                        .append(";after -- ").append(after).append(";count --").append(count);
                LogHub.uprootAll();
                // Snapshot of the old text that afterTextChanged compares against.
                contentStr[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new StringBuilder("tiny afterTextChanged -- s --").append(s);
                LogHub.uprootAll();

                // Opens the topic picker when exactly one character was added and the character
                // just before the caret is '#' or the full-width '＃'. For example "go" becomes
                // "go#" with the caret at 3: the length grows by 1 and charAt(2) is '#', so the
                // picker opens. Pasting "##" grows the length by 2 and does nothing.
                int selectionStart = contentEdit.getSelectionStart();
                if (s != null) {
                    if (StringUtils.isNotBlank(contentStr[0])) {
                        if (s.toString().length() - contentStr[0].length() == 1 && selectionStart > 0) {//长度+1,多加了一个#
                            if (String.valueOf(s.toString().charAt(selectionStart - 1)).equalsIgnoreCase("#") ||
                                    (String.valueOf(s.toString().charAt(selectionStart - 1)).equalsIgnoreCase("＃"))) {
                                openTopicPicker("from_input");
                            }
                        }
                    } else {
                        if (s.toString().equals("#") || s.toString().equals("＃")) {
                            openTopicPicker("from_input");
                        }
                    }
                }
            }
        });

        final String[] titleStr = new String[1];
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                new StringBuilder("tiny beforeTextChanged -- s --").append(s).append(";start -- ").append(start)
                        .append(";after -- ").append(after).append(";count --").append(count);
                LogHub.uprootAll();
                titleStr[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new StringBuilder("tiny afterTextChanged -- s --").append(s);
                LogHub.uprootAll();

                // A prefix insert from the menu sets this flag. Clearing it here lets the next
                // real edit be checked again.
                if (prefixSelected) {
                    prefixSelected = false;
                    return;
                }

                // Same '#' detection as the body watcher, applied to the title.
                int selectionStart = titleEdit.getSelectionStart();
                if (s != null) {
                    if (StringUtils.isNotBlank(titleStr[0])) {
                        if (s.toString().length() - titleStr[0].length() == 1 && selectionStart > 0) {//长度+1,多加了一个#
                            if (String.valueOf(s.toString().charAt(selectionStart - 1)).equalsIgnoreCase("#") ||
                                    (String.valueOf(s.toString().charAt(selectionStart - 1)).equalsIgnoreCase("＃"))) {
                                openTopicPicker("from_input");
                            }
                        }
                    } else {
                        if (s.toString().equals("#") || s.toString().equals("＃")) {
                            openTopicPicker("from_input");
                        }
                    }
                }
            }
        });
        // Backspace in the body removes a whole topic when the caret is inside it or just after
        // it. Example: in "ab#run#cd" the topic "#run#" is found at 2 with length 5, so a caret at
        // 3 to 7 turns the text into "abcd", puts the caret at 2, drops the entity and highlights
        // again. Returning true consumes the key, so the usual single-character delete does not
        // run as well.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                new StringBuilder("tiny onkeyListener v--").append(v).append(";keyCode ---").append(keyCode)
                        .append(";event --").append(event);
                LogHub.uprootAll();
                EmojiconEditText editText = contentEdit;
                List<TopicEntity> topicEntities = contentTopics;
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectStart = editText.getSelectionStart();
                    int start = 0;
                    for (int i = 0; i < topicEntities.size(); i++) {
                        // Each search starts at the previous match, so topics are matched in list
                        // order. The same name appearing twice is matched at successive positions.
                        start = editText.getEditableText().toString().indexOf(topicEntities.get(i).topicName, start);
                        if (start != -1) {
                            if (selectStart != 0 && selectStart > start && selectStart <= (start + topicEntities.get(i).topicName.length())) {
                                String srcStr = editText.getEditableText().toString();
                                String newStr = srcStr.substring(0, start) + srcStr.substring(start + topicEntities.get(i).topicName.length());
                                editText.setText(newStr);
                                topicEntities.remove(i);
                                editText.setSelection(start);
                                // The reference comparison picks the highlight routine that
                                // belongs to the edit being changed.
                                if ((Object) editText == titleEdit) {
                                    highlightTitleTopics();
                                } else {
                                    highlightContentTopics();
                                }
                                return true;
                            }
                        } else {
                            start += topicEntities.get(i).topicName.length();
                        }
                    }
                }
                return false;
            }
        });
        // Title version of the whole-topic backspace: it uses titleTopics and the same (start,
        // start + length] caret range, then highlights again.
        titleEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                EditText editText = titleEdit;
                List<TopicEntity> topicEntities = titleTopics;
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectStart = editText.getSelectionStart();
                    int start = 0;
                    for (int i = 0; i < topicEntities.size(); i++) {
                        start = editText.getEditableText().toString().indexOf(topicEntities.get(i).topicName, start);
                        if (start != -1) {
                            if (selectStart != 0 && selectStart > start && selectStart <= (start + topicEntities.get(i).topicName.length())) {
                                String srcStr = editText.getEditableText().toString();
                                String newStr = srcStr.substring(0, start) + srcStr.substring(start + topicEntities.get(i).topicName.length());
                                editText.setText(newStr);
                                topicEntities.remove(i);
                                editText.setSelection(start);
                                if ((Object) editText == titleEdit) {
                                    highlightTitleTopics();
                                } else {
                                    highlightContentTopics();
                                }
                                return true;
                            }
                        } else {
                            start += topicEntities.get(i).topicName.length();
                        }
                    }
                }
                return false;
            }
        });
        // A tap in the body moves the caret to the end of any topic it lands in, with both ends
        // counted, so the caret is not left inside a topic. Example: "#run#" at 2 to 7 with a tap
        // at caret 4 moves the caret to 7.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiconEditText editText = contentEdit;
                List<TopicEntity> topicEntities = contentTopics;
                int selectStart = editText.getSelectionStart();
                int start = 0;
                for (int i = 0; i < topicEntities.size(); i++) {
                    start = editText.getEditableText().toString().indexOf(topicEntities.get(i).topicName, start);
                    if (start != -1) {
                        if (selectStart >= start && selectStart <= (start + topicEntities.get(i).topicName.length())) {
                            editText.setSelection(start + topicEntities.get(i).topicName.length());
                            break;
                        }
                    } else {
                        start += topicEntities.get(i).topicName.length();
                    }
                }
            }
        });
        // Title version of the caret snap, using titleTopics.
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = titleEdit;
                List<TopicEntity> topicEntities = titleTopics;
                int selectStart = editText.getSelectionStart();
                int start = 0;
                for (int i = 0; i < topicEntities.size(); i++) {
                    start = editText.getEditableText().toString().indexOf(topicEntities.get(i).topicName, start);
                    if (start != -1) {
                        if (selectStart >= start && selectStart <= (start + topicEntities.get(i).topicName.length())) {
                            editText.setSelection(start + topicEntities.get(i).topicName.length());
                            break;
                        }
                    } else {
                        start += topicEntities.get(i).topicName.length();
                    }
                }
            }
        });
        // Returning false passes the touch on, so the scroll view still scrolls while the detector
        // watches for flings and taps.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Emoji only go into the body (onEmojiSelected inserts into contentEdit), so the emoji tab
        // is off while the title has focus and on again when the body gains focus.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabLayout.setTabEnabledForTag(EmojiInputPanelFragment.class, false);
                }
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tabLayout.setTabEnabledForTag(EmojiInputPanelFragment.class, true);
                }
            }
        });
        // Detects the keyboard by comparing the visible bottom with the first value seen. Example:
        // a baseline of 1800 followed by a bottom of 1100 counts as shown, and the panel container
        // is hidden once. A bottom at or above 1800 clears keyboardShown, so the next opening
        // hides the container again.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                Rect rect = new Rect();
                contentLayout.getGlobalVisibleRect(rect);
                if (keyboardTop == Integer.MIN_VALUE) {
                    keyboardTop = rect.bottom;
                } else {
                    if (rect.bottom < keyboardTop) {
                        Object[] args = {rect.bottom, keyboardTop};
                        LogHub.trace();
                        if (!keyboardShown) {
                            keyboardShown = true;
                            if (frameContainer.getVisibility() != View.GONE) {
                                frameContainer.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        LogHub.trace();
                        if (keyboardShown) {
                            keyboardShown = false;
                        }
                    }
                }
            }
        });
    }

    GroupManagerTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private ScrollView scrollView;
    MaterialEditText titleEdit;
    private ImageView prefixSelectIcon;
    EmojiconEditText contentEdit;
    private IconTabLayout tabLayout;
    private TextView rightTextView;
    private View snsLayout;
    private ImageView weiboIcon;
    private ImageView qzoneIcon;
    private View weiboLayout;
    private View qzoneLayout;
    private TagLayout floorTagLayout;
    private TextView addFloorText;
    /**
     * Created in initTabFragments, which also registers this fragment as its delete listener so
     * onEmojiDelete is called.
     */
    private EmojiInputPanelFragment emojiPanel;
    /**
     * Hosts the emoji panel and every sub-page fragment. Its visibility is the "panel open" state
     * that resetPage, the layout listener and the show and hide helpers check.
     */
    private View frameContainer;


    /**
     * Maps createPostWay to a tab provider, a default sub-page, a postType and a result code. Four
     * of the ways also queue a handler message 300 ms later that opens the element picker: 113
     * sends 3, 114 sends 4, 115 sends 5 and 116 sends 6. The photo (111) and video (112) ways open
     * no picker.
     */
    private void initTabFragments() {
        Class<? extends BaseFragment> defaultFragmentClass = null;
        int defaultFragmentResultCode = 0;
        if (!isEdit) {
            switch (createPostWay) {
                case 111:
                    subPageProvider = new DefaultTabProvider();
                    defaultFragmentClass = CreatePostSubPhotoFragment.class;
                    postType = 1;
                    defaultFragmentResultCode = 103;
                    break;
                case 112:
                    subPageProvider = new DefaultTabProvider();
                    defaultFragmentClass = CreatePostSubVideoFragment.class;
                    postType = 7;
                    defaultFragmentResultCode = 106;
                    break;
                case 116:
                    subPageProvider = new VoteTabProvider();
                    defaultFragmentClass = CreatePostSubVoteFragment.class;
                    postType = 5;
                    defaultFragmentResultCode = 107;
                    handler.sendEmptyMessageDelayed(6, 300);
                    break;
                case 114:
                    subPageProvider = new PosterTabProvider();
                    defaultFragmentClass = CreatePostSubPosterFragment.class;
                    postType = 8;
                    defaultFragmentResultCode = 104;
                    handler.sendEmptyMessageDelayed(4, 300);
                    break;
                case 115:
                    subPageProvider = new RouteTabProvider();
                    defaultFragmentClass = CreatePostSubRouteFragment.class;
                    postType = 4;
                    defaultFragmentResultCode = 102;
                    handler.sendEmptyMessageDelayed(5, 300);
                    break;
                case 113:
                    subPageProvider = new DefaultTabProvider();
                    defaultFragmentClass = CreatePostSubMusicFragment.class;
                    handler.sendEmptyMessageDelayed(3, 300);
                    postType = 6;
                    defaultFragmentResultCode = 101;
                    break;
            }
        } else {
            // Edit mode uses the loaded post to decide the tabs and opens on the photo sub-page.
            // postType and the result code keep their defaults, and submitPost takes the type from
            // editingPost instead.
            subPageProvider = new PostAwareTabProvider();
            ((PostAwareTabProvider) subPageProvider).setPost(editingPost);
            defaultFragmentClass = CreatePostSubPhotoFragment.class;
        }
        tabLayout.addTabs(subPageProvider.createTabs(tabLayout));

        // The same extras, holding only the group id, go to the emoji panel and to every sub-page
        // fragment.
        RequestFragment params = new RequestFragment();
        params.putIntExtra("group_id", groupId);
        // The panel is added hidden to frameContainer under its simple class name. onTabSelected
        // later finds fragments by that name.
        emojiPanel = BaseActivity.newFragment(EmojiInputPanelFragment.class, params);
        emojiPanel.setDeleteListener(this);
        if (!emojiPanel.isAdded()) {
            FragmentTransaction trxt = getFragmentManager().beginTransaction();
            trxt.add(R.id.frameContainer, emojiPanel, EmojiInputPanelFragment.class.getSimpleName());
            trxt.hide(emojiPanel);
            trxt.addToBackStack(EmojiInputPanelFragment.class.getSimpleName());
            trxt.commit();
        }

        // For each sub-page class except the emoji panel, the fragment is reused if one with that
        // tag exists and created otherwise. It is added if needed, then hidden unless it is the
        // default. Each class gets its own transaction and back-stack entry.
        for (Class<? extends BaseFragment> clz : subPageProvider.collectFragmentClasses()) {
            if (clz == EmojiInputPanelFragment.class) {
                continue;
            }
            FragmentTransaction trxt = getFragmentManager().beginTransaction();
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(clz.getSimpleName());
            if (fragment == null) {
                fragment = BaseActivity.newFragment(clz, params);
            }
            if (!fragment.isAdded()) {
                trxt.add(R.id.frameContainer, fragment, clz.getSimpleName());
            }
            if (clz != defaultFragmentClass) {
                trxt.hide(fragment);
            } else {
                // 刚开始显示的fragment，将默认fragment返回值设置一下
                setTargetFragment(fragment, defaultFragmentResultCode);
            }
            trxt.addToBackStack(clz.getSimpleName());
            trxt.commit();
        }
        // Marks the default sub-page's tab as selected.
        tabLayout.setTabSelectWithTag(defaultFragmentClass);
    }

    private void hideEmojiPanel() {
        ((BaseActivity) getActivity()).hideKeyboard();
        if (frameContainer.getVisibility() == View.VISIBLE) {
            frameContainer.setVisibility(View.GONE);
        }
    }

    private void showEmojiPanel() {
        if (frameContainer.getVisibility() != View.VISIBLE) {
            // The container appears after a 200 ms delay while the keyboard is closed straight
            // away. The layout listener hides the container when the keyboard opens, so the delay
            // lets the keyboard finish closing before the panel shows.
            frameContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameContainer.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    private void hideAllPanels() {
        if (frameContainer.getVisibility() != View.GONE) {
            frameContainer.setVisibility(View.GONE);
        }
        // The reverse of showEmojiPanel: the panel closes and the keyboard opens on the body edit.
        ScreenUtil.showKeyboard(getActivity(), contentEdit, 3);
    }

    @Override
    public final void openFragment(int requestCode, int resultCode, RequestFragment data) {
        super.openFragment(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == 10000) {
                String selectedTopicName = data.getStringData();
                String replaceStr = "";
                // Typing already added the '#', so a picker opened from input inserts only
                // "name#". The tab path inserts "#name#". Example: "go #" plus the topic "run"
                // gives "go #run#".
                if (topicSource.equalsIgnoreCase("from_input")) {
                    replaceStr = selectedTopicName + "#";
                } else if (topicSource.equalsIgnoreCase("from_tab")) {
                    replaceStr = "#" + selectedTopicName + "#";
                }
                if (topicFocus.equalsIgnoreCase("edt_title_focus")) {
                    // The entity always stores "#name#", the exact text the key and click
                    // listeners search for.
                    titleTopics.add(new TopicEntity(topicIndex, "#" + selectedTopicName + "#"));
                    int index = titleEdit.getSelectionStart();
                    titleEdit.getEditableText().insert(index, replaceStr);

                    highlightTitleTopics();
                } else if (topicFocus.equalsIgnoreCase("edt_content_focus")) {
                    contentTopics.add(new TopicEntity(topicIndex, "#" + selectedTopicName + "#"));
                    int index = contentEdit.getSelectionStart();
                    contentEdit.getEditableText().insert(index, replaceStr);

                    highlightContentTopics();
                }
                // Focus goes back to the body even when the topic went into the title.
                contentEdit.requestFocus();
                topicIndex++;
            } else if (data != null && requestCode == 10002) {
                // Topic mode: the chosen group replaces gid and "#topicName#" is put in front of
                // the body before submitting. This overwrites the content that onClick had set.
                int selectGroupId = data.getIntExtra("selectGroupId", 0);
                postParam.gid = selectGroupId;
                String topic = "#" + topicName + "#";
                String content = contentEdit.getEditableText().toString();
                postParam.content = topic + content;
                submitPost();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scrollView:
                hideAllPanels();
                tabLayout.resetSelectedTabState();
                break;
            case R.id.edtPostContent:
                tabLayout.resetSelectedTabState();
                break;
            case R.id.iv_prefix_select:
                // prefixSelected is set before the insert so the title watcher skips it. The
                // prefix always goes in at offset 0, ahead of any existing title.
                MenuDialog.newInstance().setItems(prefixes).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        prefixSelected = true;
                        titleEdit.getEditableText().insert(0, prefixes.get(position));
                    }
                }).showDialog(getActivity());
                break;
            case R.id.txtAddFloor:
                // Numeric dialog that adds a lucky floor. Each entry also posts HANDLER_DELAY
                // after 200 ms, which makes the handler toggle the soft keyboard.
                DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                        .title("添加楼层")
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(getString(R.string.input_floor_hint), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence s) {
                                handler.sendMessageDelayed(handler.obtainMessage(HANDLER_DELAY, null), 200);
                                String hintStr = s.toString();
                                // Blank input adds nothing. A floor below 2, a 31st floor or a
                                // repeat of an existing floor each show a toast and stop. Repeats
                                // are found by comparing ListItem.timestamp, which holds the floor
                                // number.
                                if (StringUtils.isNotBlank(hintStr)) {
                                    long floor = Long.parseLong(hintStr);
                                    if (floor < 2) {
                                        ToastBuilder.with(getActivity()).setText("中奖楼层最低是2楼奥~").show();
                                        return;
                                    }
                                    if (floorItems.size() < 0 || floorItems.size() >= 30) {
                                        ToastBuilder.with(getActivity()).setText("最多只能添加30个中奖楼层奥~").show();
                                        return;
                                    }
                                    int flag = 0;
                                    for (ListItem item : floorItems) {
                                        if (item.timestamp == floor) {
                                            flag = 1;
                                            break;
                                        }
                                    }
                                    if (flag == 1) {
                                        ToastBuilder.with(getActivity()).setText("添加楼层重复").show();
                                        return;
                                    }
                                    // Example: entering 5 adds the label "5楼" with timestamp 5 to
                                    // the tags, and "5" to luckFloorTexts at the same index.
                                    ListItem item = new ListItem((floor + "楼"), floor);
                                    luckFloorTexts.add(hintStr);
                                    floorItems.add(floorItems.size(), item);
                                    floorTagLayout.refreshTags();
                                }
                            }
                        })).show();
                break;
            case R.id.laySnsWeibo:
                // Without valid authorization the tap only starts authorization, and snsListener
                // later turns the flag on. With it, each tap flips isSnsWeiBo and its icon.
                if (!weiboPlatform.isAuthValid()) {
                    weiboPlatform.authorize();
                } else {
                    postParam.isSnsWeiBo = !postParam.isSnsWeiBo;
                    weiboIcon.setImageResource(postParam.isSnsWeiBo ? R.drawable.sns_weibo_choose : R.drawable.sns_weibo);
                }
                break;
            case R.id.laySnsQzone:
                // Same flow for Qzone: authorize first, then each tap flips isSnsQzone and its
                // icon.
                if (!qzonePlatform.isAuthValid()) {
                    qzonePlatform.authorize();
                } else {
                    postParam.isSnsQzone = !postParam.isSnsQzone;
                    qzoneIcon.setImageResource(postParam.isSnsQzone ? R.drawable.sns_qzone_choose : R.drawable.sns_qzone);
                }
                break;
            case R.id.rightText:
                // A blank title stops publishing. Otherwise the title is stored in postParam.
                String title = titleEdit.getEditableText().toString();
                if (StringUtils.isBlank(title)) {
                    ToastBuilder.with(getActivity()).setText("帖子标题不可为空~").show();
                    return;
                } else {
                    postParam.title = title;
                }
                String content = contentEdit.getEditableText().toString();
                // More than 10 package emoji tags in the body stops publishing. For example 11
                // tags shows the toast and nothing is sent.
                int packageEmojiCount = EmojiPatternMatcher.getInstance().countPackageTags(content);
                if (packageEmojiCount > 10) {
                    ToastBuilder.with(getActivity()).setText("一次最多发送10个表情奥~").show();
                    return;
                } else {
                    postParam.content = content;
                }
                // Topic posts pick a group first. Submission then continues in openFragment on
                // result 10002.
                if (isTopic) {
                    ((BaseActivity) getActivity()).hideKeyboard();
                    startFragmentAt(ChooseGroupFragment.class, 10002);
                    return;
                }
                submitPost();
                break;
        }
    }

    /**
     * New posts get a single tag named after postType, their type, a copy of the lucky floors and
     * a comma-joined list of lowercase platform names. Edit mode keeps the loaded post's tag and
     * type. Pictures are then staged and, when a local micro video is present, it is uploaded
     * first.
     */
    private void submitPost() {
        if (!isEdit) {
            postParam.p_tag = new ArrayList<>();
            postParam.p_tag.add(PostTypeNames.getTypeName(postType));
            postParam.p_type = postType;
            // Without floors, a leftover luck_floor list is cleared rather than sent again.
            if (luckFloorTexts != null && luckFloorTexts.size() > 0) {
                postParam.luck_floor = new ArrayList<>(luckFloorTexts);
            } else if (postParam.luck_floor != null) {
                postParam.luck_floor.clear();
            }
            // sharing is rebuilt on every submit. With both platforms chosen it becomes
            // "weiboName,qzoneName"; with one it is just that name.
            postParam.sharing = null;
            if (postParam.isSnsWeiBo) {
                postParam.sharing = weiboPlatform.getName().toLowerCase();
            }
            if (postParam.isSnsQzone) {
                if (StringUtils.isBlank(postParam.sharing)) {
                    postParam.sharing = qzonePlatform.getName().toLowerCase();
                } else {
                    postParam.sharing += "," + qzonePlatform.getName().toLowerCase();
                }
            }
        } else {
            if (editingPost != null) {
                postParam.p_tag = editingPost.p_tag;
                postParam.p_type = editingPost.p_type;
            }
        }
        // Publish stays disabled until postCallback.onFinish, a failed or cancelled video upload,
        // or onUploadCancelled turns it back on.
        if (titleBar.getRightText() != null) {
            titleBar.getRightText().setEnabled(false);
        }

        if (isEdit) {
            setLocalOnly(true);
        } else {
            setLocalOnly(false);
        }

        // photoUrls belongs to the base class. It is emptied and refilled from selectedPics on
        // every submit.
        if (photoUrls != null) {
            photoUrls.clear();
        }

        if (selectedPics != null && selectedPics.size() > 0) {
            photoUrls.addAll(selectedPics);
        }
        final String localVideoPath = postParam.s_video_url;
        String localVideoThumbnailPath = postParam.s_video_pic;
        // Video handling runs only when both the video and its cover path are set. A value
        // starting with "http" (which covers "https") is already remote, so only the pictures are
        // uploaded.
        if (StringUtils.isNotBlank(localVideoPath) && StringUtils.isNotBlank(localVideoThumbnailPath)) {
            if (localVideoPath.startsWith("http") ||
                    localVideoPath.startsWith("https")) {
                uploadPhotos();
            } else {
                File videoFile = new File(localVideoPath);
                File coverFile = new File(localVideoThumbnailPath);
                // Cancelling this dialog cancels the video request and turns publish back on.
                final MaterialDialog progressDialog =
                        DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                .title("正在上传视频")
                                .content("请稍后")
                                .progress(true, 0)
                                .cancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                MicroVideoUtil.cancleRequest(getContext());
                                                if (titleBar.getRightText() != null) {
                                                    titleBar.getRightText().setEnabled(true);
                                                }
                                            }
                                        })).show();
                MicroVideoUtil.uploadMicroVideoFile(getContext(), videoFile, coverFile, new MicroVideoUtil.UploadMicroVideoCallback() {
                    @Override
                    public void onSucceed(String url, String imageUrl) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The local paths are replaced with the uploaded URLs before the picture
                        // upload, so the request refers to remote files.
                        postParam.s_video_url = url;
                        postParam.s_video_pic = imageUrl;
                        uploadPhotos();
                    }

                    @Override
                    public void onFailure() {
                        ToastBuilder.with(getContext()).setText("视频上传失败，请重试").show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (titleBar.getRightText() != null) {
                            titleBar.getRightText().setEnabled(true);
                        }
                    }
                });
            }
        } else {
            uploadPhotos();
        }
    }

    private void updateSnsIcons() {
        // Example: authorized Weibo with isSnsWeiBo false shows the plain icon. The chosen icon
        // needs both conditions to be true.
        weiboIcon.setImageResource(weiboPlatform.isAuthValid() && postParam.isSnsWeiBo ? R.drawable.sns_weibo_choose : R.drawable.sns_weibo);
        qzoneIcon.setImageResource(qzonePlatform.isAuthValid() && postParam.isSnsQzone ? R.drawable.sns_qzone_choose : R.drawable.sns_qzone);
    }

    /**
     * Handles the create and modify requests started in submitRequest.
     */
    JsonHttpHandler postCallback = new JsonHttpHandler<CreatePostResult>() {
        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgress();
            // onFinish may run after the fragment has left its activity, so the activity is
            // checked before the button is turned back on from the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (titleBar.getRightText() != null) {
                            titleBar.getRightText().setEnabled(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailedByServerResponse(int errorCode, String message, CreatePostResult res) {
            super.onFailedByServerResponse(errorCode, message, res);
            // On error code 801, the pictures, type, tags and floors in postParam are reset. The
            // next submitPost sets type, tags and floors again for a new post.
            if (errorCode == 801) {
                postParam.pic.clear();
                postParam.p_type = -1;
                postParam.p_tag.clear();
                if (postParam.luck_floor != null) {
                    postParam.luck_floor.clear();
                }
            }
        }

        @Override
        public void onOk(CreatePostResult createPostResult) {
            // Success is taken to be dm_error 0. Sharing runs only for a positive post id and at
            // least one chosen platform, and it sends only the first picture.
            if (createPostResult.dm_error == 0) {
                if (postParam != null && createPostResult.pid > 0) {
                    int[] platforms = getPlatformIds();
                    if (platforms != null && platforms.length > 0) {
                        Post post = new Post();
                        post.pid = createPostResult.pid;
                        post.gid = postParam.gid;
                        post.title = postParam.title;
                        post.content = postParam.content;
                        if (postParam.pic != null && postParam.pic.size() > 0) {
                            post.pic = new ArrayList<String>();
                            post.pic.add(postParam.pic.get(0));
                        }
                        ShareManager.getInstance(AppRuntime.getAppContext()).share(post, platforms);
                    }
                    if (postParam.isSnsWeiBo) {
                        LogHub.uprootAll();
                        EventReporter.reportEvent("发帖同步按钮点击", "同步微博");
                    }
                    if (postParam.isSnsQzone) {
                        LogHub.uprootAll();
                        EventReporter.reportEvent("发帖同步按钮点击", "同步QQ空间");
                    }
                }
                // Local video files are deleted before postParam is set to null, because
                // deleteLocalVideoFiles reads their paths from postParam.
                deleteLocalVideoFiles();
                selectedPics = null;
                postParam = null;

                // The calendar entry uses the itinerary fields saved in submitRequest, since
                // postParam is already null here.
                if (StringUtils.isNotBlank(itineraryLocation)) {
                    boolean result = CalendarHelper.addEventWithReminder(
                            itineraryLocation, itineraryTitle, itineraryContent, itineraryTime);
                    if (result) {
                        ToastBuilder.with(AppRuntime.getAppContext())
                                .setText(getString(R.string.route_add_calendar_success)).show();
                    } else {
                        ToastBuilder.with(AppRuntime.getAppContext())
                                .setText(getString(R.string.route_add_calendar_fail)).show();
                    }
                }

                // The activity is finished first, then four bus events are posted.
                getActivity().finish();
                EventBus.getInstance().post(30003, null);
                EventBus.getInstance().post(20005, null);
                EventBus.getInstance().post(70010, null);
                EventBus.getInstance().post(30004, null);
            }
        }
    };

    /**
     * Closes the panels and keyboard, records where the '#' came from and which edit has focus,
     * then starts the picker with request code 10000, which openFragment handles.
     */
    private void openTopicPicker(String intentValue) {
        hideEmojiPanel();
        topicSource = intentValue;
        if (titleEdit.hasFocus()) {
            topicFocus = "edt_title_focus";
        } else {
            topicFocus = "edt_content_focus";
        }
        startFragmentAt(TopicAddFragment.class, 10000);
    }

    @Override
    public final void onEmojiSelected(EmojiInfoWrapper emoji) {
        // The emoji goes in as its name text at the body caret. It never goes into the title.
        int index = contentEdit.getSelectionStart();
        contentEdit.getEditableText().insert(index, emoji.emojiInfo.name);
    }

    @Override
    public final void onEmojiDelete() {
        // Removes the last emoji tag from the body text.
        EmojiInputHelper.deleteTrailingEmojiTag(contentEdit);
    }

    @Override
    public final void resetPage() {
        if (frameContainer.getVisibility() != View.GONE) {
            frameContainer.setVisibility(View.GONE);
            return;
        }
        super.resetPage();

    }

    @Override
    public void onDestroy() {
        // Receivers are removed so the bus no longer calls into this fragment. Local video files
        // still listed in postParam are deleted.
        super.onDestroy();
        EventBus.getInstance().unregister(snsListener);
        EventBus.getInstance().unregister(titleSyncListener);
        deleteLocalVideoFiles();
    }

    /**
     * Static because it reads the static postParam. It deletes localVideoPath and
     * localVideoThumbnailPath, which are separate fields from the s_video_url and s_video_pic used
     * for uploading. A missing file just makes File.delete return false.
     */
    private static void deleteLocalVideoFiles() {
        if (postParam != null) {
            if (StringUtils.isNotBlank(postParam.localVideoPath)) {
                new File(postParam.localVideoPath).delete();
            }
            if (StringUtils.isNotBlank(postParam.localVideoThumbnailPath)) {
                new File(postParam.localVideoThumbnailPath).delete();
            }
        }
    }

    /**
     * 高亮标题中的话题
     */
    void highlightTitleTopics() {
        // The title is replaced with the linkified text and the old caret offset is put back.
        int selectionStart = titleEdit.getSelectionStart();
        titleEdit.setText(TopicLinkifier.linkify(getContext(), titleEdit.getEditableText().toString()));
        titleEdit.setSelection(selectionStart);
    }

    /**
     * 高亮内容中的话题
     */
    void highlightContentTopics() {
        // Newlines and spaces become "<br>" and "&nbsp;" before linkify. The title skips this
        // step. The old cursor offset is restored afterwards.
        int selectionStart = contentEdit.getSelectionStart();
        String str = contentEdit.getEditableText().toString();
        // Blank text skips the escaping and goes to linkify unchanged.
        if (StringUtils.isNotBlank(str)) {
            str = str.replace("\n", "<br>");
            str = str.replace(" ", "&nbsp;");
        }
        contentEdit.setText(TopicLinkifier.linkify(getContext(), str));
        contentEdit.setSelection(selectionStart);
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public final void onTabSelected(IconTabLayout.Tab tab) {
        // The tab whose content description is "话题" opens the topic picker instead of a panel.
        if (tab.getContentDescription().equals("话题")) {
            openTopicPicker("from_tab");
        } else {
            // Any other tab shows the container and only the fragment whose class equals the tab's
            // tag, hiding the other registered sub-pages. Classes with no fragment under their
            // simple name are skipped.
            showEmojiPanel();
            Class<?> tag = (Class<?>) tab.getTag();
            Collection<Class<? extends BaseFragment>> classes = subPageProvider.getFragmentClasses();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ts = fm.beginTransaction();
            for (Class<? extends BaseFragment> clz : classes) {
                BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(clz.getSimpleName());
                if (fragment != null) {
                    if (clz == tag) {
                        ts.show(fragment);
                    } else {
                        ts.hide(fragment);
                    }
                }
            }
            ts.commit();

            // Focus returns to the body, and its focus listener turns the emoji tab back on.
            contentEdit.requestFocus();
        }
        // Every tab selection, the topic tab included, is reported with its content description.
        EventReporter.reportEvent("发帖添加子对象tab切换", tab.getContentDescription().toString());
    }

    @Override
    public final void onTabReset() {
        // Resetting the tab state closes the panels and opens the keyboard on the body.
        hideAllPanels();
    }

    @Override
    public final void onTabUnselected(IconTabLayout.Tab tab) {
        // When the tab losing selection is the "话题" tab the picker opens. Otherwise the panel
        // container is shown.
        if (tab.getContentDescription().equals("话题")) {
            openTopicPicker("from_tab");
        } else {
            showEmojiPanel();
        }
    }

    @Override
    public final void uploadFiles(ArrayList<String> photoUrls) {
        PictureUploader.create(getActivity(), photoUrls, this)
                .setConfig(compressPicture ? new IntTriple(800, 800, 230) : null)
                .start();
    }

    @Override
    public final void onUploadCancelled() {
        super.onUploadCancelled();
        if (titleBar.getRightText() != null) {
            titleBar.getRightText().setEnabled(true);
        }
    }

    @Override
    public final void submitRequest(String remoteUrlString) {
        // The uploaded URLs arrive comma-separated. For example "u1,u2" becomes pic [u1, u2],
        // replacing whatever pic held before.
        String[] result = remoteUrlString.split(",");
        if (result != null && result.length > 0) {
            ArrayList<String> picUrls = new ArrayList<>();
            for (int i = 0; i < result.length; i++) {
                picUrls.add(result[i]);
            }
            postParam.pic = picUrls;
        }
        postCallback.setAutoToastNetError(true);
        // Edits are sent to modifyPost with the post id taken from the loaded post. New posts go
        // to createPost.
        if (isEdit) {
            requestHandle = PostNewsApi.modifyPost(postParam.pid, postParam, postCallback);
        } else {
            // Itinerary details are copied only when a location is set, and they are read back in
            // postCallback.onOk.
            if (StringUtils.isNotBlank(postParam.itinerary_location)) {
                itineraryTime = postParam.itinerary_time;
                itineraryTitle = postParam.itinerary_title;
                itineraryContent = postParam.content;
                itineraryLocation = postParam.itinerary_location;
            }
            // The handle is kept in requestHandle.
            requestHandle = PostNewsApi.createPost(postParam, postCallback);
        }
    }

    private int[] getPlatformIds() {
        // Share ids for ShareManager: 4 for Qzone and 3 for Weibo. With both chosen the result is
        // [4, 3]. With none it is null, and onOk then skips sharing.
        List<Integer> platformIds = new ArrayList<>();
        if (postParam.isSnsQzone) {
            platformIds.add(4);
        }
        if (postParam.isSnsWeiBo) {
            platformIds.add(3);
        }
        return platformIds.size() <= 0 ? null : getListIntArray(platformIds);
    }

    private int[] getListIntArray(List<Integer> platformIds) {
        // Unboxes the ids into an int array of the same size and order.
        int[] platforms = new int[platformIds.size()];
        for (int i = 0; i < platformIds.size(); i++) {
            platforms[i] = platformIds.get(i);
        }
        return platforms;
    }

    /**
     * 刷新微博、QQ空间状态
     */
    EventReceiver snsListener = new EventReceiver() {
        @Override
        public final int onEvent(final int eventId, final Object data) {
            // The work is posted to the UI thread because it changes postParam and the icons.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // An event whose data is a Message with arg1 equal to 1 turns on the platform
                    // whose id matches message.what. The icons are refreshed for every event,
                    // whatever its data.
                    if (data instanceof Message) {
                        final Message message = (Message) data;
                        if (1 == message.arg1) {
                            if (message.what == weiboPlatform.getId()) {
                                postParam.isSnsWeiBo = true;
                            } else if (message.what == qzonePlatform.getId()) {
                                postParam.isSnsQzone = true;
                            }
                        }
                    }
                    updateSnsIcons();
                }
            });
            return 0;
        }
    };
    /**
     * 传入标题为空的处理
     */
    EventReceiver titleSyncListener = new EventReceiver() {
        @Override
        public final int onEvent(int id, Object data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Runs only while the title is blank. It copies the title that belongs to this
                    // creation way: video 112, music 113, poster 114, route 115 or vote 116.
                    // Example: way 116 with vote_title "Lunch?" and an empty title sets the title
                    // to "Lunch?". Way 111 has no case, so its title is left blank.
                    if (!StringUtils.isNotBlank(titleEdit.getEditableText().toString())) {
                        switch (createPostWay) {
                            case 112:
                                if (StringUtils.isNotBlank(postParam.video_title)) {
                                    titleEdit.setText(postParam.video_title);
                                }
                                break;
                            case 113:
                                if (StringUtils.isNotBlank(postParam.song_name)) {
                                    titleEdit.setText(postParam.song_name);
                                }
                                break;
                            case 114:
                                if (StringUtils.isNotBlank(postParam.poster_title)) {
                                    titleEdit.setText(postParam.poster_title);
                                }
                                break;
                            case 115:
                                if (StringUtils.isNotBlank(postParam.itinerary_title)) {
                                    titleEdit.setText(postParam.itinerary_title);
                                }
                                break;
                            case 116:
                                if (StringUtils.isNotBlank(postParam.vote_title)) {
                                    titleEdit.setText(postParam.vote_title);
                                }
                                break;
                        }
                    }
                }
            });
            return 0;
        }
    };
    /**
     * Handle of the create or modify request started in submitRequest.
     */
    private RequestHandle requestHandle;

    /**
     * 编辑帖子回调
     */
    JsonHttpHandler editCallback = new JsonHttpHandler<GroupPostGet>() {

        @Override
        public boolean isNullResult(GroupPostGet res) {
            // A response without a post counts as an empty result.
            return res.post == null;
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            // Error screens for loading the post use this fragment as their UI host.
            return CreatePostFragment.this;
        }

        @Override
        public void clickForRefresh() {
            // Refresh reruns bindViews, which fetches both the post and the prefixes again.
            bindViews();
        }

        @Override
        public void onOk(GroupPostGet res) {
            // Stores the post, builds the tabs for it, fills and highlights both edits, then
            // copies every editable field into postParam so an unchanged submit sends the same
            // values back.
            Post post = res.post;
            if (post != null) {
                editingPost = post;
                initTabFragments();
                titleEdit.setText(post.title);
                highlightTitleTopics();
                contentEdit.setText(post.content);
                highlightContentTopics();
                //设置需要修改的信息
                postParam.gid = post.gid;
                postParam.pid = post.pid;
                postParam.title = post.title;
                postParam.content = post.content;
                postParam.pic = post.pic;
                postParam.song = post.song;
                // Only the video URL is copied into video; the whole video object goes into
                // videoInfo.
                postParam.video = post.video != null ? post.video.video_url : null;
                postParam.poster = post.poster;
                postParam.itinerary = post.itinerary;
                postParam.activity = post.activity;
                postParam.vote = post.vote;
                postParam.luck_floor = post.luck_floor;
                postParam.p_tag = post.p_tag;
                postParam.p_type = post.p_type;

                postParam.videoInfo = new VideoInfo();
                postParam.videoInfo.video = post.video;

                // Micro video data fills the s_video fields. When that path starts with "http",
                // submitPost skips the video upload.
                if (post.microVideo != null) {
                    postParam.s_video_pic = post.microVideo.videoCover;
                    postParam.s_video_url = post.microVideo.videoPathUrl;
                    postParam.s_video_duration = post.microVideo.videoDuration;
                }
                // 300 ms later message 7 makes the handler post event 40007.
                handler.sendMessageDelayed(handler.obtainMessage(7), 300);
            }
        }
    };

    JsonHttpHandler<GroupPostPrefixList> prefixCallback = new JsonHttpHandler<GroupPostPrefixList>() {

        @Override
        public boolean isAutoToastNetError() {
            return true;
        }

        @Override
        public boolean isAutoToastServerError() {
            return true;
        }

        @Override
        public void onOk(GroupPostPrefixList res) {
            // The list is emptied before checking the response, so an empty answer leaves no
            // prefixes. The icon is made visible only when at least one prefix arrives.
            prefixes.clear();
            if (res.prefixs == null || res.prefixs.size() == 0) {
                return;
            }
            prefixes.addAll(res.prefixs);
            prefixSelectIcon.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Static nested class holding a weak reference, so messages queued with a delay do not keep
     * the fragment strongly reachable. One Intent is reused: each case sets its class and
     * overwrites the same extra.
     */
    final static class ElementPickerHandler extends Handler {

        private WeakReference<BaseFragment> fragmentRef;
        private Intent intent;

        public ElementPickerHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            this.intent = new Intent();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // HANDLER_DELAY (0), sent after a floor is entered, toggles the soft keyboard.
                case 0:
                    ((InputMethodManager) ((BaseActivity) fragmentRef.get().getActivity())
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case 2:
                    intent.setClass(fragmentRef.get().getActivity(),
                            PostDispatchActivity.class);
                    intent.putExtra("add_element_to_post", 101);

                    if (fragmentRef.get().getTargetFragment() != null) {
                        fragmentRef.get().getTargetFragment().startActivityForResult(
                                intent, fragmentRef.get().getTargetRequestCode());
                    }
                    break;
                // Cases 3 to 6 start PostDispatchActivity with element 102 to 105 respectively.
                // The start is made from the target fragment set in initTabFragments, using its
                // request code, and is skipped when no target is set.
                case 3:
                    intent.setClass(fragmentRef.get().getActivity(),
                            PostDispatchActivity.class);
                    intent.putExtra("add_element_to_post", 102);

                    if (fragmentRef.get().getTargetFragment() != null) {
                        fragmentRef.get().getTargetFragment().startActivityForResult(
                                intent, fragmentRef.get().getTargetRequestCode());
                    }
                    break;
                case 4:
                    intent.setClass(fragmentRef.get().getActivity(),
                            PostDispatchActivity.class);
                    intent.putExtra("add_element_to_post", 103);

                    if (fragmentRef.get().getTargetFragment() != null) {
                        fragmentRef.get().getTargetFragment().startActivityForResult(
                                intent, fragmentRef.get().getTargetRequestCode());
                    }
                    break;
                case 5:
                    intent.setClass(fragmentRef.get().getActivity(),
                            PostDispatchActivity.class);
                    intent.putExtra("add_element_to_post", 104);

                    if (fragmentRef.get().getTargetFragment() != null) {
                        fragmentRef.get().getTargetFragment().startActivityForResult(
                                intent, fragmentRef.get().getTargetRequestCode());
                    }
                    break;
                case 6:
                    intent.setClass(fragmentRef.get().getActivity(),
                            PostDispatchActivity.class);
                    intent.putExtra("add_element_to_post", 105);

                    if (fragmentRef.get().getTargetFragment() != null) {
                        fragmentRef.get().getTargetFragment().startActivityForResult(
                                intent, fragmentRef.get().getTargetRequestCode());
                    }
                    break;
                case 7:
                    // Sent 300 ms after an edited post has loaded.
                    EventBus.getInstance().post(40007, null);
                    break;
            }
        }
    }

    @Override
    public final void onTagSelectedChange(boolean isSelected, ListItem floor) {

    }

    @Override
    public final void onEditClick(ListItem floor) {
        luckFloorTexts.remove(floorItems.indexOf(floor));
        floorItems.remove(floor);
        floorTagLayout.refreshTags();
    }

    @Override
    public final void onAddClick(View addIcon) {

    }

    /**
     * Message "what" for the keyboard toggle sent after the floor dialog.
     */
    private final static int HANDLER_DELAY = 0;

    private final class GestureHandler
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(
                MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogHub.uprootAll();
            hideEmojiPanel();
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            LogHub.uprootAll();
            hideAllPanels();
            contentEdit.requestFocus();
            tabLayout.resetSelectedTabState();
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            LogHub.uprootAll();
            return true;
        }
    }
}
