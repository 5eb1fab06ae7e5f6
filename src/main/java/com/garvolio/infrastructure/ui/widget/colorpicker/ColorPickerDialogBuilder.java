/*
 * Collects dialog settings in fields through chained setters and turns them into an AlertDialog
 * only in build. build stacks a ColorPickerView seeded with the initial colour vertically with,
 * unless disabled, a lightness and an alpha slider 36 dp high, each given the wheel and the same
 * colour. The positive button reads the wheel's selected colour when clicked and passes it to the
 * listener, while the negative button only dismisses. The title goes straight to the wrapped
 * AlertDialog.Builder; everything else waits for build.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.garvolio.infrastructure.ui.widget.colorpicker.slider.AlphaSlider;
import com.garvolio.infrastructure.ui.widget.colorpicker.slider.LightnessSlider;

/**
 * Builds an AlertDialog holding a ColorPickerView with a lightness and an alpha slider under it.
 */
public final class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Opaque white unless setInitialColor is called.
     */
    private int initialColor = 0xFFFFFFFF;
    /**
     * Padding and margin are zero by default, so the content and sliders sit flush.
     */
    private int padding;
    private int margin;
    private boolean lightnessSlider = true;
    private boolean alphaSlider = true;
    private String positiveText;
    private OnColorSelectedListener positiveListener;
    private String negativeText;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * Entry point, since the constructor is private.
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder setInitialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * Padding in pixels around the dialog's content.
     */
    public ColorPickerDialogBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Gap in pixels between the wheel and each slider.
     */
    public ColorPickerDialogBuilder setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, OnColorSelectedListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    /**
     * Leaves out the lightness slider.
     */
    public ColorPickerDialogBuilder disableHue() {
        lightnessSlider = false;
        return this;
    }

    /**
     * Leaves out the alpha slider.
     */
    public ColorPickerDialogBuilder disableAlpha() {
        alphaSlider = false;
        return this;
    }

    public ColorPickerDialogBuilder disableHueAndAlpha() {
        lightnessSlider = false;
        alphaSlider = false;
        return this;
    }

    /**
     * The fields are read only here, so setters called after build do not affect the dialog it
     * returned.
     */
    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final ColorPickerView pickerView = new ColorPickerView(context);
        pickerView.setInitialColor(initialColor);
        layout.addView(pickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 36 dp converted to pixels: 108 px at density 3.
        int sliderHeight = (int) (context.getResources().getDisplayMetrics().density * 36);
        if (lightnessSlider) {
            LightnessSlider slider = new LightnessSlider(context);
            slider.setColorPicker(pickerView);
            slider.setColor(initialColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, sliderHeight);
            // The margin goes only above each slider, separating it from the view before it.
            params.topMargin = margin;
            layout.addView(slider, params);
        }
        if (alphaSlider) {
            AlphaSlider slider = new AlphaSlider(context);
            slider.setColorPicker(pickerView);
            slider.setColor(initialColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, sliderHeight);
            params.topMargin = margin;
            layout.addView(slider, params);
        }
        builder.setView(layout);

        if (positiveText != null) {
            // The colour is read from the wheel when the button is pressed, not when the dialog is
            // built.
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a null listener the button is still shown and only closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.onColorSelected(pickerView.getSelectedColor());
                    }
                }
            });
        }
        if (negativeText != null) {
            // No listener is needed, since the dialog button dismisses on its own.
            builder.setNegativeButton(negativeText, null);
        }
        return builder.create();
    }
}
