/*
 * Lets a group manager choose how long new members must wait after joining before they may post.
 * The wait is one of four fixed options in hours: 0, 0.5, 1 or 12. bindViews fills a RecyclerView
 * with these options and then queries the group's current limit. The shared postLimit field
 * decides which row shows the red check. Tapping a row stores its limit in postLimit and rebinds
 * every row, and the title bar's save text posts gid and postLimit to the server.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.NewUserPost;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 新团员发帖权限
 *
 */
public class GroupSettingPostFragment extends BaseSwipeFragment {

    private GroupManagerTitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private View bottomBar;

    /**
     * Created in onLoadingShow and filled in bindViews, so bindViews must run after onLoadingShow
     * or these are null.
     */
    private List<TypedItem> items = null;
    private PostLimitAdapter adapter = null;

    private int gid = 0;
    /**
     * Hours a new member must wait. Each option's limit is compared to it by exact float equality.
     * A value that matches no option, such as 2, leaves every row unchecked but is still the value
     * saved.
     */
    private float postLimit = 0.5F; //新团员限制，获取列表时返回  用户点击保存的时候也传此字段

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_recyclerview, container, false);
    }

    @Override
    public void onLoadingStart() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        recyclerView = (RecyclerView) findViewInFragment(R.id.recyclerView);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        bottomBar = findViewInFragment(R.id.layBottomAction);
    }

    /**
     * Builds the empty list and adapter that bindViews fills. The bottom action bar is hidden
     * because saving goes through the title bar's right text instead.
     */
    @Override
    public void onLoadingShow() {
        items = new ArrayList<>();
        adapter = new PostLimitAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingHide() {
        titleBar.setRightText("保存", saveClickListener);
    }


    /**
     * Posts the current postLimit, for example 12.0 after tapping the 12-hour row, and reports the
     * outcome only by toast. A reply that is missing or carries a non-zero dm_error counts as a
     * failure.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int gid = GroupSettingPostFragment.this.gid;
                float postLimit = GroupSettingPostFragment.this.postLimit;
                JsonHttpHandler handler = new JsonHttpHandler<Resp>() {
                    @Override
                    public void onOk(Resp resp) {
                        String prompt = "修改成功！";
                        if (resp == null || resp.dm_error != 0) {
                            prompt = "修改失败！";
                        }
                        ToastBuilder.with(AppRuntime.getAppContext()).setText(prompt).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                        super.onFailure(statusCode, headers, errorResponse, throwable);
                        ToastBuilder.with(AppRuntime.getAppContext()).setText("修改失败！").show();
                    }
                };

                JSONObject postData = new JSONObject();
                postData.put("gid", gid);
                postData.put("new_user_post_limit", postLimit);

                SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/new_user_post/set", postData.toJSONString(), handler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };



    @Override
    public void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_post_limit));
        titleBar.setLeftImgVisible(View.VISIBLE);

        // Takes gid from the request's GroupTransferModel. Without one, gid stays 0 for both the
        // query and the save.
        GroupTransferModel model = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", ManagerGroupFragment.class.getClassLoader());
        if(model != null) {
            gid = model.gid;
        }

        // The options are built locally, so the list appears at once with the 0.5 default checked.
        // The query below only moves the check.
        loadingView.hideAll();

        // Every option uses view type 1. createItemViewHolder ignores the type and builds the same
        // holder for each row.
        items.add(new TypedItem(1, new PostLimitOption("无限制", 0.0F)));
        items.add(new TypedItem(1, new PostLimitOption("入团半个小时才允许发帖（默认）", 0.5F)));
        items.add(new TypedItem(1, new PostLimitOption("入团一小时才允许发帖", 1F)));
        items.add(new TypedItem(1, new PostLimitOption("入团12小时才允许发帖", 12F)));
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        int gid = this.gid;
        JsonHttpHandler handler = new JsonHttpHandler<NewUserPost>() {

            @Override
            public void onOk(NewUserPost newUserPost) {
                // Without a reply body, postLimit keeps its current value. Rebinding all rows then
                // moves the check to the row whose limit equals it.
                if(newUserPost != null) {
                    postLimit = newUserPost.new_user_post_limit;
                }

                adapter.notifyDataSetChanged();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The loading view is already hidden before the query starts, and this hides it
                // again after a successful reply.
                loadingView.hideAll();
            }
        };

        CommonParams params = new CommonParams();
        params.put("gid", gid);
        SignedHttpClient.create().get("api/fans/group/new_user_post/query", params, handler);
    }

    private final class PostLimitAdapter extends MultiTypeAdapter {

        public PostLimitAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.group_setting_post_holder, parent, false);
            return new PostLimitHolder(v);
        }

        private final class PostLimitHolder extends BaseViewHolder implements View.OnClickListener {

            private PostLimitOption option;
            private TextView titleView;
            private ImageView checkView;

            public PostLimitHolder(View itemView) {
                super(itemView);
                // A click anywhere on the row goes through DelegatingClickListener to this
                // holder's onClick.
                itemView.setOnClickListener(new DelegatingClickListener(this));

                titleView = (TextView) itemView.findViewById(R.id.txtTitle);
                checkView = (ImageView) itemView.findViewById(R.id.imgChoose);
            }

            @Override
            public void bindData(Object data, int position) {
                // Data that is not a PostLimitOption leaves the holder's views and option
                // unchanged.
                if(data != null && data instanceof PostLimitOption) {
                    option = (PostLimitOption) data;
                    titleView.setText(option.title);

                    // Exact equality works for these options because 0, 0.5, 1 and 12 are held
                    // exactly as floats.
                    if(option.limit == postLimit) {
                        checkView.setImageResource(R.drawable.global_select_red);
                    }
                    else {
                        checkView.setImageResource(0);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // The selection lives only in the fragment's postLimit. Notifying the whole
                // adapter rebinds every row, so the old check clears and the new one appears.
                postLimit = option.limit;
                GroupSettingPostFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * One selectable row: the label that is shown and the wait in hours that is sent as
     * new_user_post_limit.
     */
    private final class PostLimitOption {

        public String title;
        public float limit;

        public PostLimitOption(String title, float limit) {
            this.title = title;
            this.limit = limit;
        }
    }
}
