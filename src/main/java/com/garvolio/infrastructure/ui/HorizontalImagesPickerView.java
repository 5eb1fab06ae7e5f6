/*
 * Horizontal RecyclerView showing the chosen images followed by one trailing add cell. items holds
 * one TypedItem per image (type 0, data the path) plus the add cell (type 1) as its last entry.
 * imagePaths holds the same paths in the same order, so an image's adapter position indexes both
 * lists. setImages appends paths to both lists. Tapping the add cell either shows a limit toast or
 * calls OnImagePickerCallback.onTabReset, and an image's delete button removes its entry from both
 * lists.
 */
package com.garvolio.infrastructure.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个横向滚动的图片选择控件
 * 1.最后一个按钮会起到一个加号的作用
 */
public class HorizontalImagesPickerView extends RecyclerView {

    /**
     * Defaults to 9 in the constructor; only the add cell's click checks it.
     */
    private int maxLimitImages;//最大图片选取数目

    private LinearLayoutManager mLayoutManager;
    private ImagesAdapter adapter;
    private List<TypedItem> items;

    private OnImagePickerCallback callback;

    public HorizontalImagesPickerView(Context context) {
        this(context, null);
    }

    public HorizontalImagesPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalImagesPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManager);

        maxLimitImages = 9;
        imagePaths = new ArrayList<String>();
        items = new ArrayList<TypedItem>();
        adapter = new ImagesAdapter(getContext());
        adapter.setItems(items);

        // The add cell is present from the start, so setImages can always remove the last entry.
        items.add(new TypedItem(1,null));//添加+号按钮

        setAdapter(adapter);
    }

    public int getMaxLimitImages() {
        return maxLimitImages;
    }

    public void setMaxLimitImages(int maxLimitImages) {
        this.maxLimitImages = maxLimitImages;
    }

    /**
     * Takes the add cell off the end, appends each path to imagePaths and items, puts the add cell
     * back last and scrolls to it; a null or empty list changes nothing. Example: with 2 images
     * and paths [a, b], items becomes image, image, a, b, add.
     */
    public void setImages(List<String> imagePaths) {
        if (null != imagePaths && imagePaths.size() > 0) {
            items.remove(items.size() - 1);
            this.imagePaths.addAll(imagePaths);
            for (String path : imagePaths) {
                TypedItem item = new TypedItem(0, path);
                items.add(item);
            }
            TypedItem item = new TypedItem(1, null);
            items.add(item);//添加+号按钮

            adapter.notifyDataSetChanged();

            mLayoutManager.scrollToPosition(items.size() - 1);
        }
    }

    public int getCurrentImageSize() {
        return imagePaths.size();
    }

    /**
     * A live list, returned without copying, that callers see change as images are deleted.
     */
    private List<String> imagePaths;//用户当前选择的有效的图片
    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setOnImagePickerCallback(OnImagePickerCallback callback) {
        this.callback = callback;
    }

    public interface OnImagePickerCallback {
        public void onTabReset();
    }

    final class ImagesAdapter extends MultiTypeAdapter {

        public ImagesAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View itemView;
            // View types match the TypedItem types: 0 is an image cell and 1 is the add cell.
            switch (viewType) {
                case 0:
                    itemView = inflater.inflate(R.layout.horizontal_images_picker_image_item,
                                    parent, false);
                    holder = new ImageViewHolder(itemView);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.horizontal_images_picker_add_item,
                            parent, false);
                    holder = new AddViewHolder(itemView);
                    break;
                default:
                    break;
            }

            return holder;
        }

        final class AddViewHolder extends BaseViewHolder {

            public AddViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //如果当前选择的图片数量已经达到上限
                        if (getCurrentImageSize() >= getMaxLimitImages()) {
                            // Example: with the default limit of 9 and 9 images chosen, a tap only
                            // shows the toast with the limit; below the limit it calls the
                            // callback, if one is set.
                            ToastBuilder.with(AddViewHolder.this.itemView.getContext())
                                    .setText(String.format("一次最多上传%d张图片哦~", getMaxLimitImages()))
                                    .show();
                            return;
                        }

                        if (callback != null) {
                            callback.onTabReset();
                        }
                    }
                });
            }

            /**
             * The add cell shows no item data; its behavior is set once in the constructor.
             */
            @Override
            public void bindData(Object item, int position) {

            }
        }

        final class ImageViewHolder extends BaseViewHolder {

            private String path;
            private SimpleDraweeView photoView;
            private View deleteView;

            public ImageViewHolder(View itemView) {
                super(itemView);

                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photoDraweeView);
                deleteView = itemView.findViewById(R.id.delete);

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 仅当该位置仍是本条目的图片时才删除
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Image cells' positions equal their index in imagePaths because the add
                        // cell is always last; comparing with the bound path skips removal when
                        // the two no longer agree.
                        String imagePath = imagePaths.get(getAdapterPosition());

                        if (path.equals(imagePath)) {
                            // Both lists are shortened at the same index to keep them aligned,
                            // then the adapter is told of that single removal.
                            imagePaths.remove(getAdapterPosition());
                            items.remove(getAdapterPosition());
                            ImagesAdapter.this.notifyItemRemoved(getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public void bindData(Object item, int position) {
                // Only String items load an image; network URLs use displayFileAuto, and anything
                // else is loaded at the photo view's layout width and height.
                if (item instanceof String) {
                    this.path = (String)item;
                    if (URLUtil.isNetworkUrl(this.path)) {
                        ImageLoader.displayFileAuto(photoView, this.path);
                    } else {
                        ImageLoader.displayFileSized(photoView,
                                photoView.getLayoutParams().width,
                                photoView.getLayoutParams().height, this.path);
                    }
                }
            }
        }
    }
}
