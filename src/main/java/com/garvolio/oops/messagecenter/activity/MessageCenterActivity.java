/*
 * Hosts the message center screen. It picks which fragment to show from the launching intent's
 * "msg_type" extra and adds it to the container through the control center returned by getMaster.
 * The intent's extras are handed to the fragment, so whatever the caller put in the intent reaches
 * the fragment. Swipe callbacks do nothing, and fragments are managed through the support fragment
 * manager.
 */
package com.garvolio.oops.messagecenter.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.fragment.ChatViewFragment;
import com.garvolio.oops.messagecenter.fragment.MessageMajorFragment;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseSwipeActivity {

    @Override
    protected final int getLayoutId() {
        return R.layout.common_slide_home_activity;
    }

    // 处理消息类型
    @Override
    public final void initViews() {
        ControlCenter master = getMaster();

        Intent intent = getIntent();
        // A missing extra gives 2, which falls to the default branch. Only 1 opens the chat. For
        // example, 1 gives ChatViewFragment, while 2 or 7 gives MessageMajorFragment.
        int msgType = intent.getIntExtra("msg_type", 2);
        Class fragmentClazz = null;
        switch (msgType) {
            case 1://打开聊天对话框
                fragmentClazz = ChatViewFragment.class;
                break;
            default:
                fragmentClazz = MessageMajorFragment.class;
                break;
        }

        // 将消息类型作为参数传入fragment
        RequestFragment fragment = new RequestFragment(fragmentClazz);
        fragment.setExtras(intent.getExtras(), new ClassLoader[0]);
        master.addFragment(R.id.container, fragment);

    }

    @Override
    public final void onSwipeEnable() {
    }

    @Override
    public final void onSwipeDisable() {
    }

    @Override
    public final FragmentManager getFragmentManagerCompat() {
        // Returns the support-library manager, which matches the android.support.v4
        // FragmentManager type this method declares.
        return getSupportFragmentManager();
    }
}
