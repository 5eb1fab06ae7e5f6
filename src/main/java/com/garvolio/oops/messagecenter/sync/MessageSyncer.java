/*
 * A singleton that pulls new messages from the server into the local database and announces when
 * it is done. Event 80004 on the shared EventBus queues LOAD_MESSAGE on a handler bound to its own
 * looper thread, and that handler calls fetchMessages. fetchMessages calls MessageApi.getMessages
 * with a ResponseCallback. The callback maps each non-null Msg to an unread, received MsgModel and
 * inserts the batch in one transaction. It posts 80005 after the insert, on an empty result and on
 * both failure callbacks, so listeners get a completion signal on every outcome handled here.
 */
package com.garvolio.oops.messagecenter.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.runtime.event.LooperThread;
import com.garvolio.oops.common.DbSessionHolder;
import com.garvolio.oops.messagecenter.MessageApi;
import com.garvolio.oops.messagecenter.model.DataBaseWrapper;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.pojo.MessageGet;
import com.garvolio.oops.messagecenter.pojo.Msg;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息同步器。
 */
public class MessageSyncer {

    private static final int LOAD_MESSAGE = 0x01;

    /**
     * Since the class is a singleton, one looper thread is created for it, and LOAD_MESSAGE is
     * handled on that thread.
     */
    private SyncHandler handler = new SyncHandler(new LooperThread("DYNAMIC_LOADMSG").getLooper());

    /**
     * 单例实现
     */
    private static MessageSyncer instance;

    /**
     * Registration happens in the constructor, so 80004 is only handled after getInstance has been
     * called once.
     */
    private MessageSyncer() {
        // 注册接收刷新消息的执行方法
        EventBus.getInstance().register(80004, eventListener);
    }

    public static MessageSyncer getInstance() {
        // The lock is taken only while no instance exists. The second check inside stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MessageSyncer.class) {
                if (instance == null) {
                    instance = new MessageSyncer();
                }
            }
        }
        return instance;
    }

    private EventReceiver eventListener = new EventReceiver() {
        @Override
        public final int onEvent(int what, Object o) {
            switch (what) {
                case 80004:
                    LogHub.clearTrees();
                    // At most one LOAD_MESSAGE waits in the queue. For example, three quick 80004
                    // events before the handler runs cause only one fetch.
                    if (!handler.hasMessages(LOAD_MESSAGE))
                        handler.sendEmptyMessage(LOAD_MESSAGE);
                    break;
            }

            return 0;
        }
    };

    private final class SyncHandler extends Handler {

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MESSAGE:
                    fetchMessages();
                    break;
            }
        }
    }

    /**
     * 获取用户的消息
     */
    public final void fetchMessages() {
        LogHub.clearTrees();
        // Each request gets a new ResponseCallback instance.
        MessageApi.getMessages(new ResponseCallback());
    }

    /**
     * 获取消息数据请求响应。
     */
    public final class ResponseCallback extends JsonHttpHandler<MessageGet> {
        @Override
        public final void onOk(MessageGet messageGet) {
            List<Msg> messages = messageGet.msgs;

            // 服务端返回数据时：
            if (messages != null && messages.size() > 0) {
                List<MsgModel> messageModels = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    Msg msg = messages.get(i);
                    // Null entries are skipped; a list holding only nulls inserts an empty batch
                    // and still posts 80005.
                    if (msg != null) {
                        MsgModel msgModel = new MsgModel();
                        msgModel.setStype(msg.getStype());
                        msgModel.setSid(msg.getSid());
                        msgModel.setSname(msg.getSname());
                        msgModel.setSimage(msg.getSimg());
                        msgModel.setShield(msg.isShield());
                        // The message body is stored as a JSON string rather than as structured
                        // columns.
                        msgModel.setMsg(JSON.toJSONString(msg.getMsg()));
                        msgModel.setCreate_time(msg.getCreate_time());
                        msgModel.setIs_receiver(true);
                        // Every synced row is stored as received and unread.
                        msgModel.setUnread(true);
                        messageModels.add(msgModel);
                    }
                }

                // 操作数据库， 写入同步过来的消息。
                new DataBaseWrapper<MsgModel>().insertInTx(DbSessionHolder.getSession().getMsgModelDao(), messageModels);
                // The post follows the insert, so a listener reading the database after 80005 sees
                // the new rows.
                EventBus.getInstance().post(80005, null);
            } else {
                EventBus.getInstance().post(80005, null);
            }

        }

        @Override
        public final void onFailedByServerResponse(int dmErrno, String dmErrstr, MessageGet errObj) {
            super.onFailedByServerResponse(dmErrno, dmErrstr, errObj);
            // The completion event is posted even on failure, so listeners waiting for 80005 still
            // redraw from local data.
            EventBus.getInstance().post(80005, null);
        }

        @Override
        public final void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            super.onFailure(i, headers, s, throwable);
            EventBus.getInstance().post(80005, null);
        }
    }

}
