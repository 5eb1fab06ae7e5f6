/*
 * Hosts the poster editor. It loads a poster from saved instance state, from a template id for a
 * new poster, or from the server or local draft cache for an existing one, and shows each page
 * template as a page in a swiping pager. Loaded posters are routed through a handler message that
 * installs the poster and rebuilds the pager adapter, which reads the shared poster field
 * directly. Bottom-bar buttons open the settings and detail form fragments, a preview, page
 * reordering and template picking, whose results return through onActivityResult and the fragment
 * and view callbacks. Leaving goes through a dialog that keeps the poster as a draft or discards
 * it, while submitting uploads param and layouts as JSON and finishes the screen.
 */
package com.garvolio.oops.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.NavigationBarUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.widget.viewpager.JazzyViewPager;
import com.garvolio.infrastructure.ui.widget.viewpager.OutlineContainer;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.PosterState;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.fragment.PosterDetailFragment;
import com.garvolio.oops.poster.fragment.PosterSettingFragment;
import com.garvolio.oops.poster.model.AdornImageElement;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.EditArea;
import com.garvolio.oops.poster.model.MaskImageElement;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.poster.model.Poster;
import com.garvolio.oops.poster.model.Template;
import com.garvolio.oops.poster.model.TextElement;
import com.garvolio.oops.poster.model.TextToImage;
import com.garvolio.oops.poster.model.UpdatePosterBundle;
import com.garvolio.oops.poster.view.AdjustTemplateView;
import com.garvolio.oops.poster.view.PosterEditTextLayout;
import com.garvolio.oops.poster.view.PosterImageElementView;
import com.garvolio.oops.poster.view.PosterTextElementView;
import com.garvolio.oops.stat.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 海报详细编辑页
 */
public class EditActivity extends BaseSwipeActivity implements PosterDetailFragment.OnPosterSubmitListener, PosterSettingFragment.Callback,
        AdjustTemplateView.AdjustCallback, PosterTextElementView.ElementEditListener {
    /**
     * 滑动的横幅
     */
    private JazzyViewPager jazzyPager;

    /**
     * 底部编辑一栏
     */
    private View posterEditorLayout;
    /**
     * Bottom bar buttons: settings, preview, page reordering and adding a page from a template.
     */
    private View posterSetButton;
    private View posterPreviewButton;
    private View posterAdjustButton;
    private View posterNewTemplateButton;

    /**
     * 底部弹出推荐layout
     */
    private PosterEditTextLayout posterEditTextLayout;

    /**
     * 底部模板编辑view
     */
    private AdjustTemplateView adjustTemplateView;

    /**
     * 顶部标题栏
     */
    private View titleBar;

    /**
     * Set to this activity in loadData, so it is null for any code that runs before that.
     */
    private Context context;

    private View backButton;

    private View nextButton;
    //所有的海报数据存储在poster对象中
    private Poster poster;

    /**
     * Filled from the intent for new posters only; the preview and submit paths build their own
     * local url values.
     */
    private String url = "";

    /**
     * Created by the next button and reused when the form reports back through onSubmit and for
     * request code 4 in onActivityResult.
     */
    private PosterDetailFragment posterDetailFragment;
    /**
     * Set only for the post_new_edit_for_result action; a successful submit then posts a
     * PersonalPoster summary instead of the action string.
     */
    private boolean returnResultForEdit;
    private PosterSettingFragment posterSettingFragment;
    /**
     * True for both new-poster actions; decides whether discarding in the draft dialog deletes the
     * poster on the server or only the local draft.
     */
    private boolean isNewPoster;

    /**
     * 页面是否正在被拖动,拖动时不弹出编辑框
     */
    private boolean isPageDragging = false;

    /**
     * Display size in pixels, read in initViews and used only there to size the pager.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Recreated whenever the handler installs a poster; the template-adding paths create it only
     * if it is still null.
     */
    private TemplatePagerAdapter pagerAdapter;

    /**
     * 判断当前是否已经从SaveInstanceState恢复数据
     */
    boolean restoredFromState = false;


    /**
     * Clearing the bundle after super drops everything the superclass saved, so only the poster is
     * carried into the recreated activity. Resetting the flag means this instance will not treat
     * the poster as restored unless initData sets it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
        outState.putParcelable("poster", poster);
        restoredFromState = false;
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The flag is set only when the restored poster has at least one page; a missing or empty
        // poster falls through to the intent-driven loading in loadData.
        if (savedInstanceState != null) {
            poster = savedInstanceState.getParcelable("poster");
            if (poster != null && poster.layouts != null && poster.layouts.size() > 0) {
                restoredFromState = true;
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the gesture stays disabled even after returning from another
        // activity.
        setGestureEnabled(false);
    }

    @Override
    public final void loadData() {
        context = this;
        // The restored poster is shown through the handler after a 300 ms delay; arg1 carries its
        // pid because the handler overwrites poster.pid from arg1.
        if (restoredFromState && poster != null) {//如果从状态中恢复
            new StringBuilder("jdoe from onSaveInstanceState").append(poster);
            LogHub.debug();
            Message message = handler.obtainMessage(1);//发消息显示
            message.obj = poster;
            message.arg1 = poster.pid;
            handler.sendMessageDelayed(message, 300);
        } else {//如果没有从状态中恢复

            // Without a restored poster the intent action picks the loading path; a blank or
            // unknown action loads nothing and leaves poster as initData left it, which is null on
            // a fresh start.
            String action = getIntent().getStringExtra("action");
            if (StringUtils.isNotBlank(action)) {
                if (action.equals("post_new_edit")//新建海报编辑
                        || action.equals("post_new_edit_for_result")) {//新建海报编辑
                    isNewPoster = true;
                    if (action.equals("post_new_edit_for_result")) {
                        returnResultForEdit = true;//需要返回编辑结果
                    }

                    // A new poster starts empty: its param comes from the UpdatePosterBundle extra
                    // and its first page is fetched by template id.
                    poster = new Poster();
                    poster.param = (UpdatePosterBundle) getIntent().getParcelableExtra("UpdatePosterBundle");//封装一个空的海报信息
                    url = getIntent().getStringExtra("url");
                    // Defaults to 0 when the extra is absent.
                    poster.pid = getIntent().getIntExtra("pid", 0);
                    int layoutId = getIntent().getIntExtra("lid", 0);//取得模板id
                    getBaseContext();

                    // Here the adapter is created in the callback itself rather than through the
                    // handler, so the poster keeps the pid read from the intent, and the pager
                    // jumps to the page just appended.
                    PosterApi.getLayoutInfo(layoutId, new PosterApi.PosterCallback() {
                        @Override
                        public final void onResult(final Object result) {

                            Template template = (Template) result;

                            pagerAdapter = new TemplatePagerAdapter();
                            jazzyPager.setAdapter(pagerAdapter);
                            poster.layouts.add(template);
                            pagerAdapter.notifyDataSetChanged();
                            jazzyPager.setCurrentItem(poster.layouts.size() - 1);
                        }

                        @Override
                        public final void onError(final String error) {
                            ToastBuilder.with(EditActivity.this).setText(error).show();
                        }
                    });
                } else if (action.equals("post_list_edit")) {//从列表进入该页面
                    // The list and preview entries accept only pids above 10000; anything else,
                    // including the missing-extra default 0, finishes the activity with a toast.
                    final int pid = getIntent().getIntExtra("pid", 0);
                    boolean isDraft = getIntent().getBooleanExtra("draft", false);
                    if (pid > 10000) {
                        final MaterialDialog dialog = DialogBuilder.create(new MaterialDialog.Builder(this).title(
                                "").content("正在拼命获取数据...")).show();
                        // Drafts come from the local cache keyed by user id and pid, published
                        // posters from the server; both hand the result to the handler with the
                        // same message shape.
                        if (isDraft) {
                            PosterApi.loadCachedPoster(AccountManager.getInstance().getUid(), pid, new PosterApi.PosterCallback() {
                                @Override
                                public final void onResult(Object result) {
                                    dialog.dismiss();
                                    Message message = handler.obtainMessage(1);
                                    message.obj = result;
                                    message.arg1 = pid;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public final void onError(String error) {
                                    // A failed poster load closes the editor, unlike a failed
                                    // template load, which only shows a toast.
                                    ToastBuilder.with(EditActivity.this).setText(error).show();
                                    finish();
                                }
                            });
                        } else {
                            AccountManager.getInstance().getUid();
                            PosterApi.getPosterDetail(pid, new PosterApi.PosterCallback() {
                                @Override
                                public final void onResult(Object result) {
                                    dialog.dismiss();
                                    Message message = handler.obtainMessage(1);
                                    message.obj = result;
                                    message.arg1 = pid;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public final void onError(String error) {
                                    ToastBuilder.with(EditActivity.this).setText(error).show();
                                    finish();
                                }
                            });
                        }
                    } else {
                        finish();
                        ToastBuilder.with(context).setText("请求海报不合法").show();
                    }
                } else if (action.equals("post_preview_edit")) { //从预览页进入该页面
                    // Same as the list path but always fetched from the server, never from the
                    // draft cache.
                    final int pid = this.getIntent().getIntExtra("pid", 0);
                    if (pid > 10000) {
                        final MaterialDialog dialog = DialogBuilder.create(new MaterialDialog.Builder(this).title(
                                "").content("正在拼命获取数据...")).show();
                        AccountManager.getInstance().getUid();
                        PosterApi.getPosterDetail(pid, new PosterApi.PosterCallback() {
                            @Override
                            public final void onResult(Object result) {
                                dialog.dismiss();
                                Message message = handler.obtainMessage(1);
                                message.obj = result;
                                message.arg1 = pid;
                                handler.sendMessage(message);
                            }

                            @Override
                            public final void onError(String error) {
                                ToastBuilder.with(EditActivity.this).setText(error).show();
                                finish();
                            }
                        });
                    } else {
                        finish();
                        ToastBuilder.with(context).setText("请求海报不合法").show();
                    }
                }
            }
        }
    }

    /**
     * 收到海报数据后显示到页面上
     */
    Handler handler = new Handler() {
        // Only what 1 is handled: msg.obj must be a Poster or the cast throws, and arg1 replaces
        // its pid.
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //显示一个poster
                    poster = (Poster) msg.obj;
                    poster.pid = msg.arg1;
                    // A fresh adapter is set each time so the pager drops every page built for any
                    // previous poster.
                    pagerAdapter = new TemplatePagerAdapter();
                    jazzyPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public final void initViews() {
        setStatusBarTint(R.color.oops_15);

        // Hides the system navigation bar only on devices that report having one.
        if (NavigationBarUtil.hasNavigationBar()) {
            NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        }

        titleBar = findViewById(R.id.titleBar);

        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.next);

        posterSetButton = findViewById(R.id.posterSet);
        posterPreviewButton = findViewById(R.id.posterPreview);
        posterAdjustButton = findViewById(R.id.posterAdjust);
        posterNewTemplateButton = findViewById(R.id.posterNewTemplate);


        posterEditTextLayout = (PosterEditTextLayout) findViewById(R.id.posterEditTextLayout);
        jazzyPager = (JazzyViewPager) findViewById(R.id.jazzyPager);
        jazzyPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        // Keeps two pages on each side of the current one alive, so neighbouring pages keep their
        // element views while swiping.
        jazzyPager.setOffscreenPageLimit(2);
        jazzyPager.setPageMargin(40);

        posterEditorLayout = findViewById(R.id.posterEditorLayout);
        adjustTemplateView = (AdjustTemplateView) findViewById(R.id.adjustTemplate);
        adjustTemplateView.callback = this;


        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.e("", "width: " + dm.widthPixels + " screenHeight: " + dm.heightPixels);


        ViewGroup.LayoutParams params = jazzyPager.getLayoutParams();
        // Page width depends on the height/width ratio and height is always 1.5 times width. For
        // 1080x1920, h is about 1.78, so width is 1080*9/10 = 972, height 1458, and the margin
        // drops to 25. For 720x1184, h is about 1.64, giving Math.round(6120.0)/10 = 612 wide and
        // 918 high.
        float h = screenHeight * 1.0f / screenWidth;
        if (h <= 1.63) {//屏幕比例较小时,宽度取屏幕的83%
            // Math.round returns a long, so the division by 10 truncates; 800x1280 gives h = 1.6
            // and width 6640/10 = 664.
            params.width = (int) (Math.round(screenWidth * 8.3) / 10);
        } else if (h > 1.63 && h < 1.7f) {
            params.width = (int) (Math.round(screenWidth * 8.5) / 10);
        } else {
            params.width = (screenWidth * 9) / 10;
            jazzyPager.setPageMargin(25);
        }
        // This 2:3 page shape is what each element view receives through the container size in
        // instantiateItem.
        params.height = (params.width * 3) / 2;
    }

    @Override
    public final void initListeners() {
        //点击返回按钮,选择是否存为草稿
        backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The text edit panel is closed first; the draft dialog then decides whether the
                // poster is kept.
                if (posterEditTextLayout.isShowing()) {
                    posterEditTextLayout.hide();
                }
                showSaveDraftDialog();
            }
        }));
        /**
         * 点击下一步之后,弹出PosterDetailFragment(一个简单的表单)
         */
        nextButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Does nothing until param is set and at least one page exists, for example while
                // a new poster's first template is still loading.
                if (poster.param != null && poster.layouts != null && poster.layouts.size() > 0) {
                    // With one page the user is asked first: positive opens the detail form,
                    // negative picks another template with request code 1, the same request the
                    // add-page button uses.
                    if (poster.layouts.size() == 1) {
                        final MaterialDialog.Builder builder = new MaterialDialog.Builder(EditActivity.this).title(
                                "").content("你制作的海报只有一页，你可以选择再添加一页或者完成");
                        builder.negativeText("").negativeColorRes(R.color.oops_2).positiveText("").callback(
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public final void onPositive(final MaterialDialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The form receives the current param values and the first
                                        // page.
                                        posterDetailFragment = PosterDetailFragment.newInstance(
                                                poster.param.music,
                                                poster.param.tuan_id,
                                                poster.param.title,
                                                poster.param.description,
                                                poster.param.thumb,
                                                poster.layouts.get(0));
                                        replaceFragmentWithAnim(posterDetailFragment,
                                                BaseActivity.TransitionType.BOTTOM);
                                    }

                                    @Override
                                    public final void onNegative(final MaterialDialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        Intent intent = new Intent(EditActivity.this, PickTemplateActivity.class);
                                        startActivityForResult(intent, 1);
                                    }
                                });
                        DialogBuilder.create(builder).show();
                    } else {
                        posterDetailFragment = PosterDetailFragment.newInstance(poster.param.music,
                                poster.param.tuan_id,
                                poster.param.title,
                                poster.param.description,
                                poster.param.thumb,
                                poster.layouts.get(0));
                        replaceFragmentWithAnim(posterDetailFragment, BaseActivity.TransitionType.BOTTOM);
                    }
                }
            }
        }));

        posterSetButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Settings only need music and tuan_id; the chosen values come back through
                // onSave.
                if (poster.param != null) {
                    posterSettingFragment = PosterSettingFragment.newInstance(poster.param.music,
                            poster.param.tuan_id);
                    replaceFragmentWithAnim(posterSettingFragment, BaseActivity.TransitionType.BOTTOM);
                }
            }
        }));

        posterPreviewButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {

                // Preview saves the current pages first, with the same JSON form and arguments as
                // onSubmit, then opens the preview with the url taken from the save result map.
                String param = JSON.toJSONString(poster.param);
                String layouts = JSON.toJSONString(poster.layouts);
                LogHub.debug();
                PosterApi.savePages(getBaseContext(), poster.pid, 0, param, layouts, new PosterApi.PosterCallback() {
                    @Override
                    public final void onResult(final Object result) {
                        Map<String, Object> objectMap = (Map<String, Object>) result;
                        String url = (String) objectMap.get("url");

                        Intent intent = new Intent(getBaseContext(), PreviewPosterActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("from", "edit");
                        startActivity(intent);
                    }

                    @Override
                    public final void onError(final String error) {
                        ToastBuilder.with(EditActivity.this).setText(error).show();
                    }
                });
            }
        }));

        jazzyPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(final int state) { //状态0:空闲 1:拖拽 2:自动滑动
                // Scroll states 1, 2 and 0 are dragging, settling and idle; the flag is true only
                // while a finger drags a page, and onElementEdited checks it before opening the
                // edit panel.
                if (state == 1) {
                    isPageDragging = true;
                    if (posterEditTextLayout.isShowing()) {
                        posterEditTextLayout.hide();
                    }
                } else if (state == 2 || state == 0) {
                    isPageDragging = false;
                }
                super.onPageScrollStateChanged(state);
            }
        });

        posterAdjustButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Hides the title bar and bottom bar while the page adjuster is shown; onConfirm,
                // onCancel and the back key bring them back.
                titleBar.setVisibility(View.GONE);
                posterEditorLayout.setVisibility(View.INVISIBLE);
                adjustTemplateView.showTemplates(poster.layouts);
            }
        }));

        posterNewTemplateButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {

                // Caps a poster at 20 pages; at 20 or more only an information dialog appears.
                if (poster.layouts.size() >= 20) {
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title("")
                            .content("海报模板数最大支持20个").positiveText("").callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public final void onPositive(final MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            dialog.dismiss();
                                        }
                                    });
                    DialogBuilder.create(builder).show();
                } else {
                    Intent intent = new Intent(EditActivity.this, PickTemplateActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK with data is handled: request 1 adds a template page, 2 forwards a picked
        // Uri, 4 goes to the detail form, and others go to the superclass.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1://添加新的海报模板
                    int layoutId = data.getIntExtra("lid", 0);
                    getBaseContext();
                    PosterApi.getLayoutInfo(layoutId, new PosterApi.PosterCallback() {
                        @Override
                        public final void onResult(final Object result) {
                            Template template = (Template) result;
                            poster.layouts.add(template);
                            // The adapter can still be null if no poster has been installed yet,
                            // so it is created here on demand.
                            if (pagerAdapter == null) {
                                pagerAdapter = new TemplatePagerAdapter();
                                jazzyPager.setAdapter(pagerAdapter);
                            }
                            pagerAdapter.notifyDataSetChanged();
                            // Jumps without animation to the newly appended page; with 3 pages the
                            // new one is index 2.
                            jazzyPager.setCurrentItem(poster.layouts.size() - 1, false);
                        }

                        @Override
                        public final void onError(final String error) {
                            ToastBuilder.with(EditActivity.this).setText(error).show();
                        }
                    });
                    break;
                case 2://把返回的Uri转发给当前选中的元素
                    Uri uri = data.getData();
                    // The Uri is posted on the event bus under the id of the element currently
                    // selected in PosterState, so the element view listening for that id can pick
                    // it up.
                    int id = PosterState.getInstance().getSelectedId();
                    EventBus.getInstance().post(id, uri);
                    break;
                case 4:
                    posterDetailFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }


    @Override
    public final void onDragStart() {
        // While an element is dragged the pager must not take over the touch stream, or a
        // horizontal drag would turn the page instead.
        jazzyPager.requestDisallowInterceptTouchEvent(true);//不允许Viewpager拦截触摸事件
    }

    @Override
    public final void onDragEnd() {
        jazzyPager.requestDisallowInterceptTouchEvent(false);//允许Viewpager拦截触摸事件
    }

    @Override
    public final void onElementEdited(final int elementId, final TextToImage textToImage) {
        LogHub.debug();
        // The panel opens only when the text element supplied a TextToImage and no page drag is in
        // progress; pid and uid are stamped onto it first.
        if (textToImage != null && !isPageDragging) {
            textToImage.pid = poster.pid;
            textToImage.uid = AccountManager.getInstance().getUid();
            posterEditTextLayout.show(elementId, textToImage);
        } else {
            LogHub.debug();
        }
    }

    @Override
    public final void onConfirm(final List<Template> templates) {//确认新的调整
        LogHub.debug();
        titleBar.setVisibility(View.VISIBLE);
        adjustTemplateView.setVisibility(View.INVISIBLE);
        posterEditorLayout.setVisibility(View.VISIBLE);

        //全部替换掉旧数据
        poster.layouts.clear();
        // Replaces every page with the adjusted list in its order and returns to the first page;
        // pages are rebuilt because getItemPosition reports each one as gone.
        poster.layouts.addAll(templates);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        jazzyPager.setCurrentItem(0);
    }

    @Override
    public final void onCancel() {//取消新的调整
        // Only the bars are restored here; the adjuster's own visibility is left unchanged.
        titleBar.setVisibility(View.VISIBLE);
        posterEditorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 提交PosterDetailFragment表单
     *
     * @param objects 分别是标题,描述,封面图,团id,音乐id
     */
    @Override
    public final void onSubmit(final Object[] objects) {
        // The array must hold title, description and thumb strings, then tuan_id and music
        // integers, in that order; a null array only calls addFragment with the form.
        if (objects != null) {
            poster.param.title = (String) objects[0];
            poster.param.description = (String) objects[1];
            poster.param.thumb = (String) objects[2];
            poster.param.tuan_id = (Integer) objects[3];
            poster.param.music = (Integer) objects[4];

            final String param = JSON.toJSONString(poster.param);
            final String layouts = JSON.toJSONString(poster.layouts);
            final MaterialDialog dialog = DialogBuilder.create(new MaterialDialog.Builder(this)
                    .title("正在保存数据")
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)).show();
            // On success the local draft is removed and the screen finishes after posting an
            // event; on failure the poster goes to the draft cache and the editor stays open.
            PosterApi.savePages(getBaseContext(), poster.pid, 0, param, layouts, new PosterApi.PosterCallback() {
                @Override
                public final void onResult(final Object result) {
                    PosterApi.deleteCachedPoster(AccountManager.getInstance().getUid(), poster.pid);
                    dialog.dismiss();
                    addFragment(posterDetailFragment, BaseActivity.TransitionType.BOTTOM);
                    // For the for-result action a PersonalPoster summary is built: views start at
                    // 0, url is the server web_url followed by the pid (pid 12345 appends
                    // "12345"), and createTime is today's date as yyyy-MM-dd.
                    if (returnResultForEdit) {
                        PersonalPoster poster1 = new PersonalPoster();
                        poster1.id = poster.pid;
                        poster1.title = poster.param.title;
                        poster1.thumb = poster.param.thumb;
                        poster1.views = 0;
                        String url = ServiceInfoManager.getServer().web_url;
                        url = url.concat("").concat(poster.pid + "");
                        poster1.url = url;
                        poster1.createTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        EventBus.getInstance().post(10004, poster1);
                    } else {
                        EventBus.getInstance().post(10002,
                                EditActivity.this.getIntent().getStringExtra("action"));
                    }
                    EditActivity.this.finish();
                }

                @Override
                public final void onError(final String error) {
                    dialog.dismiss();
                    PosterApi.savePosterToCache(poster);
                    ToastBuilder.with(EditActivity.this).setText(error).show();
                }
            });
        } else {
            addFragment(posterDetailFragment, BaseActivity.TransitionType.BOTTOM);
        }
    }

    @Override
    public final void onSave(final int tuan_id, final int music) {
        addFragment(posterSettingFragment, BaseActivity.TransitionType.BOTTOM);
        // Stores the settings fragment's values in param, which the next save or preview
        // serializes.
        poster.param.music = music;
        poster.param.tuan_id = tuan_id;
    }

    @Override
    public final void onBack() {
        addFragment(posterSettingFragment, BaseActivity.TransitionType.BOTTOM);
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The superclass sees every key first. Back is then resolved in order: pop a fragment,
        // hide the text panel, close the page adjuster, and only after that offer the draft
        // dialog.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键首先判断有没有弹出的fragment
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else if (posterEditTextLayout.isShowing()) { //隐藏编辑选择框
                posterEditTextLayout.hide();
            } else if (adjustTemplateView.getVisibility() == View.VISIBLE) { //隐藏页面调整
                titleBar.setVisibility(View.VISIBLE);
                posterEditorLayout.setVisibility(View.VISIBLE);
                adjustTemplateView.hide();
            } else {
                showSaveDraftDialog();
            }
        }
        return false;//屏蔽系统的返回键
    }

    /**
     * 退出编辑海报页,弹出是否需要保存草稿对话框
     */
    private void showSaveDraftDialog() {
        // Positive saves the poster to the draft cache and posts the action string. Negative
        // discards: a new poster is deleted on the server, while an existing one only loses its
        // local draft. Both buttons then finish the activity without waiting for the delete.
        DialogBuilder.create(new MaterialDialog.Builder(this)
                .title("")
                .content("是否存为草稿?").positiveText("").negativeText("").callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public final void onPositive(final MaterialDialog dialog) {
                                EventReporter.reportEvent("", "");
                                PosterApi.savePosterToCache(poster);//保存到草稿箱
                                dialog.dismiss();
                                EventBus.getInstance().post(10002, getIntent().getStringExtra("action"));
                                EditActivity.this.finish();
                            }

                            @Override
                            public final void onNegative(final MaterialDialog dialog) {
                                EventReporter.reportEvent("", "");
                                if (isNewPoster) {
                                    /**
                                     * 新建的海报调用删除接口
                                     */
                                    PosterApi.deletePoster(context, poster.pid, AccountManager.getInstance().getUid(), new PosterApi.PosterCallback() {
                                        @Override
                                        public final void onResult(final Object result) {
                                        }

                                        @Override
                                        public final void onError(final String error) {
                                            ToastBuilder.with(EditActivity.this).setText(error).show();
                                        }
                                    });
                                } else {
                                    PosterApi.deleteCachedPoster(AccountManager.getInstance().getUid(), poster.pid);
                                    EventBus.getInstance().post(10002, getIntent().getStringExtra("action"));
                                }
                                dialog.dismiss();
                                EditActivity.this.finish();
                            }
                        })).show();
    }

    /**
     * 海报页面的适配器
     */
    public final class TemplatePagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            // Reads the activity's poster field on every call, so changes to poster.layouts take
            // effect on notifyDataSetChanged.
            return poster.layouts.size();
        }

        @Override
        public final int getItemPosition(final Object object) {
            // -2 is PagerAdapter.POSITION_NONE: every page is destroyed and rebuilt on each
            // notifyDataSetChanged, which keeps pages matching the list after reordering or
            // replacement.
            return -2;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The template is read from the poster field before the local RelativeLayout named
            // poster shadows it for the rest of the method.
            Template layout = poster.layouts.get(position);

            RelativeLayout poster = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.layout_poster_template_container, container, false);
            android.view.ViewGroup.LayoutParams layoutP = poster.getLayoutParams();
            // The page takes the pager's size, and each element gets an EditArea with that same
            // size and the container's bounds within its parent.
            layoutP.width = container.getWidth();
            layoutP.height = container.getHeight();
            poster.setBackgroundColor(Color.WHITE);

            List<BaseElement> elementList = layout.elements;
            if (elementList != null) {
                // Sorting uses BaseElement's natural order and reorders the template's own list;
                // views are added in that order, so later elements draw above earlier ones.
                Collections.sort(elementList);
                for (BaseElement element : elementList) {
                    EditArea editArea = new EditArea();
                    editArea.editAreaW = container.getWidth();
                    editArea.editAreaH = container.getHeight();
                    editArea.bound.top = container.getTop();
                    editArea.bound.left = container.getLeft();
                    editArea.bound.right = container.getRight();
                    editArea.bound.bottom = container.getBottom();

                    // Mask and adorn images get an image view; text elements get a text view wired
                    // to this activity for editing. Other element types are not shown.
                    if (element instanceof MaskImageElement || element instanceof AdornImageElement) {
                        PosterImageElementView imageElementView = new PosterImageElementView(EditActivity.this, editArea);
                        imageElementView.bindElement(element);
                        poster.addView(imageElementView);
                    } else if (element instanceof TextElement) {
                        PosterTextElementView textElementView = new PosterTextElementView(EditActivity.this, editArea);
                        textElementView.bindElement(element);
                        textElementView.editListener = EditActivity.this;
                        poster.addView(textElementView);
                    }
                }
            }
            container.addView(poster);
            // Registering by position lets JazzyViewPager find the page for its transition effect
            // and for destroyItem.
            jazzyPager.registerPageView(poster, position);
            return poster;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes the view registered for this position rather than the object passed in.
            container.removeView(jazzyPager.findPageView(position));
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            boolean result;
            // A page may sit inside an OutlineContainer, in which case its first child is compared
            // with the object; otherwise the view itself must be the object.
            if (view instanceof OutlineContainer) {
                result = ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                result = view == object;
            }
            return result;
        }
    }
}
