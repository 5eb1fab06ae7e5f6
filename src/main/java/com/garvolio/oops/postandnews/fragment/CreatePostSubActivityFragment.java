/*
 * Manages the activity attachment in the post editor. It reads and writes the static
 * CreatePostFragment.postParam, which the route and vote parts use too. Adding is refused while a
 * route or vote is attached, and otherwise AddActivityFragment is opened with request code 105.
 * The Active that comes back is shown and its id stored in postParam. Event 40007 makes
 * refreshActivity show the activity already linked to a post being edited. Removal clears the
 * stored id, but not in edit mode.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.welfare.pojo.Active;

public class CreatePostSubActivityFragment extends BaseFragment implements View.OnClickListener {

    private View addActivityView;
    private View activityContainer;
    private TextView titleView;
    private TextView timeRankView;
    private TextView awardView;
    private TextView awardCountView;

    private ImageView deleteButton;
    private View joinLayout;
    /**
     * Stays 0 when there is no request, and is -1 when the request lacks group_id;
     * AddActivityFragment receives it as-is.
     */
    private int groupId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_create_post_sub_activity, viewGroup, false);
    }

    @Override
    public void bindViews() {
        if (delegate.getRequest() != null){
            groupId = delegate.getRequest().getIntExtra("group_id", -1);
        }
    }

    @Override
    public void onLoadingStart() {
        addActivityView = findViewInFragment(R.id.activity_add);
        activityContainer = findViewInFragment(R.id.activityLayout);
        joinLayout = findViewInFragment(R.id.layJoinActivity);
        titleView = (TextView) findViewInFragment(R.id.txtActivityTitle);
        awardCountView = (TextView) findViewInFragment(R.id.txtAwardCount);
        timeRankView = (TextView) findViewInFragment(R.id.txtTimeRank);
        deleteButton = (ImageView) findViewInFragment(R.id.imgActivityDelete);
        awardView = (TextView) findViewInFragment(R.id.txtGetAward);

        // The join row is always hidden in this editor card.
        joinLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingShow() {
        // Each show registers the listener for event 40007.
        EventBus.getInstance().register(40007, activityEventListener);
    }

    @Override
    public void onLoadingHide() {
        addActivityView.setOnClickListener(new DelegatingClickListener(this));
        deleteButton.setOnClickListener(new DelegatingClickListener(this));
    }

    EventReceiver activityEventListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object param) {
            Activity activity = getActivity();
            // Ignores other events and does nothing when the fragment has no activity.
            // refreshActivity changes views, so it is run through runOnUiThread.
            if(eventId == 40007 && activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshActivity();
                    }
                });
            }
            return 0;
        }
    };

    @Override
    public void openFragment(int requestCode, int resultCode, RequestFragment requestFragment) {
        super.openFragment(requestCode, resultCode, requestFragment);
        // 105 is the request code used when onClick starts AddActivityFragment; only an OK result
        // with data is applied.
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK && requestFragment != null) {
                Active active = (Active) requestFragment.getParcelableData(Active.class.getClassLoader());
                // Shows the activity card in place of the add entry before binding.
                if (activityContainer.getVisibility() == View.GONE) {
                    activityContainer.setVisibility(View.VISIBLE);
                    addActivityView.setVisibility(View.GONE);
                }
                bindActive(active);
                saveActivityToEdit(active);
            }
        }
    }

    /**
     * Blank text fields show as empty, and a blank prize count shows as 0. The date line has four
     * cases: both dates give "start ~ end", only an end gives the deadline label, only a start
     * gives the start label, and neither gives the no-period text.
     */
    private void bindActive(Active active) {
        if(active != null) {
            titleView.setText(StringUtils.isBlank(active.getName()) ? "" : active.getName());
            awardView.setText(StringUtils.isBlank(active.getAct_rule_type_name()) ? "" : active.getAct_rule_type_name());
            awardCountView.setText(StringUtils.isBlank(active.getMatter_num()) ? "0" : active.getMatter_num());
            if (StringUtils.isNotBlank(active.getStart_time()) && StringUtils.isNotBlank(active.getEnd_time())) {
                timeRankView.setText(active.getStart_time() + " ~ " + active.getEnd_time());
            } else if (StringUtils.isBlank(active.getStart_time()) && StringUtils.isNotBlank(active.getEnd_time())) {
                timeRankView.setText("截止日期：" + active.getEnd_time());
            } else if (StringUtils.isNotBlank(active.getStart_time()) && StringUtils.isBlank(active.getEnd_time())) {
                timeRankView.setText("开始日期：" + active.getStart_time());
            }else{
                timeRankView.setText("无有效期");
            }
        }

    }

    /**
     * Only in edit mode with a linked activity id above 0 is a card shown. Outside edit mode, or
     * with no postParam, the add entry is restored. In edit mode with no valid linked activity,
     * the views are left as they are.
     */
    public void refreshActivity() {
        if(CreatePostFragment.postParam != null){
            if(CreatePostFragment.postParam.isEdit) {
                if(CreatePostFragment.postParam.activity != null && CreatePostFragment.postParam.activity.activity_id > 0){
                    setActivityVisible(false);
                    //编辑帖子时显示已关联的活动
                    Active active = new Active();
                    // Builds an Active from the stored activity fields, with the numeric id turned
                    // into a string.
                    active.setId(String.valueOf(CreatePostFragment.postParam.activity.activity_id));
                    active.setName(CreatePostFragment.postParam.activity.activity_title);
                    active.setAct_rule_type_name(CreatePostFragment.postParam.activity.activity_type_name);
                    active.setMatter_num(CreatePostFragment.postParam.activity.activity_award_num);
                    active.setStart_time(CreatePostFragment.postParam.activity.activity_start);
                    active.setEnd_time(CreatePostFragment.postParam.activity.activity_end);
                    bindActive(active);
                    saveActivityToEdit(active);
                }
            } else {
                setActivityVisible(true);
            }
        }else{
                setActivityVisible(true);
        }
    }

    /**
     * true shows the add entry and hides the card, and false does the reverse. Each branch acts
     * only when the card is in the opposite state.
     */
    private void setActivityVisible(boolean visible) {
        if (visible) {
            //删除活动后，进行的ui更新
            if (activityContainer.getVisibility() == View.VISIBLE) {
                activityContainer.setVisibility(View.GONE);
                addActivityView.setVisibility(View.VISIBLE);
            }
        } else {
            if (activityContainer.getVisibility() == View.GONE) {
                activityContainer.setVisibility(View.VISIBLE);
                addActivityView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a non-null postParam. The mAddActivitySucceed flag set here is what keeps other parts
     * from adding a route or vote.
     */
    private static void saveActivityToEdit(Active active) {
        CreatePostFragment.postParam.activity_id = active.getId();
        CreatePostFragment.postParam.mAddActivitySucceed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add:
                //添加或编辑信息
                if(CreatePostFragment.postParam != null && CreatePostFragment.postParam.mAddRouteSucceed){
                    ToastBuilder.with(getActivity()).setText("已添加行程，不能再同时添加活动").show();
                    break;
                }

                if(CreatePostFragment.postParam != null && CreatePostFragment.postParam.mAddVoteSucceed){
                    ToastBuilder.with(getActivity()).setText("已添加投票，不能再同时添加活动").show();
                    break;
                }

                RequestFragment requestFragment = new RequestFragment();
                requestFragment.setClassName(AddActivityFragment.class);
                requestFragment.putIntExtra("group_id", groupId);
                delegate.startFragment(requestFragment, 105, true, ControlCenter.Transition.SLIDE_IN);
                break;
            case R.id.imgActivityDelete:
                // In edit mode the linked activity cannot be removed; otherwise the card is hidden
                // and the stored id and flag are cleared.
                if(CreatePostFragment.postParam != null && CreatePostFragment.postParam.isEdit) {
                    ToastBuilder.with(getActivity()).setText("不可对活动进行编辑~").show();
                }else {
                    //删除信息
                    setActivityVisible(true);
                    CreatePostFragment.postParam.activity_id = null;
                    CreatePostFragment.postParam.mAddActivitySucceed = false;
                }
                break;
        }
    }
}
