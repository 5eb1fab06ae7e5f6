/*
 * Runs the fan-group screen: a pager with a group list page and, when server settings ask for it,
 * a post feed page, under a header with message, search, menu and now-playing controls. Base-class
 * callbacks do the setup: onLoadingStart looks up the views, onLoadingShow registers event-bus
 * receivers and builds the pages, and onLoadingHide wires click and page-change listeners, so the
 * lookups must run before the other two. Bus events become list and feed reloads, unread-badge
 * updates and indicator visibility changes through the shared listFragment and postFragment
 * fields. The selected tab is saved per account on pause and restored when the pages are rebuilt,
 * and QR scan results returning through onActivityResult are turned into app links and routed.
 */
package com.garvolio.oops.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.list.ListPopupHelper;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.link.LinkRouter;
import com.garvolio.oops.link.UnsupportedLinkException;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.FontLoader;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.dynamic.fragment.CardOrderManagerFragment;
import com.garvolio.oops.dynamic.fragment.CreateGroupFragment;
import com.garvolio.oops.group.pojo.MemberStat;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.player.playback.PlaybackEvent;
import com.garvolio.oops.player.playback.TrackRequestManager;
import com.garvolio.oops.search.SearchActivity;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 粉丝团
 */
public class FansGroupFragment extends BaseFragment implements OnClickListener, FansGroupVisibilityListener {

	/**
	 * Takes no arguments, because the loading callbacks build all state later and a fresh instance
	 * needs no bundle.
	 */
	public static Fragment newInstance() {
		return new FansGroupFragment();
	}

	private ImageView messageButton,moreButton;
  private ImageView searchButton;
  private TextView msgCountText;
	private View titleView;
    private ListPopupHelper popupMenu;
	/**
	 * Created in onLoadingShow and replaced in instantiateItem by whichever instance the pager
	 * actually attaches. Most receivers call into it without a null check, so they rely on
	 * onLoadingShow having run.
	 */
	private FansGroupListFragment listFragment;
    private View musicIndicator;
	/**
	 * Stays null unless the post page is enabled in settings, which is why every use of it is
	 * guarded.
	 */
	private FansGroupPostFragment postFragment;
	private ViewPager viewPager;
	private FansPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching, so the container attaches the returned root.
		return inflater.inflate(R.layout.fragment_fans_group, container, false);
	}

	@Override
	public void bindViews() {
	}

	/**
	 * Every view used later is resolved here, and onLoadingShow and onLoadingHide read these
	 * fields without looking them up again.
	 */
	@Override
	public void onLoadingStart() {
		this.messageButton = (ImageView) findViewInFragment(R.id.imgMsg);
		this.moreButton = (ImageView) findViewInFragment(R.id.imgMore);
        this.searchButton = (ImageView) findViewInFragment(R.id.imgSearch);
    this.msgCountText = (TextView) findViewInFragment(R.id.txtMsgCount);
		this.titleView = findViewInFragment(R.id.title);
    // The badge digits use a bundled font asset loaded through FontLoader.
    this.msgCountText.setTypeface(FontLoader.loadTypeface(getContext(), "BebasNeue.otf"));
        this.musicIndicator = findViewInFragment(R.id.musicPlayerIndicator);
		this.tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.tabs);
		this.viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
	}

    /**
     * Each of the three registered message events is handled the same way: the badge is recomputed
     * on the UI thread from MessageManager's current total, not from the event arguments.
     */
    private final EventReceiver messageCountListener = new EventReceiver(){

        @Override
        public int onEvent(int event, Object args) {
            switch(event) {
                case 80003:
                case 80005:
                case 80006:
                    // Bus delivery may arrive off the main thread, and views may only be touched
                    // on the main thread.
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            refreshMessageCount();
                        }});
                    break;
                default:
                    break;
            }
            return 0;
        }};


    /**
     * Registered for one event only and ignores the event number, so any delivery reloads the
     * group list.
     */
    private final EventReceiver listRefreshListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
            listFragment.loadGroups(false);
                }});
            return 0;
        }
    };
    /**
     * On this account event the list and, when present, the feed are reloaded with true, the same
     * handling as logout. The session receiver below passes false instead.
     */
    private final EventReceiver accountListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
            listFragment.loadGroups(true);
            if (postFragment != null){
                postFragment.refreshPosts(true);
            }
                }});
            return 0;
        }
    };

    private final EventReceiver logoutListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
            listFragment.loadGroups(true);
            if (postFragment != null){
                postFragment.refreshPosts(true);
            }
                }});
            return 0;
        }
    };

    /**
     * Shows the now-playing indicator for action 0 and hides it for actions 3, 5 and 6. Other
     * actions, and arguments that are not a PlaybackEvent, leave it unchanged.
     */
    private final EventReceiver playerStateListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {
            if(!(args instanceof PlaybackEvent)) return 0;
            PlaybackEvent pe = (PlaybackEvent)args;
            switch(pe.action) {
                case 3:
                case 5:
                case 6:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicIndicator.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 0:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicIndicator.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
            return 0;
        }
    };

    /**
     * Expects a map whose groupId entry holds an Integer and whose data entry holds a MemberStat.
     * A missing MemberStat ends handling without touching the list, and non-map arguments are
     * ignored. Unlike most receivers, the list call runs on the delivering thread.
     */
    private final EventReceiver groupChangeListener = new EventReceiver() {
        @Override
        public int onEvent(int event, Object args) {
            if (args instanceof Map) {
                int group_id = (Integer)((Map)args).get("groupId");
                MemberStat memberStat = (MemberStat)((Map)args).get("data");
                if (memberStat == null) {
                    return 0;
                }

                listFragment.markGroupSigned(group_id);
            }
            return 0;
        }
    };

    /**
     * Shared by both join-related events: it hands the raw event argument to the list fragment
     * unchanged, then refreshes the feed with false. Both fragment calls run directly on the
     * delivering thread.
     */
    private final EventReceiver memberListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {

            listFragment.onGroupJoined(args);
            if (postFragment != null){
                postFragment.refreshPosts(false);
            }
            return 0;
        }
    };

    /**
     * Reloads the list and feed with false, unlike the account and logout receivers, which pass
     * true.
     */
    private final EventReceiver sessionListener = new EventReceiver() {

        @Override
        public int onEvent(int event, Object args) {

            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
            listFragment.loadGroups(false);
            if (postFragment != null){
                postFragment.refreshPosts(false);
            }
                }});
            return 0;
        }
    };

    /**
     * Called from the message receiver and from onResume. A total of 7 shows the badge with the
     * text 7, while a total of 0 or below hides the badge instead of showing zero.
     */
    public void refreshMessageCount() {
      long total = MessageManager.getInstance().getTotalUnreadCount();
      if(total > 0) {
        msgCountText.setVisibility(View.VISIBLE);
        msgCountText.setText(String.valueOf(total));
      } else {
        msgCountText.setVisibility(View.GONE);
      }
    }

    /**
     * Every receiver registered here is removed in onDestroy, so each bus-driven update assumes
     * these views and fragments exist until then.
     */
    @Override
    public void onLoadingShow() {

        // Asks for fresh unread counts; the updated counts arrive through the message events
        // registered below, which then redraw the badge.
        MessageManager.getInstance().refreshAllUnread();
        EventBus.getInstance().register(80003, messageCountListener);
        EventBus.getInstance().register(80005, messageCountListener);
        EventBus.getInstance().register(80006, messageCountListener);

        EventBus.getInstance().register(51077, memberListener);
        EventBus.getInstance().register(51078, memberListener);
        EventBus.getInstance().register(30017, groupChangeListener);
        EventBus.getInstance().register(30008, sessionListener);
        EventBus.getInstance().register(20006, logoutListener);
        EventBus.getInstance().register(20003, accountListener);

        EventBus.getInstance().register(998, listRefreshListener);
        EventBus.getInstance().register(51080, playerStateListener);

        //粉扣的列表
        listFragment = FansGroupListFragment.newInstance();
        // Page order matters: the list is always index 0 and the feed index 1, and onPageShown and
        // the tab analytics listener rely on those indexes.
        List<PagerItem> pagerItems = new ArrayList<PagerItem>();
        pagerItems.add(0, listFragment);


        // With the feed enabled the screen shows two pages and a tab strip in place of the plain
        // title; otherwise it shows only the list and the title.
        if (ServiceInfoManager.getSettings().show_post_at_start){
            postFragment = FansGroupPostFragment.newInstance();
            pagerItems.add(1, postFragment);
            titleView.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);

        }else{
            tabStrip.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }

        // The adapter keeps this same list, and destroyItem compares positions against its size.
        pagerAdapter = new FansPagerAdapter(getFragmentManager(),pagerItems);
        viewPager.setAdapter(pagerAdapter);

        // 将页面标题赋值给指示器
        tabStrip.setViewPager(viewPager);

        //回复到上次页面
        int lastPageIndex =
                PreferenceWrapper.getInstance().getInt("fans_group_current_tab:" + AccountManager.getInstance().getUid(), 0);
        // Restores the saved tab only if that page exists in this layout. Example: tab 1 was saved
        // while the feed was on, but the feed is now off, so the count is 1, the check 1 < 1 fails
        // and the pager stays on page 0.
        if (viewPager.getCurrentItem() != lastPageIndex && lastPageIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(lastPageIndex, false);
        }

    }

    /**
     * Listeners are attached here, after onLoadingShow has created the adapter that the
     * page-change listener reads.
     */
    @Override
    public void onLoadingHide() {
        messageButton.setOnClickListener(new DelegatingClickListener(this));
        searchButton.setOnClickListener(new DelegatingClickListener(this));
        moreButton.setOnClickListener(new DelegatingClickListener(this));
        // Tapping the now-playing indicator opens a cancelable dialog whose negative button hides
        // the indicator and cancels the pending track request.
        musicIndicator.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogBuilder.create(new MaterialDialog.Builder(getContext()).cancelable(true)
                        .title("请选择播放操作").negativeText("").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        musicIndicator.setVisibility(View.GONE);
                        TrackRequestManager.getInstance().cancel();
                    }
                })).show();
            }
        }));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, the index of the list page.
            private int previousPosition = 0;

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sends shown to the newly selected page first, then hidden to the page selected
                // before. Example: moving from 0 to 1 calls onPageShown on page 1, then
                // onPageHidden on page 0, and stores 1.
                if(pagerAdapter.getCount() == 0) return;
                Fragment current = pagerAdapter.getItem(position);
                if(current instanceof FansGroupVisibilityListener) {
                    ((FansGroupVisibilityListener)current).onPageShown();
                }
                Fragment previous = pagerAdapter.getItem(previousPosition);
                if(previous instanceof FansGroupVisibilityListener) {
                    ((FansGroupVisibilityListener)previous).onPageHidden();
                }
                previousPosition = position;
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A separate listener on the tab strip, used only to report an analytics event for the
        // list tab (0) or the feed tab (1).
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){


            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i){
                    case 0:
                        EventReporter.reportEvent("","");
                        break;
                    case 1:
                        EventReporter.reportEvent("","");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Recomputes the badge each time the fragment returns to the foreground, so counts changed
     * elsewhere show up without a bus event.
     */
    @Override
  public void onResume() {
    super.onResume();
    refreshMessageCount();
  }

    @Override
    public void onPause() {
        super.onPause();
        // The key includes the user id, so each account keeps its own last tab. The commit writes
        // it so onLoadingShow can read it back.
        PreferenceWrapper.getInstance().putInt("fans_group_current_tab:" + AccountManager.getInstance().getUid(), viewPager.getCurrentItem());
        PreferenceWrapper.getInstance().commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // There is one unregister per receiver object, including messageCountListener, which was
        // registered for three events.
        EventBus.getInstance().unregister(messageCountListener);
        EventBus.getInstance().unregister(memberListener);
        EventBus.getInstance().unregister(sessionListener);
        EventBus.getInstance().unregister(groupChangeListener);
        EventBus.getInstance().unregister(logoutListener);
        EventBus.getInstance().unregister(accountListener);
        EventBus.getInstance().unregister(listRefreshListener);
        EventBus.getInstance().unregister(playerStateListener);
    }

    /**
     * The message and menu actions require login and open the login screen otherwise; search does
     * not.
     */
    @Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMsg:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    EventReporter.reportEvent("", "");
                    AppNavigator.openMessageCenterDefault((Context) getActivity());
                }
                break;
            case R.id.imgMore:    // 菜单列表

                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    return;
                }


                // A new popup is built on every tap and kept in popupMenu so the item callback can
                // dismiss it before acting.
                this.popupMenu = ListPopupHelper.create(getActivity(), view, new String[]{"", "", ""}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }

                        // Position 0 opens card order management, 1 opens group creation and 2
                        // starts the scanner.
                        switch (position) {
                            case 0:
                                RequestFragment request3 = new RequestFragment(CardOrderManagerFragment.class);
                                FragmentNavigator.create((BaseActivity) getActivity(), FansGroupFragment.this).withRequest(request3).go();
                                break;
                            case 1:
                                RequestFragment request = new RequestFragment(CreateGroupFragment.class);
                                FragmentNavigator.create((BaseActivity) getActivity(), FansGroupFragment.this).withRequest(request).go();
                                EventReporter.reportEvent("", "");
                                break;
                            case 2:   // 扫描二维码
                                Intent openCameraIntent = new Intent();
                                openCameraIntent.setClass(getActivity(), CaptureActivity.class);
                                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Request code 1 is the value onActivityResult matches to handle
                                // the scan result.
                                startActivityForResult(openCameraIntent, 1);
                                break;
                            default:
                                break;
                        }
                    }
                });

                this.popupMenu.setBackgroundRes(R.drawable.bg_popupwindow_right);
                this.popupMenu.show(0, 0, Gravity.RIGHT);
                break;
            case R.id.imgSearch:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                EventReporter.reportEvent("","");
                break;
            default:
                break;
        }

	}

    /**
     * 扫描二维码返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return early, so a scan the user backed out of does
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:    // 扫描二维码
                // The scanner's text is read from the result extra, and blank text is ignored.
                if (data.hasExtra("result")) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (StringUtils.isNotBlank(result)) {
                        FragmentActivity context = getActivity();


                        if (StringUtils.isNotBlank(result)) {
                            String scheme = null;
                            // There are three cases: text already in the oops scheme is routed as
                            // is; web links are routed, with links on the app's own web host
                            // rewritten; anything else is shown as a toast and not routed.
                            if (result.startsWith("oops://")) {
                                scheme = result;
                            } else if (result.startsWith("http")) {
                                String webURL = ServiceInfoManager.getServer().web_url + "";
                                if (result.startsWith(webURL)) {
                                    String idPair = result.substring(webURL.length(), result.length());
                                    if (CommonUtils.isValidIdPair(idPair)) {
                                        scheme = "oops://join=" + idPair;
                                    } else {
                                        scheme = result;
                                    }
                                } else {
                                    scheme = result;
                                }
                            } else {
                                // This break leaves the switch and skips the routing below.
                                ToastBuilder.with(context).setText("" + result).show();
                                break;
                            }

                            if (StringUtils.isNotBlank(scheme)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(scheme));
                                    // LinkRouter picks the destination from the intent's data URI.
                                    // Links it cannot handle throw UnsupportedLinkException, which
                                    // is caught here so the scan ends without crashing.
                                    LinkRouter.getInstance().route(context, intent);
                                } catch (UnsupportedLinkException e) {
                                    e.getMessage();
                                    LogHub.d();
                                }
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * Called when the host hides this whole screen; it pauses the list's visible item whichever
     * tab is selected.
     */
    @Override
    public final void onPageHidden() {
		listFragment.pauseVisibleItem();
	}

    /**
     * Refreshes unread counts, and resumes the list's visible item only when the list page is the
     * selected tab.
     */
    @Override
    public final void onPageShown() {
    MessageManager.getInstance().refreshAllUnread();
		if (viewPager.getCurrentItem() ==0) listFragment.resumeVisibleItem();
	}
    /**
     * Serves pages from the shared PagerItem list and keeps the outer fragment fields pointing at
     * the page fragments actually attached.
     */
    final class FansPagerAdapter extends FragmentStatePagerAdapter {

        private List<PagerItem> pages;

        public FansPagerAdapter(FragmentManager fm, List<PagerItem> pagers) {
            super(fm);
            this.pages = pagers;
        }

    //得到标题
    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    //得到每个条目fragment的实例
    @Override
    public Fragment getItem(int position) {
        // Each call asks the page item for its fragment; the page list holds the page fragments
        // themselves through the PagerItem type.
        return pages.get(position).createFragment();
    }

    //返回fragment的数量
    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager hands back the fragments it restored, not getItem's.
        Object fragment = super.instantiateItem(container, position);
        // Keeping the outer fields in sync matters because the receivers and visibility callbacks
        // call these fields directly.
        if (fragment instanceof FansGroupListFragment) {
            listFragment = (FansGroupListFragment) fragment;
        } else if (fragment instanceof FansGroupPostFragment) {
            postFragment = (FansGroupPostFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so on any notifyDataSetChanged every page is treated
        // as gone and rebuilt.
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        super.destroyItem(container, position, object);
        // After the base removal, a page whose position lies past the current count is also
        // removed through its own fragment manager, so fragments for pages that no longer exist
        // are dropped.
        if (position >= getCount()) {
            FragmentManager manager = ((Fragment)object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment)object);
            trans.commit();
        }
    }


    }

    /**
     * Each pager entry supplies the fragment to show and the title the tab strip displays.
     * listFragment and postFragment are added to the page list directly, so both types satisfy it.
     */
    public interface PagerItem {
        Fragment createFragment();
        String getTitle();
    }
}
