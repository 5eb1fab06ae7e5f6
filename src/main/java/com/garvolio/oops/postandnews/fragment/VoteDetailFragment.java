/*
 * Shows one vote fetched by the "vote_id" request extra. While voting is open it lists the options
 * for selection; once the user has voted or the vote has ended it lists the results. A
 * MultiTypeAdapter over dataList uses view type 0 for the header, 1 for a selectable option and 2
 * for a result row. Both network callbacks rebuild dataList on the UI thread, record endTime and
 * groupId, and start a one-second countdown. The countdown writes the remaining time into the
 * header views, found by tag. At the end it posts message 3 to handler, which closes submitting.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.Vote;
import com.garvolio.oops.postandnews.pojo.VoteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoteDetailFragment extends BaseSwipeFragment implements View.OnClickListener, JsonHttpHandler.ExceptionUiHost, OnItemClickListener {
    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private RecyclerView voteItemsView;
    private VoteAdapter adapter;
    private List<TypedItem> dataList;
    /**
     * Ids sent on submit. For a single-choice vote this holds at most one id, because each tap
     * clears it first; for multiple choice it holds one id per checked option.
     */
    private List<Integer> selectedItemIds;

    View submitBar;
    TextView submitText;

    /**
     * Requests are only made while this is positive, so a missing extra, which defaults to 0,
     * leaves the list empty.
     */
    private int voteId;
    /**
     * Taken from the latest response and sent along with the selected ids on submit.
     */
    int groupId;
    /**
     * Compared against System.currentTimeMillis by countdownTask, so it is treated as
     * milliseconds.
     */
    long endTime;
    Timer countdownTimer;
    // 倒计时任务只能调度一次
    boolean countdownScheduled;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.vote_detail_fragment, container, false);
    }

    @Override
    public final void findViews() {
        titleBar = findViewInFragment(R.id.titleBar);
        loadingView = findViewInFragment(R.id.loading_and_none);
        voteItemsView = findViewInFragment(R.id.view_vote_items);
        submitBar = findViewInFragment(R.id.lay_submit);
        submitText = findViewInFragment(R.id.txt_submit);
    }

    @Override
    public final void initViews() {
        titleBar.setTitleText("投票详情");
        titleBar.setLeftImgVisible(View.VISIBLE);

        dataList = new ArrayList<>();
        selectedItemIds = new ArrayList<>();
        adapter = new VoteAdapter(getActivity());
        adapter.setItems(dataList);
        // Each initViews call gets a new Timer and a cleared flag, because onDestroyView cancels
        // the old Timer and a cancelled Timer throws IllegalStateException on schedule.
        countdownTimer = new Timer();
        countdownScheduled = false;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        voteItemsView.setLayoutManager(layoutManager);
        voteItemsView.setAdapter(adapter);
    }

    @Override
    public final void bindViews() {
        // 获取投票id
        voteId = delegate.getRequest().getIntExtra("vote_id", 0);
        // A non-positive id makes no request, so the list stays empty.
        if (voteId > 0) {
            PostNewsApi.getVote(voteId, voteCallback);
        }
    }

    @Override
    public final void bindListeners() {
        submitText.setOnClickListener(new DelegatingClickListener(this));
        adapter.setOnItemClickListener(this);
    }

    /**
     * Attaches the adapter if the RecyclerView has none; otherwise it redraws every row from the
     * current dataList.
     */
    void refreshAdapter() {
        if (voteItemsView.getAdapter() == null) {
            voteItemsView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // The login check comes before the id switch, so a logged-out user is sent to login and
        // nothing is submitted.
        if (!AccountManager.getInstance().isLoggedIn()) {
            AppNavigator.openLogin(getActivity());
            return;
        }
        switch (view.getId()) {
            case R.id.txt_submit:
                // An empty selection shows a toast and sends no request.
                if (selectedItemIds != null && selectedItemIds.size() > 0) {
                    PostNewsApi.setVoteItems(groupId, voteId, selectedItemIds, voteSubmitCallback);
                } else {
                    ToastBuilder.with(getActivity()).setText("请至少选择一项").show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    // 选择项
    private VoteItemChoice selectedItem;

    /**
     * Only option rows react. Clicks on header or result rows, whose holders are other types, are
     * ignored.
     */
    @Override
    public final void onItemClick(BaseViewHolder holder, int pos) {
        if (holder instanceof ChoiceItemHolder) {
            VoteItemChoice voteItem = ((ChoiceItemHolder)holder).getItem();
            if (voteItem.singleChoice) {
                // 单项投票
                selectedItemIds.clear();
                // bindData highlights the single-choice row whose item_id equals selectedItem's,
                // so replacing it moves the highlight to the tapped option.
                selectedItem = voteItem;
                selectedItemIds.add(new Integer(voteItem.item.item_id));
            } else {
                // 多项投票
                if (voteItem.checked) {
                    voteItem.checked = false;
                    // Boxing the id makes this List.remove(Object), removing the id by value.
                    // Passing the bare int would call remove(int) and remove by position instead;
                    // for example, id 3 would remove the fourth entry.
                    selectedItemIds.remove(new Integer(voteItem.item.item_id));
                } else {
                    voteItem.checked = true;
                    selectedItemIds.add(new Integer(voteItem.item.item_id));
                }
            }
            // A full redraw is needed because in single choice the previously highlighted row must
            // also change its image.
            refreshAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both the Timer and the shared countdownTask so no tick touches the destroyed
        // view.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    /**
     * onOk runs on every load, refresh and submit, so only the first response of a view starts the
     * countdown. Each view's timer gets a new TimerTask that runs countdownTask, as Timer.schedule
     * throws IllegalStateException for a task that was ever scheduled.
     */
    private void startCountdown() {
        if (!countdownScheduled) {
            countdownScheduled = true;
            // The first tick runs after 300 ms, then every 1000 ms on the Timer's own thread.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownTask.run();
                }
            }, 300, 1000);
        }
    }

    //------------------------------------
    // holders
    //-------------------------------------

    final class HeaderHolder extends BaseViewHolder {
        private TextView dayText;
        private TextView hourText;
        private TextView minuteText;
        private TextView secondText;
        private TextView userNumText;
        private TextView titleText;

        public HeaderHolder(View view) {
            super(view);
            dayText = (TextView)view.findViewById(R.id.txt_day);
            hourText = (TextView)view.findViewById(R.id.txt_hour);
            minuteText = (TextView)view.findViewById(R.id.txt_minute);
            secondText = (TextView)view.findViewById(R.id.txt_second);
            userNumText = (TextView)view.findViewById(R.id.txt_user_num);
            titleText = (TextView)view.findViewById(R.id.txt_vote_title);

            // The four countdown fields share one typeface, loaded once per header holder.
            Typeface font = FontLoader.loadTypeface(view.getContext(), "BebasNeue.otf");
            dayText.setTypeface(font);
            hourText.setTypeface(font);
            minuteText.setTypeface(font);
            secondText.setTypeface(font);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (item instanceof Vote) {
                Vote vote = (Vote)item;
                // These tags are the only link from countdownTask to the countdown views, since
                // the task holds no holder reference. They must match the strings countdownTask
                // looks up.
                dayText.setTag("vote txtDay");
                hourText.setTag("vote txtHour");
                minuteText.setTag("vote txtMinute");
                secondText.setTag("vote txtSecond");
                titleText.setText(vote.vote_title);
                // The participant count is shown followed by the "人参与" suffix.
                userNumText.setText(vote.vote_user_num + "人参与");
            }
        }
    }

    /**
     * Pairs a VoteItem with its vote's mode. checked is only read for multiple choice; single
     * choice uses the fragment's selectedItem instead.
     */
    final class VoteItemChoice {
        public VoteItem item;
        public boolean singleChoice;
        public boolean checked;

        public VoteItemChoice(VoteItem item, boolean singleChoice) {
            this.item = item;
            this.singleChoice = singleChoice;
            this.checked = false;
        }
    }

    final class ChoiceItemHolder extends BaseViewHolder {
        private TextView nameText;
        private ImageView checkImage;
        private VoteItemChoice voteItem;

        public ChoiceItemHolder(View view) {
            super(view);
            nameText = (TextView)view.findViewById(R.id.txt_item_name);
            checkImage = (ImageView)view.findViewById(R.id.img_choice);
        }

        public VoteItemChoice getItem() {
            return voteItem;
        }

        @Override
        public void bindData(Object item, int pos) {
            if (item instanceof VoteItemChoice) {
                this.voteItem = (VoteItemChoice)item;
                // A blank item_content leaves the row name empty; otherwise the text is prefixed
                // with pos and a dot.
                this.nameText.setText(StringUtils.isNotBlank(voteItem.item.item_content) ? pos + ". " + voteItem.item.item_content : "");
                if (voteItem.singleChoice) {
                    // 单项投票
                    if (selectedItem != null && selectedItem.item.item_id == voteItem.item.item_id) {
                        // The same two drawables mark selected and unselected rows in both modes.
                        BitmapUtils.setImageFromResource(checkImage, getActivity().getResources(), R.drawable.group_member_choose_b);
                    } else {
                        BitmapUtils.setImageFromResource(checkImage, getActivity().getResources(), R.drawable.group_member_choose);
                    }
                } else {
                    // 多项投票
                    if (voteItem.checked) {
                        BitmapUtils.setImageFromResource(checkImage, getActivity().getResources(), R.drawable.group_member_choose_b);
                    } else {
                        BitmapUtils.setImageFromResource(checkImage, getActivity().getResources(), R.drawable.group_member_choose);
                    }
                }
            }
        }
    }

    final class ResultItemHolder extends BaseViewHolder {
        private TextView nameText;
        private TextView percentText;
        private ProgressBar progressBar;
        private TextView supportNumText;

        public ResultItemHolder(View view) {
            super(view);
            nameText = (TextView)view.findViewById(R.id.txt_vote_name);
            percentText = (TextView)view.findViewById(R.id.txt_percent);
            supportNumText = (TextView)view.findViewById(R.id.txt_support_item_num);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        }

        @Override
        public void bindData(Object item, int pos) {
            if (item instanceof VoteItem) {
                VoteItem voteItem = (VoteItem)item;
                nameText.setText(StringUtils.isNotBlank(voteItem.item_content) ? pos + ". " + voteItem.item_content : "");
                // percent
                percentText.setText(String.format("%.2f", voteItem.percent) + "%");
                supportNumText.setText(voteItem.support_item_num + "票");
                // max
                int max = 0;
                // A zero percent would divide by zero, so max stays 0 in that case.
                if (voteItem.percent != 0) {
                    max = (int)((double)voteItem.support_item_num / ((double)voteItem.percent / 100));
                }
                progressBar.setMax(max);
                progressBar.setProgress(voteItem.support_item_num);
            }
        }
    }

    final class VoteAdapter extends MultiTypeAdapter {
        public VoteAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = new HeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.post_vote_header, parent, false));
                    break;
                case 1:
                    holder = new ChoiceItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.post_vote_item, parent, false));
                    break;
                case 2:
                    holder = new ResultItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.post_vote_result_item, parent, false));
                    break;
            }
            return holder;
        }
    }

    //------------------------------------
    // 网络请求
    //-------------------------------------

    // 选项（选项和最后的结果选项使用同一数据结构解析）
    JsonHttpHandler<Vote> voteCallback = new JsonHttpHandler<Vote>() {
        @Override
        public boolean isNullResult(Vote data) {
            // A response is reported as empty only when it has both a blank title and no items.
            return StringUtils.isBlank(data.vote_title) && (data.vote_items == null || data.vote_items.size() == 0);
        }

        @Override
        public void onOk(Vote data) {
            final Vote vote = data;
            Activity activity = getActivity();
            // A response arriving after the fragment has left its activity is dropped, since there
            // is no UI thread to post to.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endTime = vote.vote_end_time;
                    groupId = vote.gid;
                    // When both flags are set, is_vote wins, so the label reads "已投" rather than
                    // "已结束".
                    if (vote.is_end == 1 || vote.is_vote == 1) {
                        // 已结束或已投
                        submitBar.setBackgroundColor(getResources().getColor(R.color.oops_7));
                        if (vote.is_vote == 1) {
                            submitText.setText("已投");
                            submitText.setEnabled(false);
                        } else if (vote.is_end == 1) {
                            submitText.setText("已结束");
                            submitText.setEnabled(false);
                        }
                        // Results mode: a header followed by one type-2 row per item.
                        // selectedItemIds is left as it was.
                        dataList.clear();
                        dataList.add(new TypedItem(0, vote));
                        List<VoteItem> list = vote.vote_items;
                        for (int i = 0; list != null && i < list.size(); i++) {
                            dataList.add(new TypedItem(2, list.get(i)));
                        }
                    } else {
                        // 可投票
                        submitBar.setBackgroundColor(getResources().getColor(R.color.oops_2));
                        submitText.setEnabled(true);
                        submitText.setText("提交");
                        dataList.clear();
                        // The options are rebuilt below as new VoteItemChoice objects with checked
                        // false, so the old selection is cleared to stay consistent with them.
                        selectedItemIds.clear();
                        selectedItem = null;
                        dataList.add(new TypedItem(0, vote));
                        // A vote_type other than 0 or 1 leaves only the header in the list.
                        if (vote.vote_type == 0) {
                            // 单选
                            for (int i = 0; vote.vote_items != null && i < vote.vote_items.size(); i++) {
                                dataList.add(new TypedItem(1,
                                        new VoteItemChoice(vote.vote_items.get(i), true)));
                            }
                        } else if (vote.vote_type == 1){
                            // 多选
                            for (int i = 0; vote.vote_items != null && i < vote.vote_items.size(); i++) {
                                dataList.add(new TypedItem(1,
                                        new VoteItemChoice(vote.vote_items.get(i), false)));
                            }
                        }
                    }
                    refreshAdapter();
                    // This runs after every response, but startCountdown schedules only once per
                    // view.
                    startCountdown();
                }
            });
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            return VoteDetailFragment.this;
        }

        // The retry repeats the initial fetch with the same callback, under the same positive-id
        // rule.
        @Override
        public void clickForRefresh() {
            if (voteId > 0) {
                PostNewsApi.getVote(voteId, voteCallback);
            }
        }
    };

    /**
     * Renders the vote returned by a submit exactly as voteCallback does. The returned is_vote and
     * is_end flags decide whether results or options are shown afterwards. It overrides neither
     * isNullResult nor the exception host.
     */
    JsonHttpHandler<Vote> voteSubmitCallback = new JsonHttpHandler<Vote>() {

        @Override
        public void onOk(Vote data) {
            final Vote vote = data;
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endTime = vote.vote_end_time;
                    groupId = vote.gid;
                    if (vote.is_end == 1 || vote.is_vote == 1) {
                        // 已结束或已投
                        submitBar.setBackgroundColor(getResources().getColor(R.color.oops_7));
                        if (vote.is_vote == 1) {
                            submitText.setText("已投");
                            submitText.setEnabled(false);
                        } else if (vote.is_end == 1) {
                            submitText.setText("已结束");
                            submitText.setEnabled(false);
                        }
                        dataList.clear();
                        dataList.add(new TypedItem(0, vote));
                        List<VoteItem> list = vote.vote_items;
                        for (int i = 0; list != null && i < list.size(); i++) {
                            dataList.add(new TypedItem(2, list.get(i)));
                        }
                    } else {
                        // 可投票
                        submitBar.setBackgroundColor(getResources().getColor(R.color.oops_2));
                        submitText.setEnabled(true);
                        submitText.setText("提交");
                        dataList.clear();
                        selectedItemIds.clear();
                        selectedItem = null;
                        dataList.add(new TypedItem(0, vote));
                        if (vote.vote_type == 0) {
                            // 单选
                            for (int i = 0; vote.vote_items != null && i < vote.vote_items.size(); i++) {
                                dataList.add(new TypedItem(1,
                                        new VoteItemChoice(vote.vote_items.get(i), true)));
                            }
                        } else if (vote.vote_type == 1){
                            // 多选
                            for (int i = 0; vote.vote_items != null && i < vote.vote_items.size(); i++) {
                                dataList.add(new TypedItem(1,
                                        new VoteItemChoice(vote.vote_items.get(i), false)));
                            }
                        }
                    }
                    refreshAdapter();
                    startCountdown();
                }
            });
        }
    };

    /**
     * Runs on the Timer thread each tick and reads endTime, which the callbacks set on the UI
     * thread.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            final long now = System.currentTimeMillis();
            // Once the end time has passed, ticking stops. Message 3 is sent to handler instead of
            // touching views directly from this background thread.
            if (endTime <= now) {
                countdownTimer.cancel();
                countdownTask.cancel();
                handler.sendMessage(handler.obtainMessage(3));
            } else {
                // Remaining time is converted to whole seconds; for example, 90 500 ms left
                // becomes 90, dropping the partial second. The four values are written to the day,
                // hour, minute and second views in that order.
                final long[] times = DateUtils.splitDuration((endTime - now) / 1000);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while updating is printed and only affects this tick.
                        try {
                            Object txtDay = getView().findViewWithTag("vote txtDay");
                            Object txtHour = getView().findViewWithTag("vote txtHour");
                            Object txtMinute = getView().findViewWithTag("vote txtMinute");
                            Object txtSecond = getView().findViewWithTag("vote txtSecond");
                            // Until the header has been bound, the tagged views don't exist, so
                            // the tick updates nothing.
                            if (txtDay instanceof TextView &&
                                    txtHour instanceof TextView &&
                                    txtMinute instanceof TextView &&
                                    txtSecond instanceof TextView) {
                                ((TextView)txtDay).setText(times[0] + "");
                                ((TextView)txtHour).setText(times[1] + "");
                                ((TextView)txtMinute).setText(times[2] + "");
                                ((TextView)txtSecond).setText(times[3] + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles message 3 from countdownTask.
     */
    Handler handler = new Handler(){
        @Override
        public final void handleMessage( Message msg ) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // Only a vote still open for submitting is switched to the ended state; a bar
                    // already showing "已投" or "已结束" keeps its label.
                    if (submitText.isEnabled()) {
                        submitBar.setBackgroundColor(getResources().getColor(R.color.oops_7));
                        submitText.setText("已结束");
                        submitText.setEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
