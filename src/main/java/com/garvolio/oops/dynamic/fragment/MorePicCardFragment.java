/*
 * Shows a vertical list of images for a multi-picture card and opens an image's link when that row
 * is tapped. newInstance puts a RequestFragment into the arguments, and loadData unpacks it into a
 * MorePicCard and wraps each content entry in a TypedItem. The adapter gives every row the same
 * holder type, and each holder keeps the MorePicCardContent it last bound so the click listener
 * can read its link. The hooks depend on running in order: initViews finds the RecyclerView,
 * initData builds the layout manager, list and adapter, and initListeners and loadData then use
 * them.
 */
package com.garvolio.oops.dynamic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.pojo.MorePicCard;
import com.garvolio.oops.dynamic.pojo.MorePicCardContent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MorePicCardFragment  extends BaseFragment {

    private RecyclerView recyclerView;
    private MorePicCardAdapter adapter;
    private List<TypedItem> items;

    private MorePicCard card;

    /**
     * Fragments should be created here, since loadData reads the request back from the arguments
     * under this same key.
     */
    public static MorePicCardFragment newInstance(RequestFragment request) {
        MorePicCardFragment fragment = new MorePicCardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("more_pic_card", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_more_pic_card, container,false);
    }

    @Override
    public final void initViews() {
        recyclerView = (RecyclerView) findViewInFragment(R.id.more_pic_container);
    }

    @Override
    public final void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        // The adapter is created here but is only attached to the RecyclerView by the first
        // loadData, after its items are set.
        adapter = new MorePicCardAdapter(getHostActivity());
    }

    @Override
    public final void initListeners() {
        // Clicks only act on MorePicCardHolder rows whose bound content has a non-null link; a
        // holder never bound to a MorePicCardContent keeps a null content and is ignored.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseViewHolder holder, int position) {
                if (holder instanceof MorePicCardHolder) {
                    MorePicCardHolder picHolder = (MorePicCardHolder) holder;

                    if (picHolder.content != null && picHolder.content.getLink() != null) {
                        AppNavigator.openUri(getHostActivity(), picHolder.content.getLink());
                    }
                }
            }
        });
    }

    @Override
    public final void loadData() {
        RequestFragment request = getArguments().getParcelable("more_pic_card");
        // The class loader of MorePicCard is passed so the parcelled data can be rebuilt as that
        // type; a null card or content list adds no rows.
        card = (MorePicCard) request.getParcelableData(MorePicCard.class.getClassLoader());

        if (card != null && card.getContent() != null) {
            int length = card.getContent().size();
            // Each content entry becomes one row, in list order, so three entries give three rows,
            // all drawn by the same holder.
            for (int i = 0; i < length; i++) {
                items.add(new TypedItem(card.getContent().get(i)));
            }
        }

        // The first load sets the items and attaches the adapter; later loads only call
        // notifyDataSetChanged on the adapter already attached.
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner rather than static, so it can call the fragment's getHostActivity when inflating rows.
     */
    final class MorePicCardAdapter extends MultiTypeAdapter {

        public MorePicCardAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.holder_more_pic_dynamic, parent, false);
            return new MorePicCardHolder(view);
        }

    }

    final class MorePicCardHolder extends BaseViewHolder {
        private SimpleDraweeView imageView;

        /**
         * Set in bindData and read by the fragment's click listener; stays null until a
         * MorePicCardContent is bound.
         */
        private MorePicCardContent content;

        public MorePicCardHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_image_view);

        }

        @Override
        public final void bindData(Object info, int position) {
            // Null or other item types are skipped, leaving the image and content from any earlier
            // bind in place.
            if (info != null && info instanceof MorePicCardContent) {
                content = (MorePicCardContent) info;
                ImageLoader.displayFileAuto(imageView, content.getPic());
            }
        }
    }
}
