/*
 * Shows a group's member list with paging. A user with the matching group powers can tick members
 * and then remove them or add them to the blacklist, and can search users by name. bindViews reads
 * the group id and basic info from the request extras, derives the allowed actions from
 * GroupPowerCache, then fetches the first page through initialCallback. Later pages arrive through
 * onPageRequested and loadMoreCallback, or through searchCallback while a search is active, and
 * each callback appends Member rows to the shared items list before calling refreshList. Ticked
 * member uids live in selectedIds: row clicks fill it, the delete and blacklist requests read it,
 * and the bottom action bar shows while it is non-empty.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.list.LoadMoreCallback;
import com.garvolio.infrastructure.ui.list.VisibleItemFinder;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.fragment.GroupInvitationFragment;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.GroupManagePower;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.garvolio.oops.group.widget.GroupBadge;
import com.garvolio.oops.search.SearchApi;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 饭团设置成员界面
 */
public class GroupSettingMembersFragment extends RefreshSwipeListFragment implements View.OnClickListener, LoadMoreCallback {

    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;
    RecyclerView recyclerView;
    private TextView deleteText;

    private TextView addBlacklistText;
    private View intervalLayout;
    private EditText searchInput;
    private ImageView searchImage;

    View actionBarLayout;

    private ImageView leftImage;

    private BasicGroupInfo groupInfo;

    /**
     * Backing list of rows. Type 1 is the invite row with null data and type 0 carries a Member;
     * the adapter renders from it and the delete handler removes from it.
     */
    List<TypedItem> items = null;
    private MemberAdapter adapter = null;
    /**
     * Stays 0 when the request has no group_transfer_model extra; every member, search, delete and
     * blacklist call sends this value as the group id.
     */
    private int groupId = 0;
    /**
     * Page length for the member query; onPageRequested also multiplies it by the page offset to
     * get the start index.
     */
    private int pageSize = 10;

    /**
     * Uids of ticked members, shared by the row holders, the action-bar toggle and both batch
     * requests; as a set, ticking the same uid twice cannot store it twice.
     */
    HashSet<Integer> selectedIds = new HashSet<Integer>();
    /**
     * While true, paging goes to SearchApi with searchText instead of the member query, and
     * resetPage leaves search mode instead of running the default reset.
     */
    private boolean searching = false;
    private String searchText = "";
    private int currentPage = 0;
    /**
     * Decides whether rows show a tick box or an arrow; onLoadData sets it to true and bindViews
     * lowers it when no powers are cached or both powers are missing.
     */
    private boolean selectable = true;

    PtrFrameLayout refreshFrame;

    private View listLayout;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_members, container, false);
    }

    @Override
    public final void onLoadData() {
        titleBar = getTitleBar();
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        // Built over the recycler so the action-bar code can ask for the first visible position.
        recyclerHelper = VisibleItemFinder.of(recyclerView);

        refreshFrame = (PtrFrameLayout) findViewInFragment(R.id.fragment_home_ptr_frame);

        listLayout = findViewInFragment(R.id.layList);
        actionBarLayout = findViewInFragment(R.id.layActionBar);

        addBlacklistText = (TextView) findViewInFragment(R.id.txtAddBlacklist);
        deleteText = (TextView) findViewInFragment(R.id.txtDel);

        intervalLayout = findViewInFragment(R.id.layInterval);
        searchInput = (EditText) findViewInFragment(R.id.et_search_input);
        searchInput.setHint("请输入用户名");
        searchImage = (ImageView) findViewInFragment(R.id.img_search);

        leftImage = (ImageView) titleBar.findViewById(R.id.leftImg);
        // findViewById returns null when the title bar has no leftImg, hence the guard; the click
        // reaches onClick, which calls resetPage.
        if (leftImage != null) {
            leftImage.setOnClickListener(new DelegatingClickListener(this));
        }

        // Reset here so a recreated view starts selectable before bindViews applies the powers.
        selectable = true;
        items = new ArrayList<TypedItem>();
        adapter = new MemberAdapter(getActivity());
        // Registers this fragment as the LoadMoreCallback, which is how onPageRequested gets
        // called for later pages.
        setupAdapter(items, adapter, this);
    }

    @Override
    public final void setListeners() {
        // All three buttons are routed to the onClick switch of this fragment.
        addBlacklistText.setOnClickListener(new DelegatingClickListener(this));
        deleteText.setOnClickListener(new DelegatingClickListener(this));
        searchImage.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity)getActivity()).hideKeyboard();
    }

    @Override
    public final void onPageRequested(int offset, int page) {
        currentPage = page;
        if (searching) {
            // Start index is pageSize times offset, so offset 3 starts at row 30; the search call
            // takes no page length.
            SearchApi.searchUser(searchText, pageSize * offset, groupId, loadMoreCallback);
        } else {
            GroupApi.queryMembers(groupId, pageSize * offset, pageSize, loadMoreCallback);
        }
    }

    @Override
    public final void bindViews() {
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Pull-to-refresh is turned off; more rows come only through load-more paging.
        setRefreshEnabled(false);

        // Only the group id is taken from the transfer model; the class loader is passed so the
        // custom parcelable can be rebuilt.
        GroupTransferModel gmodel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", ManagerGroupFragment.class.getClassLoader());
        if (gmodel != null) {
            groupId = gmodel.gid;
        }

        // May be null, in which case initialCallback adds no invite row.
        groupInfo = (BasicGroupInfo) delegate.getRequest().getParcelableExtra("basic_setting", GroupSettingMembersFragment.class.getClassLoader());

        // Powers are cached per group id; with none cached the page turns read-only and the action
        // bar is hidden.
        GroupManagePower power = GroupPowerCache.getInstance().getManagePower(groupId);
        if (power == null) {
            selectable = false;
            actionBarLayout.setVisibility(View.GONE);
        } else {
            // Runs only when a power is missing: the divider between the buttons goes, each
            // missing power hides its button, and with both missing nothing is selectable.
            // Example: remove_member 1 and set_black 0 leaves only the delete button and keeps
            // rows selectable.
            if (power.remove_member != 1 || power.set_black != 1) {
                intervalLayout.setVisibility(View.GONE);
                if (power.remove_member != 1) {
                    deleteText.setVisibility(View.GONE);
                }
                if (power.set_black != 1) {
                    addBlacklistText.setVisibility(View.GONE);
                }

                if (power.remove_member != 1 && power.set_black != 1) {
                    selectable = false;
                }
            }
        }

        titleBar.setTitleText(selectable ? AppRuntime.getResString(R.string.group_setting_member) : AppRuntime.getResString(R.string.group_member_list));
        loadMembers();
    }

    private void loadMembers() {
        // Always asks from start index 0 with initialCallback, which puts the invite row before
        // the members; resetPage clears items before calling it.
        GroupApi.queryMembers(groupId, 0, pageSize, initialCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                // The back arrow leaves search mode if a search is active, otherwise it runs the
                // default page reset.
                resetPage();
                break;
            case R.id.txtAddBlacklist:
                // Comma-joined ticked uids; a blank string means nothing is ticked, and the
                // request is then skipped without a message.
                String ids = getSelectedIdsString();
                if (!StringUtils.isBlank(ids)) {
                    try {
                        JsonHttpHandler<Resp> blacklistHandler = new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp data) {
                                // A dm_error of 0 counts as success. The list and the selection
                                // are left as they are after blacklisting.
                                String msg = data != null && data.dm_error == 0 ? "添加黑名单成功！" : "添加黑名单失败！";
                                ToastBuilder.with(AppRuntime.getAppContext())
                                        .setText(msg)
                                        .show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // The base failure handling runs first, then the failure toast.
                                super.onFailure(statusCode, headers, responseString, throwable);
                                ToastBuilder.with(AppRuntime.getAppContext())
                                        .setText("添加黑名单失败！")
                                        .show();
                            }
                        };
                        // Body fields: action add, the group id and the comma-joined uids as
                        // black_id.
                        JSONObject params = new JSONObject();
                        params.put("action", "add");
                        params.put("gid", groupId);
                        params.put("black_id", ids);
                        SignedHttpClient.getInstance().postJson(AppRuntime.getAppContext(), "api/fans/group/blacklist/set",
                                params.toJSONString(), blacklistHandler);
                    } catch (Exception e) {
                        // Exceptions while building or sending the request are only printed.
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.txtDel:
                String ids2 = getSelectedIdsString();
                if (!StringUtils.isBlank(ids2)) {
                    try {
                        // The current account's uid is sent along with the ids of the members to
                        // delete.
                        String uid = String.valueOf(AccountManager.getInstance().getUid());
                        JsonHttpHandler<Resp> deleteHandler = new JsonHttpHandler<Resp>() {
                            @Override
                            public void onOk(Resp data) {
                                String msg = data != null && data.dm_error == 0 ? "从该团删除成功！" : "从该团删除失败！";
                                ToastBuilder.with(AppRuntime.getAppContext())
                                        .setText(msg)
                                        .show();

                                // 删除成员
                                int size = items.size();
                                // Removes each row whose member is ticked. After a removal, i and
                                // size step back so the row that slid into slot i is not skipped.
                                // Example: rows A, B, C with B ticked: at i=1 B goes, i drops to
                                // 0, and the next pass checks C at index 1. The invite row has
                                // null data and is kept.
                                for (int i = 0; i < size; i++) {
                                    TypedItem ti = items.get(i);
                                    Member m = (Member) ti.getData();
                                    if (m != null && selectedIds.contains(m.uid)) {
                                        items.remove(ti);
                                        i--;
                                        size--;
                                    }
                                }

                                // Clearing before the refresh makes every rebound row show an
                                // empty tick box.
                                selectedIds.clear();
                                refreshList();
                                // 显示去掉底部的按钮
                                int selectedCount = selectedIds.size();
                                // selectedIds was just cleared, so the count is zero here and only
                                // the hide branch below can apply.
                                if (selectedCount > 0 && actionBarLayout.getVisibility() == View.GONE) {
                                    actionBarLayout.setVisibility(View.VISIBLE);
                                    int itemCount = recyclerView.getAdapter().getItemCount();
                                    int firstVisibleItem = recyclerHelper.findFirstVisibleItem();
                                    // Pads when the first visible row is the last row or later.
                                    // Example: 5 rows with the first visible at 4 gives 5 >= 5, so
                                    // the list frame gets a bottom margin of the action bar
                                    // height, stays above the bar, and scrolls back to that row.
                                    if (firstVisibleItem + 1 >= itemCount) {
                                        // 需要顶一下参数
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        lp.setMargins(0, 0, 0, (int) getActivity().getResources().getDimension(R.dimen.group_setting_members_actionbar_height));
                                        lp.addRule(RelativeLayout.ABOVE, R.id.layActionBar);
                                        refreshFrame.setLayoutParams(lp);
                                        refreshFrame.requestLayout();
                                        recyclerView.scrollToPosition(firstVisibleItem);
                                        // Records the padding so that hiding the bar knows to undo
                                        // it.
                                        actionBarPadded = true;
                                    }
                                } else if (selectedCount <= 0 && actionBarLayout.getVisibility() == View.VISIBLE) {
                                    actionBarLayout.setVisibility(View.GONE);
                                    // The margin is reset to zero only if padding was applied
                                    // earlier.
                                    if (actionBarPadded) {
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        lp.setMargins(0, 0, 0, 0);
                                        lp.addRule(RelativeLayout.ABOVE, R.id.layActionBar);
                                        refreshFrame.setLayoutParams(lp);
                                        refreshFrame.requestLayout();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                ToastBuilder.with(AppRuntime.getAppContext())
                                        .setText("从该团删除失败！")
                                        .show();
                            }
                        };
                        JSONObject params = new JSONObject();
                        // Body fields: group id, own uid and the comma-joined ids as member_id.
                        params.put("gid", groupId);
                        params.put("uid", uid);
                        params.put("member_id", ids2);
                        SignedHttpClient.getInstance().postJson(AppRuntime.getAppContext(), "api/fans/group/member/delete",
                                params.toJSONString(), deleteHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.img_search:
                String search = searchInput.getText().toString();
                if (StringUtils.isBlank(search)) {
                    ToastBuilder.with(getActivity())
                            .setText("请输入搜索关键字")
                            .show();
                } else {
                    // Search mode is set before the request so that later pages from
                    // onPageRequested also search. The items are cleared so the results replace
                    // the whole list, including the invite row.
                    searching = true;
                    searchText = search;
                    loadingView.showLoading();
                    items.clear();
                    // First search page, from start index 0, handled by searchCallback.
                    SearchApi.searchUser(search, 0, groupId, searchCallback);
                }
                break;
        }
    }

    JsonHttpHandler<MemberQuery> loadMoreCallback = new JsonHttpHandler<MemberQuery>() {

        @Override
        public void onOk(MemberQuery data) {
            // Null data or an empty list adds nothing, but the list is still refreshed.
            if (data != null) {
                List<Member> list = data.member_list;
                if (list != null && list.size() > 0) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        Member m = list.get(i);
                        if (m != null) {
                            items.add(new TypedItem(0, m));
                        }
                    }
                }
            }
            refreshList();
        }

        @Override
        public void onProcessFinish(boolean success) {
            super.onProcessFinish(success);
            // Success passes on to reloadMore and failure to resetMore, both inherited from the
            // list base class.
            if (success) {
                reloadMore();
            } else {
                resetMore();
            }
        }
    };

    JsonHttpHandler<MemberQuery> initialCallback = new JsonHttpHandler<MemberQuery>() {

        @Override
        public boolean isNullResult(MemberQuery data) {
            List<Member> list = data.member_list;
            return list == null || list.size() <= 0;
        }

        @Override
        public void onOk(MemberQuery data) {
            // The invite row is added first, and only when basic group info came with the request.
            if (groupInfo != null) {
                // 添加邀请新成员进饭团的按钮
                items.add(new TypedItem(1, null));
            }

            List<Member> list = data.member_list;
            if (list != null && list.size() > 0) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    Member m = list.get(i);
                    if (m != null) {
                        items.add(new TypedItem(0, m));
                    }
                }
            }
            // Load-more starts only after the first page has been appended.
            loadMore();
            refreshList();
        }

        @Override
        protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
            return GroupSettingMembersFragment.this;
        }

        @Override
        public void clickForRefresh() {
            bindViews();
        }
    };

    JsonHttpHandler<MemberQuery> searchCallback = new JsonHttpHandler<MemberQuery>() {

        @Override
        public void onOk(MemberQuery data) {
            if (data != null) {
                List<Member> list = data.member_list;
                if (list != null) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        Member m = list.get(i);
                        if (m != null) {
                            items.add(new TypedItem(0, m));
                        }
                    }
                }
            }
            loadMore();
            refreshList();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            super.onSuccess(statusCode, headers, responseString);
            loadingView.hideAll();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // On failure the list, cleared when the search began, is redrawn empty, and a toast
            // reports it.
            super.onFailure(statusCode, headers, responseString, throwable);
            loadingView.hideAll();
            refreshList();
            ToastBuilder.with(AppRuntime.getAppContext())
                    .setText("搜索失败！")
                    .show();
        }
    };

    @Override
    public final void resetPage() {
        if (searching) {
            ((BaseActivity)getActivity()).hideKeyboard();
            searching = false;
            loadingView.showLoading();
            items.clear();
            searchInput.setText("");
            loadMembers();
        } else {
            // Outside search mode the inherited reset applies.
            super.resetPage();
        }
    }

    /**
     * Joins ticked uids with commas in the set's iteration order, which HashSet leaves
     * unspecified. Example: {7, 12} may give "7,12"; an empty selection gives "", which callers
     * treat as blank.
     */
    private String getSelectedIdsString() {
        int count = selectedIds.size();
        if (count <= 0) {
            return "";
        }

        Iterator<Integer> itor = selectedIds.iterator();
        String ids = "";
        while (itor.hasNext()) {
            int id = itor.next();
            ids += id + ",";
        }

        // Drops the comma left after the last id.
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    public final void refreshList() {
        // The first call attaches the adapter with the items list; later calls redraw all rows.
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    VisibleItemFinder recyclerHelper;
    /**
     * True once the list frame got the bottom margin, so hiding the action bar knows to restore a
     * zero margin.
     */
    boolean actionBarPadded = false;

    /**
     * Maps TypedItem type 0 to member rows and type 1 to the invite row.
     */
    private final class MemberAdapter extends MultiTypeAdapter {

        public MemberAdapter(Context c) {
            super(c);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Any other view type returns a null holder.
            switch (viewType) {
                case 0:
                    View v = inflater.inflate(R.layout.group_setting_members_holder, parent, false);
                    holder = new MemberViewHolder(v);
                    break;
                case 1:
                    View inviteView = inflater.inflate(R.layout.group_members_invitate_holder, parent, false);
                    holder = new InviteViewHolder(inviteView);
            }
            return holder;
        }

        /**
         * Keeps the last bound Member so that clicks act on the right uid.
         */
        private final class MemberViewHolder extends BaseViewHolder implements View.OnClickListener {

            private Context context;
            private SimpleDraweeView photoView;
            private TextView nicknameText;
            private TextView contributionText;
            private TextView activeText;
            private ImageView chooseImage;
            private ImageView rightPicImage;
            private ImageView levelImage;
            private TextView signDayText;
            private GroupBadge badge;

            private Member member;

            public MemberViewHolder(View itemView) {
                super(itemView);
                // A click on the row outside the tick box goes to the default branch of onClick
                // and opens that member's page.
                itemView.setOnClickListener(new DelegatingClickListener(this));
                context = itemView.getContext();

                photoView = (SimpleDraweeView) itemView.findViewById(R.id.imgUser);
                nicknameText = (TextView) itemView.findViewById(R.id.txtNickname);
                contributionText = (TextView) itemView.findViewById(R.id.txtContribution);
                activeText = (TextView) itemView.findViewById(R.id.txtActive);
                chooseImage = (ImageView) itemView.findViewById(R.id.imgChoose);
                rightPicImage = (ImageView) itemView.findViewById(R.id.imgRightPic);
                levelImage = (ImageView) itemView.findViewById(R.id.imgLevel);
                signDayText = (TextView) itemView.findViewById(R.id.txtSignUpDay);
                badge = (GroupBadge) itemView.findViewById(R.id.layGroupBadge);
            }

            @Override
            public final void bindData(Object item, int position) {
                // Items that are not a Member are ignored, and the holder keeps its previous
                // content.
                if (item != null && item instanceof Member) {
                    member = (Member) item;

                    ImageLoader.displayFileAuto(photoView, member.photo_pic);
                    nicknameText.setText(member.nick);
                    contributionText.setText("贡献: " + member.contribution);
                    activeText.setText("活跃: " + member.activity);
                    signDayText.setVisibility(View.VISIBLE);
                    signDayText.setText("连续签到: " + member.signDay + "天");
                    levelImage.setImageResource(CommonUtils.getUserLevelDrawable(member.level));
                    // The badge shows only when the member has a team type.
                    if (StringUtils.isNotBlank(member.team_type)) {
                        badge.setVisibility(View.VISIBLE);
                        badge.bindBadge(member.team_type, member.team_name);
                    } else {
                        badge.setVisibility(View.GONE);
                    }

                    // In selectable mode the tick box shows, with its image taken from selectedIds
                    // because recycled rows must reflect the current selection; otherwise the
                    // arrow shows.
                    if (selectable) {
                        rightPicImage.setVisibility(View.GONE);
                        chooseImage.setVisibility(View.VISIBLE);
                        if (selectedIds.contains(member.uid)) {
                            chooseImage.setImageResource(R.drawable.global_select_red);
                        } else {
                            chooseImage.setImageResource(R.drawable.group_member_choose);
                        }

                        // The listener is set again on every bind and routes to the imgChoose
                        // case.
                        chooseImage.setOnClickListener(new DelegatingClickListener(this));
                    } else {
                        rightPicImage.setVisibility(View.VISIBLE);
                        chooseImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public final void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgChoose:
                        // The group leader and the viewer's own entry cannot be ticked; each gets
                        // a toast, and the selection stays as it was.
                        if (member.is_admin == 1) {
                            ToastBuilder.with(getActivity())
                                    .setText("不能对团长做操作")
                                    .show();
                        } else if (member.uid == AccountManager.getInstance().getUid()) {
                            ToastBuilder.with(getActivity())
                                    .setText("不能对自己做操作")
                                    .show();
                        } else {
                            // Toggles the uid in selectedIds and swaps the tick image to match.
                            if (selectedIds.contains(member.uid)) {
                                chooseImage.setImageResource(R.drawable.group_member_choose);
                                selectedIds.remove(member.uid);
                            } else {
                                chooseImage.setImageResource(R.drawable.global_select_red);
                                selectedIds.add(member.uid);
                            }

                            int selectedCount = selectedIds.size();
                            // The first tick shows the action bar; if the list shows its last row,
                            // the frame gets the bar height as a bottom margin and scrolls back.
                            // The last untick hides the bar and removes that margin.
                            if (selectedCount > 0 && actionBarLayout.getVisibility() == View.GONE) {
                                actionBarLayout.setVisibility(View.VISIBLE);
                                int itemCount = recyclerView.getAdapter().getItemCount();
                                int firstVisibleItem = recyclerHelper.findFirstVisibleItem();
                                if (firstVisibleItem + 1 >= itemCount) {
                                    // 需要顶一下参数
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    lp.setMargins(0, 0, 0, (int) getActivity().getResources().getDimension(R.dimen.group_setting_members_actionbar_height));
                                    lp.addRule(RelativeLayout.ABOVE, R.id.layActionBar);
                                    refreshFrame.setLayoutParams(lp);
                                    refreshFrame.requestLayout();
                                    recyclerView.scrollToPosition(firstVisibleItem);

                                    actionBarPadded = true;
                                }
                            } else if (selectedCount <= 0 && actionBarLayout.getVisibility() == View.VISIBLE) {
                                actionBarLayout.setVisibility(View.GONE);
                                if (actionBarPadded) {
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    lp.setMargins(0, 0, 0, 0);
                                    lp.addRule(RelativeLayout.ABOVE, R.id.layActionBar);
                                    refreshFrame.setLayoutParams(lp);
                                    refreshFrame.requestLayout();
                                }
                            }
                        }
                        break;
                    default:
                        // Any other click on the row opens the member's studio page for their uid.
                        AppNavigator.openMineStudio(context, member.uid);
                        break;
                }
            }
        }

        /**
         * Holder for the single invite row.
         */
        private final class InviteViewHolder extends BaseViewHolder implements View.OnClickListener {

            public InviteViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new DelegatingClickListener(this));
            }

            @Override
            public final void bindData(Object item, int position) {

            }

            @Override
            public final void onClick(View v) {
                // 打开邀请好友入团的界面
                if (groupInfo != null) {
                    // Pushes the invitation page with the group's basic info as its parcel data.
                    RequestFragment rf = new RequestFragment();
                    rf.putParcelableData(groupInfo);
                    rf.setClassName(GroupInvitationFragment.class);
                    startFragment(rf);
                }
            }
        }
    }
}
