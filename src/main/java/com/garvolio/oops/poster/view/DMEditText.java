/*
 * Extends EditText with an error message shown in a custom popup, and an optional clear icon on
 * the right that empties the field when tapped. setError stores the message and shows the popup
 * only while the field has focus. Focus changes, attach and detach, and layout changes then show,
 * hide or move the popup, and any text edit through ClearTextWatcher drops the error. A show
 * requested before the view has a window is parked in a flag and replayed in onAttachedToWindow.
 * Showing the popup hides the clear icon, and hiding the popup restores the icon when clearing is
 * enabled and the field has text.
 */
package com.garvolio.oops.poster.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

public class DMEditText extends EditText {
    private static final int ERROR_PADDING_DP = 2;
    private static final int ERROR_X_OFFSET_DP = 25;
    /**
     * Created on first show and reused after hiding; only setError(null) discards it, so the next
     * error builds a new one.
     */
    private ErrorPopup errorPopup;
    /**
     * Current error message, or null when there is none; the show, resize, focus and detach paths
     * all test it.
     */
    private CharSequence errorText2;
    /**
     * True when a show was requested before the view had a window token; onAttachedToWindow
     * consumes it and hideErrorPopup clears it.
     */
    private boolean errorText;

    public DMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, so the clear icon and the text watcher
        // are never set up.
        if (isInEditMode()) return;
        Context ctx = context.getApplicationContext();
        clearIcon = ctx.getResources().getDrawable(R.drawable.icon_cancel);
        textWatcher = new ClearTextWatcher();
        addTextChangedListener(textWatcher);
    }


    @Override
    public void setError(CharSequence text) {
        // Null clears the error and discards the popup. A non-null message is shown at once only
        // if the field has focus; otherwise the next focus gain shows it.
        errorText2 = TextUtils.stringOrSpannedString(text);
        if (errorText2 == null) {
            if (errorPopup != null) {
                if (errorPopup.isShowing()) {
                    errorPopup.dismiss();
                }
                errorPopup = null;
            }
        } else {
            if (isFocused()) {
                showErrorPopup();
            }
        }
    }

    /**
     * Measures the message by laying it out at the default popup width, then fits the popup to the
     * widest line plus the text view's padding. For example, lines of 120.3 and 88 px with 10 px
     * padding on each side give a width of 141. Longer text wraps, so the popup grows in height
     * rather than width.
     */
    private void sizeErrorPopup(PopupWindow popup, CharSequence text, TextView tv) {
        if (tv == null || text == null) return;
        int vpadding = tv.getPaddingTop() + tv.getPaddingBottom();
        int hpadding = tv.getPaddingLeft() + tv.getPaddingRight();
        int defaultWidthInPixels = getResources().getDimensionPixelSize(R.dimen.textview_error_popup_default_width);
        StaticLayout l = new StaticLayout(text, tv.getPaint(), defaultWidthInPixels, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        float max = 0;
        for (int i = 0; i < l.getLineCount(); i++) max = Math.max(max, l.getLineWidth(i));
        popup.setWidth(((int) Math.ceil(max)) + hpadding);
        popup.setHeight(l.getHeight() + vpadding);
    }

    /**
     * Horizontal offset for showAsDropDown. It right-aligns the popup with the inner right edge of
     * the field, then moves it 25 dp further right. At density 2, with a 600 px field, a 300 px
     * popup and 20 px right padding: 600 - 300 - 20 + 50 = 330.
     */
    private int getErrorX() {
        float scale = getResources().getDisplayMetrics().density;
        int offset = (int) (ERROR_X_OFFSET_DP * scale + 0.5f);
        return getWidth() - errorPopup.getWidth() - getPaddingRight() + offset;
    }

    /**
     * Vertical offset measured from the field's bottom, as showAsDropDown expects. Subtracting the
     * full height moves back to the top, so the popup's top lands 2 dp above the center of the
     * content area. For a 100 px field with 10 px compound padding top and bottom at density 2, cy
     * is 50 and the result is -54, which puts the popup's top 46 px below the field's top.
     */
    private int getErrorY() {
        int top = getCompoundPaddingTop();
        int bottom = getBottom() - getTop() - getCompoundPaddingBottom();
        int cy = top + (bottom - top) / 2;
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (ERROR_PADDING_DP * scale + 0.5f);
        return cy - getHeight() - padding;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs on every position or size change. The popup is resized and moved only after super
        // has set the frame, so the offsets use the new width and height.
        boolean result = super.setFrame(l, t, r, b);
        if (errorPopup != null) {
            TextView tv = errorPopup.getTextView();
            sizeErrorPopup(errorPopup, errorText2, tv);
            errorPopup.update(this, getErrorX(), getErrorY(), errorPopup.getWidth(), errorPopup.getHeight());
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays a show that was requested while detached, now that a window token exists.
        if (errorText) {
            showErrorPopup();
            errorText = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // hideErrorPopup also clears the pending flag, so reattaching does not reopen the popup;
        // the next focus gain does.
        if (errorText2 != null) {
            hideErrorPopup();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            // On gaining focus the icon is refreshed first, and then the popup, if any, hides it
            // again, so an error takes the icon's place.
            if (showClear) {
                updateClearIcon();
            }
            if (errorText2 != null) {
                showErrorPopup();
            }
        } else {
            // On losing focus the popup is hidden first, because hideErrorPopup may put the icon
            // back; the icon is removed last so the unfocused field ends without it.
            if (errorText2 != null) {
                hideErrorPopup();
            }
            if (showClear) {
                hideClearIcon();
            }

        }

    }

    private void showErrorPopup() {
        // Without a window token the popup cannot be shown, so the request waits in the pending
        // flag.
        if (getWindowToken() == null) {
            errorText = true;
        } else {
            if (errorPopup == null) {
                float scale = getResources().getDisplayMetrics().density;
                errorPopup = new ErrorPopup(getContext());
                errorPopup.setFocusable(false);
                errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            }
            TextView tv = errorPopup.getTextView();
            // Sizing uses the popup's own text view paint and padding, and runs before showing so
            // that showAsDropDown gets the final size.
            sizeErrorPopup(errorPopup, errorText2, tv);
            tv.setText(errorText2);
            errorPopup.showAsDropDown(this, getErrorX(), getErrorY());
            // showAsDropDown may flip the popup above the field when there is no room below, so
            // the background is chosen for the side it ended on.
            errorPopup.updateBackground(errorPopup.isAboveAnchor());
            if (showClear) {
                hideClearIcon();
            }
            // Also reached from onAttachedToWindow, when the field may not have focus. It
            // therefore takes focus and asks for the soft keyboard.
            requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
        }
    }

    private void hideErrorPopup() {
        // The popup object is kept for reuse, and the clear icon is restored when clearing is
        // enabled.
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
        errorText = false;
        if (showClear) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // A touch anywhere from the clear icon's left edge to the field's right edge empties
            // the text, on any event in that strip: down, move or up. With a 500 px field, 16 px
            // right padding and a 48 px icon, the strip starts at x = 436. Emptying the text fires
            // the watcher, which also drops any error.
            if (showClear) {
                int eventX = (int) event.getX();
                if (eventX >= (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) {
                    setText("");
                }
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            LogHub.enableTrees();
        }
        return true;
    }

    //-----------------清除按钮----------

    private final class ClearTextWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable arg0) {
            // Any edit, including one made by the clear strip, discards the error message and
            // closes its popup.
            errorText2 = null;
            hideErrorPopup();

            // A field edited while unfocused is left without the icon.
            if (showClear) {
                if (hasFocus()) {
                    updateClearIcon();
                } else {
                    hideClearIcon();
                }

            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // Keeps the icon in step with each change, so it disappears as soon as the field
            // becomes empty.
            if (showClear) {
                updateClearIcon();
            }
        }
    }

    /**
     * Popup holding one text view from popup_error, whose background drawable serves as the
     * bubble. It swaps between an above and a below version depending on which side of the anchor
     * the popup sits.
     */
    private final static class ErrorPopup extends PopupWindow {
        private TextView textView = null;
        private int normalBackgroundRes = 0;
        private int aboveBackgroundRes = 0;
        private boolean aboveAnchor = false;

        @SuppressLint("InflateParams")
        ErrorPopup(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View popupView = inflater.inflate(R.layout.popup_error, null);
            textView = (TextView) popupView.findViewById(R.id.tv);
            setContentView(popupView);
            // A transparent window background leaves the text view's own background as the only
            // visible frame.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        /**
         * Records the side, so that update swaps the drawable only when the popup crosses the
         * anchor.
         */
        final void updateBackground(boolean aboveAnchor) {
            this.aboveAnchor = aboveAnchor;
            if (aboveAnchor) {
                this.aboveBackgroundRes = R.drawable.dm_popup_inline_error_above;
            } else {
                this.normalBackgroundRes = R.drawable.dm_popup_inline_error;
            }
            int bg = aboveAnchor ? aboveBackgroundRes : normalBackgroundRes;
            textView.setBackgroundResource(bg);
        }

        @Override
        public final void update(int x, int y, int width, int height, boolean force) {
            // Rechecks the side after each reposition, since moving the field can push the popup
            // from below to above or back.
            super.update(x, y, width, height, force);
            final boolean above = this.isAboveAnchor();
            if (above != this.aboveAnchor) {
                updateBackground(above);
            }
        }

        final TextView getTextView() {
            return textView;
        }
    }

    private Drawable clearIcon;
    private boolean showClear = false;
    /**
     * The caller's choice from setShowClear; setEnabled derives showClear from it and the enabled
     * state.
     */
    private boolean clearRequested = false;
    private ClearTextWatcher textWatcher;

    public void setShowClear(boolean showClear) {
        this.clearRequested = showClear;
        this.showClear = showClear;
    }

    protected final void updateClearIcon() {
        // Replaces all four compound drawables, so the field shows only the clear icon on the
        // right, and only while it has text.
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    protected final void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the field also turns off clearing; enabling restores it only if it was
        // requested. The icon itself is only refreshed on the next focus or text change.
        this.showClear = enabled && clearRequested;
        super.setEnabled(enabled);
    }
}
