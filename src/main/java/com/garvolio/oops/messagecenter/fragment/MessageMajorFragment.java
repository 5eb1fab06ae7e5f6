package com.garvolio.oops.messagecenter.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.CustomTabItem;
import com.garvolio.oops.messagecenter.ReplyCountManager;

/**
 * 消息中心主界面。
 */
public class MessageMajorFragment extends BaseSwipeFragment implements View.OnClickListener {

    private ImageView leftImage;
    private TabLayout tabLayout;
    private CustomTabItem messageTab, replyTab;
    private ViewPager viewPager;
    private MessagePagerAdapter messagePagerAdapter;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.message_major_fragment, container, false);
    }

    @Override
    public final void bindViews() {
        // 刷新回复消息气泡。
        ReplyCountManager.getInstance().refreshReplyCount();
        // Shows the current count at once; later changes arrive through 80006.
        updateUnreadBadge();
    }

    @Override
    public final void findViews() {
        leftImage = (ImageView) findViewInFragment(R.id.leftImg);
        tabLayout = (TabLayout) findViewInFragment(R.id.tab_message);
        viewPager = (ViewPager) findViewInFragment(R.id.view_pager);
    }

    @Override
    public final void initViews() {
        // tab 选项
        messageTab = new CustomTabItem(getContext());
        messageTab.setTabTitle("消息");
        replyTab = new CustomTabItem(getContext());
        replyTab.setTabTitle("回复");

        tabLayout.addTab(tabLayout.newTab().setCustomView(messageTab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(replyTab));
        tabLayout.setTabGravity(0);

        // 加装Pager：
        messagePagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(messagePagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 注册刷新事件
        EventBus.getInstance().register(80006, unreadCountListener);
    }


    @Override
    public final void onLoadingHide() {
        // The back button only responds once loading has been hidden.
        leftImage.setOnClickListener(this);
    }

    /**
     * 更新回复消息气泡
     */
    private void updateUnreadBadge() {
        int count = ReplyCountManager.getInstance().getTotalUnreadReplyCount();
        // Only a positive count changes the badge; a count of zero leaves it as it was.
        if (count > 0) {
            replyTab.setCountVisible(true);
            replyTab.setTxtCount(count);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                closePage();
                break;
        }
    }

    /**
     * 监听回复消息的未读条数的变化的事件接收器：
     * 未读条数变化时，在主线程更新UI。
     */
    private EventReceiver unreadCountListener = new EventReceiver() {
        @Override
        public final int onEvent(int i, Object o) {
            switch (i) {
                case 80006:
                    // 80006 may be posted from a background thread, and the badge is a view, so
                    // the update runs on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            updateUnreadBadge();
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     * 用于装在 tab 对应的Fragment 的 Pager
     */
    private final class MessagePagerAdapter extends FragmentPagerAdapter {

        int pageCount;

        /**
         * count is the number of pages reported, taken from the tab count.
         */
        public MessagePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
        }

        @Override
        public final Fragment getItem(int position) {
            RefreshListFragment fragment = null;
            // Page 0 is the message list and page 1 the reply list. Any other position yields
            // null, so the page count must stay at two.
            if (position == 0) {
                fragment = new MessageListFragment();
            } else if (position == 1) {
                fragment = new ReplyListFragment();
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            return pageCount;
        }
    }
}
