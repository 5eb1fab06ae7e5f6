/*
 * Builds a group card page from a RequestFragment passed in the arguments. newInstance stores it
 * under "group_card", and loadData reads the GroupCard out of it, fills the header and turns the
 * card's content into typed rows. initViews creates the adapter, initListeners attaches the row
 * click to it, and loadData gives it its items and sets it on the list. A header click and a row
 * click both go to openGroup, which uses the card kept by loadData.
 */
package com.garvolio.oops.dynamic.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.adapter.DynamicCardAdapter;
import com.garvolio.oops.dynamic.pojo.GroupCard;
import com.garvolio.oops.dynamic.pojo.GroupCardContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A group card of the card pager: the group's logo, name, activity and attention, and its news
 * rows (DynamicCardAdapter; placeholders while it has none, then a "more" row). A tap on the card
 * or on a row opens the group.
 */
public class GroupCardFragment extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView logoImage;
    private TextView nameText;
    private TextView activityText;
    private TextView attentionText;
    private RecyclerView contentList;
    private DynamicCardAdapter adapter;

    /**
     * Set in loadData. It is null when the arguments hold no request or no card, and then both
     * clicks do nothing.
     */
    private GroupCard card;

    public static GroupCardFragment newInstance(RequestFragment request) {
        GroupCardFragment fragment = new GroupCardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("group_card", request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_card, container, false);
    }

    @Override
    public final void initViews() {
        logoImage = (SimpleDraweeView) findViewInFragment(R.id.sdvHead);
        nameText = (TextView) findViewInFragment(R.id.txtTitle);
        activityText = (TextView) findViewInFragment(R.id.txtActivity);
        attentionText = (TextView) findViewInFragment(R.id.txtAttention);
        contentList = (RecyclerView) findViewInFragment(R.id.group_card_content);
        contentList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new DynamicCardAdapter(getHostActivity());
    }

    @Override
    public final void initListeners() {
        findViewInFragment(R.id.group_card_header).setOnClickListener(new DelegatingClickListener(this));
        // Uses the adapter created in initViews, so initViews must run before this method.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseViewHolder holder, int position) {
                openGroup();
            }
        });
    }

    @Override
    public final void loadData() {
        RequestFragment request = getArguments().getParcelable("group_card");
        // The GroupCard class loader is passed so the parcelled card can be rebuilt.
        card = request == null ? null : (GroupCard) request.getParcelableData(GroupCard.class.getClassLoader());
        List<TypedItem> rows = new ArrayList<>();
        if (card != null) {
            ImageLoader.displayFileAuto(logoImage, card.getLogo());
            nameText.setText(card.getName());
            activityText.setText(card.getActivity());
            attentionText.setText(card.getAttention());
            // With no content the row list stays empty. Otherwise each content item becomes a type
            // 0 row, and the card itself adds one closing type 2 row, so three contents give the
            // types 0, 0, 0, 2.
            if (card.getContent() != null && card.getContent().size() > 0) {
                for (GroupCardContent content : card.getContent()) {
                    rows.add(new TypedItem(0, content));
                }
                rows.add(new TypedItem(2, card));
            }
        }
        // The items are set before the adapter is attached, so the list first draws with these
        // rows. A missing card gives an empty list.
        adapter.setItems(rows);
        contentList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        openGroup();
    }

    private void openGroup() {
        if (card != null) {
            AppNavigator.openGroup(getHostActivity(), card.getId());
        }
    }
}
