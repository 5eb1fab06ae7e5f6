/*
 * Runs the photo section of the post composer: a horizontal list of picked photo paths, a trailing
 * "add" placeholder item, and a count shown against a limit of 9. Picking goes through a chooser
 * started with request code 103. onActivityResult removes the trailing placeholder, appends the
 * returned paths as photo items, then re-adds the placeholder so it stays last. The path list is
 * shared with CreatePostFragment through its static selectedPics and compressPicture fields. Event
 * 40006 deletes a photo by index and event 40007 reloads photos from CreatePostFragment.postParam
 * in edit mode; both listeners are registered in initData and unregistered in onDestroy.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.postandnews.adapter.PhotoInputAdapter;
import com.garvolio.oops.postandnews.viewholder.EmptyHolder;
import com.garvolio.oops.postandnews.viewholder.VideoHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建贴子--》内容组件--》照片
 */
public class CreatePostSubPhotoFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener{

    /**添加照片*/
    private View addPhotoView;

    /**照片容器*/
    private HorizontalRecyclerView photoContainer;
    /**
     * Created in initData, but only receives its item list in bindViews, so setListeners and
     * bindViews rely on initData having run first.
     */
    private PhotoInputAdapter photoAdapter;
    /**
     * Photo entries (type 1, value = path) in the same order as photoPaths, followed by one
     * placeholder (type 0, value "-1") once a pick has returned.
     */
    private List<TypedItem> items; 
    
    /**
     * Index i here matches index i in items, which the delete listener relies on when it removes
     * the same index from both lists.
     */
    private ArrayList<String> photoPaths;

    /**照片数量*/
    private View postCountView;

    /**当前照片数量*/
    private TextView currentCountText;

    /**总照片数量*/
    private TextView totalCountText;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_post_sub_photo, container, false);
    }

    @Override
    public final void findViews() {
        addPhotoView = findViewInFragment(R.id.photoAdd);
        totalCountText = (TextView) findViewInFragment(R.id.txtTotalCount);
        currentCountText = (TextView) findViewInFragment(R.id.txtCurrentCount);
        photoContainer = (HorizontalRecyclerView) findViewInFragment(R.id.postPhotoContainer);
        postCountView = findViewInFragment(R.id.postCount);
    }

    @Override
    public final void initData() {
        photoAdapter = new PhotoInputAdapter(getActivity());
        photoPaths = new ArrayList<>();
        // The shown total is the same limit of 9 that onItemClick enforces before opening the
        // chooser again.
        totalCountText.setText("9");

        // These registrations are undone in onDestroy, so the listeners outlive the view and only
        // stop with the fragment itself.
        EventBus.getInstance().register(40006, deletePhotoListener);
        EventBus.getInstance().register(40007, uploadDoneListener);
    }

    @Override
    public final void setListeners() {
        addPhotoView.setOnClickListener(new DelegatingClickListener(this));
        photoAdapter.setOnItemClickListener(this);
    }

    @Override
    public final void bindViews() {
    	LogHub.uprootAll();
        // A fresh empty list is handed to the adapter as the same instance; later code mutates it
        // in place, and the adapter sees the changes after notifyDataSetChanged.
        items = new ArrayList<TypedItem>();
        photoAdapter.setItems(items);

        if (items == null && addPhotoView.getVisibility() == View.GONE) {
            addPhotoView.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
        photoContainer.setAdapter(photoAdapter);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(deletePhotoListener);
        EventBus.getInstance().unregister(uploadDoneListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoAdd:
                // Request code 103 is also used by the limited chooser in onItemClick, so both
                // ways of picking end in the same branch of onActivityResult.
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
		        // The list and the counter are shown before the new content is added.
		        toggleEmptyView(false);
		        // Drops the trailing placeholder so new photos append after existing ones.
		        // Example: [p1, p2, +] plus pick p3 becomes [p1, p2], then [p1, p2, p3], then [p1,
		        // p2, p3, +].
		        if (items != null && items.size() > 0) {
		            items.remove(items.size() -1);
		        }
		        if(data != null) {
		            // A missing extra defaults to true.
		            CreatePostFragment.compressPicture = data.getBooleanExtra("need_compress", true);
		            addPhotos(data.getStringArrayListExtra("pick_images"));
		        }
		        // The placeholder is re-added even when data is null, so a removed placeholder is
		        // always restored.
		        addPlaceholder();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				LogHub.uprootAll();
			}
		}
	}
    
    /** 
     * 添加照片选择按钮
     */
    private void addPlaceholder() {
        // Type 0 marks the add placeholder; photo entries use type 1.
        TypedItem item = new TypedItem(0, "-1");
        items.add(items.size(), item);
        photoAdapter.notifyDataSetChanged();
        if (items != null && items.size() > 0) {
	        // Scrolls to the last item, the placeholder, so the add button stays in view after a
	        // pick.
	        photoContainer.getLayoutManager().scrollToPosition(items.size() - 1);
        }
    }

    /**
     * 添加照片
     */
    private void addPhotos(ArrayList<String> paths) {
        // A null or empty result leaves both lists and the counter untouched.
        if (paths != null && paths.size() > 0) {
            photoPaths.addAll(paths);

            for (int i = 0; i < paths.size(); i++) {
                TypedItem item = new TypedItem(1, paths.get(i));
                items.add(item);
            }
            updateCount();
        }
    }

    /**
     * 状态切换
     */
    private void toggleEmptyView(boolean isEmpty) {
        // Only photoContainer's visibility is checked, so repeated calls asking for the current
        // state change nothing.
        if (isEmpty) {
            if (photoContainer.getVisibility() == View.VISIBLE) {
                photoContainer.setVisibility(View.GONE);
                postCountView.setVisibility(View.GONE);
                addPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (photoContainer.getVisibility() == View.GONE) {
                photoContainer.setVisibility(View.VISIBLE);
                postCountView.setVisibility(View.VISIBLE);
                addPhotoView.setVisibility(View.GONE);
            }
        }
    }

    private void updateCount() {
        int currentCount = photoPaths.size();
        currentCountText.setText(currentCount + "");
        // Assigns the list object itself, so CreatePostFragment also sees later additions and
        // removals made through photoPaths.
        CreatePostFragment.selectedPics = photoPaths;
    }

    @Override
    public final void onItemClick(BaseViewHolder holder, int position) {
        if (holder instanceof EmptyHolder) {
            // The current count is passed to the chooser. With 4 photos it opens with 4 already
            // taken; at 9 a toast is shown instead.
            if (photoPaths.size() < 9) {
                AppNavigator.startChoosePhotoLimited(this, 103, photoPaths.size());
            } else {
                ToastBuilder.with(getActivity()).setText(AppRuntime.getResString(R.string.photo_choose_over_limit_tips)).show();
            }
        } else if (holder instanceof VideoHolder) {
            // Every path is wrapped in order. Photos sit ahead of the placeholder in items, so the
            // clicked position is also the photo's index in photoDatas.
            ArrayList<PhotoData> photoDatas = new ArrayList<>();
            for (String path : photoPaths) {
                PhotoData data = new PhotoData(path);
                photoDatas.add(data);
            }
            AppNavigator.openPhotoBrowserWithMode(getActivity(), photoDatas, position, 0);
        }
    }
    
    /**
     * 删除照片后需要刷新组建
     */
    EventReceiver deletePhotoListener = new EventReceiver() {
		
		@Override
		public int onEvent(int what, final Object data) {
			if (40006 == what) {
				// The work runs on the UI thread because it touches views and the lists the
				// adapter reads.
				CreatePostSubPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (data instanceof Integer) {
							// The payload is one index used for both items and photoPaths.
							int index = (Integer) data;
							if (index >= 0 && index <= items.size()) {
								items.remove(index);
								photoPaths.remove(index);
								// One item or fewer means at most the placeholder is left, so the
								// section switches back to the add view.
								if (items.size() <= 1) {
									toggleEmptyView(true);
								}
								updateCount();
								photoAdapter.notifyDataSetChanged();
								// Uses the size after removal, which scrolls toward the end of the
								// list.
								photoContainer.getLayoutManager().scrollToPosition(items.size());
							}
						}
					}
				});
			}
			// Returns 0 whatever the event or payload.
			return 0;
		}
	};
     
    /**
     * 按帖子参数刷新照片
     */
    EventReceiver uploadDoneListener = new EventReceiver() {

		@Override
		public int onEvent(int what, Object arg1) {
			if (what == 40007) {
	            LogHub.uprootAll();
				CreatePostSubPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
			            LogHub.uprootAll();
			            // The list is repopulated only in edit mode with a non-empty pic list;
			            // every other case shows the empty add view.
			            if (CreatePostFragment.postParam != null) {
			                if (CreatePostFragment.postParam.isEdit) {
			                	if ((CreatePostFragment.postParam.pic != null) && (CreatePostFragment.postParam.pic.size() > 0)) {
			        	            toggleEmptyView(false);
			        	            if (photoPaths != null && items != null) {
				        	            // Both lists are cleared so the loaded photos replace the
				        	            // current ones instead of appending. The placeholder is
				        	            // then added back at the end.
				        	            photoPaths.clear();
				                        items.clear();
				                        addPhotos((ArrayList<String>) CreatePostFragment.postParam.pic);
				        	            addPlaceholder();
			        	            }
			        	        } else {
			        	            toggleEmptyView(true);
			        	        }
			                } else {
			                	toggleEmptyView(true);
			                }
			            } else {
			            	toggleEmptyView(true);
			            }
					}
				});
			}
			return 0;
		}
    };

}
