/*
 * Delivers integer-typed events to registered receivers across three threads. sendEvent hands the
 * type and data to the static SendHandler on the EventSender looper. That handler wraps them in a
 * PendingEvent, queues it on the bus and wakes that bus's EventMonitor thread. The monitor drains
 * the queue and posts one DispatchItem per receiver stored for each type to the static
 * DispatchHandler on the QuickEventHandler looper, which calls onEvent. Receivers are held through
 * weak references in a static table shared by every EventBus instance, while register, unregister
 * and the dispatch loop synchronize on the instance's own lock.
 */
package com.garvolio.infrastructure.runtime.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 一个简单的事件分发器  可以用来实现 通知机制
 */

public class EventBus {

    /**
     * Created lazily by getInstance; the public constructor can still create further buses, each
     * starting its own monitor thread.
     */
    private static EventBus instance = null;
    private BlockingQueue<EventData> eventQueue;
    public boolean running;
    private Object lock;
    private EventMonitor monitorThread;
    /**
     * Maps event type to the receivers registered for it; weak references let a receiver be
     * collected without unregister, and cleared entries are pruned when an event of that type is
     * dispatched.
     */
    private static Hashtable<Integer, Vector<WeakReference<EventReceiver>>> receivers = new Hashtable<>();

    /**
     * Both handlers are static, so their looper threads are created once when the class loads and
     * are shared by every bus; LooperThread blocks until each looper exists.
     */
    private static DispatchHandler quickHandler =
            new DispatchHandler(new LooperThread("QuickEventHandler").getLooper());
    private static SendHandler sendHandler = new SendHandler(new LooperThread("EventSender").getLooper());

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null)
                    instance = new EventBus();
            }
        }
        return instance;
    }

    public EventBus() {
        this.eventQueue = new LinkedBlockingQueue<EventData>();
        this.running = true;
        this.lock = new Object();

        this.monitorThread = new EventMonitor();
        this.monitorThread.start();
    }

    /**
     * Adds receiver to the list for type unless an equal live receiver is already there; a null
     * receiver throws RuntimeException. Registering the same receiver under two types keeps one
     * weak reference in each list.
     */
    public final void register(int type, EventReceiver receiver) {
        if (receiver == null)
            throw new RuntimeException("can't reg null Receiver!");

        synchronized (this.lock) {
            Vector<WeakReference<EventReceiver>> receivers = EventBus.receivers.get(type);
            if (receivers != null && containsReceiver(receivers.iterator(), receiver)) {
                return;
            } else {
                if (receivers != null) {
                    receivers.add(new WeakReference<EventReceiver>(receiver));
                } else {
                    receivers = new Vector<WeakReference<EventReceiver>>();
                    receivers.add(new WeakReference<EventReceiver>(receiver));
                }
                EventBus.receivers.put(type, receivers);
                return;
            }
        }
    }

    /**
     * Matches by equals against each referent; cleared references yield null and never match, and
     * a null iterator or target gives false.
     */
    private static boolean containsReceiver(Iterator<WeakReference<EventReceiver>> receivers, EventReceiver targetReceiver){
        if (receivers == null || targetReceiver == null) {
            return false;
        }

        WeakReference<EventReceiver> receiver = null;
        while (receivers.hasNext()) {
            receiver = receivers.next();
            if (receiver != null && targetReceiver.equals(receiver.get())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every reference whose referent equals targetReceiver from all event types; vectors
     * left empty stay in the table, and a null argument does nothing.
     */
    public final void unregister(EventReceiver targetReceiver) {
        if (targetReceiver != null) {
            synchronized (this.lock) {
                Set<Map.Entry<Integer, Vector<WeakReference<EventReceiver>>>> getCollection =
                        EventBus.receivers.entrySet();
                Iterator<Map.Entry<Integer, Vector<WeakReference<EventReceiver>>>> entryIterator =
                        getCollection.iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<Integer, Vector<WeakReference<EventReceiver>>> receiverEntry =
                            entryIterator.next();
                    Vector<WeakReference<EventReceiver>> receivers = receiverEntry.getValue();

                    if (receivers != null) {
                        Iterator<WeakReference<EventReceiver>> receiverIterator = receivers.iterator();
                        WeakReference<EventReceiver> value;

                        while (receiverIterator.hasNext()) {
                            value = receiverIterator.next();
                            if (targetReceiver.equals(value.get())) {
                                receiverIterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    private final class EventMonitor extends Thread {
        public EventMonitor() {
            super("EventMonitor");
        }

        @Override
        public final void run() {
            while (running) {
                try {
                    // Drains the whole queue before waiting again; poll does not return null here
                    // because only this thread removes items from this bus's queue.
                    if (eventQueue != null && eventQueue.size() > 0) {
                        while (!eventQueue.isEmpty()) {
                            EventData eventData = eventQueue.poll();
                            int eventType = eventData.getType();
                            Vector<WeakReference<EventReceiver>> receivers =
                                    EventBus.receivers.get(eventType);

                            if (receivers != null) {
                                synchronized (lock) {
                                    receivers.size();
                                    Iterator<WeakReference<EventReceiver>> iterator =
                                            receivers.iterator();
                                    WeakReference<EventReceiver> value;

                                    while (iterator.hasNext()) {
                                        value = iterator.next();
                                        // One message per registered reference, even when the
                                        // referent has been collected; DispatchHandler skips a
                                        // null receiver, so that delivery is dropped there.
                                        quickHandler.sendMessage(
                                                quickHandler.obtainMessage(0,
                                                        new DispatchItem(
                                                                value.get(),
                                                                eventData.getData(),
                                                                eventType)));

                                        // Prunes a reference whose receiver has been collected,
                                        // after its message is sent.
                                        if (value.get() == null) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        try {
                            // Checks emptiness and waits while holding this thread's own monitor,
                            // the same object SendHandler notifies after offering, so an event
                            // offered between the check and the wait still wakes the thread.
                            synchronized (this) {
                                if (eventQueue.isEmpty()) {
                                    wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt while waiting ends the monitor thread, after which this
                            // bus no longer dispatches.
                            e.printStackTrace();
                            // 被中断后结束监听线程
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Any other failure in a pass is printed and the loop goes on with the next
                    // pass.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as sendEvent; returns at once, and delivery to receivers happens later on other
     * threads.
     */
    public final void post(int type, Object data) {
        sendEvent(type, data);
    }

    /**
     * Queued form of an event: type fixed at construction, data attached by SendHandler before
     * offering.
     */
    static final class PendingEvent implements EventData {

        protected Object data;
        protected int type;

        public PendingEvent(int type) {
            this.type = type;
        }

        public final void setData(Object data) {
            this.data = data;
        }

        @Override
        public final Object getData() {
            return this.data;
        }

        @Override
        public final int getType() {
            return this.type;
        }
    }

    /**
     * The event type travels as Message.what, and the data plus the target bus travel in a
     * SendRequest as msg.obj, so all buses share one sending thread.
     */
    public final void sendEvent(int eventType, Object eventData) {
        SendRequest request = new SendRequest();
        request.data = eventData;
        request.bus = this;

        sendHandler.sendMessage(sendHandler.obtainMessage(eventType, request));
    }

    private final static class SendHandler extends Handler {

        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            SendRequest request = (SendRequest) msg.obj;

            PendingEvent event = new PendingEvent(msg.what);
            event.setData(request.data);

            request.bus.eventQueue.offer(event);
            synchronized (request.bus.monitorThread) {
                if (request.bus.monitorThread != null) {
                    request.bus.monitorThread.notifyAll();
                }
            }
            msg.obj = null;
        }
    }

    private final static class SendRequest {
        public Object data;
        public EventBus bus;
    }

    private final static class DispatchHandler extends Handler {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only what 0 carries a DispatchItem; anything else is ignored. Exceptions from
            // onEvent are swallowed, so a throwing receiver does not end the dispatch looper
            // thread.
            if (msg.what == 0 && msg.obj != null) {
                DispatchItem dispatchItem = (DispatchItem) msg.obj;
                try {
                    if (dispatchItem.receiver != null) {
                        long timeStart = System.currentTimeMillis();
                        dispatchItem.receiver.onEvent(dispatchItem.type, dispatchItem.data);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * One delivery: the receiver resolved from its weak reference at posting time, which may be
     * null, plus the event's data and type.
     */
    private final static class DispatchItem {
        EventReceiver receiver;
        Object data;
        int type;

        DispatchItem(EventReceiver receiver, Object data,
                     int type) {
            this.receiver = receiver;
            this.data = data;
            this.type = type;
        }
    }
}
