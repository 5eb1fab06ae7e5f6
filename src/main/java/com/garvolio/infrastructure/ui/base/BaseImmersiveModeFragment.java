/*
 * Fragment base whose options menu toggles the window's full-screen system UI. onCreate opts into
 * the options menu, which lets the framework call onOptionsItemSelected here. Each selection reads
 * the decor view's system UI flags, flips the navigation, status bar and immersive bits the
 * running API level supports, and writes them back. Once the activity exists, a system UI
 * visibility listener is also placed on the decor view.
 */
package com.garvolio.infrastructure.ui.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.garvolio.infrastructure.log.LogHub;

public class BaseImmersiveModeFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Waits for onActivityCreated so getActivity() and its window exist; a View holds one such
        // listener, so this replaces any set earlier.
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                final int height = decorView.getHeight();
                (new Object[1])[0] = "Current height: " + height;
                LogHub.d();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE) == uiOptions);
        if (isImmersiveModeEnabled) {
            (new Object[1])[0] = "Turning immersive mode mode off. ";
            LogHub.d();
        } else {
            (new Object[1])[0] = "Turning immersive mode mode on.";
            LogHub.d();
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips each bit, so one selection hides the bars and the next restores them.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Immersive mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        // No item id is checked, so every menu item toggles and is reported handled.
        return true;
    }
}
