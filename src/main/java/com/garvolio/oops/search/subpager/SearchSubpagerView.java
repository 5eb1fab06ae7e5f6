/*
 * Shows a paged, three-column grid of stars for one star-wall category and reports taps on stars.
 * loadFirstPage fetches offset 0 and fills the shared items list, after which LoadMoreHelper calls
 * onPageRequested for later pages; these append to the same list and report their outcome through
 * setHasMore. StarGridAdapter turns each TypedItem into a star, loading-more or empty cell by its
 * view type. Tapping a star logs a statistics event for the current pageType and posts a star-wall
 * SearchActionModel on the EventBus.
 */
package com.garvolio.oops.search.subpager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.LoadingViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.LoadMoreHelper;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.model.SearchActionModel;
import com.garvolio.oops.search.pojo.Star;
import com.garvolio.oops.search.pojo.StarWall;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class SearchSubpagerView extends RelativeLayout implements LoadMoreCallback {
    private GridLayoutManager layoutManager = null;
    private RecyclerView recyclerView = null;
    private LoadingAndNoneView loadingView = null;
    private LoadMoreHelper loadMoreHelper = null;
    private List<TypedItem> items = null;
    private StarGridAdapter adapter = null;
    /**
     * pageType is the category passed to loadFirstPage; it is reused for every later page request
     * and to choose the click statistics label.
     */
    private int pageType = 0;
    /**
     * 21 items per request across 3 columns fills 7 full rows per page.
     */
    private int pageSize = 21;
    private int spanCount = 3;


    /**
     * 构造
     */
    public SearchSubpagerView(Context context) {
        super(context);

        this.setBackgroundColor(getResources().getColor(R.color.fans_13));

        //1.创建列表
        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.oops_7));
        layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanCount(spanCount);
        recyclerView.setLayoutManager(layoutManager);
        this.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //2.创建loading
        loadingView = new LoadingAndNoneView(context);
        loadingView.initViews();
        // Added after the list, so the RelativeLayout draws the loading view on top of it until
        // hideAll is called.
        this.addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This one list instance is handed to LoadMoreHelper here and to the adapter in
        // loadFirstPage, and both page loaders append to it, so it is state shared by all of them.
        items = new ArrayList<TypedItem>();
        adapter = new StarGridAdapter(context);
        adapter.setOnItemClickListener(itemClickListener);
        loadMoreHelper = LoadMoreHelper.create(recyclerView, this, items, adapter);

        loadMoreHelper.attach();
    }

    /**
     * 适配器
     */
    private final class StarGridAdapter extends MultiTypeAdapter {


        public StarGridAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vh = null;

            // View types: 1 is a star cell (the only type this class puts into items), 2 is the
            // loading-more footer, and 3 is the empty placeholder; any other type returns null.
            switch (viewType) {
                case 1:
                    View v = inflater.inflate(R.layout.search_grid_item, parent, false);
                    vh = new StarViewHolder(v);
                    break;
                case 2:
                    v = inflater.inflate(R.layout.common_loading_more, parent, false);
                    v.setBackgroundColor(getResources().getColor(R.color.oops_6));
                    vh = new LoadingViewHolder(v);
                    break;
                case 3:
                    View none = inflater.inflate(R.layout.common_none, parent, false);
                    vh = new EmptyViewHolder(none);
                    break;
            }
            return vh;
        }

        /**
         * 空视图
         */
        public final class EmptyViewHolder extends BaseViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindData(Object item, int position) {

            }
        }

        public final class StarViewHolder extends BaseViewHolder {
            private ImageView rankImage;
            private SimpleDraweeView icon;
            private TextView nameText;
            private TextView numText;
            private ImageView joinImage;
            public Star star;

            public StarViewHolder(View itemView) {
                super(itemView);

                icon = (SimpleDraweeView) itemView.findViewById(R.id.imgIcon);
                rankImage = (ImageView) itemView.findViewById(R.id.imgNo);
                nameText = (TextView) itemView.findViewById(R.id.txtName);
                numText = (TextView) itemView.findViewById(R.id.txtNum);
                joinImage = (ImageView) itemView.findViewById(R.id.imgStarJoin);

            }

            @Override
            public void bindData(Object item, int position) {
                // Items that are not Star objects are ignored, which leaves the holder's previous
                // content and star field as they were.
                if (item == null || !(item instanceof Star)) {
                    return;
                }
                star = (Star) item;

                nameText.setText(star.getName());

                // Appending an empty string turns the hot count into text; passing a bare int to
                // setText would be read as a string resource id.
                numText.setText(star.getHot() + "");
                // Joined stars show the join badge and use oops_2 for the name; others hide the
                // badge and use oops_5.
                joinImage.setVisibility(star.isJoin() ? View.VISIBLE : View.GONE);
                nameText.setTextColor(getResources().getColor(star.isJoin() ? R.color.oops_2 : R.color.oops_5));

                //排名
                if (position < 3) {
                    // Only adapter positions 0 to 2 get a rank badge: 0 shows top1, 1 shows top2
                    // and 2 shows top3. Later cells use INVISIBLE rather than GONE so their layout
                    // keeps the badge's space, and because holders are recycled the badge has to
                    // be reset on every bind.
                    rankImage.setVisibility(View.VISIBLE);
                    int resId = R.drawable.search_all_rank_circle_top3;
                    switch (position) {
                        case 0:
                            resId = R.drawable.search_all_rank_circle_top1;
                            break;
                        case 1:
                            resId = R.drawable.search_all_rank_circle_top2;
                            break;
                        case 2:
                            resId = R.drawable.search_all_rank_circle_top3;
                            break;
                    }
                    rankImage.setImageResource(resId);
                } else {
                    rankImage.setVisibility(View.INVISIBLE);
                }
                //图片
                ImageLoader.displayFileAuto(icon, star.getPicture());

            }


        }
    }

    /**
     * Loads the first page (offset 0, 21 items) for the given category and records pageType for
     * later pages. items is not cleared first, so results append to whatever the list already
     * holds. The adapter is attached to the RecyclerView only when at least one star arrives; a
     * null or empty response only hides the loading view.
     */
    public final void loadFirstPage(int pageType) {
        this.pageType = pageType;
        SearchApi.fetchStarWall(pageType, 0, pageSize, new JsonHttpHandler<StarWall>() {
            @Override
            public void onOk(StarWall data) {
                // The loading view is hidden here and in both failure callbacks, so it is removed
                // whether the request succeeds or fails.
                loadingView.hideAll();
                if (data == null) {
                    return;
                }
                List<Star> list = data.getStars();
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    Star star = null;
                    for (int i = 0; i < size; i++) {
                        star = list.get(i);
                        if (star != null) {
                            // Null entries are skipped; each star becomes a view type 1 item.
                            items.add(new TypedItem(1, star));
                        }
                    }
                    adapter.setItems(items);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                loadingView.hideAll();

            }

            @Override
            public void onFailedByServerResponse(int err, String errMsg, StarWall response) {
                super.onFailedByServerResponse(err, errMsg, response);
                loadingView.hideAll();
            }

        });
    }

    /**
     * Fetches page number page at offset pageSize * page, so page 2 starts at 42 and asks for 21
     * more stars, which are appended to items before the whole adapter is refreshed.
     * totalItemsCount plays no part in the offset.
     */
    @Override
    public final void onPageRequested(int page, int totalItemsCount) {
        SearchApi.fetchStarWall(pageType, pageSize * page, pageSize, new JsonHttpHandler<StarWall>() {
            @Override
            public boolean isNullResult(StarWall rspData) {
                // A null body, a null star list or an empty list is reported to the handler as a
                // null result.
                if (rspData == null || rspData.getStars() == null || rspData.getStars().size() <= 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onProcessFinish(boolean success) {
                super.onProcessFinish(success);
                // Hands the outcome to LoadMoreHelper: success calls onLoadSuccess, otherwise
                // onLoadFailure.
                setHasMore(success);
            }

            @Override
            public void onOk(StarWall rspData) {
                List<Star> list = rspData.getStars();
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    Star star = null;
                    for (int i = 0; i < size; i++) {
                        star = list.get(i);
                        if (star != null) {
                            items.add(new TypedItem(1, star));
                        }
                    }
                }
                // A full refresh after appending, which runs even when no stars were added.
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 设置是否有下一页
     */
    public final void setHasMore(boolean hasMore) {
        if (hasMore) {
            loadMoreHelper.onLoadSuccess();
        } else {
            loadMoreHelper.onLoadFailure();
        }
    }

    /**
     * Shared by every star cell through the adapter. The switch maps pageType 0 to 4 to a
     * statistics label; any other value reports nothing.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            switch (pageType){
                case 0:
                    EventReporter.reportEvent("搜索结果入口点击统计2.0","明星墙-全部页面");
                    break;
                case 1:
                    EventReporter.reportEvent("搜索结果入口点击统计2.0","明星墙-华语页面");
                    break;
                case 2:
                    EventReporter.reportEvent("搜索结果入口点击统计2.0","明星墙-日韩页面");
                    break;
                case 3:
                    EventReporter.reportEvent("搜索结果入口点击统计2.0","明星墙-欧美页面");
                    break;
                case 4:
                    EventReporter.reportEvent("搜索结果入口点击统计2.0","其他页面");
                    break;
            }

           // Relies on the clicked holder being a StarViewHolder whose star was set in bindData.
           Star star = ((StarGridAdapter.StarViewHolder)holder).star;
            //发送搜索动作事件
            SearchActionModel searchActionModel = new SearchActionModel(star.getStar_Id(),star.getName());
            // Posts event code 50001 with a STAR_WALL action that carries the star's id and name,
            // for EventBus subscribers to handle.
            EventBus.getInstance().post(50001, searchActionModel);
        }
    };
}
