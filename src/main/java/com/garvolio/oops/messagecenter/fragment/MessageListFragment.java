/*
 * Shows the locally stored messages in a list and keeps that list in step with events on the
 * shared EventBus. bindViews asks MessageManager to refresh from the server. Event 80005, handled
 * only while the fragment is started, rebuilds the list from queryMessages on the UI thread.
 * Events 80001 and 80002 are handled from onLoadData until onDestroy; each carries a row position
 * and either zeroes that row's unread count or removes that row from the shared messages list and
 * adapter. Leaving the screen in onPause marks messages as read.
 */
package com.garvolio.oops.messagecenter.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.messagecenter.adapter.MessageListAdapter;
import com.garvolio.oops.messagecenter.model.Message;

import java.util.ArrayList;

/**
 * 消息列表界面。
 */
public class MessageListFragment extends RefreshListFragment{

    /**
     * Rows from the latest queryMessages call: showMessages replaces them, and updateListener
     * edits them in place using the positions its events carry.
     */
    private ArrayList<Message> messages;
    private RecyclerView recyclerView;
    private LoadingAndNoneView emptyView;
    /**
     * showMessages builds a new adapter each time it has rows; updateListener only notifies this
     * current one of single-row changes.
     */
    private MessageListAdapter adapter;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_messagelist;
    }

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final void onLoadData() {
        // 初始化控件。
        recyclerView = getRecyclerView();
        // showMessages hides this view when there are rows and uses it for the no-data state
        // otherwise.
        emptyView = getLoadingView();
        recyclerView.setHasFixedSize(true);
        // 注册接收消息更新的事件监听器
        EventBus.getInstance().register(80001, updateListener);
        // Both codes go to the same receiver, which branches on the code. These stay registered
        // until onDestroy, so they still arrive while the fragment is stopped, unlike
        // refreshListener.
        EventBus.getInstance().register(80002, updateListener);
    }

    @Override
    public final void onLoadingHide() {

    }

    @Override
    public final void bindViews() {
        // 刷新消息中心，即获取服务端数据。
        MessageManager.getInstance().refreshMessageCenter();
    }

    @Override
    public void onStart() {
        // refreshListener is registered here and unregistered in onStop, so sync-complete events
        // only redraw the list while the fragment is started.
        super.onStart();
        // 接收消息同步完成的事件.
        EventBus.getInstance().register(80005, refreshListener);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the screen always rebuilds the list from local
        // data.
        super.onResume();
        // 显示消息
        showMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 解绑刷新消息中心的收信监听器
        EventBus.getInstance().unregister(refreshListener);
    }

    @Override
    public void onPause() {
        // Read state is written on each pause, so messages count as read once the user leaves the
        // list.
        super.onPause();
        // 消息已读。
        MessageManager.getInstance().markMessagesRead();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑更新消息的收信监听器
        EventBus.getInstance().unregister(updateListener);
    }

    /**
     * 显示会话列表消息
     */
    public final void showMessages() {
        // When the fragment is detached, nothing is queried or shown, because the adapter needs an
        // activity context.
        if (getActivity() != null) {
            messages = MessageManager.getInstance().queryMessages();
            // A null or empty result shows the no-data state. Its click handler calls bindViews to
            // ask the server again, and any earlier adapter stays set on the RecyclerView.
            if (messages != null && messages.size() > 0) {
                emptyView.hideAll();
                adapter = new MessageListAdapter(getActivity());
                adapter.setItems(messages);
                recyclerView.setAdapter(adapter);
            } else {
                // 无数据时显示界面：
                emptyView.showError(LoadingAndNoneView.ErrorType.NO_DATA, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        bindViews();
                    }
                });
            }

        }

    }


    /**
     * 通知界面更新UI的事件接收器：
     * 当动作（删除、标记已读）完成后，更新列表界面。
     */
    private EventReceiver updateListener = new EventReceiver() {
        @Override
        public final int onEvent(int i, Object o) {
            switch (i) {
                // 消息标记为已读：
                case 80001:
                    if (o instanceof Integer) {
                        // The payload is used as a row index into messages; payloads that are not
                        // Integers are ignored.
                        final int position = (int) o;
                        // With 5 rows, position 4 passes this check and position 5 is dropped.
                        if (messages.size() > position) {
                            LogHub.uprootAll();
                            // Both the row change and the adapter notification run on the UI
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The bounds are checked again on the UI thread because the
                                    // list may have changed since the event thread checked.
                                    if (position >= 0 && position < messages.size()) {
                                        messages.get(position).unread_count = 0;
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            });
                        }
                    }
                    break;
                // 消息删除：
                case 80002:
                    if (o instanceof Integer) {
                        final int position = (int) o;
                        if (messages.size() > position) {
                            // The row is removed on the calling thread before the UI-thread
                            // notification. For example, with 3 rows and position 2 the list
                            // shrinks to 2, so the check below accepts it because 2 <= 2.
                            messages.remove(position);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (position >= 0 && position <= messages.size()) {
                                        adapter.notifyItemRemoved(position);
                                        recyclerView.setAdapter(adapter);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
            return 0;
        }
    };

    /**
     * 刷新界面UI的事件接收器：
     * 消息中心刷新（拉取服务器端）结束后，接收到通知时，在主线程刷新界面，显示数据库最新数据。
     */
    private EventReceiver refreshListener = new EventReceiver() {
        @Override
        public final int onEvent(int i, Object o) {
            switch (i) {
                // 服务器端同步消息到本地已完成
                case 80005:
                    // The rebuild is posted to the UI thread because showMessages swaps adapters
                    // and changes view state.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showMessages();
                        }
                    });
                    break;
            }
            return 0;
        }
    };
}
