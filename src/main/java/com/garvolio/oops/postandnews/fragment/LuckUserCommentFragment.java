/*
 * Shows the comments posted on one floor of a group post. onLoadData attaches an empty item list
 * to a CommentAdapter and reads group_id, post_id and floor from the request. bindViews sends one
 * page request for that floor and, on success, replaces the list with one CommentHolder row per
 * returned child. bindViews relies on the ids and floor read in onLoadData, and its error UI's
 * refresh action calls bindViews again.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.Gen;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.postandnews.pojo.GroupPostGet;
import com.garvolio.oops.postandnews.viewholder.CommentHolder;

import java.util.ArrayList;
import java.util.List;

public class LuckUserCommentFragment extends RefreshSwipeListFragment {

    private List<TypedItem> commentItems;
    private CommentAdapter commentAdapter;

    private int groupId;
    private int postId;
    int floor;

    @Override
    public void onLoadData() {
        TitleBar titleBar = getTitleBar();
        RecyclerView recyclerView = getRecyclerView();

        titleBar.setTitleText("评论");

        commentItems = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity());
        commentAdapter.setItems(commentItems);
        recyclerView.setAdapter(commentAdapter);

        // A missing extra leaves -1 in groupId, postId or floor.
        groupId = delegate.getRequest().getIntExtra("group_id", -1);
        postId = delegate.getRequest().getIntExtra("post_id", -1);
        floor = delegate.getRequest().getIntExtra("floor", -1);
    }

    @Override
    public void bindViews() {
        JsonHttpHandler commentHandler = new JsonHttpHandler<GroupPostGet>() {

            @Override
            public boolean isNullResult(GroupPostGet o) {
                // A reply with no children counts as an empty result, so onOk is not used for it.
                return o.children == null || o.children.size() == 0;
            }

            @Override
            public void onOk(GroupPostGet netReturn) {
                // Clearing first means each successful load replaces the rows instead of adding to
                // them.
                commentItems.clear();
                for (Gen gen : netReturn.children) {
                    // Item type 0 is the only type CommentAdapter builds a holder for.
                    commentItems.add(new TypedItem(0, new GengenModel(postId, groupId, gen, 0)));
                }
                commentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return LuckUserCommentFragment.this;
            }

            @Override
            public void clickForRefresh() {
                // Retrying from the error UI repeats the whole request.
                bindViews();
            }
        };
        //楼层从1楼开始
        PostNewsApi.getGroupPosts(postId, groupId, floor - 1, 30, 0, commentHandler);
    }

    @Override
    public void initListeners() {

    }

    final class CommentAdapter extends MultiTypeAdapter {

        CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Only view type 0 gets a holder; any other type returns null.
            switch (viewType) {
                case 0:
                    View root = inflater.inflate(R.layout.post_and_news_detail_folowers_comments, parent, false);
                    holder = new CommentHolder(root, LuckUserCommentFragment.this);
                    break;
            }
            return holder;
        }
    }

}
