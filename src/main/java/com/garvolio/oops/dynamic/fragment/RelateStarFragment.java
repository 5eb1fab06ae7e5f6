/*
 * Lists stars fetched from the star wall and hands the tapped one back to the page that opened
 * this one. findViews must run before setupViews, which creates the StarAdapter, makes this
 * fragment its click listener and attaches it. loadData then fills the adapter from a single
 * request. onItemClick wraps the chosen Star in a RequestFragment, delivers it with RESULT_OK and
 * closes the page.
 */
package com.garvolio.oops.dynamic.fragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.search.SearchApi;
import com.garvolio.oops.search.pojo.Star;
import com.garvolio.oops.search.pojo.StarWall;

/**
 * Picks the star a new group is linked to (CreateGroupFragment, request code 101): lists the stars
 * of the star wall and returns the tapped one as the result's parcelable data.
 */
public class RelateStarFragment extends BaseSwipeFragment implements OnItemClickListener {

    /**
     * Passed to the one star-wall request; no further pages are requested, so only the stars in
     * that single response are ever listed.
     */
    private static final int PAGE_SIZE = 30;

    private CancelTitleBar titleBar;
    private RecyclerView recyclerView;
    private StarAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_relate_star, container, false);
    }

    @Override
    protected void findViews() {
        titleBar = findViewInFragment(R.id.titleCancelBar);
        recyclerView = findViewInFragment(R.id.viewContainer);
    }

    @Override
    protected void setupViews() {
        // Sets the text of the cancel title bar found in findViews.
        titleBar.setTitleText("关联明星");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here rather than in a field initializer, because its constructor
        // needs the fragment's activity.
        adapter = new StarAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        SearchApi.fetchStarWall(0, 0, PAGE_SIZE, new JsonHttpHandler<StarWall>() {
            @Override
            public void onOk(StarWall starWall) {
                // Rows are added only when dm_error is 0 and the star list is non-null; otherwise
                // the list stays empty, and nothing here reports the failure.
                if (starWall.dm_error == 0 && starWall.getStars() != null) {
                    adapter.addItems(starWall.getStars());
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // position indexes the adapter's items directly; these are the stars added in loadData, in
        // response order.
        Star star = adapter.getItems().get(position);
        RequestFragment data = new RequestFragment();
        // The selected Star travels as the parcelable data of the result; the caller reads it from
        // there.
        data.putParcelableData(star);
        // The result is handed over with RESULT_OK first, and only then is the page closed.
        showFragmentAt(Activity.RESULT_OK, data);
        closePage();
    }

    /**
     * Kept as an inner, non-static class because its constructor calls the enclosing fragment's
     * getActivity(); it should only be built once the fragment is attached.
     */
    private final class StarAdapter extends BaseListAdapter<Star> {

        StarAdapter() {
            super(getActivity());
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new StarHolder(inflater.inflate(R.layout.relate_star_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Binding is delegated to the holder, which receives the Star at this position.
            holder.bindData(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it caches the picture and name views
     * looked up once per inflated row.
     */
    private static final class StarHolder extends BaseViewHolder {
        private final SimpleDraweeView pictureView;
        private final TextView nameView;

        StarHolder(View itemView) {
            super(itemView);
            pictureView = (SimpleDraweeView) itemView.findViewById(R.id.imgStar);
            nameView = (TextView) itemView.findViewById(R.id.txtStarName);
        }

        @Override
        public void bindData(Object data, int position) {
            // The cast relies on StarAdapter only ever holding Star items.
            Star star = (Star) data;
            ImageLoader.displayFileAuto(pictureView, star.getPicture());
            nameView.setText(star.getName());
        }
    }
}
