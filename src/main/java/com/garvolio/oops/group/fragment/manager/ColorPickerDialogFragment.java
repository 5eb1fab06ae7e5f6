/*
 * Shows a full-screen dialog for choosing a color, starting from a color string passed in through
 * newInstance. The picker view drives the alpha and lightness sliders, and each color change in
 * the picker repaints the preview view. Confirm hands the picker's selected color to the public
 * listener, if one is set, then dismisses; cancel only dismisses.
 */
package com.garvolio.oops.group.fragment.manager;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.widget.colorpicker.ColorPickerView;
import com.garvolio.infrastructure.ui.widget.colorpicker.OnColorChangedListener;
import com.garvolio.infrastructure.ui.widget.colorpicker.RendererFactory;
import com.garvolio.infrastructure.ui.widget.colorpicker.renderer.ColorRenderer;
import com.garvolio.infrastructure.ui.widget.colorpicker.slider.AlphaSlider;
import com.garvolio.infrastructure.ui.widget.colorpicker.slider.LightnessSlider;
import com.garvolio.infrastructure.util.ColorUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

/**
 * 颜色选择对话框
 */
public final class ColorPickerDialogFragment extends DialogFragment implements View.OnClickListener {

    private ColorPickerView colorPickerView;
    private AlphaSlider alphaSlider;
    private LightnessSlider lightnessSlider;
    private View previewView;
    private View confirmButton;
    private View cancelButton;

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    /**
     * Set by the caller after creating the fragment; when it is null, confirming closes the dialog
     * without reporting any color.
     */
    public ColorSelectListener listener;

    /**
     * Registered on the picker at the end of onCreateView, so the preview follows every change
     * made in the picker from then on.
     */
    OnColorChangedListener colorListener = new OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            previewView.setBackgroundColor(color);
        }
    };

    /**
     * The color is stored as an unparsed string under the "color" argument and is parsed only in
     * onCreateView, so it comes back with the arguments whenever the view is rebuilt.
     */
    public static ColorPickerDialogFragment newInstance(String initColor) {
        Bundle args = new Bundle();
        args.putString("color", initColor);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the platform's black, title-less, full-screen theme, so the dialog covers the whole
        // screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_color_setting, container, false);
        previewView = view.findViewById(R.id.chameleon);
        alphaSlider = (AlphaSlider) view.findViewById(R.id.alphaSlider);
        lightnessSlider = (LightnessSlider) view.findViewById(R.id.lightnessSlider);
        colorPickerView = (ColorPickerView) view.findViewById(R.id.colorPickerView);
        confirmButton = view.findViewById(R.id.confirm);
        cancelButton = view.findViewById(R.id.cancel);

        // Both sliders are attached to the picker before any color is set on them.
        alphaSlider.setColorPicker(colorPickerView);
        lightnessSlider.setColorPicker(colorPickerView);
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        cancelButton.setOnClickListener(new DelegatingClickListener(this));


        // The same parsed color is pushed into the picker, both sliders and the preview, so all
        // four agree before the user changes anything.
        int initialColor = ColorUtils.parseColor(getArguments().getString("color"));
        colorPickerView.setInitialColor(initialColor);
        alphaSlider.setColor(initialColor);
        lightnessSlider.setColor(initialColor);
        previewView.setBackgroundColor(initialColor);
        ColorRenderer renderer = RendererFactory.create(ColorPickerView.ColorShape.CIRCLE);
        colorPickerView.setRenderer(renderer);
        colorPickerView.setDensity(12);

        colorPickerView.addOnColorChangedListener(colorListener);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if (listener != null) {
                    // The color is read from the picker at click time rather than taken from the
                    // last change callback.
                    listener.onColorSelected(colorPickerView.getSelectedColor());
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
