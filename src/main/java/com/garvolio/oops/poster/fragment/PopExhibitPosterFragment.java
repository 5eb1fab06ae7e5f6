/*
 * Shows one tab's popular posters in a two-column staggered grid that grows page by page, with an
 * advert card held at the head of the list. onLoadData builds the grid and adapter and subscribes
 * to share events. bindViews then requests the first page and the advert, and onPageRequested
 * appends later pages. Those handlers and the share listener all change the shared posters list,
 * and each change either attaches the adapter on first use or notifies it. A server advert
 * replaces any earlier card at index 0, and a fixed help-page advert fills the slot when none
 * comes back.
 */
package com.garvolio.oops.poster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.GridSpacingDecoration;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.poster.api.PosterApi;
import com.garvolio.oops.poster.model.Advert;
import com.garvolio.oops.poster.model.PopularExhibitPoster;
import com.garvolio.oops.poster.model.PopularExhibitPosterSet;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PopExhibitPosterFragment extends RefreshListFragment implements
		LoadMoreCallback {
	private RecyclerView recyclerView;
	private PosterListAdapter adapter;
	/**
	 * Backing list for the grid: an optional advert item at index 0 followed by poster items in
	 * page order.
	 */
	private List<TypedItem> posters;
	private int itemSpacing;
	/**
	 * Advert currently shown; when set, a first-page reload puts it back at index 0 after clearing
	 * the list.
	 */
	private Advert advert;

	public static PopExhibitPosterFragment newInstance() {
		return new PopExhibitPosterFragment();
	}

	/**
	 * Tab index taken from the arguments and sent as the first argument of every getPopularPosters
	 * call.
	 */
	private int position;
	
	@Override
	public final void onLoadData() {
		Bundle bundle = getArguments();
		// Needs arguments set by the creator, as HotPosterAdapter does; a missing key yields 0.
		position = bundle.getInt("position");
		recyclerView = getRecyclerView();
		recyclerView.setHasFixedSize(true);
		StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		lm.invalidateSpanAssignments();
		recyclerView.setLayoutManager(lm);
		// Must be set before PosterListAdapter is built below, because the adapter derives its
		// card width from this value when it is constructed.
		itemSpacing = ScreenUtil.dpToPx(getActivity(), 4.0f);
		recyclerView.addItemDecoration(new GridSpacingDecoration(0, itemSpacing,
				itemSpacing, 2));
		getTitleBar().setVisibility(View.GONE);
		posters = new ArrayList<TypedItem>();

		adapter = new PosterListAdapter(getActivity());
		// This fragment is passed as the LoadMoreCallback, so later pages arrive through
		// onPageRequested.
		setupAdapter(posters, adapter, this);

		// 10003：海报分享事件
		EventBus.getInstance().register(10003, shareListener);
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onLoadData, so the bus stops delivering share events to
		// a destroyed fragment.
		EventBus.getInstance().unregister(shareListener);
		super.onDestroy();
	}

	@Override
	public final void bindViews() {
		JsonHttpHandler<PopularExhibitPosterSet> handler = new JsonHttpHandler<PopularExhibitPosterSet>() {
			@Override
			protected ExceptionUiHost getExceptionHandlerImpl() {
				return PopExhibitPosterFragment.this;
			}

			@Override
			public boolean isNullResult(PopularExhibitPosterSet resultList) {
				return resultList == null || resultList.list == null
						|| resultList.list.size() <= 0;
			}

			@Override
			public void onOk(PopularExhibitPosterSet resultList) {
				// A first-page result replaces the whole list, then puts the known advert back at
				// index 0 so it stays ahead of the posters.
				posters.clear();
				if (advert != null) {
					TypedItem item = new TypedItem(ADVERT_TYPE, advert);
					posters.add(0, item);
				}
				if (resultList.list != null && resultList.list.size() > 0) {
					for (PopularExhibitPoster poster : resultList.list) {
						TypedItem item = new TypedItem(POSTER_TYPE, poster);
						posters.add(item);

					}
				}

				loadMore();

				// The first result to arrive attaches the adapter; after that only a change
				// notification is needed. The same step follows every list change in this class.
				if (recyclerView.getAdapter() == null) {
					adapter.setItems(posters);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Page 1 of this tab's list; onPageRequested fetches the pages after it.
		PosterApi.getPopularPosters(position, 1, handler);

		JsonHttpHandler<Advert> adHandler = new JsonHttpHandler<Advert>() {
			// 没有广告时插入默认的帮助页广告
			@Override
			public boolean isNullResult(Advert object) {
				// A null advert falls back to the help-page advert, but only while no advert is
				// known, so repeated empty results never add a second card.
				boolean isNull = object == null;
				if (isNull) {
					if (advert == null) {
						advert = new Advert();
						advert.link = "http://www.poster-app.example/help/page.shtml";
						advert.imgUrl = "";
						advert.title = "";
						TypedItem item = new TypedItem(ADVERT_TYPE, advert);
						posters.add(0, item);
						if (recyclerView.getAdapter() == null) {
							adapter.setItems(posters);
							recyclerView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return isNull;
			}

			@Override
			public boolean isAutoToastServerError() {
				return false;
			}

			@Override
			public void onFailedByServerResponse(int errorCode,
					String msg, Advert desc) {
				super.onFailedByServerResponse(errorCode, msg, desc);
				// A server error falls back to the same help-page advert as an empty result, under
				// the same only-once condition.
				if (advert == null) {
					advert = new Advert();
					advert.link = "http://www.poster-app.example/help/page.shtml";
					advert.imgUrl = "";
					advert.title = "";
					TypedItem item = new TypedItem(ADVERT_TYPE, advert);
					posters.add(0, item);
					if (recyclerView.getAdapter() == null) {
						adapter.setItems(posters);
						recyclerView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onOk(Advert content) {
				// Replaces an existing advert card instead of stacking a second one. Index 0 is
				// removed only when an advert is known and that slot holds one, so [help advert,
				// p1, p2] becomes [new advert, p1, p2].
				if (advert != null && posters.size() > 0
						&& posters.get(0).getData() instanceof Advert) {
					posters.remove(0);
				}
				advert = content;
				TypedItem item = new TypedItem(ADVERT_TYPE, advert);
				posters.add(0, item);
				if (recyclerView.getAdapter() == null) {
					adapter.setItems(posters);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

		};
		SignedHttpClient.create().get(
				ServiceInfoManager.getServer().web_url + "build-getpagesad",
				new CommonParams(), adHandler);
	}

	@Override
	public final void onLoadingHide() {

	}

	@Override
	public final void onPageRequested(final int page, int pageSize) {
		JsonHttpHandler<PopularExhibitPosterSet> handler = new JsonHttpHandler<PopularExhibitPosterSet>() {
			@Override
			public boolean isNullResult(PopularExhibitPosterSet resultList) {
				return resultList == null || resultList.list == null
						|| resultList.list.size() <= 0;
			}

			@Override
			public void onProcessFinish(boolean hasContent) {
				super.onProcessFinish(hasContent);
				// Ends the load-more state by the reported outcome: reloadMore when the page had
				// content, resetMore when it did not.
				if (hasContent)
					reloadMore();
				else
					resetMore();
			}

			@Override
			public void onOk(PopularExhibitPosterSet resultList) {

				// Later pages are appended without clearing, so the list builds up behind the
				// advert and the first page.
				if (resultList.list != null && resultList.list.size() > 0) {
					for (PopularExhibitPoster poster : resultList.list) {
						TypedItem item = new TypedItem(POSTER_TYPE, poster);
						posters.add(item);

					}
				}

				if (recyclerView.getAdapter() == null) {
					adapter.setItems(posters);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// The server page is page + 1, so a callback page of 1 requests page 2; page 1 itself is
		// requested in bindViews.
		PosterApi.getPopularPosters(position, page + 1, handler);
	}

	private static final int POSTER_TYPE = 1;
	private static final int ADVERT_TYPE = 2;

	final class PosterListAdapter extends MultiTypeAdapter {

		/**
		 * Each of the two columns gets half the screen width less one spacing; e.g. a 1080 px
		 * screen with 8 px spacing gives (1080 - 8) / 2 = 536.
		 */
		private int cardWidth = (ScreenUtil.getScreenWidth() - itemSpacing) / 2;

		public PosterListAdapter(Context context) {
			super(context);
		}

		@Override
		public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
			BaseViewHolder viewHolder = null;
			switch (type) {
			case POSTER_TYPE: {
				// Poster cards keep a 1.4 height-to-width ratio: with the 536 px width above, 536
				// × 1.4 = 750.4 rounds to 750.
				int mHeight = Math.round(cardWidth * 1.4f);
				View v = inflater.inflate(
						R.layout.layout_poster_popuplar_exhibit, parent, false);
				// -1 is MATCH_PARENT, so the card fills its column while its height stays fixed.
				v.setLayoutParams(new ViewGroup.LayoutParams(-1, mHeight));

				SimpleDraweeView thumbnail = (SimpleDraweeView) v
						.findViewById(R.id.posterThumbnail);
				if (null != thumbnail.getLayoutParams()) {
					thumbnail.getLayoutParams().width = cardWidth;
					thumbnail.getLayoutParams().height = mHeight;
				}
				viewHolder = new PosterViewHolder(v);
			}
				break;
			case ADVERT_TYPE: {
				// The layout root must itself be a SimpleDraweeView for the cast below. Its height
				// is 0.6 of the card width, e.g. 536 × 0.6 = 321.6 rounds to 322.
				View v = inflater.inflate(R.layout.poster_exhibit_post_advert,
						parent, false);
				((SimpleDraweeView) v).setLayoutParams(new ViewGroup.LayoutParams(-1,
						Math.round(cardWidth * 0.6f)));
				viewHolder = new AdvertViewHolder(v);
			}
				break;
			default:
				break;
			}
			return viewHolder;
		}

	}

	final class PosterViewHolder extends BaseViewHolder implements
			View.OnClickListener {

		private TextView viewNum;
		private TextView shareNum;
		private SimpleDraweeView thumbnail;
		private SimpleDraweeView avatar;
		private TextView author;
		private TextView source;

		private PopularExhibitPoster poster;

		public PosterViewHolder(View itemView) {
			super(itemView);

			viewNum = (TextView) itemView.findViewById(R.id.posterViewNum);
			shareNum = (TextView) itemView.findViewById(R.id.posterShareNum);
			thumbnail = (SimpleDraweeView) itemView
					.findViewById(R.id.posterThumbnail);
			avatar = (SimpleDraweeView) itemView.findViewById(R.id.authorAvatar);

			thumbnail.setOnClickListener(new DelegatingClickListener(this));

			author = (TextView) itemView.findViewById(R.id.posterAuthor);
			source = (TextView) itemView.findViewById(R.id.posterSource);

			source.setOnClickListener(new DelegatingClickListener(this));
		}

		@Override
		public void bindData(Object data, int position) {
			// Data of any other type leaves the holder unchanged, including the poster that the
			// click handler uses.
			if (data instanceof PopularExhibitPoster) {
				poster = (PopularExhibitPoster) data;
				ImageLoader.displayFileAuto(thumbnail, poster.thumb);
				ImageLoader.displayFileAuto(avatar, poster.userAvatar);
				viewNum.setText(String.valueOf(poster.views));
				shareNum.setText(String.valueOf(poster.shares));

				String sourcename = poster.groupName;
				// A missing group or author name leaves just the label prefix instead of showing
				// null.
				if (null == sourcename) {
					sourcename = "";
				}

				String authorName = poster.author;
				if (null == authorName) {
					authorName = "";
				}
				source.setText("来自:" + sourcename);
				author.setText("作者:" + authorName);
			}
		}

		@Override
		public void onClick(View v) {
			if (poster == null) {
				return;
			}

			// Thumbnail clicks open the preview with exhibit_poster_list as the source argument;
			// source clicks open the poster's group.
			switch (v.getId()) {
			case R.id.posterThumbnail:
				AppNavigator.openPosterPreview(getActivity(),
						"exhibit_poster_list", poster);
				break;
			case R.id.posterSource:
				AppNavigator.openGroup(getActivity(), poster.gid);
				break;
			}
		}
	}
	
	final class AdvertViewHolder extends BaseViewHolder implements
			View.OnClickListener {

		private SimpleDraweeView imageView;
		private Advert advert;
		public AdvertViewHolder(View itemView) {
			super(itemView);

			imageView = (SimpleDraweeView) itemView
					.findViewById(R.id.advertImage);
			imageView.setOnClickListener(new DelegatingClickListener(this));
		}

		@Override
		public void bindData(Object data, int position) {
			if(data != null && data instanceof Advert){
				advert = (Advert)data;
				ImageLoader.displayFileAuto(imageView, advert.imgUrl);
			}
		}

		@Override
		public void onClick(View v) {
			// Without a bound advert or link the click does nothing; otherwise the link opens
			// through AppNavigator with the item view's context.
			if(advert == null || advert.link == null){
				return;
			}
			
			Context context = itemView.getContext();
			AppNavigator.openUri(context, advert.link);
		}
	}
	
	// 海报被分享后更新列表中对应海报的分享数
	EventReceiver shareListener = new EventReceiver() {

		@Override
		public int onEvent(int event, Object obj) {
			// This may be called off the UI thread. The count change and the refresh are
			// posted to the UI thread. It is skipped once the fragment has no activity.
			if (event == 10003
					&& obj instanceof Integer
					&& getActivity() != null) {
				final int posterId = (Integer) obj;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Scans for the first poster with the shared id, adds one share and
						// refreshes the grid. Adverts are skipped, and an unknown id changes
						// nothing.
						for (TypedItem item : posters) {
							if (!(item.getData() instanceof PopularExhibitPoster)) {
								continue;
							}
							PopularExhibitPoster poster = (PopularExhibitPoster) item
									.getData();
							if (poster.id == posterId) {
								poster.shares++;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				});
			}
			return 0;
		}
	};
}
