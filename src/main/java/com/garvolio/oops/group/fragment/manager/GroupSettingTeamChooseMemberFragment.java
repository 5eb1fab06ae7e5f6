/*
 * Lets the user pick up to a capped number of people for a group team and returns them to the
 * calling screen. bindViews reads the group id, and loadMembers fetches the first page of group
 * members through initialCallback. Scrolling appends a loading row and fetches later pages through
 * loadMoreCallback. The search button swaps the list for user search results from searchCallback.
 * All three callbacks append rows to the shared items list and call refreshAdapter, and the
 * searching flag decides which API later pages use and what resetPage does. Confirm packs
 * chosenMembers into a RequestFragment and closes the screen.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.EndlessScrollListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.LoadingViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.Member;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.garvolio.oops.group.widget.GroupBadge;
import com.garvolio.oops.search.SearchApi;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSettingTeamChooseMemberFragment extends VerticalSlideFragment implements View.OnClickListener {

    private CancelTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Shared backing list for the adapter. It is created in onLoadingShow, so it must exist before
     * any callback appends to it. Search and reset clear it.
     */
    private List<TypedItem> items = null;
    private MemberAdapter adapter = null;
    private int groupId = 0;
    private int pageSize = 10;
    /**
     * Chosen members keyed by uid, so ticking the same uid again cannot add a duplicate. The
     * values become the result list on confirm.
     */
    private HashMap<Integer, Member> chosenMembers = new HashMap<Integer, Member>();
    /**
     * Set by a search and cleared by resetPage. While true, later pages come from SearchApi
     * instead of GroupApi.
     */
    private boolean searching = false;
    /**
     * Index of the loading row as reported by onLoadMore. loadMoreCallback removes the row at this
     * index.
     */
    private int lastPosition = 0;
    /**
     * The placeholder row appended most recently. loadMoreCallback compares it by identity to tell
     * whether the list was replaced while a request was in flight.
     */
    private TypedItem loadingItem = null;
    /**
     * Recomputed on each load-more success. When true, that response's members are dropped.
     */
    private boolean loadMoreStale = false;
    private String searchText = "";
    /**
     * Read from the "maxnum" extra, which defaults to 0. With 0, every tick is refused, because a
     * size of 0 is already >= 0.
     */
    private int maxNum = 0;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater li, ViewGroup container) {
        return li.inflate(R.layout.fragment_group_setting_team_choose_member, container, false);
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
        searchEdit = (EditText) findViewInFragment(R.id.edtSearch);
        searchButton = (TextView) findViewInFragment(R.id.txtSearchBtn);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setCancelText("取消");
        titleBar.setTitleText("添加成员");
        items = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public final void onLoadingHide() {
        searchButton.setOnClickListener(new DelegatingClickListener(this));
        titleBar.setConfirmButton("保存", this);
        RecyclerView.OnScrollListener onScrollListener = new EndlessScrollListener() {
            @Override
            public final void loadNextPage() {
                // View type 2 matches the loading holder built in createItemViewHolder.
                loadingItem = new TypedItem(2, "");
                items.add(loadingItem);
            }

            @Override
            public final void onLoadMore(int current_page, int lastPostion) {
                lastPosition = lastPostion;
                if(searching){
                    // The offset is pageSize times the page number. For current_page 1 it is 10,
                    // just after the first page, which is fetched at offset 0 with size 10. The
                    // search call takes no page size here.
                    SearchApi.searchUser(searchText, pageSize * current_page, groupId, loadMoreCallback);
                }else {
                    GroupApi.queryMembers(groupId, pageSize * current_page, pageSize, loadMoreCallback);
                }
            }
        };
        recyclerView.setOnScrollListener(onScrollListener);
    }

    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the soft keyboard, which the search field may have opened, when the view goes
        // away.
        hideKeyboard();
    }

    @Override
    public final void bindViews() {
        // Missing extra leaves groupId at 0.
        groupId = delegate.getRequest().getIntExtra("group_id",0);
        loadMembers();
    }

    private void loadMembers(){
        // maxNum is re-read on every load, including the reload after a search is reset.
        maxNum = delegate.getRequest().getIntExtra("maxnum", 0);
        loadingView.showLoading();
        GroupApi.queryMembers(groupId, 0, pageSize, initialCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The result order follows HashMap iteration, not the order in which members were
            // ticked.
            case R.id.confirm:
                RequestFragment rf = new RequestFragment();
                rf.putParcelableList(new ArrayList<Member>(chosenMembers.values()));
                showFragmentAt(-1, rf);
                setTabIndex(ControlCenter.Action.CLOSE);
                break;
            case R.id.cancel:
                delegate.cancel();
                setTabIndex(ControlCenter.Action.CLOSE);
                break;
            case R.id.txtSearchBtn:
                String text = searchEdit.getText().toString();
                // Blank input shows a hint and sends no request.
                if(StringUtils.isBlank(text)){
                    ToastBuilder.with(getActivity()).setText("请输入搜索关键字").show();
                    break;
                }
                searching = true;
                searchText = text;
                loadingView.showLoading();
                items.clear();
                // Picks made before the search are dropped along with the rows. The search then
                // starts again at offset 0.
                chosenMembers.clear();
                SearchApi.searchUser(text, 0, groupId, searchCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public final void resetPage() {
        // After a search, reset returns to the plain member list: it clears rows and the field,
        // then reloads from offset 0. Otherwise the default reset runs.
        if(searching){
            hideKeyboard();
            searching = false;
            loadingView.showLoading();
            items.clear();
            searchEdit.setText("");
            loadMembers();
        }else{
            super.resetPage();
        }
    }

    /**
     * The first call creates the adapter and attaches it with items. Later calls only signal a
     * data change.
     */
    public final void refreshAdapter(){
        if(adapter == null) {
            adapter = new MemberAdapter(getActivity());
        }
        if(recyclerView.getAdapter() == null){
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private final class MemberAdapter extends MultiTypeAdapter{

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            View view;
            switch (viewType){
                case 1:
                    view = inflater.inflate(R.layout.group_setting_members_holder, parent, false);
                    viewHolder = new MemberHolder(view);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.common_loading_more, parent, false);
                    viewHolder = new LoadingViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        private final class MemberHolder extends BaseViewHolder{
            private SimpleDraweeView avatar;
            private TextView nicknameText;
            private TextView contributionText;
            private TextView activityText;
            private ImageView chooseIcon;
            private ImageView levelIcon;
            private GroupBadge badge;
            private Member member;

            public MemberHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.imgUser);
                nicknameText = (TextView) itemView.findViewById(R.id.txtNickname);
                contributionText = (TextView) itemView.findViewById(R.id.txtContribution);
                activityText = (TextView) itemView.findViewById(R.id.txtActive);
                chooseIcon = (ImageView) itemView.findViewById(R.id.imgChoose);
                levelIcon = (ImageView) itemView.findViewById(R.id.imgLevel);
                badge = (GroupBadge) itemView.findViewById(R.id.layGroupBadge);
            }

            /**
             * Toggles the bound member. Un-ticking is always allowed, but ticking stops at the
             * cap. For example, with maxNum 3 and three members chosen, a fourth tap only shows a
             * toast.
             */
            View.OnClickListener chooseClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // member is whichever item this holder was bound to last, so the toggle
                    // follows recycling.
                    if(chosenMembers.containsKey(member.uid)){
                        chooseIcon.setImageResource(R.drawable.group_member_choose);
                        chosenMembers.remove(member.uid);
                    }else if(chosenMembers.size() >= maxNum){
                        ToastBuilder.with(getActivity()).setText("最多只能选择："+ maxNum +" 成员").show();
                    }
                    else{
                        chooseIcon.setImageResource(R.drawable.global_select_red);
                        chosenMembers.put(member.uid, member);
                    }
                }
            };

            @Override
            public final void bindData(Object item, int position) {
                if(item != null && item instanceof Member){
                    member = (Member) item;
                    ImageLoader.displayFileAuto(avatar, member.photo_pic);
                    nicknameText.setText(member.nick);
                    contributionText.setText("贡献: " + member.contribution);
                    activityText.setText("活跃: " + member.activity);
                    // The icon is set from chosenMembers on every bind, so a recycled holder never
                    // keeps a previous row's tick.
                    if(chosenMembers.containsKey(member.uid)){
                        chooseIcon.setImageResource(R.drawable.global_select_red);
                    }else{
                        chooseIcon.setImageResource(R.drawable.group_member_choose);
                    }
                    chooseIcon.setOnClickListener(new DelegatingClickListener(chooseClickListener));
                    levelIcon.setImageResource(CommonUtils.getUserLevelDrawable(member.level));
                    // The team badge is shown only when team_type is not blank, and is hidden
                    // otherwise.
                    if(StringUtils.isNotBlank(member.team_type)){
                        badge.setVisibility(View.VISIBLE);
                        badge.bindBadge(member.team_type, member.team_name);
                    }else {
                        badge.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Handles the first page. Success and failure both hide the loading view before or alongside
     * onOk.
     */
    JsonHttpHandler<MemberQuery> initialCallback = new JsonHttpHandler<MemberQuery>(){
        @Override
        public final void onSuccess(int statusCode, Header[] headers, String json) {
            super.onSuccess(statusCode, headers, json);
            loadingView.hideAll();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            loadingView.hideAll();
        }

        @Override
        public final void onOk(MemberQuery data) {
            // A null body shows a timeout error and leaves the adapter unrefreshed.
            if(data == null){
                loadingView.showError(LoadingAndNoneView.ErrorType.NET_IO, "请求超时", null);
            }else {
                List<Member> members = data.member_list;
                if (members != null && members.size() > 0) {
                    int count = members.size();
                    for (int i = 0; i < count; i++) {
                        Member member = members.get(i);
                        if (member != null) {
                            items.add(new TypedItem(1, member));
                        }
                    }
                }
                refreshAdapter();
            }
        }
    };

    JsonHttpHandler<MemberQuery> loadMoreCallback = new JsonHttpHandler<MemberQuery>() {
        @Override
        public final void onSuccess(int statusCode, Header[] headers, String json) {
            // The response counts as stale if the captured index is out of range, or the row there
            // is not this loadingItem object. For example, if the loading row sat at index 10 of
            // 11 rows and a search then cleared items, the size is 0 and 10 >= 0. The flag is set
            // before super.onSuccess, so onOk sees the value for this response.
            loadMoreStale = lastPosition >= items.size() || items.get(lastPosition) != loadingItem;
            super.onSuccess(statusCode, headers, json);
            // Removes the loading row appended by loadNextPage, at the index captured in
            // onLoadMore, unless the list was replaced meanwhile.
            if(!loadMoreStale) {
                items.remove(lastPosition);
            }
        }

        @Override
        public final void onOk(MemberQuery data) {
            // Null or stale responses add nothing. The adapter is still refreshed, so a removed
            // loading row disappears from view.
            if(data != null && !loadMoreStale) {
                List<Member> members = data.member_list;
                if (members != null && members.size() > 0) {
                    int count = members.size();
                    for (int i = 0; i < count; i++) {
                        Member member = members.get(i);
                        if (member != null) {
                            items.add(new TypedItem(1, member));
                        }
                    }
                }
            }
            refreshAdapter();
        }
    };

    /**
     * Fills the list after a search has cleared it. Unlike initialCallback, a null body shows no
     * error, just an empty list.
     */
    JsonHttpHandler<MemberQuery> searchCallback = new JsonHttpHandler<MemberQuery>(){
        @Override
        public final void onSuccess(int statusCode, Header[] headers, String json) {
            super.onSuccess(statusCode, headers, json);
            loadingView.hideAll();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            loadingView.hideAll();
        }

        @Override
        public final void onOk(MemberQuery data) {
            if(data != null) {
                List<Member> members = data.member_list;
                if (members != null) {
                    int count = members.size();
                    for (int i = 0; i < count; i++) {
                        Member member = members.get(i);
                        if (member != null) {
                            items.add(new TypedItem(1, member));
                        }
                    }
                }
            }
            refreshAdapter();
        }
    };

    /**
     * Hides the keyboard using the focused view's window token. It does this only when the
     * window's soft input mode is not already the hidden state and some view has focus.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
