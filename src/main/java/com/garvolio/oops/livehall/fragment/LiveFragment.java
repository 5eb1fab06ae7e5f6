/*
 * Shows the live hall: a refreshable list fetched from "api/fans/live/hall" that mixes live
 * entries and recorded entries. onLoadData sets up the title bar, creates the item list and
 * adapter, and subscribes to event 120001. bindViews then clears the list and fetches with error
 * UI, while the event triggers a silent refetch on the UI thread. Each response rebuilds the
 * shared items list, attaching the adapter on the first load and only notifying it afterwards.
 * Clicks open a player, a star dialog or a record fragment.
 */
package com.garvolio.oops.livehall.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.livehall.adapter.LiveItemAdapter;
import com.garvolio.oops.livehall.holder.LiveHolder;
import com.garvolio.oops.livehall.holder.RecordHolder;
import com.garvolio.oops.livehall.model.Live;
import com.garvolio.oops.livehall.model.LiveHall;
import com.garvolio.oops.livehall.model.Record;
import com.garvolio.oops.liveroom.view.InkePlayerActivity;
import com.garvolio.oops.liveroom.view.record.RecordFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveFragment extends RefreshListFragment implements OnItemClickListener {
    private RecyclerView recyclerView;
    private List<TypedItem> items;
    private LiveItemAdapter adapter;

    /**
     * Uptime in milliseconds of the last accepted record click; 0 means none yet, which lets the
     * first click through unconditionally.
     */
    private long lastClickTime;

    /**
     * The reload is posted to the UI thread because it rewrites the list and adapter; passing
     * false keeps this background refresh from showing the exception UI.
     */
    EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(int eventId, Object object) {
            // reload the hall when this event arrives
            if (eventId == 120001 && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        loadHall(false);
                    }
                });
            }
            // Returns 0 for every event id, whether handled or not.
            return 0;
        }
    };

    @Override
    public final void onLoadData() {
        getTitleBar().setTitleText("直播");
        getTitleBar().setLineVisible(View.GONE);
        getTitleBar().setTitleTextColor(0xff232230);
        getTitleBar().setBottomLineColor(R.color.oops_7);
        getTitleBar().setLeftImageResource(R.drawable.global_back_arrow_b);
        getTitleBar().setTitleBarBgColor(0xffffffff);
        getTitleBar().setTitleSize(17.0f);
        recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        // items and adapter are created here and used by bindViews and loadHall, so this must run
        // before them.
        items = new ArrayList<>();
        adapter = new LiveItemAdapter(getActivity(), ScreenUtil.getScreenWidth());
        adapter.setOnItemClickListener(this);
        // Registration comes after the adapter exists, since the listener's reload writes into it.
        EventBus.getInstance().register(120001, eventListener);
    }

    @Override
    public final void bindViews() {
        // Also reached from clickForRefresh, so a retry starts from an empty list and reports
        // errors again.
        items.clear();
        loadHall(true);
    }

    private void loadHall(final boolean isShowException) {
        JsonHttpHandler<LiveHall> callback = new JsonHttpHandler<LiveHall>() {
            @Override
            public boolean isNullResult(LiveHall d) {
                // The result is usable when there are live entries with dm_error 0, or when there
                // are any records whatever dm_error says; everything else counts as empty.
                return !((d != null && d.dm_error == 0 && d.lives != null && d.lives.size() > 0) ||
                        (d != null && d.records != null && d.records.size() > 0));

            }

            @Override
            public void onOk(LiveHall live) {
                items.clear();

                if (live.lives != null) {
                    for (Live item : live.lives) {
                        // Lives with type 1 get view type 3 and all other lives get view type 1;
                        // records below get view type 2.
                        TypedItem liveItem = new TypedItem(item.type == 1 ? 3 : 1, item);
                        // countdown arrives in seconds and is turned into an absolute
                        // elapsedRealtime deadline in milliseconds, e.g. 30 becomes 30000 plus the
                        // current uptime; it is overwritten on the model object itself.
                        item.countdown = item.countdown * 1000L + SystemClock.elapsedRealtime();
                        items.add(liveItem);
                    }
                }

                if (live.records != null) {
                    for (Record item : live.records) {
                        // createTime is taken as seconds; the long cast comes before the multiply,
                        // so the millisecond value is computed in long arithmetic.
                        long time = (long) item.createTime * 1000;
                        // Formats in the device's default time zone, so the shown day for the same
                        // timestamp can differ between devices.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        item.elapsedTime = sdf.format(new Date(time));
                        TypedItem record = new TypedItem(2, item);
                        items.add(record);
                    }
                }
                // On the first response the adapter is given items and attached; later responses
                // refill that same list object and only notify, so items must not be replaced with
                // a new list.
                if (recyclerView.getAdapter() == null) {
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            protected ExceptionUiHost getExceptionHandlerImpl() {
                // Only the initial load and manual retry (true) report errors through this
                // fragment; event-driven reloads pass false and get null.
                return isShowException ? LiveFragment.this : null;
            }

            @Override
            public final void clickForRefresh() {
                bindViews();
            }

        };
        CommonParams params = new CommonParams();
        SignedHttpClient.create().get("api/fans/live/hall", params, callback);
    }


    @Override
    public final void onLoadingHide() {
    }

    @Override
    public final void onItemClick(BaseViewHolder baseHolder, int position) {
        // Holders other than LiveHolder and RecordHolder are ignored.
        if (baseHolder instanceof LiveHolder) {
            LiveHolder holder = (LiveHolder) baseHolder;
            Live live = holder.getLive();
            if (live == null) {
                return;
            }
            // Type 0 lives open the player activity with room, stream and star extras; any other
            // type opens the star fans dialog instead, and both need a non-null star.
            if (live.type == 0) {
                if (live.star != null) {
                    Intent intent = new Intent(getActivity(), InkePlayerActivity.class);
                    intent.putExtra("room_id", live.rid);
                    intent.putExtra("stream_addr", live.streamAddr);
                    intent.putExtra("STAR_ID", live.star.starId);
                    intent.putExtra("star_nick", live.star.name);
                    intent.putExtra("star_pic_url", live.star.picture);
                    intent.putExtra("room_title", live.title);
                    getActivity().startActivity(intent);
                }
            } else {
                if (getActivity() != null) {
                    if (live.star != null) {
                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

                        // Any existing "star_dialog" is removed in the same transaction so only
                        // one stays shown, and addToBackStack lets Back close the new one.
                        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("star_dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        StarFansDialogFragment newFragment = StarFansDialogFragment.newStarInstance(live.star.starId, live.star.name);
                        ft.addToBackStack(null);
                        newFragment.show(ft, "star_dialog");
                    }
                }
            }

        } else if (baseHolder instanceof RecordHolder) {
            RecordHolder holder = (RecordHolder) baseHolder;
            Record roomItem = holder.getRecord();
            if (roomItem == null) {
                return;
            }
            // ignore repeated clicks within 1.5 seconds
            if (lastClickTime == 0) {
                lastClickTime = SystemClock.elapsedRealtime();
                if (roomItem.star == null) {
                    return;
                }
            }else{
                if(SystemClock.elapsedRealtime() - lastClickTime <=1500){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(roomItem.star == null){
                    return;
                }
            }

            // The record fragment gets the same extra keys as the player activity, with recordUrl
            // passed as stream_addr.
            RequestFragment requestFragment = new RequestFragment();
            requestFragment.setClassName(RecordFragment.class);
            requestFragment.putStringExtra("room_id", roomItem.rid);
            requestFragment.putStringExtra("stream_addr", roomItem.recordUrl);
            requestFragment.putIntExtra("STAR_ID", roomItem.star.starId);
            requestFragment.putStringExtra("star_nick", roomItem.star.name);
            requestFragment.putStringExtra("star_pic_url", roomItem.star.picture);
            requestFragment.putStringExtra("room_title", roomItem.title);
            startFragment(requestFragment);
        }

    }


}
