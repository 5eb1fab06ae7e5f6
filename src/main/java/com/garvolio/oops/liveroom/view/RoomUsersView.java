/*
 * Top bar of a live room showing the creator's avatar and name, the audience count and a
 * horizontal strip of audience users. setRoomId starts a 4-second poll that asks the server for a
 * single user just to learn the total; that response trims the local list and, when the total
 * changes, updates the count and may fetch more users. Scrolling to the end pages in further users
 * through userDataHandler. Scrolling back to the start with more than 50 loaded reconciles the
 * last 50 server offsets through refreshHandler. Each handler edits the list from getList and then
 * notifies userAdapter.
 */
package com.garvolio.oops.liveroom.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.model.UserList;
import com.garvolio.oops.liveroom.model.UserModel;
import com.garvolio.oops.livehall.fragment.StarFansDialogFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomUsersView extends CustomBaseViewLinear implements View.OnClickListener{
    private LinearLayoutManager layoutManager;
    private Handler             handler           = new Handler();
    /**
     * Set while a refresh request is in flight and cleared when it finishes, so scrolling to the
     * start cannot stack refresh requests.
     */
    boolean                     isLoadingOlder    = false;
    /**
     * Time in milliseconds of the last refresh request; 0 means none yet, and later requests are
     * spaced at least 3000 ms apart.
     */
    private long                lastOldRequestTime= 0;

    protected TextView  ownerNameView;
    protected TextView  userNumView;
    protected RecyclerView    usersView;

    public RoomUserAdapter userAdapter;
    private SimpleDraweeView creatorAvatar;

    JsonHttpHandler<UserList> refreshHandler = new JsonHttpHandler<UserList>() {

        @Override
        public boolean isNullResult(UserList result) {
            return result == null || result.dm_error != 0
                    || result.users == null
                    || result.users.size() <= 0;
        }

        @Override
        public void onProcessFinish(boolean isSuccessful) {
            // Resets the in-flight flag whatever isSuccessful reports, not only in onOk.
            isLoadingOlder = false;
        }

        @Override
        public void onOk(final UserList result) {
            Log.i("RoomUsersView", "refreshHandler:onOk, total: " + result.total);
            isLoadingOlder = false;
            if (result.users == null) {
                return;
            }
            // The list is edited inside post, so the change and notifyDataSetChanged run on the
            // view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (result.count == 0) {
                        return;
                    }

                    int size = result.users.size();
                    // Each returned user is keyed by id and marked sort=0, meaning not yet seen in
                    // the local list; if an id repeats, the last entry wins.
                    Map<Integer, UserModel> tmpMap = new HashMap<Integer, UserModel>(size);
                    for (int i = 0; i < size; i++) {
                        UserModel model = result.users.get(i);
                        model.sort = 0;
                        tmpMap.put(model.id, model);
                    }

                    // Only the first 50 entries are compared with the returned users
                    List<UserModel> users = getList();
                    int count = 50;
                    if (users.size() < 50) {
                        count = users.size();
                    }
                    // Walking backwards lets remove(i) drop local users missing from the response
                    // without shifting indexes still to be visited, and matches are flagged
                    // sort=1. For example, local [A,B,C] against returned {A,C,D} removes B, flags
                    // A and C, and leaves D to be appended.
                    for (int i = count - 1; i >= 0; i--) {
                        UserModel model = users.get(i);
                        if (tmpMap.containsKey(model.id)) {
                            tmpMap.get(model.id).sort = 1;
                        } else {
                            users.remove(i);
                        }
                    }

                    // Only users not already present are appended, at the end and in HashMap
                    // iteration order, which is unspecified.
                    for (UserModel model : tmpMap.values()) {
                        if (model.sort == 0) {
                            users.add(model);
                        }
                    }


                    Log.i("RoomUsersView", "list count: " + getList().size());
                    userAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    boolean                     isRequestingMore  = false;
    private boolean             isPollingStopped = false;
    JsonHttpHandler<UserList> userCountHandler = new JsonHttpHandler<UserList>() {

        @Override
        public boolean isNullResult(UserList result) {
            return result == null || result.dm_error != 0;
        }

        @Override
        public void onOk(final UserList result) {
            Log.i("RoomUsersView", "userCountHandler:onOk, total: " + result.total);
            int total = result.total;
            // If the server total has shrunk below what is loaded, the tail is cut down to total
            // entries: total 5 with 8 loaded removes indexes 7, 6 and 5.
            if (total < getList().size()) {
                for (int i = getList().size() - 1; total <= i; i--) {
                    getList().remove(i);
                }
                userAdapter.notifyDataSetChanged();
            }
            if (userTotal != total) {
                userTotal = total;
                userNumView.setText(String.valueOf(total));
                int size = getList().size();
                // With fewer than 10 users loaded and the count still short of the total, another
                // page is requested.
                if (size < 10 && size != total) {
                    requestMoreUsers();
                }
            }
        }
    };
    JsonHttpHandler<UserList> userDataHandler  = new JsonHttpHandler<UserList>() {

        @Override
        public boolean isNullResult(UserList result) {
            return result == null || result.dm_error != 0
                    || result.users == null
                    || result.users.size() <= 0;
        }

        @Override
        public void onProcessFinish(boolean isSuccessful) {
            isRequestingMore = false;
        }

        @Override
        public void onOk(final UserList result) {
            Log.i("RoomUsersView", "userDataHandler:onOk, total: " + result.total);
            isRequestingMore = false;
            if (result.users == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (result.count == 0) {
                        return;
                    }
                    int size = result.users.size();

                    // When the response holds the whole audience and something is already loaded,
                    // the list is reconciled in full. Local users absent from the response are
                    // removed back to front, and only unseen ones are appended.
                    if (result.total == size && getList().size() > 0) {
                        Map<Integer, UserModel> tmpMap = new HashMap<Integer, UserModel>(size);
                        for (int i = 0; i < size; i++) {
                            UserModel model = result.users.get(i);
                            model.sort = 0;
                            tmpMap.put(model.id, model);
                        }

                        List<UserModel> users = getList();
                        for (int i = users.size() - 1; i >= 0; i--) {
                            UserModel model = users.get(i);
                            if (tmpMap.containsKey(model.id)) {
                                tmpMap.get(model.id).sort = 1;
                            } else {
                                users.remove(i);
                            }
                        }

                        for (UserModel model : tmpMap.values()) {
                            if (model.sort == 0) {
                                users.add(model);
                            }
                        }
                    } else {
                        // Otherwise the returned page is appended to the end of the list.
                        getList().addAll(result.users);
                    }

                    Log.i("RoomUsersView", "list count: " + getList().size());
                    userAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private String        roomId;
    private int           userTotal;
    private UserModel creator;
    private View userNumContainer;
    private StarFansDialogFragment starDialog;
    private boolean isFullScreen = false;

    public RoomUsersView(Context context) {
        super(context);
    }

    public RoomUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_users;
    }

    @Override
    public final void initViews() {
        ownerNameView = (TextView) findViewById(R.id.txt_ownername);
        userNumView = (TextView) findViewById(R.id.txt_usernum);
        creatorAvatar= (SimpleDraweeView) findViewById(R.id.img_room_creator);

        userNumContainer = findViewById(R.id.room_usernum_container);
        userNumContainer.setOnClickListener(new DelegatingClickListener(this));

        usersView = (RecyclerView) findViewById(R.id.listview_users);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        usersView.setLayoutManager(layoutManager);
        userAdapter = new RoomUserAdapter(this.context);
        usersView.setAdapter(userAdapter);

        usersView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("RoomUsersView", "onScrollStateChanged:lastvisible:" + ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());
                Log.d("RoomUsersView", "onScrollStateChanged:count:" + recyclerView.getAdapter().getItemCount());
                // The end counts as reached only when scrolling has settled and the last visible
                // position is the adapter's last item.
                boolean atEnd = newState == RecyclerView.SCROLL_STATE_IDLE &&((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                Log.d("RoomUsersView", "onScrollStateChanged:atEndPos:" + atEnd);
                if (atEnd && getList().size() < userTotal) {
                    requestMoreUsers();
                }
                // Back at the first item with more than 50 users loaded, the last 50 server
                // offsets are fetched again: with userTotal 120 that is start 70 and count 50, and
                // a total below 50 clamps start to 0. The in-flight flag and the 3000 ms spacing
                // keep this to one request at a time.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 && 50 < getList().size()) {
                    Log.i("RoomUsersView", "request the oldest users");
                    if (isLoadingOlder) {
                        return;
                    }
                    long curTime = System.currentTimeMillis();
                    if (lastOldRequestTime == 0 || curTime - lastOldRequestTime >= 3000) {
                        lastOldRequestTime = curTime;
                        int start = userTotal - 50;
                        if (start < 0) {
                            start = 0;
                        }
                        isLoadingOlder = true;
                        requestUsers(refreshHandler, roomId, start, 50);
                    }
                }
            }
        });

    }

    final List<UserModel> getList() {
        return userAdapter.getUsers();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
        isPollingStopped = false;
        // Setting a room re-arms polling after stopPolling and starts a poll immediately.
        updateUserCount();
    }

    private void updateUserCount() {
        Log.d("RoomUsersView", "updateUserCount");
        // Clearing pending callbacks first keeps a single poll loop alive even if this is called
        // again while a pass is scheduled. Each pass asks for one user at offset 0, only to learn
        // the total, then reschedules itself after 4000 ms.
        handler.removeCallbacksAndMessages(null);
        if (!isPollingStopped) {
            requestUsers(userCountHandler, roomId, 0, 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUserCount();
                }
            }, 4000);
        }
    }

    public final void stopPolling() {
        synchronized (userCountHandler) {
            isPollingStopped = true;
            // Sets the flag and drops the scheduled pass, so the loop is not rescheduled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void requestMoreUsers() {
        Log.d("RoomUsersView", "requestMoreRoomUsers:mIsRequesting:" + isRequestingMore);
        if (isRequestingMore) {
            return;
        }
        // Paging stops once more than 200 users are loaded.
        if (200 < getList().size()) {
            return;
        }

        int start = 0;
        int count = 0;
        // Below 50 total users the whole audience is requested at once; for example, a total of 30
        // gives start 0 and count 30.
        if (userTotal < 50) {
            count = userTotal;
            start = 0;
        } else {
            int remaining = userTotal - getList().size();
            if (remaining < 0) {
                return;
            } else {
                // Otherwise a window of up to 20 users ending at the number still missing is
                // requested. A total of 100 with 30 loaded gives remaining 70, start 50 and count
                // 20; with 10 remaining, start clamps to 0 and count is 10.
                start = remaining - 20;
                if (start < 0) {
                    start = 0;
                }
                count = remaining - start;
            }
        }
        Log.i("RoomUsersView", "req user, start: " + start + " count: " + count);
        isRequestingMore = true;
        requestUsers(userDataHandler, roomId, start, count);
    }

    /**
     * Issues a signed GET for count users from offset start in the given room, and the response
     * goes to the handler passed in, which decides how the list changes.
     */
    private static RequestHandle requestUsers(JsonHttpHandler<UserList> handler, String roomId, int start, int count) {
        CommonParams params = new CommonParams();
        params.put("rid", roomId);
        params.put("start", start);
        params.put("count", count);
        String url = "api/fans/live/user/getusers";
        SignedHttpClient client = SignedHttpClient.create();
        return client.get(url, params, handler);
    }

    public void setCreator(UserModel creator) {
        this.creator = creator;
        String name = creator.nickName;

        // Names longer than 3 characters are cut to their first 3, so "abcdef" is shown as "abc".
        if (3 < name.length()) {
            name = name.substring(0, 3);
        }
        ownerNameView.setText(name);
        setPortrait(creator.headUrl);
    }

    public void setPortrait(String portraitPath) {
        Log.d("RoomUsersView", "setPortrait:url:" + portraitPath);
        ImageLoader.displayFileAuto(creatorAvatar, portraitPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_usernum_container:
                // The fans dialog needs the creator's id and name, so the click is ignored until
                // setCreator has run, and also in full-screen mode.
                if (creator == null) {
                    return;
                }
                if (isFullScreen) {
                    return;
                }
                showStarDialog();
                break;
            default:
                break;
        }
    }

    public void setFullScreenMode(boolean fullscreen) {
        this.isFullScreen = fullscreen;
        // Full-screen mode also blocks clicks on the strip's items through the adapter's
        // setClickBlocked.
        userAdapter.setClickBlocked(fullscreen);
    }

    public final void showStarDialog() {
        Activity activity = null;
        // The Activity is taken from the context directly or from the base context of a
        // ContextThemeWrapper.
        if (getContext() instanceof  Activity) {
            activity =(Activity) getContext();
        } else if (getContext() instanceof android.view.ContextThemeWrapper){
            activity = (Activity)((ContextThemeWrapper)getContext()).getBaseContext();
        }
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            // Any dialog already shown under the same tag is removed in the same transaction, and
            // adding to the back stack lets Back dismiss the new one.
            Fragment prev = activity.getFragmentManager().findFragmentByTag("star_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            starDialog = StarFansDialogFragment.newStarInstance(creator.id, creator.nickName);
            ft.addToBackStack(null);
            starDialog.show(ft,"star_dialog");
    }
}
