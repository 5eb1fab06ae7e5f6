/*
 * A view for one image element of a poster, placed and rotated inside an EditArea from fractional
 * coordinates. Adorn elements just display their image. Mask elements show either a plain
 * ImageView ("simple") or a MagicCropView that draws a mask over the image, plus a change button;
 * tapping selects this element in PosterState and opens the image picker. cropCallback, registered
 * at construction under the view's hash code, receives a picked Uri, registers imageCallback under
 * a fresh request code and starts MaskCropActivity. imageCallback then loads the returned URL,
 * stores it in the element and shows it, and unregisters itself.
 */
package com.garvolio.oops.poster.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ImagePicker;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.PosterState;
import com.garvolio.oops.poster.activity.MaskCropActivity;
import com.garvolio.oops.poster.model.AdornImageElement;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.EditArea;
import com.garvolio.oops.poster.model.MaskImageElement;

/**
 * 海报图片元素
 */
public class PosterImageElementView extends RelativeLayout {
    /**
     * Activity
     */
    private Activity activity;
    /**
     * Element id:by hash code of this view.
     */
    private final int elementKey = hashCode();

    /**
     * Event id for the crop result; regenerated on each crop request.
     */
    public int requestCode;

    private EditArea editArea;

    /**
     * Set only when a mask element is bound; imageCallback and cropCallback read it.
     */
    MaskImageElement maskElement;


    /**
     * Crop target size in pixels: the element size for simple masks, the mask's own fractional
     * size for magic masks.
     */
    private int maskWidth;
    private int maskHeight;
    private int maskType; // mask 信息
    private Bitmap maskBitmap; // 遮罩图片，魔法才有

    MagicCropView cropView;
    ImageView imageView;

    public PosterImageElementView(Context context, EditArea editArea) {
        super(context);
        this.editArea = editArea;
        this.activity = (Activity) context;

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // start to listen for the picked image
        EventBus.getInstance().register(elementKey, cropCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public final void bindElement(BaseElement element) {
        // 元素实际大小
        int w = (int) (element.width * editArea.editAreaW);
        int h = (int) (element.height * editArea.editAreaH);
        // 元素实际位置
        int l = Math.round(element.left * editArea.editAreaW);
        int t = Math.round(element.top * editArea.editAreaH);

        LayoutParams layoutParams = new LayoutParams(w, h);
        layoutParams.leftMargin = l;
        layoutParams.topMargin = t;
        setLayoutParams(layoutParams);

        // Centre pivot so the rotation in degrees turns the element about its middle.
        setPivotX(w / 2);
        setPivotY(h / 2);
        setRotation(element.rotate);

        if (element instanceof AdornImageElement) {
            imageView.setLayoutParams(new LayoutParams(w, h));
            ImageDisplayHelper.display(new DisplayRequest(element.url, w, h), imageView);
            addView(imageView);
        } else if (element instanceof MaskImageElement) {
            maskElement = (MaskImageElement) element;

            final String maskType = maskElement.mask_type;

            maskWidth = w;
            maskHeight = h;

            // A blank mask_type adds neither image view and leaves maskType at 0, so only the
            // change button is shown.
            if (!StringUtils.isBlank(maskType)) {
                if ("simple".equals(maskType.trim().toString())) {

                    this.maskType = MaskType.SIMPLE;

                    imageView.setLayoutParams(new LayoutParams(maskWidth, maskHeight));
                    ImageDisplayHelper.display(new DisplayRequest(maskElement.url), imageView);

                    imageView.setOnClickListener(new DelegatingClickListener(clickListener));
                    addView(imageView);
                } else {
                    this.maskType = MaskType.MAGIC;

                    // Magic masks take their crop size from mask_width and mask_height rather than
                    // the element box.
                    maskWidth = (int) (maskElement.mask_width * editArea.editAreaW);
                    maskHeight = (int) (maskElement.mask_height * editArea.editAreaH);

                    cropView = new MagicCropView(activity);
                    cropView.setOnClickListener(new DelegatingClickListener(clickListener));
                    cropView.setLayoutParams(new LayoutParams(w, h));

                    // 加载遮罩类型的原图(url)
                    final DisplayRequest request = new DisplayRequest(maskElement.url);
                    // The source image is drawn as loaded, without fitting; the mask arrives
                    // separately and either may load first.
                    request.listener = new BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String url) {
                            cropView.setBitmapWithoutFit(bitmap);
                            cropView.postInvalidate();
                        }
                    };
                    ImageDisplayHelper.preload(request);

                    // 加载遮罩图片(mask_url)
                    final DisplayRequest request2 = new DisplayRequest(maskElement.mask_url);
                    request2.listener = new BitmapLoadListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String url) {
                            // The mask is scaled to the crop size so it matches what the crop
                            // activity is given.
                            maskBitmap = BitmapUtils.scaleBitmap(bitmap, maskWidth, maskHeight);

                            cropView.setMaskBitmap(maskBitmap);
                            cropView.postInvalidate();
                        }
                    };
                    ImageDisplayHelper.preload(request2);

                    addView(cropView);
                }
            }

            // 在图片右侧显示修改按钮
            final Bitmap button = BitmapFactory.decodeResource(getResources(), R.drawable.poster_edit_change);
            final ImageView buttonImage = new ImageView(activity);
            buttonImage.setImageBitmap(button);

            final LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(CENTER_VERTICAL);
            layoutParams2.addRule(ALIGN_PARENT_RIGHT);
            // 5 raw pixels, not converted from dp.
            layoutParams2.rightMargin = 5;
            buttonImage.setLayoutParams(layoutParams2);
            buttonImage.setOnClickListener(new DelegatingClickListener(clickListener));

            addView(buttonImage);
        }
    }

    // 选择图片
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 选中当前元素
            PosterState.getInstance().setSelectedId(elementKey);
            // Selecting first records which element the picked image belongs to before the picker
            // opens.
            ImagePicker.pickImage(activity, 2);
        }
    };

    // 裁剪完成后回调此方法
    EventReceiver imageCallback = new EventReceiver() {
        @Override
        public int onEvent(int eventId, Object param) {
            LogHub.disableTrees();

            final String imageUrl = (String) param;

            final DisplayRequest displayRequest = new DisplayRequest(imageUrl);
            displayRequest.listener = new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    // 设置预览url
                    maskElement.url = url;

                    if (maskType == MaskType.SIMPLE) {
                        // 直接设置图片
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } else if (maskType == MaskType.MAGIC) {
                        // 魔法抠图，将bitmap放入显示view当中去
                        cropView.post(new Runnable() {
                            @Override
                            public void run() {
                                cropView.setBitmap(bitmap);
                            }
                        });
                    }
                }
            };

            ImageDisplayHelper.preload(displayRequest);
            // One-shot: after one result the receiver is removed, and the next crop registers it
            // again.
            EventBus.getInstance().unregister(imageCallback);

            return 0;
        }
    };

    // 收到图片Uri后启动裁剪
    EventReceiver cropCallback = new EventReceiver() {

        @Override
        public int onEvent(int eventId, Object param) {
            // Get special request key
            requestCode = (int) System.currentTimeMillis();
            // Register receiver
            EventBus.getInstance().register(requestCode, imageCallback);

            final Uri imageUri = (Uri) param;

            final Intent intent = new Intent(activity, MaskCropActivity.class);
            intent.putExtra("maskWidth", maskWidth);
            intent.putExtra("maskHeight", maskHeight);
            intent.putExtra("outputSize", 500);
            // maskType extra is 0 for simple and 1 for magic; only magic sends the mask URL, and a
            // blank mask type sends neither.
            if (maskType == MaskType.SIMPLE) {
                intent.putExtra("maskType", 0);
                final Object[] params = {maskWidth, maskHeight};
                LogHub.disableTrees();
            } else if (maskType == MaskType.MAGIC) {
                intent.putExtra("maskUrl", maskElement.mask_url);
                intent.putExtra("maskType", 1);
            }
            intent.putExtra("bitmapUrl", imageUri);
            // 同通知相关联
            intent.putExtra("requestCode", requestCode);

            // Start mask crop activity, the result comes back under requestCode
            activity.startActivity(intent);

            return 0;
        }
    };

    /**
     * Internal codes for this view; they differ from the 0/1 values sent to the crop activity.
     */
    private static final class MaskType {
        public static final int SIMPLE = 1;
        public static final int MAGIC = 2;

        private static final int[] ALL = new int[]{
                SIMPLE, MAGIC
        };

        protected MaskType() {
        }
    }

}
