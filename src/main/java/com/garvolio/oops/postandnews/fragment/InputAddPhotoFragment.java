/*
 * Shows the photo-attachment strip for a post and keeps two parallel lists in step: photoPaths
 * holds the chosen file paths and photoItems holds the adapter rows built from them. Tapping the
 * add button, or an EmptyHolder row while fewer than 9 photos are chosen, opens the photo picker
 * with request code 103. onActivityResult appends the returned paths to both lists and reports the
 * new count and compress flag through photoListener. Two EventBus receivers, event 70006 to clear
 * and event 40006 to delete one index, change the same lists on the UI thread and are unregistered
 * in onDestroyView.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.HorizontalRecyclerView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.adapter.PhotoInputAdapter;
import com.garvolio.oops.postandnews.viewholder.EmptyHolder;

import java.util.ArrayList;
import java.util.List;

public class InputAddPhotoFragment extends BaseFragment implements View.OnClickListener,
        OnItemClickListener {

    public ImageView addButton;

    private HorizontalRecyclerView photoContainer;

    public PhotoInputAdapter photoAdapter;

    /**
     * Paths in pick order; index i here matches row i of photoItems, which the delete receiver
     * relies on when it removes one index from both lists.
     */
    public ArrayList<String> photoPaths;

    /**
     * One type 1 row per path, followed by a single type 0 row with value "-1" after each pick
     * result; bindViews replaces this list with a new empty one.
     */
    private List<TypedItem> photoItems;

    private TextView currentCountView;

    private TextView totalCountView;

    /**
     * Set from the last picker result and passed to the listener with every count update.
     */
    private boolean needCompress = false;

    public interface PhotoListListener {
        void onPhotosChanged(List<String> photoPaths, boolean needCompress);
    }

    /**
     * Set by the host and cleared in onDetach, so updateCount only reports while the fragment is
     * attached.
     */
    public PhotoListListener photoListener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_input_add_photo, container, false);
    }

    @Override
    public void findViews() {
        addButton = (ImageView) findViewInFragment(R.id.add);
        currentCountView = (TextView) findViewInFragment(R.id.txtCurrentCount);
        totalCountView = (TextView) findViewInFragment(R.id.txtTotalCount);

        photoContainer = (HorizontalRecyclerView) findViewInFragment(R.id.postPhotoContainer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        photoListener = null;
    }

    @Override
    public void onDestroyView() {
        // Both receivers are unregistered before the views go away, so a later clear or delete
        // event cannot reach views that no longer exist.
        EventBus.getInstance().unregister(photoClearReceiver);
        EventBus.getInstance().unregister(photoDeleteReceiver);
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        photoPaths = new ArrayList<>();
        photoAdapter = new PhotoInputAdapter(getActivity());
        // The shown total matches the limit of 9 checked in onItemClick.
        totalCountView.setText("9");
        EventBus.getInstance().register(70006, photoClearReceiver);
    }

    @Override
    public void initListeners() {
        addButton.setOnClickListener(new DelegatingClickListener(this));
        photoAdapter.setOnItemClickListener(this);
        EventBus.getInstance().register(40006, photoDeleteReceiver);
    }

    @Override
    public void bindViews() {
        photoItems = new ArrayList<>();
        // Because the list was just recreated it is always empty here; if the add button had been
        // hidden by an earlier pick, the layout returns to the start state with the button shown
        // and the strip hidden.
        if (photoItems != null && photoItems.size() <= 0 && addButton.getVisibility() == View.GONE) {
            addButton.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
        photoAdapter.setItems(photoItems);
        photoContainer.setAdapter(photoAdapter);
    }

    /**
     * Shows the number of paths and hands the same list to the listener, so the listener sees
     * later changes to it.
     */
    private void updateCount() {
        currentCountView.setText("" + photoPaths.size());
        if (photoListener != null) {
            photoListener.onPhotosChanged(photoPaths, needCompress);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmptyHolder) {
            // The picker gets the number already chosen; with 9 paths the toast is shown instead
            // of opening the picker.
            if (photoPaths.size() < 9) {
                //添加图片
                AppNavigator.startChoosePhotoLimited(this, 103,
                        photoPaths.size());
            } else {
                ToastBuilder.with(getActivity()).setText(
                        AppRuntime.getResString(R.string.photo_choose_over_limit_tips)).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                AppNavigator.startChoosePhoto(this, 103);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                LogHub.uprootAll();
                if (photoContainer.getVisibility() == View.GONE) {
                    photoContainer.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                }
                // Drops the trailing placeholder row before appending, so it can be added back at
                // the end afterwards.
                if (photoItems != null && photoItems.size() > 0) {
                    photoItems.remove(photoItems.size() - 1);
                }
                if (data != null) {
                    ArrayList<String> path = data.getStringArrayListExtra("pick_images");
                    // A result without this extra counts as needing compression.
                    needCompress = data.getBooleanExtra("need_compress", true);
                    photoPaths.addAll(path);
                    for (int i = 0; i < path.size(); i++) {
                        TypedItem item = new TypedItem(1, path.get(i));
                        photoItems.add(item);
                    }
                    updateCount();
                }
                // The placeholder is added back as the last row. For example, 2 photos plus the
                // placeholder make 3 rows; picking 3 more gives 5 photo rows, then the placeholder
                // at index 5, and the strip scrolls to index 5.
                TypedItem item = new TypedItem(0, "-1");
                photoItems.add(photoItems.size(), item);
                photoAdapter.notifyDataSetChanged();
                photoContainer.getLayoutManager().scrollToPosition(photoItems.size() - 1);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogHub.uprootAll();
            }
        }
    }

    EventReceiver photoClearReceiver = new EventReceiver() {

        @Override
        public int onEvent(int what, Object arg) {
            if (what == 70006) {
                // The list and view changes are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPaths.clear();
                        updateCount();
                        // bindViews swaps in a new empty photoItems list and shows the add button
                        // again.
                        bindViews();
                    }
                });
            }
            return 0;
        }
    };

    EventReceiver photoDeleteReceiver = new EventReceiver() {

        @Override
        public int onEvent(int what, final Object a) {
            if (40006 == what) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (a instanceof Integer) {
                            int position = (Integer) a;
                            // The position is applied to photoItems and photoPaths alike, so both
                            // lists must still line up index for index.
                            if (photoItems.size() > 0 && position >= 0 && position <= photoItems.size()) {
                                photoItems.remove(position);
                                photoPaths.remove(position);
                                updateCount();
                                photoAdapter.notifyDataSetChanged();
                                if (photoItems.size() > 0) {
                                    photoContainer.getLayoutManager().scrollToPosition(photoItems.size() - 1);
                                }
                            }
                        }
                    }
                });
            }
            return 0;
        }
    };


}
