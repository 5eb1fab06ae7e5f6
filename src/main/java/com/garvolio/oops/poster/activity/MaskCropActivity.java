/*
 * Lets the user crop a picked photo through a mask, compress the crop to a size limit, upload it,
 * and hand the resulting image URI back to the caller. onCreate reads the photo Uri, mask size,
 * mask type, output limit and request code from the intent. It then loads the mask, either the
 * built-in one or one fetched by URL, and gives it to MagicCropView together with the photo, which
 * is downsampled to screen size and turned upright by its EXIF rotation. Confirm posts message 1
 * to CropUploadHandler, which crops, runs compressToLimit and uploads; on a non-blank "url" reply
 * it posts the built URI on EventBus under requestCode and finishes. compressToLimit writes
 * compressedSize, which the handler reads right afterwards for the success toast.
 */
package com.garvolio.oops.poster.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.widget.FloatingRippleButton;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ImagePicker;
import com.garvolio.infrastructure.util.NavigationBarUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.poster.view.MagicCropView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class MaskCropActivity extends ActionBarActivity {

	/**
	 * Created in onCreate without a looper argument, so it runs on the UI thread's looper; message
	 * 1 starts the crop and upload.
	 */
	MaskCropActivity.CropUploadHandler cropHandler;
	private Context context;
	MagicCropView cropView;

	private View backButton;
	private View confirmButton;
	private FloatingRippleButton rotateForwardButton;
	private FloatingRippleButton rotateBackwardButton;

	/**
	 * Upper bound, in KB, for the compressed JPEG; taken from the "outputSize" extra.
	 */
	private int outputSize;
	/**
	 * Byte length of the last compressToLimit result, read by the handler right after compressing.
	 */
	private int compressedSize;
	/**
	 * Multiplier for the quality step: 4 * 1 lowers JPEG quality by 4 points per pass.
	 */
	private final int unitValue = 1;
    /**
     * Key under which the uploaded image URI is posted on EventBus; it defaults to 10001 when the
     * extra is absent.
     */
    private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask_crop);

		cropHandler = new CropUploadHandler();
		context=this;
		if(NavigationBarUtil.isSmartBarPresent()) {
			NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
		}

		cropView = (MagicCropView) this.findViewById(R.id.maskCrop);
		cropView.setAllowMagicFinger(true);

		backButton =   this.findViewById(R.id.back);
		confirmButton =   this.findViewById(R.id.confirm);
		rotateBackwardButton = (FloatingRippleButton) this.findViewById(R.id.rotateBackward);
		rotateBackwardButton.setBackgroundColor(getResources().getColor(R.color.oops_2));
		rotateBackwardButton.setDrawableIcon(getResources().getDrawable(R.drawable.poster_backward_rotating_image));

		rotateForwardButton = (FloatingRippleButton) this.findViewById(R.id.rotateForward);
		rotateForwardButton.setBackgroundColor(getResources().getColor(R.color.oops_2));
		rotateForwardButton.setDrawableIcon(getResources().getDrawable(R.drawable.poster_forward_rotating_image));

		backButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDiscard();
			}
		}));
		confirmButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cropping and uploading are handed to the handler as message 1 instead of running
				// inside the click.
				cropHandler.sendEmptyMessage(1);
			}
		}));
		//////旋转
		rotateForwardButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotate(90);
			}
		}));
		rotateBackwardButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotate(-90);
			}
		}));



		// load bitmaps
		Intent intent = getIntent();
		// 0 selects the built-in mask; any other value makes the mask load from the "maskUrl"
		// extra.
		int type =  intent.getIntExtra("maskType", 0);
        requestCode = intent.getIntExtra("requestCode",10001);
		final Uri picUri = intent.getParcelableExtra("bitmapUrl");
		final int width = intent.getIntExtra("maskWidth", 0);
		final int height = intent.getIntExtra("maskHeight", 0);
		int size = intent.getIntExtra("outputSize",0);
		// A missing extra reads as 0, and 0 becomes 200 KB; for example, 350 stays 350.
		outputSize = size==0?200:size;

		LogHub.debug();
		// Without a usable photo path and positive mask dimensions nothing can be decoded or
		// scaled, so the screen closes at once; the return keeps the rest of onCreate from
		// running.
		if(picUri==null||StringUtils.isBlank(picUri.getPath())||width<=0||height<=0){
			ToastBuilder.with(context).setText("图片异常,请重新选择").show();
			finish();
			return;
		}
		if(type==0){//使用内置模板
			// The mask is scaled to exactly maskWidth x maskHeight before the crop view receives
			// it.
			Bitmap maskBM = BitmapUtils.scaleBitmap(BitmapUtils.loadPosterMask(this), width, height);
			cropView.setBitmaps(decodeRotatedBitmap(picUri), maskBM);
		}else{//使用外部模板
			String url =intent.getStringExtra("maskUrl");
		  // The progress dialog cannot be cancelled and stays up until the remote mask arrives.
		  final MaterialDialog dialog =  DialogBuilder.create(new MaterialDialog.Builder(context)
					.title("正在获取遮罩...")
					.content(R.string.please_wait)
					.progress(true, 0)
					.cancelable(false))
					.show();
			DisplayRequest request = new DisplayRequest(url);
			request.listener = new BitmapLoadListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
					// A blank image URL counts as a failed load: a toast is shown and the activity
					// finishes.
					if(StringUtils.isBlank(imageUrl)) {
						ToastBuilder.with(MaskCropActivity.this).setText("获取遮罩失败,请重试").show();
						MaskCropActivity.this.finish();
						return;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Bitmap maskBM = BitmapUtils.scaleBitmap(bitmap, width, height);
					// The photo is decoded only once the remote mask is present, so both bitmaps
					// reach the crop view together.
					cropView.setBitmaps(decodeRotatedBitmap(picUri), maskBM);
				}
			};
			ImageDisplayHelper.preload(request);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK, so back asks before leaving; the method returns false for
		// every key.
		if (keyCode == 4) {
			confirmDiscard();
		}
        return false;
    }

	/**
	 * Decodes the photo at no more than screen size, then rotates it by the EXIF angle read from
	 * the Uri's path. Any exception, including the one from getWidth when decoding yields null, is
	 * caught and leaves the result null.
	 */
	private Bitmap decodeRotatedBitmap(final Uri imageUri) {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		int rotation = ImagePicker.readExifRotation(imageUri.getPath());

		Bitmap bitmap = null;
		Bitmap rotatedBitmap = null;
		try {
			bitmap = decodeSampledBitmap(imageUri,width,height);
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// createBitmap applies the rotation matrix to the full bitmap, with filtering, and
			// returns a new bitmap.
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotatedBitmap;
	}

	/**
	 * Confirm finishes the activity; cancel only closes the dialog and keeps the crop in progress.
	 */
	final void confirmDiscard() {
		DialogBuilder.create(new MaterialDialog.Builder(this)
				.title("提示")
				.content("你确定放弃裁剪?")
				.positiveText("确定")
				.negativeText("算了")
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog materialDialog) {
						materialDialog.dismiss();
						finish();
					}

					@Override
					public void onNegative(MaterialDialog materialDialog) {
						materialDialog.dismiss();
					}

				})
		).show();
	}

	/**
	 * Decodes in two passes: the first reads only the image bounds, the second decodes with a
	 * sample size picked from those bounds and the target size. Errors, including
	 * OutOfMemoryError, are logged and give null. Both opened streams are closed in finally.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImage,
			int width, int height) throws FileNotFoundException {
		InputStream inputStream = null;
		Bitmap result = null;
		BufferedInputStream bitmapStream = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			final ContentResolver contentResolver = getContentResolver();
			inputStream = contentResolver.openInputStream(selectedImage);
			BufferedInputStream stream = new BufferedInputStream(inputStream,
					16 * 1024);
			// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight in
			// options.
			BitmapFactory.decodeStream(stream, null, options);

			// Calculate inSampleSize
			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapUtils.calculateSampleSize(options, width, height);
			// The first stream was consumed by the bounds pass, so the content is opened a second
			// time for the real decode.
			bitmapStream = new BufferedInputStream(
					contentResolver.openInputStream(selectedImage), 512 * 1024);
			result = BitmapFactory.decodeStream(bitmapStream, null,
					options);
		} catch (Exception e) {
			LogHub.error();
		} catch (OutOfMemoryError e) {
			LogHub.error();
		} finally {
			try {
				if (bitmapStream != null) {

						bitmapStream.close();

				}
			} catch (Exception e) {
			}

			try {
				if (inputStream != null) {

						inputStream.close();
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Turns a byte count into text with 1024-based units and the "#.00" pattern. Examples: 0 gives
	 * "0B", 500 gives "500.00B", and 1536 gives 1536 / 1024 = 1.5, so "1.50KB".
	 */
	public static String formatSize(long size) {
		String suffix = null;
		double fSize = 0;
		DecimalFormat df = new DecimalFormat("#.00");
		if (size != 0) {
			if (size < 1024) {
				suffix = "B";
			} else if (size < 1048576) {
				suffix = "KB";
				fSize = size / 1024.0;
			} else if (size < 1073741824) {
				suffix = "MB";
				fSize = size / (1024 * 1024.0);
			} else {
				suffix = "GB";
				fSize = size / (1024 * 1024 * 1024.0);
			}
			// The reference comparison works because suffix always holds one of these interned
			// literals.
			if (suffix != "B")
				return df.format(fSize) + suffix;
			else {
				fSize = size;
				return df.format(fSize) + suffix;
			}
		} else
			return "0B";

	}

	/**
	 * Encodes at quality 100, then lowers the quality by 4 and re-encodes while the output is over
	 * maxSize KB. The quality runs 100, 96, ..., 4, and when the next step reaches 0 the loop
	 * stops and returns the last output, which may still be over the limit. Example: a 250 KB
	 * first pass with maxSize 200 triggers a pass at 96.
	 */
	public byte[] compressToLimit(Bitmap image, int maxSize) {
        int quality=100;
        final int qualityReducing = 4*unitValue; //each time image will be compressed, 4 percent quality will be reduced form before.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		while (baos.toByteArray().length / 1024.0f> maxSize) {	// 循环判断压缩后图片是否大于maxSize(kb),大于继续压缩
			quality -= qualityReducing;

            if(quality <= 0)
                break;

			// The stream has to be emptied first; otherwise each new encoding would be appended to
			// the old bytes and the size check could never pass.
			baos.reset();//重置baos即清空baos

			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
			new StringBuilder().append("------质量--------").append(baos.toByteArray().length / 1024.0f).toString();
			LogHub.debug();
		}
        compressedSize = baos.size();
		return baos.toByteArray();
	}

	/**
	 * Only message 1 is handled; other message codes are ignored.
	 */
	final class CropUploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// When the crop fails, a toast is shown and the activity stays open so the user
				// can retry.
				Bitmap bitmap = cropView.crop();

				if(bitmap==null){
					ToastBuilder.with(MaskCropActivity.this).setText("裁剪失败.").show();
					return;
				}

				final MaterialDialog dialog = DialogBuilder.create(new MaterialDialog.Builder(context)
						.title("正在拼命上传图片...")
						.content(R.string.please_wait)
						.progress(true, 0)
						.cancelable(false))
						.show();

				// Compression runs on the UI thread before the upload starts.
				byte[] body = compressToLimit(bitmap, outputSize);

				// The size text is built here from compressedSize, right after this compression
				// set it.
				final String sizeText = formatSize(compressedSize);
				InputStream is = new ByteArrayInputStream(body);
				try {
					// The compressed bytes are sent as a stream with their exact length; the
					// callbacks close the dialog and report the outcome.
					SignedHttpClient.create().uploadImageStream(is, body.length, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Object[] statusArgs = {statusCode};
							LogHub.error();
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
							} catch (Throwable t) {
								LogHub.debug();
							}

							ToastBuilder.with(context).setText("上传失败").show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
							} catch (Throwable t) {
								LogHub.debug();
							}
							LogHub.debug();
							// The reply must be JSON with a "url" field; if that field is blank,
							// the activity stays open with a retry toast.
							JSONObject json = JSONObject.parseObject(responseString);
							String representation = json.getString("url");
							if(StringUtils.isNotBlank(representation)) {
								ToastBuilder.with(context).setText("上传成功,大小:" + sizeText).show();
								// The returned value becomes a full image URI, which is posted
								// under requestCode so the caller can match it before this screen
								// closes.
								String uri = ImageLoader.buildImageUri(representation).toString();
								EventBus.getInstance().post(requestCode,uri);
								finish();
							}else {
								ToastBuilder.with(context).setText("上传失败,请重试").show();
							}
						}
					});

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastBuilder.with(context).setText("文件不存在").show();
					try {
						dialog.dismiss();
					} catch (Throwable t) {
						LogHub.debug();
					}
					finish();
				}
				break;
			}
		}
	}

}
