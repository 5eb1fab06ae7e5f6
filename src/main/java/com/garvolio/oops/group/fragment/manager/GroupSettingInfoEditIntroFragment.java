/*
 * Edits a group's introduction on a page that slides in vertically. bindViews fills the input with
 * the string data of the incoming request. Save checks the length of the trimmed text, then passes
 * it on in a new RequestFragment and switches to the previous tab. Cancel calls delegate.cancel()
 * and returns without data.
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
 * 修改团简介
 */
public class GroupSettingInfoEditIntroFragment extends VerticalSlideFragment implements View.OnClickListener {

    //--------------------------------和布局相关-----------------------------

    private CancelTitleBar titleBar;
    private MaterialEditText contentInput;  //输入框

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_settinginfo_edit_intro, container, false);
    }

    @Override
    public final void onLoadingStart() {
        titleBar = (CancelTitleBar)findViewInFragment(R.id.titleCancelBar);
        contentInput = (MaterialEditText)findViewInFragment(R.id.etName);
    }

    @Override
    public final void onLoadingShow() {
        titleBar.setCancelText("取消");
        titleBar.setTitleText("修改简介");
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
                //保存之后，把简介传递回去
                String value = contentInput.getText().toString().trim();
                // Length is measured with StringUtils.getByteLength on the trimmed text. A length
                // of 2000 is accepted, while 2001 shows a toast and the page stays open.
                if(StringUtils.getByteLength((CharSequence) value) > 2000){
                    ToastBuilder.with(getActivity()).setText("简介长度不能超过2000个字符").show();
                }else{
                    RequestFragment request = new RequestFragment();
                    request.putStringData(value);
                    // The trimmed text is handed to showFragmentAt with index -1 before the tab
                    // switch to the previous page.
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
