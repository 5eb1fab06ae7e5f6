/*
 * Receives a color from ColorPickerDialogFragment and applies it to GroupSettingInfoFragment. It
 * repaints the theme preview, replaces selectedColor with a new custom option that holds the color
 * as hex text, and rebinds the grid on the UI thread so the custom slot is checked.
 */
package com.garvolio.oops.group.fragment.manager;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

/**
 * 自定义颜色选择回调
 */
final class GroupThemeColorSelectListener implements ColorPickerDialogFragment.ColorSelectListener {
    final GroupSettingInfoFragment fragment;

    GroupThemeColorSelectListener(GroupSettingInfoFragment groupSettingInfoFragment) {
        fragment = groupSettingInfoFragment;
    }

    @Override
    public final void onColorSelected(int color) {
        // Integer.toHexString gives the ARGB bits with no leading #, so opaque red 0xFFFF0000
        // becomes ffff0000.
        String colorString = Integer.toHexString(color);
        if (colorString.equals("")) {
            colorString = "";
        }
        LogHub.uprootAll();
        fragment.themeView.setBackgroundColor(color);
        fragment.selectedColor = fragment.new ThemeColorOption(false, R.drawable.group_theme_color_custom, "" + colorString);
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                fragment.colorAdapter.notifyDataSetChanged();
            }
        });
    }
}
