/*
 * A bottom-docked text editing panel for poster text images. show() stores the event id and a
 * TextToImage, loads its words into the input, and sizes both the panel and the input for a
 * single-line or multi-line style, with a 25 or 375 character limit. While the user types, the
 * counter and its colour track the length. Confirm writes the text back into the image, uploads
 * the image as JSON through PosterApi, then posts the result and the words on the EventBus under
 * the stored id and hides the panel. Call show() before the delete or confirm buttons are used,
 * because both read the stored image.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.widget.BaseView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.TextToImage;

public class PosterEditTextLayout extends BaseView {

    /**
     * Parent of the input; not used after lookup.
     */
    private ViewGroup editContainer;
    private View deleteButton;

    private TextView wordsCount;
    private DMEditText wordsInput;
    private Button confirmButton;

    /**
     * Zero until show() picks a style, so the counter reads "n/0" before then.
     */
    private int maxWords;
    private int elementId;
    private int style = TextStyle.SINGLE_LINE_1;
    private TextToImage image;
    /**
     * Layout params from the inflated layout, captured on the first show() so a single-line style
     * can restore them after a multi-line style replaced them.
     */
    private ViewGroup.LayoutParams singleLineInputParams;

    @Override
    public int getLayoutId() {
        return R.layout.layout_post_edita_text;
    }

    public PosterEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterEditTextLayout(Context context) {
        super(context);
    }

    @Override
    public final void initViews() {
        editContainer = (ViewGroup) findViewById(R.id.editViewContainer);
        deleteButton = findViewById(R.id.editTextDelete);
        wordsCount = (TextView) findViewById(R.id.wordsNum);
        wordsInput = (DMEditText) findViewById(R.id.wordsContent);
        confirmButton = (Button) findViewById(R.id.confirmEdit);


        //
        // 删除文本
        //
        deleteButton.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also blanks image.words so the next beforeTextChanged count starts from 0.
                wordsInput.setText("");
                image.words = "";
            }
        }));

        wordsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Shows the stored image's length, not the current input, so the counter briefly
                // reflects the last confirmed words until onTextChanged overwrites it.
                if (image == null || StringUtils.isBlank(image.words)) {
                    wordsCount.setText(String.format("%d/%d", 0, maxWords));
                    return;
                }

                final int length = image.words.length();
                wordsCount.setText(String.format("%d/%d", length, maxWords));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                confirmButton.setTextColor(getResources().getColor(R.color.oops_2));

                final int length = s.length();

                // Warning colour starts two characters before the limit; with maxWords 25 it turns
                // on at 23 characters.
                if (length >= (maxWords - 2)) {
                    wordsCount.setTextColor(getResources().getColor(R.color.oops_11));
                } else {
                    wordsCount.setTextColor(getResources().getColor(R.color.oops_8));
                }

                wordsCount.setText(String.format("%d/%d", length, maxWords));
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The delete button appears only while the input holds non-whitespace text.
                if (StringUtils.isNotBlank(s.toString())) {
                    deleteButton.setVisibility(VISIBLE);
                } else {
                    deleteButton.setVisibility(GONE);
                }
            }
        });

        confirmButton.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = wordsInput.getEditableText().toString();
                // Rejects over-long text with a toast and leaves the panel open.
                if (text.length() > maxWords) {
                    ToastBuilder.with(getContext()).setText("文字字数超过限制!").show();
                    return;
                }

                // 生成图片
                final MaterialDialog dialog = DialogBuilder.create(
                        new MaterialDialog.Builder(getContext()).title("生成图片").content("正在生成图片...")).show();

                // The words are written into the shared image before serialising, so the uploaded
                // JSON carries the new text.
                image.words = text;
                PosterApi.uploadImage(getContext(), JSON.toJSONString(image), new PosterApi.PosterCallback() {
                    @Override
                    public void onResult(Object data) {
                        final String result = (String) data;
                        dialog.dismiss();

                        // 发送文字图片被选择消息
                        final Object[] logArgs = {result};
                        LogHub.disableTrees();

                        // Listeners registered under elementId receive an array of the upload
                        // result string and the words, in that order.
                        EventBus.getInstance().post(elementId, new Object[]{result, image.words});
                        PosterEditTextLayout.this.setVisibility(GONE);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastBuilder.with(getContext()).setText(msg).show();
                        dialog.dismiss();
                    }
                });
            }
        }));
    }

    /**
     * Does nothing for a null image; for blank words it stores the id and image but returns before
     * any layout or visibility change, so the panel stays as it was.
     */
    public final void show(int elementId, TextToImage image) {
        if (image == null) {
            return;
        }

        // Event id used to post the result
        this.elementId = elementId;
        this.image = image;

        if (StringUtils.isBlank(image.words)) {
            return;
        }

        this.wordsInput.setText(image.words);
        this.wordsInput.selectAll();

        // Maps image.style codes 1–4 to TextStyle constants, whose numbers differ (2→4, 3→2, 4→3).
        // Any other code leaves style as an earlier call set it, or single line before the first
        // call.
        if (image.style == 0x01) {
            style = TextStyle.SINGLE_LINE_1;
        } else if (image.style == 0x02) {
            style = TextStyle.MULTI_LINE_1;
        } else if (image.style == 0x03) {
            style = TextStyle.SINGLE_LINE_2;
        } else if (image.style == 0x04) {
            style = TextStyle.MULTI_LINE_2;
        }

        RelativeLayout.LayoutParams parentLayoutParams = null;
        if (singleLineInputParams == null) {
            singleLineInputParams = wordsInput.getLayoutParams();
        }

        // Since style starts at a constant and is only ever set to one of the four, one of these
        // branches always runs and parentLayoutParams is never null below.
        if (style == TextStyle.SINGLE_LINE_2 || style == TextStyle.SINGLE_LINE_1) {
            maxWords = 25;
            wordsInput.setSingleLine(true);
            wordsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});

            // Parent container
            final int pxHeight = ScreenUtil.dpToPx(getContext(), 52.0F);
            parentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxHeight);
            // Edit text layout
            wordsInput.setLayoutParams(singleLineInputParams);
            wordsInput.setGravity(Gravity.CENTER_VERTICAL);
            // Bottom
            parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else if (style == TextStyle.MULTI_LINE_2 || style == TextStyle.MULTI_LINE_1) {
            // 375 characters over at most 15 visible lines, in a 120dp input inside a 150dp panel.
            maxWords = 375;
            wordsInput.setMaxLines(15);
            wordsInput.setSingleLine(false);
            wordsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});

            // Parent container
            final int parentHeight = ScreenUtil.dpToPx(getContext(), 150.0F);
            parentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight);
            // Edit text layout
            final int childHeight = ScreenUtil.dpToPx(getContext(), 120.0F);
            final RelativeLayout.LayoutParams childLayoutParams
                    = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight);
            wordsInput.setGravity(Gravity.TOP);
            wordsInput.setLayoutParams(childLayoutParams);
            // Bottom
            parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        this.setLayoutParams(parentLayoutParams);
        this.setVisibility(View.VISIBLE);

        this.wordsInput.requestFocus();
        final InputMethodManager imm = (InputMethodManager) wordsInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard so it appears for the focused input.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public final void hide() {
        // Clears only the input; the stored image and its words stay as they were.
        wordsInput.setText("");

        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wordsInput.getWindowToken(), 0);

        this.setVisibility(GONE);
    }

    private static final class TextStyle {

        public static final int SINGLE_LINE_1 = 1;
        public static final int SINGLE_LINE_2 = 2;
        public static final int MULTI_LINE_2 = 3;
        public static final int MULTI_LINE_1 = 4;
        private static final int[] ALL = new int[]{
                SINGLE_LINE_1, SINGLE_LINE_2, MULTI_LINE_2, MULTI_LINE_1
        };

        protected TextStyle() {
        }
    }


}
