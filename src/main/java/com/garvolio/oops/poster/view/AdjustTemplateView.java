/*
 * Shows a horizontal strip of small previews of poster templates plus one large thumbnail, and
 * reports confirm or cancel to an AdjustCallback. showTemplates copies the given templates into
 * the view's own list, builds one RelativeLayout preview per template with buildLayouts, and hands
 * both to a fresh TemplateAdjustAdapter. The adapter sends bitmaps back through onBitmapReady, and
 * they appear in the large thumbnail. Element geometry is stored as fractions of the poster and is
 * multiplied by the preview size set in initSize.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.ui.widget.BaseView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.adjust.TemplateAdjustAdapter;
import com.garvolio.oops.poster.model.AdornImageElement;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.MaskImageElement;
import com.garvolio.oops.poster.model.Template;
import com.garvolio.oops.poster.model.TextElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdjustTemplateView extends BaseView implements View.OnClickListener,
        TemplateAdjustAdapter.BitmapCallback {
    /**
     * The preview size in pixels, set once by initSize. Every element fraction is multiplied by
     * these two values.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * onConfirm receives the view's own template list. onCancel runs after the view has already
     * been hidden.
     */
    public interface AdjustCallback {
        void onConfirm(List<Template> templates);

        void onCancel();
    }

    private RecyclerView thumbnailList;
    private LinearLayoutManager layoutManager;
    private ImageView thumbnail;
    private View cancelButton;
    private View confirmButton;

    private TemplateAdjustAdapter adapter;
    /**
     * This may be null, and both click branches check for that.
     */
    public AdjustCallback callback;

    /**
     * This list is owned by this view: showTemplates refills it, hide empties it, and onConfirm
     * receives it as is. A receiver that keeps the reference will see it emptied later.
     */
    private List<Template> templates = new ArrayList<Template>();

    public AdjustTemplateView(Context context) {
        super(context);
        initSize(context);
    }

    public AdjustTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize(context);
    }

    /**
     * Called from both constructors. It turns 90 x 135 dp, a 2:3 portrait ratio, into pixels.
     */
    private void initSize(Context context) {
        thumbWidth = ScreenUtil.dpToPx(context, 90.0F);
        thumbHeight = ScreenUtil.dpToPx(context, 135.0F);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_poster_adjust_template;
    }

    @Override
    public final void initViews() {
        thumbnail = (ImageView) findViewById(R.id.templateThumbnail);
        cancelButton = findViewById(R.id.adjustCancel);
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        confirmButton = findViewById(R.id.adjustConfirm);
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        thumbnailList = (RecyclerView) findViewById(R.id.templateThumbnailRecyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(layoutManager);
    }

    /**
     * newTemplates must not be null, or addAll throws. Only the outer list is copied, so the
     * Template objects and their element lists stay shared with the caller. Each call replaces the
     * adapter.
     */
    public final void showTemplates(List<Template> newTemplates) {
        templates.clear();
        templates.addAll(newTemplates);

        adapter = new TemplateAdjustAdapter(getContext(), thumbnailList,
                templates, buildLayouts(templates));
        // Setting the listener routes the adapter's bitmaps into onBitmapReady.
        adapter.listener = this;
        thumbnailList.setAdapter(adapter);

        setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the view's space in the layout. The adapter stays attached even though the
     * list it was built from is now empty.
     */
    public final void hide() {
        templates.clear();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onBitmapReady(final Bitmap bitmap) {
        // Posting runs setImageBitmap on the thumbnail's UI thread, whatever thread the adapter
        // calls from. A null bitmap leaves the current image in place.
        thumbnail.post(new Runnable() {
            @Override
            public final void run() {
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Builds one preview per template, in the same order as the templates. Only TextElement,
     * AdornImageElement and MaskImageElement produce child views. Any other element type is
     * skipped.
     */
    private List<RelativeLayout> buildLayouts(List<Template> templates) {
        List<RelativeLayout> thumbnails = new ArrayList<RelativeLayout>();

        for (Template template : templates) {
            List<BaseElement> elements = template.elements;
            // This sorts the template's own element list in place, using BaseElement's natural
            // order. RelativeLayout draws children in the order they are added, so this order
            // decides which element lies on top.
            Collections.sort(elements);

            final RelativeLayout templateLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
            templateLayout.setLayoutParams(params);
            templateLayout.setBackgroundColor(getResources().getColor(R.color.oops_6));

            for (BaseElement element : elements) {
                // For example, with thumbWidth 180 and thumbHeight 270, an element of width 0.5 at
                // left 0.25 gets a width of 90 px and a left margin of 45 px.
                final int childWidth = Math.round(element.width * thumbWidth);
                final int childHeight = Math.round(element.height * thumbHeight);
                final int childLeft = Math.round(element.left * thumbWidth);
                final int childTop = Math.round(element.top * thumbHeight);

                // Both kinds are shown as one ready-made image loaded from element.url at the
                // child's pixel size.
                if (element instanceof TextElement || element instanceof AdornImageElement) {
                    params = new RelativeLayout.LayoutParams(childWidth, childHeight);
                    params.leftMargin = childLeft;
                    params.topMargin = childTop;

                    final ImageView textAndBgImage = new ImageView(getContext());
                    textAndBgImage.setLayoutParams(params);

                    final DisplayRequest request = new DisplayRequest();
                    request.reset(element.url, childWidth, childHeight);
                    ImageDisplayHelper.display(request, textAndBgImage);
                    // The pivot is set to the centre, so rotation turns the view around its
                    // middle. Integer division rounds down, so a width of 91 gives 45.
                    textAndBgImage.setPivotX(childWidth / 2);
                    textAndBgImage.setPivotY(childHeight / 2);
                    textAndBgImage.setRotation(element.rotate);
                    templateLayout.addView(textAndBgImage);
                } else if (element instanceof MaskImageElement) {
                    final MaskImageElement imageElement = (MaskImageElement) element;
                    final String maskType = imageElement.mask_type;

                    // A blank mask_type adds no view for this element.
                    if (StringUtils.isNotBlank(maskType)) {
                        // The "simple" value, after trimming, is drawn like a plain rotated image.
                        // Any other non-blank value uses a MagicCropView with a separate mask.
                        if ("simple".equals(maskType.trim().toString())) {
                            params = new RelativeLayout.LayoutParams(childWidth, childHeight);
                            params.leftMargin = childLeft;
                            params.topMargin = childTop;

                            ImageView simpleImageView = new ImageView(getContext());
                            simpleImageView.setLayoutParams(params);
                            simpleImageView.setPivotX(childWidth / 2);
                            simpleImageView.setPivotY(childHeight / 2);
                            simpleImageView.setRotation(element.rotate);

                            final DisplayRequest request = new DisplayRequest();
                            request.reset(element.url, childWidth, childHeight);
                            ImageDisplayHelper.display(request, simpleImageView);
                            templateLayout.addView(simpleImageView);
                        } else {
                            params = new RelativeLayout.LayoutParams(childWidth, childHeight);
                            params.leftMargin = childLeft;
                            params.topMargin = childTop;
                            final MagicCropView imageView = new MagicCropView(getContext());
                            imageView.setLayoutParams(params);
                            // The mask box is taken from the mask fractions, not from the element
                            // size.
                            final int m_width = Math.round(imageElement.mask_width * thumbWidth);
                            final int m_height = Math.round(imageElement.mask_height * thumbHeight);

                            DisplayRequest request = new DisplayRequest();
                            request.reset(imageElement.url, childWidth, childHeight);
                            // The image and the mask load independently and may arrive in either
                            // order. postInvalidate can be called from any thread, so each arrival
                            // triggers a redraw.
                            request.listener = new BitmapLoadListener() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, String url) {
                                    imageView.setBitmapWithoutFit(bitmap);
                                    imageView.postInvalidate();
                                }
                            };
                            ImageDisplayHelper.preload(request);

                            request = new DisplayRequest(imageElement.mask_url);
                            request.listener = new BitmapLoadListener() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, String url) {
                                    // Each mask is scaled to the mask box before it is handed to
                                    // the view.
                                    bitmap = BitmapUtils.scaleBitmap(bitmap, m_width, m_height);
                                    imageView.setMaskBitmap(bitmap);
                                    imageView.postInvalidate();
                                }
                            };
                            ImageDisplayHelper.preload(request);

                            // The view is added right away, and its bitmaps fill in later through
                            // the listeners.
                            templateLayout.addView(imageView);
                        }
                    }
                }
            }

            thumbnails.add(templateLayout);
        }

        return thumbnails;
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the view, which empties the list, before it notifies the callback. Confirm
        // leaves the view visible and passes the live list.
        switch (v.getId()) {
            case R.id.adjustCancel:
                hide();
                if (callback != null) {
                    callback.onCancel();
                }
                break;

            case R.id.adjustConfirm:
                if (callback != null) {
                    callback.onConfirm(templates);
                }
                break;
        }
    }
}
