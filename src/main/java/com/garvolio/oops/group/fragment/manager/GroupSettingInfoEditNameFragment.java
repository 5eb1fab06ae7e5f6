/*
 * Edits a group's name on a page that slides in vertically. bindViews fills the input from the
 * request's string data. Save checks the trimmed name's length against a range of 2 to 60, then
 * passes the name on in a new RequestFragment and switches to the previous tab. Cancel calls
 * delegate.cancel() and returns without data.
 */
package com.garvolio.oops.group.fragment.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 修改团名称
 */
public class GroupSettingInfoEditNameFragment extends VerticalSlideFragment implements View.OnClickListener {

    //--------------------------------和布局相关-----------------------------

    private CancelTitleBar titleBar;
    private MaterialEditText contentInput;  //输入框

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_settinginfo_edit_name, container, false);
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (CancelTitleBar)findViewInFragment(R.id.titleCancelBar);
        contentInput = (MaterialEditText)findViewInFragment(R.id.etName);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setCancelText("取消");
        titleBar.setTitleText("修改团名称");
    }

    @Override
    public final void onLoadingHide() {
        // The save button is bound to this fragment, so its tap arrives in onClick under
        // R.id.confirm.
        titleBar.setConfirmButton("保存", this);
    }

    @Override
    public final PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public final void bindViews() {
        RequestFragment request = delegate.getRequest();

        // With no request, the input starts empty.
        if(null != request){
            contentInput.setText(request.getStringData());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:  //保存按钮
                // This toast is shown on every save tap, before the checks below, so a rejected
                // name produces two toasts in a row.
                ToastBuilder.with(getActivity()).setText(getString(R.string.group_info_edit_name)).show();
                //判断输入的字符串是否合法
                int length = StringUtils.getByteLength((CharSequence) contentInput.getText().toString().trim());
                if(length < 2){
                    ToastBuilder.with(getActivity()).setText("名称长度不能小于2个字符").show();
                }else if(length > 60){
                    ToastBuilder.with(getActivity()).setText("名称长度不能超过60个字符").show();
                }else{
                    //把名称传递回去
                    RequestFragment request = new RequestFragment();
                    // The input is trimmed again here, so the value passed back is the same text
                    // whose length was checked.
                    request.putStringData(contentInput.getText().toString().trim());
                    // The name is handed to showFragmentAt with index -1 before the tab switch to
                    // the previous page.
                    showFragmentAt(-1, request);
                    setTabIndex(ControlCenter.Tab.PREVIOUS);
                }

                break;
            case R.id.cancel:
                // Cancel sends no data and only returns to the previous tab.
                delegate.cancel();
                setTabIndex(ControlCenter.Tab.PREVIOUS);
                break;
            default:
                break;
        }
    }

}
