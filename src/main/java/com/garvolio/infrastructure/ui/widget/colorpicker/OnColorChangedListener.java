package com.garvolio.infrastructure.ui.widget.colorpicker;

/**
 * Told every colour the picker moves to while the user drags.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
