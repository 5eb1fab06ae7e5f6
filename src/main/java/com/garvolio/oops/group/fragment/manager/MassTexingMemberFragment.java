/*
 * Shows the members of one mass-texting group team as a tappable list, where each row opens that
 * member's studio page. With no team id it shows the whole group instead. onLoadData reads the ids
 * and team name from the launching request, and bindViews sends one of two queries depending on
 * the team id. For the whole group, the first page of 10 is fetched directly and later pages come
 * through the base class's load-more mechanism, with this fragment supplying the page request and
 * the stop condition. A team's member list arrives in one response and never pages.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshListFragment;
import com.garvolio.infrastructure.ui.list.LoadCondition;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.GroupTeam;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发分组的成员列表
 */
public class MassTexingMemberFragment extends RefreshListFragment
        implements LoadCondition, LoadMoreCallback {
    TitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;

    private MassTexingMemberAdapter adapter;
    List<TypedItem> memberItems;

    int gid;
    int teamId;
    String teamName;
    /**
     * Set only by the whole-group query. It stays 0 for a team, which makes canLoadMore false from
     * the start.
     */
    private int totalCount;
    private int pageSize = 10;
    private GroupTeam groupTeam;

    @Override
    public void onLoadData() {
        titleBar = getTitleBar();
        recyclerView = getRecyclerView();
        setRefreshEnabled(false);
        loadingView = getLoadingView();
        memberItems = new ArrayList<>();
        adapter = new MassTexingMemberAdapter(getActivity());
        // Missing extras leave gid and teamId at 0, and a teamId of 0 selects the whole-group
        // query in bindViews.
        gid = delegate.getRequest().getIntExtra("gid", 0);
        teamId = delegate.getRequest().getIntExtra("teamId", 0);
        teamName = delegate.getRequest().getStringExtra("teamName");
        // This fragment is passed as the load condition, so canLoadMore below decides whether more
        // pages are asked for.
        setupAdapter(memberItems, adapter, this);
        setLoadMoreListener(this);
    }

    @Override
    public void bindViews() {
        // The loading view stays visible until whichever request was sent succeeds or fails.
        loadingView.showLoading();
        titleBar.setTitleText(teamName + "成员列表");
        // teamId 0 means the whole group. The first page (offset 0, 10 members) is fetched and the
        // total count recorded so paging can continue.
        if (teamId == 0) {
            GroupApi.queryMembers(gid, 0, pageSize, new JsonHttpHandler<MemberQuery>() {
                @Override
                public void onOk(MemberQuery query) {
                    List<Member> list = query.member_list;
                    totalCount = query.member_all_cnt;
                    for (int i = 0, len = list.size(); i < len; i++) {
                        Member member = list.get(i);
                        memberItems.add(new TypedItem(member));
                    }
                    adapter.setItems(memberItems);
                    recyclerView.setAdapter(adapter);
                    // Asks the base class for the next page right after the first one is shown.
                    loadMore();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    super.onSuccess(statusCode, headers, res);
                    loadingView.hideAll();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    loadingView.hideAll();
                }
            });
        } else {
            GroupApi.queryTeam(gid, teamId, new JsonHttpHandler<GroupTeamQuery>() {
                @Override
                public void onOk(GroupTeamQuery groupTeamQuery) {
                    groupTeam = groupTeamQuery.group_team;
                    // The team's whole member list arrives in this one response. totalCount is not
                    // set here, so no further pages are requested.
                    List<Member> list = groupTeam.member_list;
                    for (int i = 0, len = list.size(); i < len; i++) {
                        Member member = list.get(i);
                        memberItems.add(new TypedItem(member));
                    }
                    adapter.setItems(memberItems);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    super.onSuccess(statusCode, headers, res);
                    loadingView.hideAll();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    loadingView.hideAll();
                }
            });
        }
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onPageRequested(int page, int totalCount) {
        // The offset is page times pageSize, e.g. page 1 asks for members 10 to 19 and page 2 for
        // 20 to 29. The totalCount parameter hides the field and is not used.
        GroupApi.queryMembers(gid, page * pageSize, pageSize, memberQueryCallback);
    }

    @Override
    public boolean canLoadMore() {
        // Paging stops once the loaded rows reach the server's total. With 25 members the list
        // grows 10, 20, 25 and then stops.
        return memberItems.size() < totalCount;
    }

    /**
     * Appends each further page. A null response, an empty list or a null member adds nothing, but
     * the adapter is still refreshed.
     */
    JsonHttpHandler<MemberQuery> memberQueryCallback = new JsonHttpHandler<MemberQuery>() {
        @Override
        public void onOk(MemberQuery query) {
            if (query != null) {
                List<Member> list = query.member_list;
                if (list != null && list.size() > 0) {
                    for (int i = 0, len = list.size(); i < len; i++) {
                        Member member = list.get(i);
                        if (member != null) {
                            memberItems.add(new TypedItem(0, member));
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            // Success calls reloadMore and failure calls resetMore, so the base class can update
            // its load-more state.
            if (success) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    /**
     * 成员列表的适配器
     */
    private final class MassTexingMemberAdapter extends MultiTypeAdapter {

        public MassTexingMemberAdapter(Context context) {
            super(context);
        }

        /**
         * Every view type gets the same member row layout and holder.
         */
        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.group_mass_texing_team_member_holder,
                    parent, false);
            return new MassTexingMemberHolder(view);
        }

        /**
         * 成员列表的holder
         */
        private final class MassTexingMemberHolder extends BaseViewHolder
                implements View.OnClickListener {
            private SimpleDraweeView avatarView;
            private TextView nameText;
            private Member member;

            /**
             * The whole row is the click target, and a tap opens the bound member's studio page by
             * uid.
             */
            public MassTexingMemberHolder(View itemView) {
                super(itemView);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.imgLogo);
                nameText = (TextView) itemView.findViewById(R.id.txtName);
                itemView.setOnClickListener(new DelegatingClickListener(this));
            }

            @Override
            public void bindData(Object item, int position) {
                // Items that are null or not a Member are skipped, and the row keeps its previous
                // content.
                if (item == null || !(item instanceof Member)) {
                    return;
                }
                member = (Member) item;
                ImageLoader.displayFileAuto(avatarView, member.photo_pic);
                nameText.setText(member.nick);
            }

            @Override
            public void onClick(View v) {
                AppNavigator.openMineStudio(itemView.getContext(), member.uid);
            }
        }
    }

}
