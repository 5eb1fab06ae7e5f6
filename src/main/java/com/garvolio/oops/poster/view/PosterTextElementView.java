/*
 * Shows one text element of a poster as an image inside a dashed border, lets the user drag it
 * within the edit area, and treats a short touch as a request to edit it. bindElement turns the
 * element's fractional size and position into pixels, stores them in the bound fields and starts
 * loading the element's image into the border view. The touch listener moves the view and keeps
 * the bounds current, and onGlobalLayout lays the view out at those bounds after each layout pass,
 * so a dragged position is kept. A tap hands the element's text attributes to the edit listener
 * and registers imageLoadCallback on the event bus under this view's id. When that event arrives
 * with a new image URL and new text, the image is loaded and the element's size and position are
 * recomputed from the bitmap's aspect ratio.
 */
package com.garvolio.oops.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.EditArea;
import com.garvolio.oops.poster.model.TextElement;
import com.garvolio.oops.poster.model.TextToImage;

import java.util.Calendar;

/**
 * The bound fields are all zero until bindElement runs, so an unbound view is laid out at 0, 0, 0,
 * 0 by onGlobalLayout.
 */
public class PosterTextElementView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Receives drag start and drag end for every gesture and the edit request on a tap; when it is
     * null, drags still move the view, but a tap neither reports the edit nor registers for the
     * new image.
     */
    public ElementEditListener editListener;

    /**
     * Reused for every tap: its fields are overwritten from the element each time before it is
     * handed to the listener.
     */
    private TextToImage textToImage = TextToImage.createDeaultInstance();

    /**
     * Identifies this view in edit requests and is the event bus key under which imageLoadCallback
     * is registered.
     */
    private int viewId = hashCode();

    /**
     * Set only by bindElement; the touch handling and the image callback read and write its
     * fractional left, top, width and height and its url and words.
     */
    private TextElement element;

    /**
     * Pixel edges of the element relative to the parent, first set in bindElement and then updated
     * by dragging and by image resizing; onGlobalLayout applies them, so they must always describe
     * the wanted layout.
     */
    int boundLeft, boundRight, boundTop, boundBottom;

    /**
     * Child that shows the element's bitmap; its border is visible only while a drag is in
     * progress.
     */
    BorderImageView borderView;

    boolean touching = false;

    /**
     * Pixel size at bind time; the image callback keeps one of these fixed and scales the other to
     * the bitmap's aspect ratio.
     */
    private int elementWidth;
    private int elementHeight;
    /**
     * Size of editArea.bound in pixels, used as the right and bottom limits when dragging and when
     * a resized image would overflow.
     */
    private int areaWidth;
    private int areaHeight;


    /**
     * Supplies editAreaW and editAreaH, the pixel base for converting the element's fractions, and
     * bound for the drag limits.
     */
    private EditArea editArea;

    public PosterTextElementView(Context context, EditArea editArea) {
        super(context);
        this.editArea = editArea;
        textToImage = TextToImage.createDeaultInstance();
    }

    /**
     * Accepts only a TextElement; any other element leaves the view unbound. Example: left 0.25
     * and width 0.5 with editAreaW 800 give boundLeft 200 and boundRight 600.
     */
    public final void bindElement(BaseElement element) {
        if (element instanceof TextElement) {
            if (element != null) {
                this.element = (TextElement) element;
                int width = Math.round(element.width * editArea.editAreaW);
                int height = Math.round(element.height * editArea.editAreaH);
                int left = Math.round(element.left * editArea.editAreaW);
                int top = Math.round(element.top * editArea.editAreaH);

                elementWidth = width;
                elementHeight = height;

                boundLeft = left;
                boundRight = boundLeft + width;
                boundTop = top;
                boundBottom = boundTop + height;

                // Each call adds another border view and moves the field to the newest one.
                borderView = new BorderImageView(getContext());
                borderView.setBorderStyle(BorderImageView.BorderStyle.DASH);

                int style = this.element.style;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                // Styles 1, 2 and 4 pin the image to the left and style 3 to the top; any other
                // style keeps the default gravity.
                if (style == 1 || style == 2 || style == 4) {
                    lp.gravity = Gravity.LEFT;
                } else if (style == 3) {
                    lp.gravity = Gravity.TOP;
                }
                borderView.setLayoutParams(lp);

                addView(borderView);

                String url = element.url;
                DisplayRequest displayRequest = new DisplayRequest(url);
                // The first image is shown at the layout size just set; only the edit callback
                // below resizes the view to fit the bitmap.
                displayRequest.listener = new BitmapLoadListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String url) {
                        borderView.setImageBitmap(bitmap);
                    }
                };

                // Loading is asynchronous, so the border view stays empty until onBitmapLoaded
                // runs.
                ImageDisplayHelper.preload(displayRequest);

                // Read once here, so later changes to editArea.bound do not reach the drag limits.
                areaWidth = editArea.bound.right - editArea.bound.left;
                areaHeight = editArea.bound.bottom - editArea.bound.top;

                // The listener is attached only after every field above is set, because its first
                // event reads them.
                setOnTouchListener(new ElementTouchListener());
            }
        }
    }

    /**
     * 元素移动时对元素位置的控制，可以不移出编辑区域
     */
    final class ElementTouchListener implements OnTouchListener {
        /**
         * Time of ACTION_DOWN; a gesture only starts moving the view once 400 ms have passed since
         * then.
         */
        private long downTime;

        //手指开始的位置
        int startX;
        /**
         * Raw screen position of the last applied point; it is reset after each drag step, so the
         * next delta is measured from there and not from the first touch.
         */
        int startY;

        /**
         * Per-step offsets in pixels, clamped so the view stays inside the area before they are
         * applied.
         */
        int deltaX = 0;
        int deltaY = 0;

        /**
         * True from ACTION_DOWN until a move of 10 px or more on either axis within 400 ms, or any
         * move after 400 ms; ACTION_UP uses it to decide whether the gesture was a tap.
         */
        private boolean tapPending = false;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            touching = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the view itself moves under the finger,
                    // which would shift view-relative coordinates.
                    downTime = Calendar.getInstance().getTimeInMillis();
                    //获取手指开始移动的位置
                    startX = (int) (event.getRawX());
                    startY = (int) (event.getRawY());
                    tapPending = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    long time = Calendar.getInstance().getTimeInMillis() - downTime;
                    // Within the first 400 ms a move never shifts the view. It only decides
                    // whether the gesture still counts as a tap: while both axes have moved less
                    // than 10 px it stays a tap.
                    if (time < 400) {
                        deltaX = (int) (event.getRawX() - startX);
                        deltaY = (int) (event.getRawY() - startY);
                        Object[] debug = new Object[]{deltaX, deltaY};
                        LogHub.disableTrees();
                        if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                            LogHub.disableTrees();
                            tapPending = true;
                            break;
                        } else { //crosser
                            tapPending = false;
                            LogHub.disableTrees();
                            break;
                        }
                    } else if (time >= 400) {
                        // Past 400 ms every move drags, and onDragStart is called on each such
                        // move, not once per gesture.
                        tapPending = false;

                        if (editListener != null) {
                            editListener.onDragStart();
                        }

                        borderView.setShowBorder(true);

                        deltaX = (int) (event.getRawX() - startX);
                        deltaY = (int) (event.getRawY() - startY);
                        // The new edges are clamped to 0..areaWidth and 0..areaHeight, and the
                        // delta is recomputed from the clamped edge. Example: left 600, width 150
                        // and areaWidth 800 with deltaX 80 give boundRight 830, clamped to 800, so
                        // boundLeft becomes 650 and deltaX 50.
                        boundLeft = v.getLeft() + deltaX;
                        boundTop = v.getTop() + deltaY;
                        boundRight = v.getRight() + deltaX;
                        boundBottom = v.getBottom() + deltaY;
                        //判断是否已经超出编辑区域了
                        if (boundLeft < 0) {
                            boundLeft = 0;
                            boundRight = boundLeft + v.getWidth();
                            deltaX = boundLeft - v.getLeft();
                        }
                        if (boundRight > areaWidth) {
                            boundRight = areaWidth;
                            boundLeft = boundRight - v.getWidth();
                            deltaX = boundLeft - v.getLeft();
                        }
                        if (boundTop < 0) {
                            boundTop = 0;
                            boundBottom = boundTop + v.getHeight();
                            deltaY = boundTop - v.getTop();
                        }
                        if (boundBottom > areaHeight) {
                            boundBottom = areaHeight;
                            boundTop = boundBottom - v.getHeight();
                            deltaY = boundTop - v.getTop();
                        }
                        // Offsetting moves the view without a new layout; the bound fields already
                        // hold the same edges, so a later onGlobalLayout keeps the view there.
                        v.offsetLeftAndRight(deltaX);
                        v.offsetTopAndBottom(deltaY);
                        startX = (int) (event.getRawX());
                        startY = (int) (event.getRawY());
                        break;
                    }
                    // every move is handled by one of the branches above
                case MotionEvent.ACTION_CANCEL:
                // Cancel and up both store the final position as fractions of editAreaW and
                // editAreaH, for drags and taps alike. Example: left 200 with editAreaW 800 stores
                // 0.25.
                case MotionEvent.ACTION_UP:


                    element.left = (v.getLeft() * 1.0f / (editArea.editAreaW * 1.0f));
                    element.top = v.getTop() * 1.0f / editArea.editAreaH * 1.0f;
                    // A tap copies the element's text attributes into textToImage; the listener
                    // receives them with viewId, and imageLoadCallback is then registered under
                    // that same id to receive the result.
                    if (tapPending) {
                        textToImage.eid = element.id;
                        textToImage.alpha = element.alpha;
                        textToImage.bcolor = element.bcolor;
                        textToImage.color = element.color;
                        textToImage.dheight = element.dheight;
                        textToImage.dwidth = element.dwidth;
                        textToImage.font = element.font;
                        textToImage.words = element.words;
                        textToImage.style = element.style;
                        textToImage.space = element.space;
                        textToImage.size = element.size;

                        if (editListener != null) {
                            editListener.onElementEdited(viewId, textToImage);
                            EventBus.getInstance().register(viewId, imageLoadCallback);
                        }

                    }

                    // Hides the border that a drag turned on; a tap never shows it.
                    if (borderView.isShowBorder()) {
                        borderView.setShowBorder(false);
                    }

                    // onDragEnd is sent on every up or cancel, taps included.
                    if (editListener != null) {
                        editListener.onDragEnd();
                    }

                    break;
            }

            //如果返回true,view 不会回调onClick事件的
            return true;
        }

    }

    /**
     * Expects args as an Object array with the new image URL first and the new text second. The
     * bitmap is loaded, the element's url and words are replaced, and the size change runs through
     * borderView.post, on the UI thread.
     */
    EventReceiver imageLoadCallback = new EventReceiver() {
        @Override
        public final int onEvent(int caller, Object args) {
            Object[] array = (Object[]) args;
            final String url = (String) array[0];
            final String words = (String) array[1];
            DisplayRequest displayRequest = new DisplayRequest(url);
            displayRequest.listener = new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, String url) {
                    final Object[] debug = new Object[]{url, words, bitmap.getWidth(), bitmap.getHeight()};
                    LogHub.disableTrees();
                    element.url = url;
                    element.words = words;
                    borderView.post(new Runnable() {
                        @Override
                        public void run() {
                            int style = element.style;
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            // Starts from the size set at bind time; only one dimension changes,
                            // chosen by the style, and any other style keeps both.
                            int defWidth = elementWidth;
                            int defHeight = elementHeight;
                            // For style 1 the height stays elementHeight and the width follows the
                            // bitmap's ratio, by integer division. Example: a 300 x 100 bitmap
                            // with elementHeight 50 gives width 150; at boundLeft 700 with
                            // areaWidth 800 the right edge 850 overflows, so the element shifts to
                            // 650..800. A width above editAreaW is cut to editAreaW and placed
                            // from 0 to areaWidth.
                            if (style == 1) {
                                //宽图
                                //确定bound
                                boundRight = boundLeft + ((width * elementHeight) / height);
                                defWidth = boundRight - boundLeft;
                                if (boundRight > areaWidth) {
                                    if (defWidth > editArea.editAreaW) {
                                        defWidth = editArea.editAreaW;
                                        boundLeft = 0;
                                        boundRight = areaWidth;
                                    } else {
                                        boundLeft = boundLeft - (boundRight - areaWidth);
                                        boundRight = areaWidth;
                                    }
                                }
                            } else if (style == 3) {
                                //高图
                                //确定bound
                                boundBottom = boundTop + (height * elementWidth) / width;
                                // Style 3 is the vertical mirror: the width stays elementWidth and
                                // the height follows the ratio; the element shifts up when it
                                // passes areaHeight, or spans 0 to areaHeight when it is taller
                                // than editAreaH.
                                defHeight = boundBottom - boundTop;
                                if (boundBottom > areaHeight) {
                                    if (defHeight > editArea.editAreaH) {
                                        defHeight = editArea.editAreaH;
                                        boundTop = 0;
                                        boundBottom = areaHeight;
                                    } else {
                                        boundTop = boundTop - (boundBottom - areaHeight);
                                        boundBottom = areaHeight;
                                    }
                                }
                            }

                            // The stored fractions are updated to match the new pixels;
                            // elementWidth and elementHeight stay unchanged, so a later edit
                            // scales from the bind-time size again.
                            element.width = defWidth * 1.0f / editArea.editAreaW;
                            element.height = defHeight * 1.0f / editArea.editAreaH;
                            element.left = boundLeft * 1.0f / editArea.editAreaW;
                            element.top = boundTop * 1.0f / editArea.editAreaH;
                            Object[] debug = new Object[]{element.width, element.height};
                            LogHub.disableTrees();

                            // These new params carry no gravity, so the style gravity set in
                            // bindElement no longer applies after an edit.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(defWidth, defHeight);
                            borderView.setLayoutParams(lp);
                            borderView.setImageBitmap(bitmap);
                        }
                    });

                }
            };

            // Returns 0 right after starting the load; the resize happens later, in the listener.
            ImageDisplayHelper.preload(displayRequest);

            return 0;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so onGlobalLayout runs only while the
        // view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Puts the view back at the bound fields after a layout pass, so a position set by
        // offsetting or by resizing is not replaced by the one from its layout params.
        layout(boundLeft, boundTop, boundRight, boundBottom);
    }


    /**
     * Callbacks in gesture order: onDragStart on each move after 400 ms; for a tap,
     * onElementEdited before onDragEnd; onDragEnd on each up or cancel.
     */
    public interface ElementEditListener {
        void onDragStart();

        void onDragEnd();

        void onElementEdited(int UID, TextToImage textToImage);
    }

}
