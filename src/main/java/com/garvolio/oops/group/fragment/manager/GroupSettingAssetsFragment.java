/*
 * Shows and changes a group's shared-assets setting, a two-way flag held as 1 or 0 in
 * publicProperty. bindViews reads the group id from the request, shows the loading view and
 * queries the current value; mHttpHandler then stores it and marks the matching option. Taps on
 * either option's row or image change only the local value and marks. Nothing is sent until the
 * title bar's "完成" text posts gid and public_property. onLoadingStart looks up the views that
 * bindViews and onLoadingHide use, so it has to run first.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupPublicProperty;

import cz.msebera.android.httpclient.Header;

//圈子设置-资产共有
public class GroupSettingAssetsFragment extends BaseSwipeFragment implements View.OnClickListener {
    private GroupManagerTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    /**
     * Stays 0 when the request carries no transfer model. Both the query and the save use it.
     */
    private int groupId = 0;
    private ImageView openImage;
    private ImageView noImage;
    private View openLayout;
    private View noLayout;
    /**
     * 1 marks the open option and 0 the no option. It is 0 before the query returns, and a null
     * query result also sets 0.
     */
    private int publicProperty;

    @Override
    public void onPreCreate() {
        this.setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_assets, container, false);
    }

    @Override
    public void onLoadingStart() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        openImage = (ImageView) findViewInFragment(R.id.imgOpen);
        noImage = (ImageView) findViewInFragment(R.id.imgNo);
        openLayout = findViewInFragment(R.id.layOpen);
        noLayout = findViewInFragment(R.id.layNo);
    }

    @Override
    public void onLoadingShow() {

    }

    @Override
    public void onLoadingHide() {
        openImage.setOnClickListener(new DelegatingClickListener(this));
        noImage.setOnClickListener(new DelegatingClickListener(this));
        openLayout.setOnClickListener(new DelegatingClickListener(this));
        noLayout.setOnClickListener(new DelegatingClickListener(this));
        // The save action is wired here, alongside the option clicks, once loading has finished.
        titleBar.setRightText("完成", saveClickListener);
    }

    @Override
    public void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_assets));
        titleBar.setLeftImgVisible(View.VISIBLE);
        GroupTransferModel model = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model",
                ManagerGroupFragment.class.getClassLoader());
        if (model != null) {
            groupId = model.gid;
        }
        loadingView.showLoading();
        CommonParams params = new CommonParams();
        params.put("gid", groupId);
        SignedHttpClient.create().get("api/fans/group/public_property/query", params, mHttpHandler);
    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Copies the id and value at tap time, so the request carries the choice on screen
                // when "完成" was pressed.
                int gid = groupId;
                int publicProperty1 = publicProperty;
                JsonHttpHandler<Resp> httpHandler = new JsonHttpHandler<Resp>() {
                    @Override
                    public void onOk(Resp resp) {
                        // A reply counts as success only when it is present and its dm_error is 0.
                        // Anything else shows the failure text.
                        String softText = resp != null && resp.dm_error == 0 ? "修改成功！" : "修改失败！";
                        ToastBuilder.with(AppRuntime.getAppContext())
                                .setText(softText)
                                .show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String result, Throwable
                            throwable) {
                        // A transport or HTTP failure also shows the failure text, after super has
                        // handled it.
                        super.onFailure(statusCode, headers, result, throwable);
                        ToastBuilder.with(AppRuntime.getAppContext())
                                .setText("修改失败！")
                                .show();
                    }
                };
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("gid", gid);
                jsonObject.put("public_property", publicProperty1);
                SignedHttpClient.create().post(AppRuntime.getAppContext(),
                        "api/fans/group/public_property/set", jsonObject.toJSONString(), httpHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    JsonHttpHandler<GroupPublicProperty> mHttpHandler = new JsonHttpHandler<GroupPublicProperty>() {

        @Override
        public void onOk(GroupPublicProperty groupPublicProperty) {
            if (groupPublicProperty == null) {
                publicProperty = 0;
            } else {
                publicProperty = groupPublicProperty.public_property;
            }
            // Resource 0 clears an image, so only the option matching the value keeps the red
            // mark. A value other than 0 or 1 marks neither option.
            openImage.setImageResource(publicProperty == 1 ? R.drawable.global_select_red : 0);
            noImage.setImageResource(publicProperty == 0 ? R.drawable.global_select_red : 0);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            super.onSuccess(i, headers, s);
            // The loading view hides only after super has handled the response.
            loadingView.hideAll();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Loading is hidden on failure too, so the page does not stay in its loading state.
            loadingView.hideAll();
        }
    };

    @Override
    public void onClick(View v) {
        // An option's row and its image share a case, so tapping either area selects it.
        switch (v.getId()) {
            case R.id.layOpen:
            case R.id.imgOpen:
                openImage.setImageResource(R.drawable.global_select_red);
                noImage.setImageResource(0);
                publicProperty = 1;
                break;
            case R.id.layNo:
            case R.id.imgNo:
                openImage.setImageResource(0);
                noImage.setImageResource(R.drawable.global_select_red);
                publicProperty = 0;
                break;
        }
    }
}
