/*
 * Dialog listing groups tied to either a star or a user, chosen by the "show_type" argument the
 * factories store. onCreate copies the arguments into fields and subscribes to event 130001, which
 * dismisses the dialog. initContent then builds the list and, by show type, fills the star or user
 * header and starts one request. StarSearchCallback or GroupListCallback writes the results into
 * groupAdapter and, for stars, starHeadView, so those fields are package-private.
 */
package com.garvolio.oops.livehall.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.DividerItemDecoration;
import com.garvolio.infrastructure.ui.dialog.BounceDialog;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.livehall.StarDialogHeadView;
import com.garvolio.oops.livehall.UserDialogHeadView;
import com.garvolio.oops.livehall.adapter.LiveStarAdapter;
import com.garvolio.oops.search.SearchApi;

/**
 * 星星 粉丝圈 dialog
 */
public final class StarFansDialogFragment extends BounceDialog {

    /**
     * Read by StarSearchCallback, which binds the fetched star into it.
     */
    StarDialogHeadView starHeadView;
    private UserDialogHeadView userHeadView;
    private RecyclerView recyclerView;
    private TextView titleView;

    /**
     * Created in initContent before either request starts, so the callbacks can reach it when
     * results arrive.
     */
    LiveStarAdapter groupAdapter;

    private String name;//，主播名称／用户昵称
    /**
     * Holds the star id or the user id, depending on showType.
     */
    private int targetId;
    /**
     * 0 selects star mode and 1 user mode; any other value only sets up the list and starts no
     * request.
     */
    private int showType;
    private String avatarUrl;//如果为用户，用户头像

    EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventId, Object object) {
            // close the dialog when this event arrives
            if (eventId == 130001 && getActivity() != null) {
                // Dismissal is posted to the UI thread because the event may be delivered on
                // another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        StarFansDialogFragment.this.dismiss();
                    }
                });
            }
            return 0;
        }
    };

    /**
     * instance
     *
     * @param id        用户id
     * @param name      用户名称
     * @param avatarUrl 用户头像
     * @return Dialog
     */
    public static StarFansDialogFragment newUserInstance(int id, String name, String avatarUrl) {
        StarFansDialogFragment dialogFragment = new StarFansDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("name", name);
        // show_type 1 makes initContent show the user header and load that user's groups.
        args.putInt("show_type", 1);
        args.putString("avatar_url", avatarUrl);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * instance
     *
     * @param id   明星id
     * @param name 明星名称
     * @return Dialog
     */
    public static StarFansDialogFragment newStarInstance(int id, String name) {
        StarFansDialogFragment dialogFragment = new StarFansDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("name", name);
        // show_type 0; no avatar_url is stored, so avatarUrl stays null in star mode, where it is
        // not read.
        args.putInt("show_type", 0);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    protected final void initContent(View view) {
        starHeadView = (StarDialogHeadView) findContentView(R.id.star_head_view);
        userHeadView = (UserDialogHeadView) findContentView(R.id.user_head_view);
        recyclerView = (RecyclerView) findContentView(R.id.recyclerView);
        titleView = (TextView) findContentView(R.id.txtTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置固定大小
        recyclerView.setHasFixedSize(true);
        groupAdapter = new LiveStarAdapter(getActivity());
        recyclerView.setAdapter(groupAdapter);
        final DividerItemDecoration decoration = new DividerItemDecoration.Builder(getActivity())
                .setColor(Color.parseColor("#F6F6F6"))
                .setSizeOneDp()
                .build();
        recyclerView.addItemDecoration(decoration);
        // name, targetId, showType and avatarUrl come from onCreate, so this depends on onCreate
        // having run first.
        switch (showType) {
            case 0:
                setHeadVisible(true);
                starHeadView.setStarName(name);
                titleView.setText("相关团");
                SearchApi.fetchStarAll(targetId, name, new StarSearchCallback(this));
                break;
            case 1:
                setHeadVisible(false);
                // The follow button is hidden for a "游客" name with a blank avatar, and when the
                // target is the logged-in account's own uid.
                if ((name.equals("游客") && StringUtils.isBlank(avatarUrl))
                        || targetId == AccountManager.getInstance().getUid()) {
                    userHeadView.setAddAttentionVisible(false);
                }
                userHeadView.setUserName(name);
                userHeadView.setAvatar(avatarUrl);
                userHeadView.loadAttentionStatus(targetId);
                titleView.setText("TA的粉丝团");
                // GroupListCallback replaces the list only when a non-empty, error-free response
                // arrives.
                GroupApi.getUserGroups(targetId, 0, 10, new GroupListCallback(this));
                break;
            default:
                break;
        }

    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_dalog_star;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        targetId = getArguments().getInt("id");
        showType = getArguments().getInt("show_type");
        avatarUrl = getArguments().getString("avatar_url");
        // Each created dialog registers its own listener, which dismisses that instance when event
        // 130001 arrives.
        EventBus.getInstance().register(130001, eventListener);
    }

    private void setHeadVisible(boolean isStar) {
        // Exactly one header is visible: the star header when isStar is true, the user header
        // otherwise.
        starHeadView.setVisibility(isStar ? View.VISIBLE : View.GONE);
        userHeadView.setVisibility(isStar ? View.GONE : View.VISIBLE);
    }
}
