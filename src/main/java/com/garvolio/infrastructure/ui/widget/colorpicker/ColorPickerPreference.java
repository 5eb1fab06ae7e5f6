/*
 * Shows a color swatch in a preference row and opens a color picker dialog when the row is
 * clicked. Two colors are kept: persistedColor, set only when the initial value is loaded, and
 * currentColor, which follows each confirmed choice and drives the swatch through updateIndicator.
 * onBindView must run before updateIndicator, because it creates the drawable that method paints.
 * When the preference is not persistent, currentColor survives recreation through SavedState
 * instead of storage.
 */
package com.garvolio.infrastructure.ui.widget.colorpicker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.garvolio.oops.R;

public class ColorPickerPreference extends Preference {
    protected View indicatorView;

    /**
     * Created in onBindView, so it stays null until the row is first bound; onRestoreInstanceState
     * checks for that.
     */
    private ColorSwatchDrawable indicatorDrawable;

    /**
     * Read only in onClick to choose which picker controls to turn off; nothing in this class
     * assigns them.
     */
    protected boolean hueEnabled;
    protected boolean alphaEnabled;
    protected int dialogPadding;
    protected int dialogMargin;

    protected int persistedColor;
    protected int currentColor;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        indicatorView = view.findViewById(R.id.v_color_indicator);

        // The drawable starts with the persisted color, then updateIndicator repaints it with
        // currentColor, so a color restored from saved state but never persisted still shows.
        indicatorDrawable = new ColorSwatchDrawable(persistedColor);
        indicatorView.setBackgroundDrawable(indicatorDrawable);

        updateIndicator();
    }

    protected final void updateIndicator() {
        indicatorDrawable.setColor(currentColor);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            persistedColor = getPersistedInt(persistedColor);
            currentColor = persistedColor;
        } else {
            // defaultValue must be a non-null Integer; another type fails the cast and null fails
            // unboxing.
            persistedColor = (Integer) defaultValue;
            currentColor = persistedColor;
            persistInt(persistedColor);
        }
    }

    @Override
    protected void onClick() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
                .with(getContext())
                .setTitle("Choose color")
                .setInitialColor(currentColor)
                .setPadding(dialogPadding)
                .setMargin(dialogMargin)
                .setPositiveButton("ok", new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // A confirmed choice is stored, repainted and announced; cancelling leaves
                        // every field unchanged.
                        currentColor = color;
                        persistInt(currentColor);
                        updateIndicator();
                        notifyChanged();
                    }
                })
                .setNegativeButton("cancel");

        // With hue off and alpha on, the nested branch calls disableHue; with both on, neither
        // branch runs and the full picker is shown.
        if (!hueEnabled && !alphaEnabled) {
            builder.disableHueAndAlpha();
        } else if (!hueEnabled || !alphaEnabled) {
            if (hueEnabled) {
                builder.disableAlpha();
            } else if (alphaEnabled) {
                builder.disableHue();
            }
        }

        builder.build().show();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // A persistent preference reloads its color from storage, so only a non-persistent one
        // carries currentColor in the saved state.
        if (!isPersistent()) {
            final SavedState state = new SavedState(superState);
            state.setSavedColor(currentColor);
            return state;
        }

        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState holds a color; any other state, such as the plain one returned
        // when persistent, goes straight to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (ColorPickerPreference.SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());

        currentColor = savedState.getSavedColor();

        if (indicatorDrawable != null) {
            updateIndicator();
        }
        notifyChanged();
    }

    protected ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int savedColor;

        /**
         * Reads in the same order writeToParcel writes: superclass state first, then the color.
         */
        public SavedState(Parcel source) {
            super(source);
            savedColor = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedColor);
        }

        public final void setSavedColor(int color) {
            savedColor = color;
        }

        public final int getSavedColor() {
            return savedColor;
        }
    }
}
