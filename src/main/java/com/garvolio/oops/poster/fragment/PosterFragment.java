/*
 * Shows the signed-in user's posters in a pull-to-refresh list that pages in more entries as it
 * scrolls, marks posters that have a local draft file, and offers edit, share, delete and preview
 * from each row. refreshPosters scans the poster storage directory for file names that start with
 * the user id, fills draftIds, then loads page 1 through PosterApi and replaces every adapter
 * item. loadPersonalPage swaps a LoadMore placeholder row for the next page. draftIds is shared
 * state read by markDrafts, so it is rebuilt before any server result is marked. Reloads come from
 * a pull-down, from one delayed auto refresh in onStart, and from event 10002 on the EventBus,
 * which is registered in onAttach and unregistered in onDetach.
 */
package com.garvolio.oops.poster.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.EndlessScrollListener;
import com.garvolio.infrastructure.ui.adapter.LoadingViewHolder;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.FansPullRequestHeaderView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.mine.pojo.User;
import com.garvolio.oops.poster.activity.EditActivity;
import com.garvolio.oops.poster.activity.PreviewPosterActivity;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.PersonalPoster;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.garvolio.oops.share.model.ShareObject;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PosterFragment extends BaseFragment {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private PtrFrameLayout ptrFrame;
    private LinearLayoutManager layoutManager;

    /**
     * Created in initViews; the network callbacks and event handlers use it without a null check,
     * so they rely on initViews having run first.
     */
    PosterAdapter adapter;
    View centerLogoView;
    View tipsView;
    /**
     * Poster ids parsed from local draft file names for the current uid; cleared and refilled by
     * refreshPosters and read by markDrafts, so a later page is marked against the ids from the
     * most recent scan.
     */
    List<Integer> draftIds = new ArrayList<>();

    /**
     * Any event delivered under code 10002 reloads the whole list; the event code and payload are
     * ignored and the handler always returns 0.
     */
    EventReceiver postChangeListener = new EventReceiver() {
        @Override
        public int onEvent(int event, Object object) {
            refreshPosters();
            return 0;
        }
    };
    /**
     * Cleared only inside the delayed runnable in onStart, so a start while logged out leaves it
     * true and the next onStart tries the auto refresh again.
     */
    private boolean autoRefreshPending = true;

    void refreshPosters() {
        draftIds.clear();
        // cachedIds is the same list object as draftIds, so the addAll below fills draftIds
        // itself.
        List<Integer> cachedIds = draftIds;
        int uid = AccountManager.getInstance().getUid();
        List<Integer> localIds = new ArrayList<>();
        // File.listFiles returns null when the directory is missing or cannot be read, which the
        // null check below covers.
        File[] files = new File(AppRuntime.getStoragePaths().posterDir + "/").listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String name = file.getName();
                if (StringUtils.isNotBlank(name)) {
                    String prefix = uid + "_";
                    // Example: uid 42 gives prefix "42_", so "42_1007" yields draft id 1007, while
                    // "421_5" does not match because the underscore is part of the prefix. Every
                    // matching name must end in a decimal integer, or Integer.valueOf throws
                    // NumberFormatException.
                    if (name.startsWith(prefix)) {
                        // draft file names are the user id, "_" and the poster id
                        localIds.add(Integer.valueOf(name.substring(prefix.length(), name.length())));
                    }
                }
            }
        }
        cachedIds.addAll(localIds);
        // The directory scan above finishes on the calling thread before this request is sent, so
        // draftIds is complete when markDrafts runs in the callback. The result is cast unchecked
        // to a PersonalPoster list.
        PosterApi.loadPersonalPosters(AccountManager.getInstance().getUid(), 1, new PosterApi.PosterCallback() {
            @Override
            public void onResult(Object t) {
                List<PersonalPoster> entries = (List<PersonalPoster>) t;
                markDrafts(entries);
                // The items are replaced even when the fragment is detached; only the redraw and
                // the empty-view update are skipped in that case.
                adapter.getItems().clear();
                adapter.getItems().addAll(entries);
                // Once the fragment is detached, getActivity returns null and the views may no
                // longer be shown, so notifying the adapter stops here.
                if (getActivity() == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onError(String error) {
                ToastBuilder.with(getActivity()).setText(error).show();
            }
        });
    }

    /**
     * position is the count passed by the scroll listener's onLoadMore, and the row there is
     * removed on both success and error. Example: with 20 posters and a placeholder at index 20, a
     * page of 20 removes index 20 and appends the page, leaving 40 rows.
     */
    void loadPersonalPage(int page, final int position) {
        PosterApi.loadPersonalPosters(AccountManager.getInstance().getUid(), page, new PosterApi.PosterCallback() {
            @Override
            public void onResult(Object t) {
                List<PersonalPoster> pageSpaceEntries = (List<PersonalPoster>) t;
                String pageEventValue = "";
                EventReporter.reportEvent(pageEventValue);
                markDrafts(pageSpaceEntries);
                // If the list shrank meanwhile, for example after a pull refresh replaced the
                // items, and position lies past the end, the loaded page is dropped.
                if (position <= adapter.getItems().size()) {
                    adapter.removeItem(position);
                    adapter.addItems(pageSpaceEntries);
                }
            }

            @Override
            public void onError(String error) {
                adapter.removeItem(position);
                ToastBuilder.with(getActivity()).setText(error).show();
            }
        });
    }

    /**
     * Sets isDraft to true exactly when the poster's id is in draftIds. In the inner loop each
     * non-matching id sets false and the first match sets true and breaks, so the last value
     * written decides. Example: draftIds [3, 7] and poster id 7 give false on the first pass, then
     * true. The empty case is handled on its own because the inner loop would not run and would
     * leave the old isDraft value in place.
     */
    void markDrafts(List<PersonalPoster> posters) {
        if (draftIds.size() == 0) {
            for (PersonalPoster poster : posters) {
                poster.isDraft = false;
            }
            return;
        }
        for (PersonalPoster poster : posters) {
            int posterId = poster.id;
            for (Integer ideaId : draftIds) {
                // ideaId is unboxed before the comparison, so numeric values are compared, not
                // Integer references.
                if (ideaId == posterId) {
                    poster.isDraft = true;
                    break;
                } else {
                    poster.isDraft = false;
                }
            }
        }
    }

    /**
     * The LoadMore placeholder counts as an item, so while it is present the logo and tips stay
     * hidden.
     */
    void updateEmptyView() {
        if (adapter.getItems().size() > 0) {
            centerLogoView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        } else {
            centerLogoView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    public static PosterFragment newInstance() {
        PosterFragment fragment = new PosterFragment();
        return fragment;
    }

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_poster, container, false);
    }

    @Override
    public final void bindViews() {
    }

    @Override
    public final void findViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        recyclerView = (RecyclerView) findViewInFragment(R.id.posterList);
        // Declares that item changes do not change the RecyclerView's own size, so the list is not
        // remeasured on each update.
        recyclerView.setHasFixedSize(true);
        ptrFrame = (PtrFrameLayout) findViewInFragment(R.id.fragment_home_ptr_frame);
        centerLogoView = findViewInFragment(R.id.centerLogo);
        tipsView = findViewInFragment(R.id.tips);
    }

    @Override
    public final void initViews() {
        ((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_15);
        titleBar.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PosterAdapter(getActivity());
        recyclerView.setAdapter(adapter);


        // The refresh header takes 2000 ms to close after refreshComplete.
        ptrFrame.setDurationToCloseHeader(2000);
        FansPullRequestHeaderView header = new FansPullRequestHeaderView(getContext());
        ptrFrame.setHeaderView(header);
        // The header is both the shown view and a UI handler, so it receives the pull progress and
        // refresh-state callbacks.
        ptrFrame.addPtrUIHandler(header);

        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull can only start when isListAtTop reports that the first item is flush with
                // the top.
                return isListAtTop(recyclerView);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // When logged out, the header is closed at once and nothing is loaded.
                if (AccountManager.getInstance().isLoggedIn()) {
                    // refreshPosters runs after 1500 ms, and refreshComplete is called right after
                    // the request is sent, so the header closes without waiting for the server
                    // response.
                    frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshPosters();
                            if (frame != null) {
                                frame.refreshComplete();
                            }
                        }
                    }, 1500);
                } else {
                    if (frame != null) {
                        frame.refreshComplete();
                    }
                }
            }
        });
        // loadNextPage appends a LoadMore placeholder row, and onLoadMore asks for page + 1 using
        // count as the placeholder's position.
        recyclerView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void loadNextPage() {
                adapter.addItem(new LoadMore());
            }

            @Override
            public void onLoadMore(int page, final int count) {
                loadPersonalPage(page + 1, count);
            }
        });
    }

    public final void releaseViews() {
    }

    /**
     * True when the list is empty, or when the first child's top is at 0 and the first visible
     * adapter position is 0. Example: the first child's top is 0 but the first visible position is
     * 5, which gives false because the list is scrolled. For a LinearLayoutManager, a NO_POSITION
     * result falls back to the first completely visible position. A staggered grid counts as at
     * the top if any span starts at 0. Any other layout manager gives false.
     */
    public static boolean isListAtTop(RecyclerView list) {
        boolean result = false;
        if (list.getChildCount() == 0) {//集合中没有元素
            result = true;
        } else if (list.getChildAt(0).getTop() == 0) {//第一个ItemView顶部紧靠列表顶部
            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (firstPos == 0) {
                    result = true;
                } else if (firstPos == RecyclerView.NO_POSITION) {
                    result = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                boolean completelyInStart = true;
                boolean invalidFirstPostion = true;
                // Passing null lets the layout manager allocate the array, with one entry per
                // span.
                int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                for (int s = 0; s < firstPositions.length; s++) {
                    if (firstPositions[s] == 0) {
                        completelyInStart = true;
                        result = completelyInStart;
                        break;
                    } else if (firstPositions[s] != RecyclerView.NO_POSITION) {
                        invalidFirstPostion = false;
                    }
                }
                // Still true when no span reported a real position before any break, so the
                // completely visible positions are checked instead; a 0 in any span sets the
                // result to true.
                if (invalidFirstPostion) {
                    int firstCmCount = 0;
                    int[] mcFps = ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null);
                    for (int i = 0; i < mcFps.length; i++) {
                        if (mcFps[i] == 0) {
                            firstCmCount++;
                        }
                        if (firstCmCount > 0) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after 150 ms on ptrFrame's message queue. autoRefresh goes through onRefreshBegin,
        // which waits another 1500 ms before loading.
        if (autoRefreshPending && AccountManager.getInstance().isLoggedIn()) {
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                    autoRefreshPending = false;
                }
            }, 150);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays registered only while the fragment is attached; onDetach removes it,
        // so no event reloads a detached fragment.
        EventBus.getInstance().register(10002, postChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unregister(postChangeListener);
    }

    /**
     * Holds posters and LoadMore placeholders in one list. View type 2 is the loading row and view
     * type 1 is a poster row.
     */
    final class PosterAdapter extends BaseListAdapter {
        public PosterAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int index) {
            // LoadMore extends PersonalPoster, so it can sit in the same item list and is told
            // apart only by this instanceof check.
            if (getItems().get(index) instanceof LoadMore) {
                return 2;
            }
            return 1;
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder;
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_poster_item, parent, false);
                viewHolder = new PosterViewHolder(itemView);
            } else {
                // Uses the inflater inherited from BaseListAdapter, while poster rows inflate from
                // the parent's context.
                View itemView = inflater.inflate(R.layout.common_loading_more, parent, false);
                viewHolder = new LoadingViewHolder(itemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bindData(getItems().get(position), position);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        final class PosterViewHolder extends BaseViewHolder {
            private SimpleDraweeView thumbView;
            private TextView titleView;
            private TextView createTimeView;
            private TextView viewCountView;
            private View operateView;
            private View containerView;
            private TextView shareNumView;
            /**
             * The poster bound most recently. Holders are recycled and the listeners are set again
             * on every bind, so the click handlers act on the row as it is now.
             */
            private PersonalPoster poster;

            public PosterViewHolder(View itemView) {
                super(itemView);
                containerView = itemView.findViewById(R.id.posterItemContainer);
                titleView = (TextView) itemView.findViewById(R.id.posterTitle);
                createTimeView = (TextView) itemView.findViewById(R.id.posterCreateTime);
                viewCountView = (TextView) itemView.findViewById(R.id.posterView);
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.posterThumbnail);
                operateView = itemView.findViewById(R.id.posterOperate);
                shareNumView = (TextView) itemView.findViewById(R.id.posterShareNum);
            }

            @Override
            public void bindData(Object object, int position) {
                if (object instanceof PersonalPoster) {
                    poster = (PersonalPoster) object;

                    titleView.setSelected(true);
                    // Draft titles get two colour spans: oops_2 on characters 0 to 4 and oops_5
                    // from index 5 to the end of the built text.
                    if (poster.isDraft) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append("");
                        // A blank title is replaced by the user's nickname or, failing that, the
                        // uid, and the value is written back to the poster, so later binds keep
                        // it.
                        if (StringUtils.isBlank(poster.title)) {
                            User user = AccountManager.getInstance().getUser();
                            if (user != null && StringUtils.isNotBlank(user.nick)) {
                                poster.title = user.nick.concat("");
                            } else {
                                poster.title = Integer.toString(AccountManager.getInstance().getUid()).concat("");
                            }
                        }
                        spannableStringBuilder.append(poster.title);
                        ForegroundColorSpan notifyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.oops_2));
                        spannableStringBuilder.setSpan(notifyColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.oops_5));
                        spannableStringBuilder.setSpan(titleColorSpan, 5, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(spannableStringBuilder);
                    } else {
                        // Published posters fall back only to the nickname; without one the title
                        // stays blank.
                        if (StringUtils.isBlank(poster.title) && AccountManager.getInstance().getUser() != null) {
                            String nick = AccountManager.getInstance().getUser().nick;
                            if (StringUtils.isNotBlank(nick)) {
                                poster.title = nick.concat("");
                            }
                        }
                        titleView.setText(poster.title);
                    }
                    createTimeView.setText(poster.createTime);
                    viewCountView.setText(Integer.toString(poster.views));
                    shareNumView.setText(String.valueOf(poster.shares));
                    ImageLoader.displayFileAuto(thumbView, poster.thumb);
                    operateView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareDialog dialog = new ShareDialog();
                            dialog.setTargetActions(poster, MenuType.ACTION_POSTER, new ShareCallback() {
                                @Override
                                public void onSelected(int operate) {
                                    // Selecting 12 opens EditActivity and selecting 7 asks for
                                    // confirmation before deleting; any other selection is only
                                    // reported.
                                    LogHub.uprootAll();
                                    EventReporter.reportShareEvent(operate, "");
                                    if (operate == 12) {
                                        Intent intent = new Intent(getActivity(), EditActivity.class);
                                        if (poster.isDraft) {
                                            intent.putExtra("draft", true);
                                        }
                                        // The pid comes from the adapter item at the holder's
                                        // current adapter position, not from the poster field.
                                        intent.putExtra("pid", ((PersonalPoster) PosterAdapter.this.getItems().get(PosterViewHolder.this.getAdapterPosition())).id);
                                        intent.putExtra("action", "post_list_edit");
                                        startActivity(intent);
                                    } else if (operate == 7) {
                                        DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        final MaterialDialog loadingDialog = DialogBuilder.create(
                                                                new MaterialDialog.Builder(getActivity()).title("正在删除海报")
                                                                        .content(R.string.please_wait)
                                                                        .progress(true, 0)
                                                                        .cancelable(false)
                                                        ).show();
                                                        // Deletes on the server; on success a draft's local
                                                        // cached copy is also removed, then the row is
                                                        // dropped and the empty view is updated.
                                                        PosterApi.deletePoster(getActivity(), poster.id, AccountManager.getInstance().getUid(), new PosterApi.PosterCallback() {
                                                            @Override
                                                            public void onResult(Object t) {
                                                                loadingDialog.dismiss();
                                                                if (poster.isDraft) {
                                                                    PosterApi.deleteCachedPoster(AccountManager.getInstance().getUid(), poster.id);
                                                                }
                                                                // getLayoutPosition returns NO_POSITION, a negative
                                                                // value, once the holder is no longer laid out, and
                                                                // in that case the row is left alone.
                                                                if (PosterViewHolder.this.getLayoutPosition() >= 0) {
                                                                    PosterAdapter.this.removeItem(PosterViewHolder.this.getLayoutPosition());
                                                                    ToastBuilder.with(getActivity()).setText("").show();
                                                                    updateEmptyView();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                                // The blocking progress dialog is not cancelable, so
                                                                // both the success and the error path dismiss it.
                                                                loadingDialog.dismiss();
                                                                ToastBuilder.with(getActivity())
                                                                        .setText(error)
                                                                        .show();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .title("是否删除这张海报")
                                                .content("执行删除操作后，您所分享的海报也将不可再浏览!")
                                                .positiveText("")
                                                .negativeText("")).show();
                                    }

                                }
                            });
                            dialog.setShareListener(new ShareDialog.EmptyShareListener() {
                                @Override
                                public void onShare(ShareObject shareObject) {
                                    // The share count is increased locally and shown at once;
                                    // nothing is reloaded from the server.
                                    poster.shares++;
                                    shareNumView.setText(String.valueOf(poster.shares));
                                }
                            });
                            dialog.showDialog(getActivity());
                        }
                    }));
                    containerView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            // Drafts open in EditActivity with the draft flag and published
                            // posters open in PreviewPosterActivity. Both receive the url and the
                            // pid.
                            if (poster.isDraft) {
                                intent = new Intent(getActivity(), EditActivity.class);
                                intent.putExtra("draft", true);
                                intent.putExtra("action", "post_list_edit");
                            } else {
                                intent = new Intent(getActivity(), PreviewPosterActivity.class);
                                intent.putExtra("from", "poster_list");
                            }
                            intent.putExtra("url", poster.url);
                            intent.putExtra("pid", ((PersonalPoster) PosterAdapter.this.getItems().get(PosterViewHolder.this.getAdapterPosition())).id);
                            startActivity(intent);
                        }
                    }));
                }
            }
        }
    }

    /**
     * Placeholder row that carries no poster data; its Parcel constructor and writeToParcel only
     * pass through to PersonalPoster.
     */
    public class LoadMore extends PersonalPoster {

        public LoadMore() {
        }

        protected LoadMore(Parcel in) {
            super(in);
        }

        /**
         * Rebuilds a LoadMore from a Parcel through the protected constructor, and newArray
         * returns a LoadMore array of the requested size.
         */
        public final Parcelable.Creator<LoadMore> creator = new Parcelable.Creator() {
            @Override
            public LoadMore createFromParcel(Parcel source) {
                return new LoadMore(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new LoadMore[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // LoadMore adds no fields, so only the superclass state is written.
            super.writeToParcel(dest, flags);
        }
    }
}
