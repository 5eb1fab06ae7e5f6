/*
 * Shows whether the Weibo and Qzone platforms from SharePlatformManager are authorized, and lets
 * two switches connect or disconnect them. Views are found in onLoadingStart, the platforms are
 * fetched and authListener is registered on the EventBus in onLoadingShow, and the switch listener
 * is attached in onLoadingHide. bindViews sets each switch, icon and user name from isAuthValid.
 * It runs again on the UI thread whenever event 20008 is delivered, and the receiver is
 * unregistered in onDestroyView.
 */
package com.garvolio.oops.mine.fragment.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.share.SharePlatformManager;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * SNS绑定
 */
public class SNSBindingFragment extends BaseSwipeFragment {

    private TextView weiboNameText;
    private TextView qzoneNameText;

    private SwitchButton weiboSwitch;
    private SwitchButton qzoneSwitch;

    private ImageView qzoneIcon;
    private ImageView weiboIcon;

    private Platform weiboPlatform;
    private Platform qzonePlatform;

    /**
     * The refresh touches views, so it is posted with runOnUiThread instead of running on
     * whichever thread delivers the event. Returns 0 for every event.
     */
    EventReceiver authListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object eventObj) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindViews();
                }
            });
            return 0;
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mine_settings_sns_binding_fragment, container, false);
    }

    @Override
    public final void onLoadingStart() {
        weiboNameText = (TextView)findViewInFragment(R.id.txtWeibo);
        qzoneNameText = (TextView)findViewInFragment(R.id.txtQzone);
        weiboSwitch = (SwitchButton)findViewInFragment(R.id.switchWeibo);
        qzoneSwitch = (SwitchButton)findViewInFragment(R.id.switchQzone);
        qzoneIcon = (ImageView) findViewInFragment(R.id.imgQzone);
        weiboIcon = (ImageView) findViewInFragment(R.id.imgWeibo);
    }

    @Override
    public final void onLoadingShow() {
        // The platforms must be set before bindViews or the switch listener run, since both call
        // isAuthValid on them.
        weiboPlatform = SharePlatformManager.getInstance().getPlatform(0);
        qzonePlatform = SharePlatformManager.getInstance().getPlatform(4);
        EventBus.getInstance().register(20008,authListener);
    }

    @Override
    public final void onLoadingHide() {
        weiboSwitch.setOnCheckedChangeListener(checkedChangeListener);
        qzoneSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Each setChecked here can re-enter checkedChangeListener once it is attached, but the
     * isAuthValid guards there make that a no-op. A switch is checked only when auth is valid, and
     * unchecked only when it is not.
     */
    @Override
    public final void bindViews() {
        if (weiboPlatform.isAuthValid()) {
            weiboSwitch.setChecked(true);
            weiboSwitch.invalidate();
            weiboIcon.setImageResource(R.drawable.snssyncsetting_ways_weibored);
            weiboNameText.setText("(" + weiboPlatform.getDb().getUserName() + ")");
        } else {
            weiboSwitch.setChecked(false);
            weiboSwitch.invalidate();
            weiboIcon.setImageResource(R.drawable.snssyncsetting_ways_weiboblack);
            weiboNameText.setText("");
        }
        if (qzonePlatform.isAuthValid()) {
            qzoneSwitch.setChecked(true);
            qzoneSwitch.invalidate();
            qzoneIcon.setImageResource(R.drawable.snssyncsetting_ways_qzonered);
            qzoneNameText.setText("("+qzonePlatform.getDb().getUserName()+")");
        } else {
            qzoneSwitch.setChecked(false);
            qzoneSwitch.invalidate();
            qzoneIcon.setImageResource(R.drawable.snssyncsetting_ways_qzoneblack);
            qzoneNameText.setText("");
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()){
                case R.id.switchWeibo:
                    // Authorizing leaves the label and icon alone; bindViews updates them when
                    // authListener fires.
                    if(isChecked){
                        if (!weiboPlatform.isAuthValid())
                            weiboPlatform.authorize();
                    }else{
                        if(weiboPlatform.isAuthValid()){
                            // Cookie removal is switched on before the account is removed. The
                            // label and icon are then reset at once, without waiting for an event.
                            ShareSDK.removeCookieOnAuthorize(true);
                            weiboPlatform.removeAccount();
                            weiboNameText.setText("");
                            weiboIcon.setImageResource(R.drawable.snssyncsetting_ways_weiboblack);
                        }
                    }
                    break;
                case R.id.switchQzone:
                    if(isChecked){
                        if (!qzonePlatform.isAuthValid())
                            qzonePlatform.authorize();
                    }else{
                        if(qzonePlatform.isAuthValid()){
                            ShareSDK.removeCookieOnAuthorize(true);
                            qzonePlatform.removeAccount();
                            qzoneNameText.setText("");
                            qzoneIcon.setImageResource(R.drawable.snssyncsetting_ways_qzoneblack);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onLoadingShow, so the bus stops calling into this
        // fragment once its views are gone.
        EventBus.getInstance().unregister(authListener);
    }
}
