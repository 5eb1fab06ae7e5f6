package com.garvolio.infrastructure.ui.widget.colorpicker;

/**
 * Told the colour chosen when the picker dialog is confirmed.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
