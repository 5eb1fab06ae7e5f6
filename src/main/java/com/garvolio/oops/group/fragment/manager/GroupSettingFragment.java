/*
 * Shows the management settings menu for one group and opens a sub-page for whichever row is
 * tapped. bindViews reads the group model from the request and calls refreshPermissions.
 * refreshPermissions shows or hides each row from the GroupManagePower cached for the group id,
 * and sets the verify row's text and clickability from the model's isVerify value. A bus listener
 * registered in onLoadingShow changes isVerify to 2 and refreshes again. onClick forwards this
 * page's extras to every sub-page it opens.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.fragment.verify.GroupVerifyFragment;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupManagePower;

/**
 * 管理后台的设置页面
 * 对于各个楼层的显示控制，是客户端结合了团队权限和团认证状态进行判断的。
 */
public class GroupSettingFragment extends BaseSwipeFragment implements View.OnClickListener {

    //------------------------------和布局相关------------------------------
    private GroupManagerTitleBar titleBar;//标题
    private View infoLayout; //团详情设置
    /**
     * Shown on the info row until that row has been opened once for this group, tracked through a
     * per-group preference key.
     */
    private TextView guideText;  //提示
    private View levelTitleLayout; //级称设置
    private View teamsLayout;  //团队设置
    private View memberLayout;  //团成员设置
    private View blacklistLayout;  //黑名单设置
    private View albumPermitLayout;   //相册设置
    private View postLimitLayout;   //新用户发言
    private View assetsLayout;   //团资产设置
    private View verifyLayout;   //团认证
    private TextView verifyText;   //认证文本
    private TextView verifyStateText;  //认证状态文本
    private View transferLayout;   //团转让
    private View dissolveLayout;   //解散团

    //------------------------------数据------------------------------
    private GroupTransferModel transferModel;    //传递过来的model
    private int groupId = 0;
    /**
     * Set when isVerify is 4. It makes the verify row open a help web page instead of the verify
     * screen.
     */
    private boolean verifyLimited = false;  //是否未达到认证条件
    /**
     * Set when isVerify is 1 and passed to GroupVerifyFragment as the is_verify extra.
     */
    private boolean verifyPassed = false;   //是否已经认证

    /**
     * Registered in onLoadingShow and unregistered in onDestroy. It reacts only to event 300023
     * and only when a model was received, then re-runs refreshPermissions so the verify row is
     * redrawn.
     */
    EventReceiver verifyListener = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object data) {
            //收到认证事件后，状态改为认证中
            if(eventId == 300023 && transferModel != null){
                transferModel.isVerify = 2;
                refreshPermissions();
            }
            return 0;
        }
    };

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting, container, false);
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (GroupManagerTitleBar)findViewInFragment(R.id.titleBar);
        infoLayout = findViewInFragment(R.id.layInfo);
        guideText = (TextView)findViewInFragment(R.id.txtGuide);
        levelTitleLayout = findViewInFragment(R.id.layLevelTitle);
        teamsLayout = findViewInFragment(R.id.layTeams);
        memberLayout = findViewInFragment(R.id.layMember);
        blacklistLayout = findViewInFragment(R.id.layBlacklist);
        albumPermitLayout = findViewInFragment(R.id.layAlbumPermit);
        postLimitLayout = findViewInFragment(R.id.layPostLimit);
        assetsLayout = findViewInFragment(R.id.layAssets);
        verifyLayout = findViewInFragment(R.id.layVerify);
        transferLayout = findViewInFragment(R.id.layTransfer);
        dissolveLayout = findViewInFragment(R.id.layDissolve);

        verifyText = (TextView)findViewInFragment(R.id.txtVerify);
        verifyStateText = (TextView)findViewInFragment(R.id.verity_state);
    }

    @Override
    public final void onLoadingShow() {
        //添加事件监听者
        EventBus.getInstance().register(300023, verifyListener);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the bus from calling refreshPermissions on this fragment after
        // it is destroyed.
        EventBus.getInstance().unregister(verifyListener);
        super.onDestroy();
    }

    @Override
    public final void onLoadingHide() {
        infoLayout.setOnClickListener(new DelegatingClickListener(this));
        levelTitleLayout.setOnClickListener(new DelegatingClickListener(this));
        teamsLayout.setOnClickListener(new DelegatingClickListener(this));
        memberLayout.setOnClickListener(new DelegatingClickListener(this));
        blacklistLayout.setOnClickListener(new DelegatingClickListener(this));
        albumPermitLayout.setOnClickListener(new DelegatingClickListener(this));
        postLimitLayout.setOnClickListener(new DelegatingClickListener(this));
        assetsLayout.setOnClickListener(new DelegatingClickListener(this));
        verifyLayout.setOnClickListener(new DelegatingClickListener(this));
        transferLayout.setOnClickListener(new DelegatingClickListener(this));
        dissolveLayout.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.manager_group_setting));
        titleBar.setLeftImgVisible(View.VISIBLE);

        //获取传递过来的group模型
        transferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model",
                GroupSettingFragment.class.getClassLoader());
        // Without the model, groupId stays 0, so the power lookup in refreshPermissions uses group
        // 0.
        if(null != transferModel){
            groupId = transferModel.gid;
        }
        //根据权限，刷新页面
        refreshPermissions();
    }

    //根据权限模型，显示和刷新页面
    private void refreshPermissions(){
        // Permissions are read from GroupPowerCache for this group id. Nothing in this class fills
        // that cache.
        GroupManagePower power = GroupPowerCache.getInstance().getManagePower(groupId);
        // With no cached power, every menu row is hidden and the method stops before any verify
        // state is applied.
        if(null == power){  //没有权限，直接返回
            infoLayout.setVisibility(View.GONE);
            levelTitleLayout.setVisibility(View.GONE);
            teamsLayout.setVisibility(View.GONE);
            memberLayout.setVisibility(View.GONE);
            postLimitLayout.setVisibility(View.GONE);
            blacklistLayout.setVisibility(View.GONE);
            albumPermitLayout.setVisibility(View.GONE);
            assetsLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.GONE);
            dissolveLayout.setVisibility(View.GONE);
            return;
        }

        //如果有权限，那么对各个模块的显示和隐藏进行控制
        //团详情
        if(power.set_group_info == 1){  //需要用sp，存储条目开关，一次性显示
            infoLayout.setVisibility(View.VISIBLE);

            //判断条目开关
            boolean value = PreferenceWrapper.getInstance().getBoolean("group-setting-info"
                    + "-" + groupId, false);
            if(!value){  //false
                guideText.setVisibility(View.VISIBLE);
            }else{
                guideText.setVisibility(View.GONE);
            }
        }else{
            infoLayout.setVisibility(View.GONE);
        }

        infoLayout.setVisibility(power.set_group_info == 1 ? View.VISIBLE : View.GONE);
        // Each row is shown only when its power flag equals exactly 1; any other value, 0
        // included, hides it.
        levelTitleLayout.setVisibility(power.set_group_level == 1 ? View.VISIBLE : View.GONE);
        teamsLayout.setVisibility(power.set_team == 1 ? View.VISIBLE : View.GONE);
        memberLayout.setVisibility(power.member_manage == 1 ? View.VISIBLE : View.GONE);
        postLimitLayout.setVisibility(power.new_user_post == 1 ? View.VISIBLE : View.GONE);
        blacklistLayout.setVisibility(power.black_manage == 1 ? View.VISIBLE : View.GONE);

        //如果有团认证权限，那么添加团认证
        if(power.verify_group == 1){
            // isVerify chooses both the state text and whether the row can be clicked. Values 0,
            // 1, 3, 4 and any unknown value keep the row enabled, while 2 disables it and greys
            // both texts. Value 1 also sets verifyPassed, and 4 sets verifyLimited.
            verifyLayout.setVisibility(View.VISIBLE);
            //根据认证状态改变item
            if(transferModel.isVerify == 0){
                //未认证
                verifyStateText.setText("未认证");
                updateVerifyState(true);
            }else if(transferModel.isVerify == 2){
                //认证中
                verifyStateText.setText("认证中");
                updateVerifyState(false);
            }else if(transferModel.isVerify == 1){
                verifyPassed = true;
                //已认证
                verifyStateText.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyStateText.setText("已认证");
                    }
                });
                updateVerifyState(true);
            }else if(transferModel.isVerify == 3){
                //认证失败
                verifyStateText.setText("认证失败");
                updateVerifyState(true);
            }else if(transferModel.isVerify == 4){
                //未达到认证条件
                verifyStateText.setText("未达到认证条件");
                verifyLimited = true;
                updateVerifyState(true);
            }else{
                verifyStateText.setText("未认证");
                updateVerifyState(true);
            }
        }else{
            verifyLayout.setVisibility(View.GONE);
            //不用改变item
        }

        albumPermitLayout.setVisibility(power.edit_photo == 1 ? View.VISIBLE : View.GONE);
        assetsLayout.setVisibility(power.property_manage == 1 ? View.VISIBLE : View.GONE);
        transferLayout.setVisibility(power.transfer_group == 1 ? View.VISIBLE : View.GONE);
        dissolveLayout.setVisibility(power.detach_group == 1 ? View.VISIBLE : View.GONE);
    }

    private void updateVerifyState(final boolean enabled){
        // Each change is posted to its own view, so all of them run on the UI thread after the
        // current work, in the order they were posted.
        verifyLayout.post(new Runnable() {
            @Override
            public void run() {
                // A disabled row does not fire its click listener, so a group whose verification
                // is in progress (isVerify 2) cannot open the verify screen.
                verifyLayout.setEnabled(enabled);
            }
        });

        verifyText.post(new Runnable() {
            @Override
            public void run() {
                // oops_5 marks an enabled row and oops_8 a disabled one. Both verify texts use the
                // same pair of colours.
                verifyText.setTextColor(enabled ? getResources().getColor(R.color.oops_5) :
                        getResources().getColor(R.color.oops_8));
            }
        });

        verifyStateText.post(new Runnable() {
            @Override
            public void run() {
                verifyStateText.setTextColor(enabled ? getResources().getColor(R.color.oops_5) :
                        getResources().getColor(R.color.oops_8));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every target page gets a fresh request that carries this page's extras, including
        // group_transfer_model, so it can read the same group.
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setExtras(delegate.getRequest().getExtras());

        switch (v.getId()){
            case R.id.layInfo:  //团详情
                // Hiding the hint and storing true under the per-group key keeps the hint hidden
                // on every later refreshPermissions for this group.
                guideText.setVisibility(View.GONE); //不用显示提示了
                //把sp中的开关更改为true
                PreferenceWrapper.getInstance().putBoolean("group-setting-info" +
                        "-" + groupId, true);
                // commit writes the flag so that later reads of the key return true.
                PreferenceWrapper.getInstance().commit();

                requestFragment.setClassName(GroupSettingInfoFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layLevelTitle:    //级称设置
                requestFragment.setClassName(GroupSettingLevelTitleFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layTeams:     //团队设置
                requestFragment.setClassName(GroupSettingTeamFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layMember:        //成员设置
                requestFragment.setClassName(GroupSettingMembersFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layPostLimit:        //新用户发言设置
                requestFragment.setClassName(GroupSettingPostFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layBlacklist:     //黑名单设置
                requestFragment.setClassName(GroupSettingBlacklistFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layAlbumPermit:   //相册设置
                requestFragment.setClassName(GroupSettingPhotoFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layAssets:        //团资产设置
                requestFragment.setClassName(GroupSettingAssetsFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layVerify:        //团认证
                //判断是否满足认证条件
                if(!verifyLimited){
                    requestFragment.setClassName(GroupVerifyFragment.class);
                    //是否已经认证了的标志
                    requestFragment.putBooleanExtra("is_verify", verifyPassed);
                    startFragment(requestFragment);
                }else{
                    //跳转到条件说明的网页
                    AppNavigator.openFansWeb(getActivity(), "http://www.fanclub.example/help/tuan-limit.shtml", "团认证条件介绍");
                }
                break;
            case R.id.layTransfer:      //团转让
                requestFragment.setClassName(GroupSettingTransferFragment.class);
                startFragment(requestFragment);
                break;
            case R.id.layDissolve:      //解散团
                requestFragment.setClassName(GroupSettingDissolveFragment.class);
                startFragment(requestFragment);
                break;

            default:
                break;
        }
    }
}
