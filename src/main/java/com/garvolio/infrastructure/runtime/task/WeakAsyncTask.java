/*
 * Extends BackgroundTask with two weakly referenced collaborators, an Attachable and a
 * ResultCallback, so a queued or running task does not itself keep them reachable. Each lifecycle
 * hook looks them up through getters that give null once a reference is unset or cleared.
 */
package com.garvolio.infrastructure.runtime.task;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result> extends
        BackgroundTask<Params, Progress, Result> {
    protected WeakReference<Attachable<Progress, Result>> callbackRef;
    private WeakReference<ResultCallback<Progress, Result>> listenerRef;

    public static interface ResultCallback<Progress, Result> {

    }

    /**
     * Null when callbackRef was never set or its referent has been collected.
     */
    private Attachable<Progress, Result> getAttachable() {
        return callbackRef != null ? callbackRef
                .get() : null;
    }

    private ResultCallback<Progress, Result> getResultCallback() {
        return listenerRef != null ? listenerRef
                .get() : null;
    }

    @Override
    public final void onPreExecute() {
        if (callbackRef != null) {
            getAttachable();
        }
        getResultCallback();
    }

    @Override
    public final void onProgressUpdate(Progress... aprogress) {
        super.onProgressUpdate(aprogress);
        getAttachable();
        getResultCallback();
    }

    /**
     * Not final, unlike the other two hooks, so subclasses can replace it; any exception inside is
     * swallowed.
     */
    @Override
    public void onPostExecute(Result result) {
        try {
            if (getResultCallback() != null) {
                getResultCallback();
            } else {
                Attachable<Progress, Result> callback = getAttachable();
                if (callback != null && !callback.isAttached()) {
                    System.currentTimeMillis();
                    System.currentTimeMillis();
                }
            }
        } catch (Exception e) {

        }
    }

    public static interface Attachable<Progress, Result> {
        public abstract boolean isAttached();
    }

}
