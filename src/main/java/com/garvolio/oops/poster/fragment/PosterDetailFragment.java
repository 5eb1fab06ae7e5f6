/*
 * Lets the user set a poster's title, description, cover image, background music and source group,
 * then hands them to the hosting activity. initData seeds the fields from the newInstance
 * arguments and fetches the music title and group name. When there is no usable cover URL, it also
 * renders the template into a small preview and into a double-size view placed behind the root
 * layout's other content. A new cover returns through the EventBus under this fragment's
 * requestCode, while music and group changes return through onActivityResult. On save the title is
 * checked, the template view is snapshotted and uploaded if needed, and a five-slot array goes to
 * OnPosterSubmitListener.
 */
package com.garvolio.oops.poster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.url.BitmapLoadListener;
import com.garvolio.infrastructure.image.url.ImageDisplayHelper;
import com.garvolio.infrastructure.image.url.request.DisplayRequest;
import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ImagePicker;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ViewSnapshot;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.group.pojo.GroupBasicFace;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.GTracks;
import com.garvolio.oops.poster.activity.MaskCropActivity;
import com.garvolio.oops.poster.activity.PosterGroupSourceActivity;
import com.garvolio.oops.poster.activity.PosterMusicSettingActivity;
import com.garvolio.oops.poster.model.AdornImageElement;
import com.garvolio.oops.poster.model.BaseElement;
import com.garvolio.oops.poster.model.MaskImageElement;
import com.garvolio.oops.poster.model.Template;
import com.garvolio.oops.poster.model.TextElement;
import com.garvolio.oops.poster.view.MagicCropView;
import com.garvolio.oops.search.pojo.SearchGroup;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

public class PosterDetailFragment extends BaseFragment {
  private View forwardView;
  private View saveView;
  private MaterialEditText titleInput;
  private MaterialEditText descriptionInput;
  private Button pickImageButton;
  private SimpleDraweeView thumbnail;
  private View musicLayout;
  private TextView musicText;
  private View groupSourceLayout;
  private TextView groupSourceText;
  private View gestureLayout;
  /**
   * Cover image URL; when blank or starting with the fixed image-host prefix checked in initData
   * and on save, the cover is generated from the template instead of loaded.
   */
  private String thumbUrl;
  /**
   * Zero means no music: initData skips the track lookup and a zero result from the music screen
   * clears the label.
   */
  private int musicId;
  /**
   * A value of -1 makes initData look up the user's first group instead of loading a named one.
   */
  private int groupId;
  private FrameLayout thumbnailContainer;
  /**
   * Preview size in pixels, set in initData from 90 by 135 dp; the save snapshot uses a view twice
   * this size.
   */
  private int thumbWidth;
  private int thumbHeight;
  /**
   * Double-size rendering of the template, non-null only when the cover is generated; save
   * snapshots this view, not the small preview.
   */
  private View posterView;
  private FrameLayout rootLayout;

  /**
   * Parcelable template whose elements are laid out by createPosterView; it must be present
   * whenever the cover is generated, or createPosterView cannot sort its elements.
   */
  private Template template;

  /**
   * The attached activity, set in onAttach and cleared in onDetach, so every click handler checks
   * it for null before calling it.
   */
  private OnPosterSubmitListener listener;

  @Override
  public final void onPreCreate() {
    setTrackPageView(true);
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment PosterDetailFragment.
   */
  public static PosterDetailFragment newInstance(int musicId,
                                                 int groupId,
                                                 String title,
                                                 String description,
                                                 String thumb,
                                                 Template template) {
    // Every value travels through the arguments Bundle, which Android keeps across fragment
    // re-creation, instead of through fields; initData reads the same keys back.
    PosterDetailFragment fragment = new PosterDetailFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("description", description);
    args.putString("thumb", thumb);
    args.putInt("music_id", musicId);
    args.putInt("group_id", groupId);
    args.putParcelable("thumb_template", template);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_poster_detail, container, false);
  }

  @Override
  public final void bindViews() {
  }

  @Override
  public final void initViews() {
    forwardView = findViewInFragment(R.id.forward);
    saveView = findViewInFragment(R.id.save);
    titleInput = (MaterialEditText) findViewInFragment(R.id.title);
    descriptionInput = (MaterialEditText) findViewInFragment(R.id.description);
    pickImageButton = (Button) findViewInFragment(R.id.pickImage);
    thumbnail = (SimpleDraweeView) findViewInFragment(R.id.thumbnail);
    musicLayout = findViewInFragment(R.id.posterMusicLayout);
    musicText = (TextView) findViewInFragment(R.id.posterMusic);
    groupSourceLayout = findViewInFragment(R.id.groupSourceLayout);
    groupSourceText = (TextView) findViewInFragment(R.id.groupSource);
    gestureLayout = findViewInFragment(R.id.posterGestureLayout);
    thumbnailContainer = (FrameLayout) findViewInFragment(R.id.thumbnailContainer);
    rootLayout = (FrameLayout) findViewInFragment(R.id.rootLayout);

    // Uses the same 4 to 60 bound as the save handler, measured with StringUtils.getDisplayWidth
    // rather than the raw character count; an empty field always fails.
    titleInput.addValidator(new com.rengwuxian.materialedittext.validation.METValidator("输入海报标题(4~60个字母或数字，中文为2个字符)") {
      @Override
      public boolean isValid(CharSequence charSequence, boolean isEmpty) {
        if (!isEmpty) {
          int len = StringUtils.getDisplayWidth(charSequence.toString());
          if (len >= 4 && len <= 60) {
            return true;
          }
        }

        return false;
      }
    });

    pickImageButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // request code 4: choose thumbnail image
        ImagePicker.pickImage(PosterDetailFragment.this.getActivity(), 4);
      }
    }));
  }

  @Override
  public final void initData() {
    ((BaseActivity) this.getActivity()).setStatusBarTint(R.color.oops_15);
    thumbWidth = ScreenUtil.dpToPx(this.getActivity(), 90);
    // Integer division runs first: 90 / 2 is 45, times 3 is 135 dp, giving a 2:3 portrait preview
    // against the 90 dp width.
    thumbHeight = ScreenUtil.dpToPx(this.getActivity(), 90 / 2 * 3);

    Bundle arguments = getArguments();
    if (arguments != null) {
      titleInput.setText(arguments.getString("title"));
      descriptionInput.setText(arguments.getString("description"));
      thumbUrl = arguments.getString("thumb");
      musicId = arguments.getInt("music_id");
      groupId = arguments.getInt("group_id");

      template = arguments.getParcelable("thumb_template");

      // Only the label is filled from the server; musicId itself keeps the argument value even if
      // the lookup fails or reports an error.
      if (musicId != 0) {
        PostNewsApi.getTrackInfo(musicId, new JsonHttpHandler<GTracks>() {
          @Override
          public void onOk(GTracks tracks) {
            if (tracks.dm_error == 0 && tracks.tracks != null) {
              musicText.setText(tracks.tracks.title);
            }
          }
        });
      }
    }

    // With no group given, the user's groups are requested and the first one becomes the source.
    // An empty list, an error code or a failed request all fall back to group id 1000 with a fixed
    // default name, so groupId never stays -1 after a response.
    if (groupId == -1) {
      GroupApi.getUserGroups(
          AccountManager.getInstance().getUid(),
          0,
          1,
          new JsonHttpHandler<SearchGroup>() {
            @Override
            public void onOk(SearchGroup searchGroup) {
              if (searchGroup != null && searchGroup.getDm_error() == 0 && searchGroup.getGroups().size() > 0) {
                ExpandGroupInFo groupInFo = searchGroup.getGroups().get(0);
                groupSourceText.setText(groupInFo.group_name);
                groupId = groupInFo.gid;
              } else {
                groupId = 1000;
                groupSourceText.setText("示例官方资讯团");
              }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable errorThrowable) {
              groupId = 1000;
              groupSourceText.setText("示例官方资讯团");
            }
          });
    } else {
      // A known group only needs its name; groupCallback fills the label and leaves groupId
      // unchanged.
      GroupApi.getGroupBasicFace(groupId, groupCallback);
    }

    // Two renderings of the same template: the small one is tagged so thumbUpdateListener can find
    // and remove it once a real cover arrives, and the large one goes in at index 0 so it sits
    // under the root layout's other children.
    if (StringUtils.isBlank(thumbUrl) || thumbUrl.startsWith("http://img.poster-cdn.example/")) {
      thumbnail.setVisibility(View.GONE);
      View minThumb = createPosterView(thumbWidth, thumbHeight);
      posterView = createPosterView(thumbWidth * 2, thumbHeight * 2);

      minThumb.setTag("poster_thumbnail");

      thumbnailContainer.addView(minThumb);
      rootLayout.addView(posterView, 0);
    } else {
      // A non-blank URL outside the fixed prefix is shown directly, and posterView stays null,
      // which sends save down the no-upload path.
      ImageLoader.displayFileAuto(thumbnail, thumbUrl);
    }
  }

  @Override
  public final void bindListeners() {
    saveView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportEvent("", "");
        // Repeats the validator's check here because the validator only marks the field and does
        // not block the click.
        final int codeLen = StringUtils.getDisplayWidth(titleInput.getEditableText().toString());
        if (codeLen < 4 || codeLen > 60) {
          ToastBuilder.with(PosterDetailFragment.this.getActivity()).setText("输入海报标题(4~60个字母或数字，中文为2个字符)").show();
          return;
        }

        if (listener != null) {
          // Three paths end in the same five-slot array: [0] title, [1] description, [2] thumbUrl,
          // [3] groupId, [4] musicId. Only a generated cover with a live posterView is uploaded
          // first, so thumbUrl holds the new image URL.
          if (StringUtils.isBlank(thumbUrl) || thumbUrl.startsWith("http://img.poster-cdn.example/")) {
            if (posterView != null) { // 若为智能海报模板
              final DialogBuilder progressDialogBuilder = DialogBuilder.create(new MaterialDialog.Builder(PosterDetailFragment.this.getActivity())
                  .title("正在上传海报封面")
                  .content(R.string.please_wait)
                  .progress(true, 0)
                  .cancelable(false));
              // The dialog is shown before the snapshot and cannot be cancelled, so it must be
              // dismissed on both the upload completion path and the exception path below.
              progressDialogBuilder.show();
              try {
                Bitmap bitmap = ViewSnapshot.captureView(posterView);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect; the bytes are
                // wrapped in a stream because uploadImageStream takes a stream plus its length.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                ByteArrayInputStream file = new ByteArrayInputStream(bytes);

                SignedHttpClient.create().uploadImageStream(file, bytes.length, new TextHttpResponseHandler() {
                  @Override
                  public void onFinish() {
                    if (progressDialogBuilder != null) {
                      progressDialogBuilder.dismiss();
                    }

                    Object[] output = new Object[5];
                    if (PosterDetailFragment.this.titleInput != null && PosterDetailFragment.this.titleInput.getText() != null) {
                      output[0] = PosterDetailFragment.this.titleInput.getText().toString();
                    }
                    if (PosterDetailFragment.this.descriptionInput != null && PosterDetailFragment.this.descriptionInput.getText() != null) {
                      output[1] = PosterDetailFragment.this.descriptionInput.getText().toString();
                    }
                    output[2] = PosterDetailFragment.this.thumbUrl;
                    output[3] = PosterDetailFragment.this.groupId;
                    output[4] = PosterDetailFragment.this.musicId;
                    if (listener != null) {
                      listener.onSubmit(output);
                    }
                  }

                  @Override
                  public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The response is expected to be a JSON object with a url field; that value
                    // replaces thumbUrl before onFinish builds the output.
                    JSONObject obj = JSONObject.parseObject(responseString);
                    PosterDetailFragment.this.thumbUrl = obj.getString("url");
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                  }
                });
              } catch (Throwable t) {
                // If the snapshot, compression or upload setup throws, the user still gets a
                // submit, carrying whatever thumbUrl was before.
                t.printStackTrace();

                progressDialogBuilder.dismiss();
                Object[] output = new Object[5];
                if (PosterDetailFragment.this.titleInput != null && PosterDetailFragment.this.titleInput.getText() != null) {
                  output[0] = PosterDetailFragment.this.titleInput.getText().toString();
                }
                if (PosterDetailFragment.this.descriptionInput != null && PosterDetailFragment.this.descriptionInput.getText() != null) {
                  output[1] = PosterDetailFragment.this.descriptionInput.getText().toString();
                }
                output[2] = PosterDetailFragment.this.thumbUrl;
                output[3] = PosterDetailFragment.this.groupId;
                output[4] = PosterDetailFragment.this.musicId;
                if (listener != null) {
                  listener.onSubmit(output);
                }
              }

            } else {
              Object[] output = new Object[5];
              if (PosterDetailFragment.this.titleInput != null && PosterDetailFragment.this.titleInput.getText() != null) {
                output[0] = PosterDetailFragment.this.titleInput.getText().toString();
              }
              if (PosterDetailFragment.this.descriptionInput != null && PosterDetailFragment.this.descriptionInput.getText() != null) {
                output[1] = PosterDetailFragment.this.descriptionInput.getText().toString();
              }
              output[2] = PosterDetailFragment.this.thumbUrl;
              output[3] = PosterDetailFragment.this.groupId;
              output[4] = PosterDetailFragment.this.musicId;
              listener.onSubmit(output);
            }
          } else {
            Object[] output = new Object[5];
            if (PosterDetailFragment.this.titleInput != null && PosterDetailFragment.this.titleInput.getText() != null) {
              output[0] = PosterDetailFragment.this.titleInput.getText().toString();
            }
            if (PosterDetailFragment.this.descriptionInput != null && PosterDetailFragment.this.descriptionInput.getText() != null) {
              output[1] = PosterDetailFragment.this.descriptionInput.getText().toString();
            }
            output[2] = PosterDetailFragment.this.thumbUrl;
            output[3] = PosterDetailFragment.this.groupId;
            output[4] = PosterDetailFragment.this.musicId;
            listener.onSubmit(output);
          }
        }
      }

    }));

    forwardView.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onSubmit(null);
        }
      }

    }));

    musicLayout.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(PosterDetailFragment.this.getActivity(), PosterMusicSettingActivity.class);
        // The current choice is passed in so the music screen can start from it; its answer
        // returns under request code 5 in onActivityResult.
        intent.putExtra("music_id", musicId);
        // request code 5: music setting
        startActivityForResult(intent, 5);
      }
    }));

    groupSourceLayout.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(PosterDetailFragment.this.getActivity(), PosterGroupSourceActivity.class);
        // Both id and displayed name are passed so the group screen can show the current source;
        // its answer returns under request code 6.
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupSourceText.getText());
        // request code 6: group source setting
        startActivityForResult(intent, 6);
      }
    }));

    // The click handler does nothing; registering it only makes the layout clickable so it takes
    // taps itself.
    gestureLayout.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    }));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement OnPosterSubmitListener; otherwise attaching fails with
      // ClassCastException.
      listener = (OnPosterSubmitListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnFragmentInteractionListener");
    }
    // requestCode and thumbUpdateListener are field initializers, so both exist before onAttach
    // runs. Registering under requestCode lets the crop screen, which receives the same code,
    // deliver the new cover to this instance only.
    EventBus.getInstance().register(requestCode, this.thumbUpdateListener);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    // Unregistering here pairs with the register in onAttach, so a detached fragment no longer
    // gets cover events that would touch its views.
    EventBus.getInstance().unregister(this.thumbUpdateListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful result that arrives after the fragment left its activity is dropped, because
    // each case below needs the activity or live views.
    if (resultCode == Activity.RESULT_OK && getActivity() == null) {
      return;
    }
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 4:
          Uri uri = data.getData();
          if (uri != null) {
            Intent intent = new Intent(getActivity(), MaskCropActivity.class);
            // The crop area of 270 by 405 keeps the same 2:3 shape as the preview; the crop screen
            // reports back through the EventBus, not through this method, which is why
            // startActivity is used.
            intent.putExtra("maskWidth", 270);
            intent.putExtra("maskHeight", 405);
            intent.putExtra("maskType", 0);
            intent.putExtra("bitmapUrl", uri);
            intent.putExtra("outputSize", 80);
            intent.putExtra("requestCode", this.requestCode);

            startActivity(intent);
          }

          break;
        case 5:
          musicId = data.getIntExtra("music_id", 0);
          if (musicId != 0) {
            musicText.setText(data.getStringExtra("music_name"));
          } else {
            musicText.setText("");
          }
          break;
        case 6:
          // A missing group_id extra falls back to 1000, the same default used when the initial
          // group lookup fails.
          groupId = data.getIntExtra("group_id", 1000);
          groupSourceText.setText(data.getStringExtra("group_name"));
          break;
        default:
          break;
      }
    }
  }

  /**
   * Fixed per instance from the object's hash, and used both as the EventBus id and as the
   * requestCode extra for the crop screen.
   */
  public final int requestCode = hashCode();

  EventReceiver thumbUpdateListener = new EventReceiver() {
    @Override
    public int onEvent(int eventId, Object data) {
      // The event data must be a String URL. UI changes are posted to the thumbnail's thread
      // because the event may arrive off the main thread. If the generated preview is still
      // present, it is removed and the image view shown in its place, and that happens only once
      // since the tag is gone afterwards.
      thumbUrl = (String) data;
      thumbnail.post(new Runnable() {
        @Override
        public void run() {
          View viewWithTag = thumbnailContainer.findViewWithTag("poster_thumbnail");
          if (viewWithTag != null) {
            thumbnailContainer.removeView(viewWithTag);
            thumbnail.setVisibility(View.VISIBLE);
          }

          ImageLoader.displayFileAuto(thumbnail, thumbUrl);
        }
      });

      return 0;
    }
  };

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnPosterSubmitListener {
    /**
     * Receives either null from forward or the five-slot array built on save.
     */
    void onSubmit(Object[] output);
  }


  private View createPosterView(int width, int height) {
    // Sorts the template's own list in place, so the order used for drawing is the elements'
    // natural order. Later views are added on top, so the last element is drawn above the rest.
    Collections.sort(template.elements);
    RelativeLayout r = new RelativeLayout(getActivity());
    RelativeLayout.LayoutParams rlp =
        new RelativeLayout.LayoutParams(width, height);
    r.setLayoutParams(rlp);
    r.setBackgroundColor(getResources().getColor(R.color.oops_6));

    for (BaseElement element : template.elements) {
      // Element geometry is stored as fractions of the poster. For example, width 0.5 and left
      // 0.25 on a 270 px wide poster give a 135 px view with a 68 px left margin after rounding.
      int w = Math.round(element.width * width);
      int h = Math.round(element.height * height);
      int left = Math.round(element.left * width);
      int top = Math.round(element.top * height);
      if (element instanceof TextElement || element instanceof AdornImageElement) {
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = left;
        params.topMargin = top;

        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(params);
        DisplayRequest displayRequest = new DisplayRequest();
        displayRequest.reset(element.url, w, h);
        ImageDisplayHelper.display(displayRequest, imageView);

        // The pivot is set to the view's centre so each element rotates about its middle by
        // element.rotate degrees.
        imageView.setPivotX(w / 2);
        imageView.setPivotY(h / 2);
        imageView.setRotation(element.rotate);
        r.addView(imageView);
      } else if (element instanceof MaskImageElement) {
        final MaskImageElement megElement = (MaskImageElement) element;
        String maskType = megElement.mask_type;
        // A mask element whose mask_type is blank adds no view at all; "simple" is drawn like a
        // plain image and any other type goes through MagicCropView.
        if (StringUtils.isNotBlank(maskType)) {
          maskType = maskType.trim().toString();
          if ("simple".equals(maskType)) {
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = left;
            params.topMargin = top;

            // create view
            ImageView imageView = new ImageView(this.getActivity());
            imageView.setLayoutParams(params);
            imageView.setPivotX(w / 2);
            imageView.setPivotY(h / 2);
            imageView.setRotation(element.rotate);
            DisplayRequest displayRequest = new DisplayRequest();
            displayRequest.reset(element.url, w, h);
            ImageDisplayHelper.display(displayRequest, imageView);
            r.addView(imageView);
          } else {
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = left;
            params.topMargin = top;

            // create view
            final MagicCropView magicCropView = new MagicCropView(this.getActivity());
            magicCropView.setLayoutParams(params);
            // The mask is scaled to its own fractional size of the poster, which can differ from
            // the element's w by h box.
            final int maskWidth = Math.round(megElement.mask_width * width);
            final int maskHeight = Math.round(megElement.mask_height * height);
            DisplayRequest displayRequest = new DisplayRequest();
            displayRequest.reset(megElement.url, w, h);
            // The content image and the mask load separately and in either order; each callback
            // sets its bitmap and calls postInvalidate, so the view redraws after whichever
            // arrives last.
            displayRequest.listener = new BitmapLoadListener() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, String url) {
                magicCropView.setBitmapWithoutFit(bitmap);
                magicCropView.postInvalidate();
              }
            };
            ImageDisplayHelper.preload(displayRequest);

            DisplayRequest displayRequest2 = new DisplayRequest(megElement.mask_url);
            displayRequest2.listener = new BitmapLoadListener() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, String url) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, maskWidth, maskHeight);
                magicCropView.setMaskBitmap(bitmap);
                magicCropView.postInvalidate();
              }
            };
            ImageDisplayHelper.preload(displayRequest2);
            r.addView(magicCropView);
          }
        }
      }
    }

    return r;
  }

  /**
   * Only fills the group label when the response carries group_basic; groupId keeps the value it
   * had.
   */
  private JsonHttpHandler<GroupBasicFace> groupCallback = new JsonHttpHandler<GroupBasicFace>() {
    @Override
    public void onOk(GroupBasicFace data) {
      if (data != null && data.group_basic != null) {
        groupSourceText.setText(data.group_basic.group_name);
      }
    }
  };
}
