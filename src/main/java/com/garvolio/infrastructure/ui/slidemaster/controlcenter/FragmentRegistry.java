/*
 * Keeps slide pages in order with their target links, and converts the list to a Bundle and back
 * through a FragmentManager. Saving keys each page's fragment by its list position, and restoring
 * rebuilds the list at those same positions after discarding what it held.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps an ordered list of slide pages and saves and restores their fragments.
 */
public final class FragmentRegistry {

    private ArrayList<SlidePage> mFragments = new ArrayList<SlidePage>();

    /**
     * Adds the page and makes the target's fragment its target fragment.
     */
    public final void addFragment(SlidePage fragment, SlidePage target, int requestCode) {
        new StringBuilder("Tiny Add fragment --").append(fragment);
        LogHub.log();
        fragment.setTargetFragment(target == null ? null : target.getFragment(), requestCode);
        mFragments.add(fragment);
    }

    /**
     * Removes the page and clears the target of later pages that pointed to it.
     */
    public final void removeFragment(SlidePage fragment) {
        new StringBuilder("Tiny remove fragment -- ").append(fragment);
        LogHub.log();
        // The page must be in the list: if it is absent, indexOf gives -1 and ArrayList.remove
        // throws IndexOutOfBoundsException.
        int index = mFragments.indexOf(fragment);
        mFragments.remove(index);
        // After removal, the pages that followed shift down to start at index, so only later pages
        // are checked and earlier ones keep their target.
        for (int i = index; i < mFragments.size(); i++) {
            SlidePage frag = mFragments.get(i);
            if (frag.getTargetFragment() == fragment) {
                frag.setTargetFragment(null, -1);
            }
        }
    }

    public final int indexOf(SlidePage fragment) {
        return mFragments.indexOf(fragment);
    }

    public final boolean contains(SlidePage fragment) {
        for (int i = 0; i < mFragments.size(); i++) {
            new StringBuilder("tiny mFragment ").append(i).append(" is \uff1a").append(mFragments.get(i));
            LogHub.log();
        }
        return mFragments.contains(fragment);
    }

    public final List<SlidePage> getFragments() {
        return Collections.unmodifiableList(mFragments);
    }

    public final Bundle saveFragments(FragmentManager manager) {
        // Stays null unless some page has a fragment, so an empty list or a list of pages without
        // fragments returns null.
        Bundle savedFragmentState = null;
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i).getFragment();
            if (fragment != null) {
                if (savedFragmentState == null) {
                    savedFragmentState = new Bundle();
                }
                // The key carries the list position: pages at 0 and 2 with fragments give "f0" and
                // "f2", with no key for 1.
                String key = "f" + i;
                manager.putFragment(savedFragmentState, key, fragment);
            }
        }
        return savedFragmentState;
    }

    public final void restoreFragments(FragmentManager manager, Bundle savedState) {
        // The list is cleared before the null check, so a null state leaves it empty.
        mFragments.clear();
        if (savedState == null) {
            return;
        }
        for (String key : savedState.keySet()) {
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                SlidePage f = (SlidePage) manager.getFragment(savedState, key);
                if (f != null) {
                    // Bundle keys come in no set order, so the list is padded with nulls up to
                    // index; restoring "f2" first gives size 3 with nulls at 0 and 1 until their
                    // keys arrive.
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    f.setMenuVisibility(false);
                    mFragments.set(index, f);
                } else {
                    Log.w("Records", "Bad fragment at key " + key);
                }
            }
        }
    }
}
