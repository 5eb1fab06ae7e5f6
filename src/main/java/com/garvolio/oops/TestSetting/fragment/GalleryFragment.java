/*
 * Sets up a horizontally scrolling LoopGallery whose items are drawable resource ids.
 * GalleryAdapter inflates one item layout per holder and, on bind, puts the id at that position
 * into the holder's ImageView. Each GalleryItemHolder listens for taps on its own image and text
 * and shows a toast naming which one was tapped. findViews must run before initData, because
 * initData configures the gallery that findViews looks up.
 */
package com.garvolio.oops.TestSetting.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoopGallery;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseSwipeFragment
{

	private LoopGallery gallery;
	private List<Integer> imageIds;
	private GalleryAdapter adapter;

	@Override
	public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup)
	{
		return layoutInflater.inflate(R.layout.fragment_gallery, viewGroup,
				false);
	}

	@Override
	public final void bindViews()
	{

	}

	@Override
	public final void findViews()
	{
		gallery = (LoopGallery) findViewInFragment(R.id.id_recyclerview_horizontal);
	}

	@Override
	public final void initData()
	{
		// The horizontal orientation makes the items lay out and scroll sideways rather than down.
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		gallery.setLayoutManager(linearLayoutManager);
		// The id list starts empty, so the gallery shows nothing until ids are added.
		imageIds = new ArrayList<>();
		adapter = new GalleryAdapter(getActivity());
		adapter.setItems(imageIds);
		gallery.setAdapter(adapter);

	}

	@Override
	public final void setListeners()
	{

	}

	/**
	 * The adapter is an inner class of the fragment. The inflater and items members it uses are
	 * inherited from BaseListAdapter.
	 */
	public final class GalleryAdapter extends BaseListAdapter
	{

		public GalleryAdapter(Context context)
		{
			super(context);
		}

		@Override
		public final BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int layoutId)
		{
			final View view = inflater.inflate(
					R.layout.activity_index_gallery_item, viewGroup, false);
			Log.d("cluo", "view ---->" + view);
			final GalleryItemHolder galleryItemHolder = new GalleryItemHolder(
					view);
			galleryItemHolder.imageView = (ImageView) view
					.findViewById(R.id.id_index_gallery_item_image);
			return galleryItemHolder;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
		{
			final BaseViewHolder viewHolder = (BaseViewHolder) holder;
			// Only GalleryItemHolder gets an image. The item at position must be an Integer
			// drawable id, or the cast throws ClassCastException.
			if (viewHolder instanceof GalleryItemHolder)
			{
				((GalleryItemHolder) viewHolder).imageView
						.setImageResource((Integer) items.get(position));
			}
		}

		@Override
		public final int getItemCount()
		{
			Log.d("cluo", "data.size() ----> " + items.size());
			return this.getItems().size();
		}

	}

	/**
	 * The constructor finds both child views and registers the holder itself, wrapped in
	 * DelegatingClickListener, as their click listener. bindData is empty because the image is set
	 * by the adapter's onBindViewHolder.
	 */
	public final class GalleryItemHolder extends BaseViewHolder implements
			View.OnClickListener
	{

		public TextView textView;
		public ImageView imageView;
		public Context context;

		public GalleryItemHolder(View view)
		{
			super(view);
			// The item view's context is kept for the toasts shown in onClick.
			context = view.getContext();
			textView = (TextView) view
					.findViewById(R.id.id_index_gallery_item_text);
			imageView = (ImageView) view
					.findViewById(R.id.id_index_gallery_item_image);
			textView.setOnClickListener(new DelegatingClickListener(this));
			imageView.setOnClickListener(new DelegatingClickListener(this));
		}

		@Override
		public final void bindData(Object obj, int index)
		{

		}

		@Override
		public final void onClick(View view)
		{
			// The view id tells which child was tapped; any other id shows no toast.
			switch (view.getId())
			{
			case R.id.id_index_gallery_item_image:
				Toast.makeText(context, "I am ImageView", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.id_index_gallery_item_text:
				Toast.makeText(context, "I am TextView", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

}
