package com.garvolio.oops.fansgroup;

/**
 * Calls notifyDataSetChanged() on the given PostAdapter and keeps a strong reference to it until run.
 */
final class FansGroupPostRefreshTask implements Runnable {
    final FansGroupPostFragment.PostAdapter owner;

    FansGroupPostRefreshTask(FansGroupPostFragment.PostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyDataSetChanged();
    }
}
