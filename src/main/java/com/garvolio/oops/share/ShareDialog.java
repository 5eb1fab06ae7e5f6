/*
 * Bottom sheet with up to two horizontal menus: a fixed row of share targets and a row of actions
 * built from the type codes the caller passes. Callers configure it through the setters before the
 * body is built, because createBody reads showShare, gotoText and actionTypes once and fills each
 * RecyclerView through setupMenu. Taps in either row reach one itemClickListener, which either
 * hands action codes to the ShareCallback or shows a loading dialog and starts sharing through
 * ShareHelper. A receiver registered in onCreate and removed in onDismiss closes the sheet on
 * event 51074 and reports successful shares.
 */
package com.garvolio.oops.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.dialog.BottomSheetDialog;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.share.model.MenuItemObj;
import com.garvolio.oops.share.model.ShareObject;

import java.util.ArrayList;

public final class ShareDialog
        extends BottomSheetDialog {


    private View shareLayout;
    private View actionLayout;
    private TextView gotoView;
    private RecyclerView shareRecycler;
    private RecyclerView actionRecycler;

    private ShareListener shareListener;
    /**
     * Written by the share path on each tap and again after image preparation; the result receiver
     * reports whichever object was assigned last.
     */
    ShareObject shareObject;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * instantiated the dialog.
     */
    private Handler handler = new Handler();
    /**
     * Closes only the loading dialog; the sheet itself closes through closeDialog. The null check
     * covers sheets where no share was started, since loadingDialog is set only on the share path.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Passed to every ShareHelper.shareWithCallback call; when it fires, the loading dialog is
     * dismissed 1000 ms later rather than at once.
     */
    DelayCallback dismissCallback = new DelayCallback() {
        @Override
        public void onReady() {
            handler.postDelayed(dismissRunnable, 1000);
        }
    };

    /**
     * Registered for event 51074 in onCreate and unregistered in onDismiss, so it reacts to
     * results only while the sheet is alive.
     */
    EventReceiver resultListener = new EventReceiver() {
        @Override
        public int onEvent(int event, Object param) {
            switch (event) {
                case 51074:
                    // The sheet closes on every 51074 event whatever the outcome; only a param
                    // that is an ActionResult with success set triggers the success handling
                    // below.
                    closeDialog();
                    if (param instanceof ActionResult) {
                        ActionResult result = (ActionResult) param;
                        if (result.success) {
                            ShareHelper.handleShareSuccess(shareObject);
                            // shareListener is optional; without one, handleShareSuccess still
                            // runs.
                            if (shareListener != null) {
                                shareListener.onShare(shareObject);
                            }
                        }
                    }
                    break;
            }
            return 0;
        }
    };

    /**
     * Shared by both menus, since setupMenu gives each adapter this listener. Every holder comes
     * from ShareMenuAdapter, so the cast holds; menuItem is null if no MenuItemObj was ever bound
     * to the holder.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            MenuItemObj item = ((ShareMenuAdapter.MenuItemHolder) holder).menuItem;
            if (item != null) {
                // Final so the image-ready callback below can capture it.
                final int type = item.type;
                boolean isAction;

                // These are exactly the thirteen codes buildActionMenu turns into items; a code
                // added there must be added here too, or its tap would take the share path. The
                // share row's codes 1 to 5 fall to default.
                switch (type) {
                    case 7:
                    case 10:
                    case 11:
                    case 6:
                    case 9:
                    case 13:
                    case 14:
                    case 15:
                    case 12:
                    case 16:
                    case 8:
                    case 17:
                    case 18:
                        isAction = true;
                        break;
                    default:
                        isAction = false;
                        break;
                }

                if (isAction) {
                    // Closing first means the callback runs after the sheet is gone; it gets the
                    // raw code, e.g. 7 for the item built with share_delete.
                    closeDialog();
                    if (actionCallback != null) {
                        actionCallback.onSelected(type);
                    }
                } else {
                    // With no target, as after setActions, a share tap does nothing.
                    if (target != null) {
                        // Indeterminate progress dialog shown before the share object is built;
                        // dismissCallback or closeDialog closes it later.
                        loadingDialog = DialogBuilder.create(new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                                .title(R.string.share_dialog_tittle)
                                .content(R.string.please_wait)
                                .progress(true, 0))
                                .show();
                        shareObject = ShareHelper.buildShareObject(target);
                        if (shareObject != null) {
                            // With an image URL, sharing waits until prepareShareImage delivers an
                            // object, which replaces the field so the result receiver reports the
                            // prepared one; otherwise sharing starts at once.
                            if (StringUtils.isNotBlank(shareObject.imageUrl)) {
                                ShareHelper.prepareShareImage(shareObject, new ShareHelper.ShareObjectCallback() {
                                    @Override
                                    public void onShareObjectReady(ShareObject object) {
                                        shareObject = object;
                                        ShareHelper.shareWithCallback(shareObject, type, dismissCallback);
                                    }
                                });
                            } else {
                                ShareHelper.shareWithCallback(shareObject, type, dismissCallback);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Whether the share row is shown; read only in createBody.
     */
    private boolean showShare;
    /**
     * Action codes in display order; null or empty hides the action row.
     */
    private int[] actionTypes;

    /**
     * Receives action taps; when null, an action tap only closes the sheet.
     */
    private ShareCallback actionCallback;
    /**
     * Label for the share row, applied only when showShare is true and the text is not blank.
     */
    private String gotoText;
    /**
     * Read at tap time, unlike the layout fields, so changing it after the body is built still
     * affects later share taps.
     */
    private Object target;
    private com.afollestad.materialdialogs.MaterialDialog loadingDialog;

    /**
     * Single place that sets all four menu fields, so each public setter overwrites any earlier
     * configuration instead of merging with it.
     */
    private void configure(Object target, boolean showShare, int[] actionTypes, ShareCallback cb) {
        this.target = target;
        this.actionTypes = actionTypes;
        this.actionCallback = cb;
        this.showShare = showShare;
    }

    /**
     * 分享动作菜单
     */
    public void setActions(int[] actionTypes, ShareCallback cb) {
        // No target, so the share row is hidden and only the action row can appear.
        configure(null, false, actionTypes, cb);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the registration in onCreate, so a dismissed sheet no longer reacts to result
        // events.
        EventBus.getInstance().unregister(resultListener);

        super.onDismiss(dialog);
    }

    public void setTarget(Object target) {
        // Share row only: actionTypes is null, so buildActionMenu hides the action row.
        configure(target, true, null, null);
    }

    /**
     * 分享动作菜单
     */
    public void setTargetActions(Object target, int[] actionTypes, ShareCallback cb) {
        configure(target, true, actionTypes, cb);
    }

    /**
     * 分享动作菜单
     */
    public void setTitleTarget(String title, Object target, int[] actionTypes, ShareCallback cb) {
        setTargetActions(target, actionTypes, cb);
        // configure leaves gotoText untouched, so setting it after the call keeps it.
        this.gotoText = title;
    }

    /**
     * Turns actionTypes into items in the given order. Unknown codes are skipped and repeated
     * codes give repeated items; for {7, 99, 10} the row shows two items, built with share_delete
     * and share_top. It touches actionLayout, so it must run after createBody has looked up the
     * views.
     */
    private void buildActionMenu() {
        if (actionTypes != null && actionTypes.length > 0) {
            ArrayList<MenuItemObj> menuItems = new ArrayList<>();
            MenuItemObj menuItem;
            for (int i = 0; i < actionTypes.length; i++) {
                menuItem = null;
                switch (actionTypes[i]) {
                    case 7:
                        menuItem = new MenuItemObj(7,
                                R.drawable.post_more_delete,
                                AppRuntime.getResString(R.string.share_delete));
                        break;
                    case 10:
                        menuItem = new MenuItemObj(10,
                                R.drawable.post_more_toppost,
                                AppRuntime.getResString(R.string.share_top));
                        break;
                    case 11:
                        menuItem = new MenuItemObj(11,
                                R.drawable.post_more_canceltoppost,
                                AppRuntime.getResString(R.string.share_cancel_top));
                        break;
                    case 9:
                        menuItem = new MenuItemObj(9,
                                R.drawable.post_more_report,
                                AppRuntime.getResString(R.string.share_report));
                        break;
                    case 6:
                        menuItem = new MenuItemObj(6,
                                R.drawable.share_copylink,
                                AppRuntime.getResString(R.string.share_link));
                        break;
                    case 13:
                        menuItem = new MenuItemObj(13,
                                R.drawable.post_more_refresh,
                                AppRuntime.getResString(R.string.share_refresh));
                        break;
                    case 14:
                        menuItem = new MenuItemObj(14,
                                R.drawable.post_more_setasessence,
                                AppRuntime.getResString(R.string.share_essence));
                        break;
                    case 15:
                        menuItem = new MenuItemObj(15,
                                R.drawable.post_more_cancelsetasessence,
                                AppRuntime.getResString(R.string.share_cancel_essence));
                        break;
                    case 12:
                        menuItem = new MenuItemObj(12,
                                R.drawable.post_more_write,
                                AppRuntime.getResString(R.string.share_edit));
                        break;
                    case 16:
                        menuItem = new MenuItemObj(16,
                                R.drawable.post_more_edit,
                                AppRuntime.getResString(R.string.share_edit_post));
                        break;
                    case 8:
                        menuItem = new MenuItemObj(8,
                                R.drawable.post_more_noticegroupmember,
                                AppRuntime.getResString(R.string.share_notice));
                        break;
                    case 17:
                        menuItem = new MenuItemObj(17,
                                R.drawable.share_focuson,
                                AppRuntime.getResString(R.string.focus_on_topic));
                        break;

                    case 18:
                        menuItem = new MenuItemObj(18,
                                R.drawable.share_focusoff,
                                AppRuntime.getResString(R.string.focus_on_topic_cancel));
                        break;
                }
                if (menuItem != null) {
                    menuItems.add(menuItem);
                }
            }
            // Hides the row when no code was known, e.g. {99}, just as for a null or empty array.
            if (menuItems.size() <= 0) {
                actionLayout.setVisibility(View.GONE);
            } else {
                setupMenu(actionRecycler, menuItems);
            }
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter per menu, all wired to the same itemClickListener.
     */
    private void setupMenu(RecyclerView recyclerView, ArrayList<MenuItemObj> menuItems) {
        ShareMenuAdapter menuAdapter = new ShareMenuAdapter(getActivity());
        menuAdapter.setItems(menuItems);
        menuAdapter.setOnItemClickListener(itemClickListener);

        // One item width per entry, e.g. the five share items give five times share_item_width.
        recyclerView.setMinimumWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.share_item_width) * menuItems.size());
        // One span laid out horizontally gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 51074 is the only event resultListener acts on; onDismiss removes this registration.
        EventBus.getInstance().register(51074, resultListener);
    }

    /**
     * Closes the loading dialog, if any, before the sheet so neither is left showing.
     */
    public void closeDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.getMessage();
            LogHub.disableTrees();
        }
    }

    @Override
    protected int getSpringConfigValue() {
        return 6;
    }

    @Override
    protected View createBody(LayoutInflater inflater, ViewGroup parent) {

        View view = inflater.inflate(R.layout.share_dialog, parent);

        gotoView = (TextView) findContentView(R.id.tv_share_goto);

        shareLayout = view.findViewById(R.id.layShare);
        actionLayout = view.findViewById(R.id.layAction);
        shareRecycler = (RecyclerView) view.findViewById(R.id.recShare);
        actionRecycler = (RecyclerView) view.findViewById(R.id.recAction);

        // Hidden when configured through setActions; otherwise the fixed share entries are built
        // with codes 3, 4, 5, 1, 2 in that order.
        if (!showShare) {
            shareLayout.setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotBlank(gotoText)) {
                gotoView.setText(gotoText);
            }
            ArrayList<MenuItemObj> menuItems = new ArrayList<>();
            menuItems.add(new MenuItemObj(3, R.drawable.share_weibo, AppRuntime.getResString(R.string.share_weibo)));
            menuItems.add(new MenuItemObj(4, R.drawable.share_qqzone, AppRuntime.getResString(R.string.share_qqzone)));
            menuItems.add(new MenuItemObj(5, R.drawable.share_qq, AppRuntime.getResString(R.string.share_qq)));
            menuItems.add(new MenuItemObj(1, R.drawable.share_moment, AppRuntime.getResString(R.string.share_circle)));
            menuItems.add(new MenuItemObj(2, R.drawable.share_wechat, AppRuntime.getResString(R.string.share_wechat)));
            setupMenu(shareRecycler, menuItems);
        }

        // Runs after the views are found, since it may hide actionLayout.
        buildActionMenu();


        return view;
    }


    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    /**
     * Receives the share object after a successful result event.
     */
    public interface ShareListener {
        void onShare(ShareObject shareObject);
    }

    /**
     * Implementation whose onShare does nothing.
     */
    public static class EmptyShareListener implements ShareListener {
        @Override
        public void onShare(ShareObject shareObject) {
        }
    }

    /**
     * Expected as the param of event 51074; success decides whether the share is reported.
     */
    public static final class ActionResult {

        private int code;
        public boolean success;

        public ActionResult(boolean success, int code) {
            this.success = success;
            this.code = code;
        }
    }
}
