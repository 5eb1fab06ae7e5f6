/*
 * Shows the vote attached to a post being composed, reading and clearing vote fields in the shared
 * static CreatePostFragment.postParam. Bus event 40005 re-runs bindViews and event 40007 runs
 * refreshVoteOnEdit, both posted to the UI thread. setVotePanelShown switches between the add-vote
 * view and the vote summary. Adding is refused when an activity or route is already on the post,
 * and deleting is refused while editing. Both receivers are registered in onPreCreate and
 * unregistered in onDestroy.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;
import com.garvolio.oops.postandnews.pojo.Vote;

public class CreatePostSubVoteFragment extends BaseFragment implements View.OnClickListener {
    private View addVoteView;
    private View voteLayout;
    private ImageView voteDeleteButton;
    private TextView voteTitleText;
    private TextView voteTimeText;

    /**
     *  注册添加投票结束的 EventReceiver
     */
    EventReceiver addVoteListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object params) {
            switch (eventCode) {
                case 40005:
                    // Posted to the UI thread because bindViews changes views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // bindViews only switches to the vote summary; with a blank title it
                            // leaves the panels unchanged.
                            CreatePostSubVoteFragment.this.bindViews();
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     *   投票编辑状态的 EventReceiver
     */
    EventReceiver editVoteListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object params) {
            switch (eventCode) {
                case 40007:
                    // Posted to the UI thread because refreshVoteOnEdit changes view visibility.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshVoteOnEdit();
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_post_sub_vote, container, false);
    }

    @Override
    public final void onPreCreate() {
        // Each receiver is registered for one code and unregistered in onDestroy.
        EventBus.getInstance().register(40005, addVoteListener);
        EventBus.getInstance().register(40007, editVoteListener);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(addVoteListener);
        EventBus.getInstance().unregister(editVoteListener);
        super.onDestroy();
    }

    @Override
    public final void bindViews() {
        // A blank vote_title leaves the panels untouched, so the add view stays as laid out.
        if (StringUtils.isNotBlank(CreatePostFragment.postParam.vote_title)) {

            setVotePanelShown(false);

            // Copies the three displayed fields into a new Vote so bindVote gets the same shape as
            // in the edit path.
            Vote vote = new Vote();
            vote.vote_title = CreatePostFragment.postParam.vote_title;
            vote.vote_type = CreatePostFragment.postParam.vote_type;
            vote.vote_end_display_time = CreatePostFragment.postParam.vote_end_display_time;
            bindVote(vote);
        }
    }

    @Override
    public final void initViews() {
        this.addVoteView = findViewInFragment(R.id.vote_add);
        this.voteLayout = findViewInFragment(R.id.voteLayout);
        this.voteDeleteButton = (ImageView) findViewInFragment(R.id.img_vote_delete);
        this.voteTitleText = (TextView) findViewInFragment(R.id.txt_vote_title);
        this.voteTimeText = (TextView) findViewInFragment(R.id.txt_vote_time);

    }

    @Override
    public final void bindListeners() {
        addVoteView.setOnClickListener(new DelegatingClickListener(this));
        voteDeleteButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * 绑定投票数据
     *
     * @param vote 投票
     */
    private void bindVote(Vote vote) {
        // A title is shown with its select-mode name in brackets, for example "Lunch" with mode
        // name M gives "Lunch[M]"; a blank title shows an empty string.
        voteTitleText.setText(StringUtils.isNotBlank(vote.vote_title) ?
                vote.vote_title + "[" + CommonUtils.getSelectModeName(vote.vote_type) + "]" : "");
        voteTimeText.setText(vote.vote_end_display_time);
    }

    /**
     * 修改投票
     */
    public final void refreshVoteOnEdit() {
        // With no post state there is nothing to show, so the add view is displayed.
        if (CreatePostFragment.postParam == null) {
            //如果postParam是空
            setVotePanelShown(true);
            return;
        }
        // In edit mode only a vote with vote_id above 0 is shown; any other vote leaves the panels
        // unchanged.
        if (CreatePostFragment.postParam.isEdit) {
            if (CreatePostFragment.postParam.vote != null
                    && CreatePostFragment.postParam.vote.vote_id > 0) {

                setVotePanelShown(false);
                Vote vote = new Vote();
                vote.vote_title = CreatePostFragment.postParam.vote.vote_title;
                vote.vote_type = CreatePostFragment.postParam.vote.vote_type;
                vote.vote_end_display_time = CreatePostFragment.postParam.vote.vote_end_display_time;
                bindVote(vote);

                // Records in the shared state that the post already has a vote.
                CreatePostFragment.postParam.mAddVoteSucceed = true;
            }
        } else {
            setVotePanelShown(true);
        }
    }

    /**
     * 设置投票是否显示
     *
     * @param showAddVoteView 是否显示添加
     */
    private void setVotePanelShown(boolean showAddVoteView) {
        // Each branch acts only when voteLayout is in the opposite state: showing the add view
        // needs voteLayout VISIBLE, hiding it needs GONE. A voteLayout that is INVISIBLE is left
        // alone by both.
        if (showAddVoteView) {
            if (voteLayout.getVisibility() == View.VISIBLE) {
                voteLayout.setVisibility(View.GONE);
                addVoteView.setVisibility(View.VISIBLE);
            }
        } else {
            if (voteLayout.getVisibility() == View.GONE) {
                voteLayout.setVisibility(View.VISIBLE);
                addVoteView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vote_add:

                // An activity or a route already on the post blocks adding a vote, and a toast
                // says which one.
                if (CreatePostFragment.postParam.mAddActivitySucceed) {
                    ToastBuilder.with(getActivity()).setText("已添加活动，不能再同时添加投票").show();
                    return;
                }
                if (CreatePostFragment.postParam.mAddRouteSucceed) {
                    ToastBuilder.with(getActivity()).setText("已添加行程，不能再同时添加投票").show();
                    return;
                }

                // Asks PostDispatchActivity for element type 105 under request code 107.
                Intent intent = new Intent(getActivity(), PostDispatchActivity.class);
                intent.putExtra("add_element_to_post",
                        105);
                startActivityForResult(intent,
                        107);
                break;
            case R.id.img_vote_delete:
                //非编辑状态,删除
                if (CreatePostFragment.postParam != null && CreatePostFragment.postParam.isEdit) {
                    ToastBuilder.with(getActivity()).setText("不可对投票进行编辑~").show();
                    return;
                }
                // Shows the add view, then clears each vote field; vote_items is cleared in place
                // only when it exists.
                setVotePanelShown(true);
                //清空相关信息
                CreatePostFragment.postParam.vote_title = null;
                CreatePostFragment.postParam.vote_type = 0;
                if (CreatePostFragment.postParam.vote_items != null) {
                    CreatePostFragment.postParam.vote_items.clear();
                }
                CreatePostFragment.postParam.vote_end_time = 0;
                CreatePostFragment.postParam.vote_end_display_time = null;
                CreatePostFragment.postParam.mAddVoteSucceed = false;
                break;
        }
    }
}
