/*
 * Shows and edits a group's basic settings: logo, background image, name, introduction and theme
 * color. loadData reads the group id from the request extras, fetches the current info into
 * groupInfo and fills the views and the color grid. Click handlers open a photo picker or an edit
 * screen, and their results come back through onActivityResult and openFragment. groupInfo and
 * selectedColor are shared state: image uploads and the color picker listener write into them, and
 * the save listener sends them back to the server. Saving needs a loaded groupInfo and a
 * selectedColor, and loadData sets both.
 */
package com.garvolio.oops.group.fragment.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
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
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.util.ColorUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.ModifyGroupInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 社团-社团信息
 */
public class GroupSettingInfoFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * 社团管理头部
     */
    private GroupManagerTitleBar titleBar;
    /**
     * 加载情况显示
     */
    private LoadingAndNoneView loadingView;
    /**
     * 颜色集合
     */
    private RecyclerView colorList;

    private SimpleDraweeView logoView;  //logo
    private SimpleDraweeView bgView;    //背景图
    private View nameLayout;    //改名点击区域
    private TextView nameText;  //名称
    private TextView introText; //简介
    /**
     * Package-visible so GroupThemeColorSelectListener can repaint it with a custom color.
     */
    View themeView;    //主题色

    private View pendingNameLayout; //改名待生效title
    private TextView pendingNameText;   //改名待生效文字

    private TextView saveButton;    //保存按钮

    /**
     * Eleven preset options followed by one custom option, built once the info loads; see
     * buildThemeColors.
     */
    ArrayList<TypedItem> colorItems;  //颜色集合的data
    /**
     * Package-visible so the color picker listener can refresh the check marks after a custom
     * pick.
     */
    ThemeColorAdapter colorAdapter;   //颜色集合的adapter

    /**
     * Stays 0 when the request carries no transfer model, and then both the fetch and the save
     * send 0 as the id.
     */
    private int groupId = 0;    //社团id
    /**
     * Null until the fetch returns data. The upload handler, the name click, the color click and
     * the save listener all check it, and a successful save posts this same object in its event.
     */
    ModifyGroupInfo groupInfo;   //社团信息


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_settinginfo, container, false);
    }

    @Override
    public void findViews() {
        LogHub.uprootAll();
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.titleBar);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNone);
        colorList = (RecyclerView) findViewInFragment(R.id.recColors);
        logoView = (SimpleDraweeView) findViewInFragment(R.id.ivLogo);
        bgView = (SimpleDraweeView) findViewInFragment(R.id.ivBg);
        nameLayout = findViewInFragment(R.id.layName);
        nameText = (TextView) findViewInFragment(R.id.txtName);
        introText = (TextView) findViewInFragment(R.id.txtIntro);
        themeView = findViewInFragment(R.id.layTheme);
        pendingNameLayout = findViewInFragment(R.id.layPendingName);
        pendingNameText = (TextView) findViewInFragment(R.id.txtPendingName);
        saveButton = (TextView) findViewInFragment(R.id.btn_save);
    }

    @Override
    public void initViews() {
        LogHub.uprootAll();
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_info));
        titleBar.setLeftImgVisible(View.VISIBLE);

        colorList.setHasFixedSize(true);

        int marginTop = getResources().getDimensionPixelSize(R.dimen.group_theme_color_margin_vertical);
        int height = getResources().getDimensionPixelSize(R.dimen.group_theme_color_height);
        // Reserves room for two rows of swatches plus two vertical margins; 12 options in 6
        // columns fill exactly two rows.
        colorList.setMinimumHeight(marginTop * 2 + height * 2);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 6, GridLayoutManager.VERTICAL, false);
        colorList.setLayoutManager(gridLayoutManager);

        // The adapter is created here but attached to the list only in onOk, once its items exist.
        colorAdapter = new ThemeColorAdapter(getActivity());
        colorAdapter.setOnItemClickListener(colorClickListener);
    }

    @Override
    public void loadData() {

        LogHub.uprootAll();
        loadingView.showLoading();

        // The group id arrives in the group_transfer_model parcelable extra of the request that
        // opened this fragment.
        GroupTransferModel groupTransferModel = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupSettingInfoFragment.class.getClassLoader());
        if (groupTransferModel != null) {
            groupId = groupTransferModel.gid;
        }


        int gid = groupId;
        int uid = AccountManager.getInstance().getUid();
        // The handler parses the reply into ModifyGroupInfo and calls onOk. onSuccess and
        // onFailure both hide the loading view, so the spinner ends whatever the outcome.
        JsonHttpHandler handler = new JsonHttpHandler<ModifyGroupInfo>() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                loadingView.hideAll();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loadingView.hideAll();
            }

            @Override
            public void onOk(ModifyGroupInfo groupInfo) {
                // A null result returns early and leaves groupInfo null, so save shows its no-info
                // toast and picked images are uploaded but not recorded.
                if (groupInfo == null) {
                    return;
                }

                GroupSettingInfoFragment.this.groupInfo = groupInfo;
                if (GroupSettingInfoFragment.this.groupInfo == null) {
                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "没有相关信息", null);
                    return;
                }
                nameText.setText(GroupSettingInfoFragment.this.groupInfo.groupName);
                introText.setText(GroupSettingInfoFragment.this.groupInfo.groupDesc);

                // The pending-name row is only made visible here and never hidden, so it appears
                // only when a rename is waiting to take effect.
                if (StringUtils.isNotBlank(GroupSettingInfoFragment.this.groupInfo.modifyName)) {
                    pendingNameLayout.setVisibility(View.VISIBLE);
                    pendingNameText.setText(GroupSettingInfoFragment.this.groupInfo.modifyName);
                }
                ImageLoader.displayFileAuto(logoView, GroupSettingInfoFragment.this.groupInfo.groupLogo);
                ImageLoader.displayFileAuto(bgView, GroupSettingInfoFragment.this.groupInfo.groupTicker);

                // The color arrives as a string and is parsed into an int for the preview
                // background.
                int color = ColorUtils.parseColor(GroupSettingInfoFragment.this.groupInfo.groupColor);
                themeView.setBackgroundColor(color);

                // Must run after groupInfo is assigned, because buildThemeColors reads
                // groupInfo.groupColor and sets selectedColor.
                colorItems = buildThemeColors();
                colorAdapter.setItems(colorItems);
                // Attaching the adapter only now keeps the grid empty until the data arrives.
                colorList.setAdapter(colorAdapter);
            }
        };

        CommonParams params = new CommonParams();
        params.put("", gid);
        params.put("uid", uid);
        SignedHttpClient.create().get("api/fans/group/basic/get", params, handler);
    }

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public void initListeners() {
        // Each of these views routes through DelegatingClickListener back to onClick below, which
        // dispatches on the view id; the save button uses its own listener instead.
        logoView.setOnClickListener(new DelegatingClickListener(this));
        bgView.setOnClickListener(new DelegatingClickListener(this));
        nameLayout.setOnClickListener(new DelegatingClickListener(this));
        introText.setOnClickListener(new DelegatingClickListener(this));
        saveButton.setOnClickListener(saveClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the photo picker. Code 10002 was started by the logo click and 10001 by the
        // background click (see onClick), and the type passed on, 0 or 1, picks which groupInfo
        // field the upload fills.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10002:
                    if (data != null) {
                        uploadPickedImage(data, logoView, 0);
                    }
                    break;
                case 10001:
                    if (data != null) {
                        uploadPickedImage(data, bgView, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void openFragment(int requestCode, int resultCode, RequestFragment fragment) {
        super.openFragment(requestCode, resultCode, fragment);

        // Results from the edit screens started in onClick: 10003 returns the new name and 10004
        // the new introduction. Only the text views change here; the save listener reads them back
        // later.
        if (resultCode == Activity.RESULT_OK && fragment != null) {

            switch (requestCode) {
                case 10003:
                    String name = fragment.getStringData();
                    nameText.setText(name);
                    break;
                case 10004:
                    String intro = fragment.getStringData();
                    introText.setText(intro);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the file whose path is in the pick_single_image extra. A blank path or a null view
     * does nothing, and a file that cannot be opened is not uploaded.
     */
    private void uploadPickedImage(Intent data, final SimpleDraweeView iv, final int type) {
        String path = data.getStringExtra("pick_single_image");
        if (StringUtils.isNotBlank(path) && iv != null) {
            try {
                SignedHttpClient.create().uploadImage(getActivity(), new File(path), new GroupImageUploadHandler(this, type, iv, path));
            } catch (FileNotFoundException e) {
                LogHub.enableTrees();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogo:   //logo
                // Both pickers ask for a 500 by 500 crop, and the last argument is the request
                // code that onActivityResult matches.
                AppNavigator.startChoosePhotoCropped(this, true, 60, 500, 500, 10002);
                break;
            case R.id.ivBg: //背景图
                AppNavigator.startChoosePhotoCropped(this, true, 150, 500, 500, 10001);
                break;
            case R.id.layName:
                // While a rename is pending, only a tip is shown and no edit screen opens; the
                // save listener also leaves the name out in this case.
                if (groupInfo != null && StringUtils.isNotBlank(groupInfo.modifyName)) {  //待生效
                    ToastBuilder.with(AppRuntime.getAppContext()).setText(AppRuntime.getResString(R.string.group_modify_name_pending_tip)).show();
                } else {
                    RequestFragment requestFragment = new RequestFragment();
                    requestFragment.setClassName(GroupSettingInfoEditNameFragment.class);
                    // The current text is handed to the edit screen, which returns the edited
                    // string through openFragment with code 10003.
                    requestFragment.putStringData(nameText.getText().toString().trim());
                    delegate.startFragment(requestFragment, 10003, true, ControlCenter.AnimType.SLIDE);
                }
                break;
            case R.id.txtIntro:
                RequestFragment requestFragment = new RequestFragment();
                requestFragment.setClassName(GroupSettingInfoEditIntroFragment.class);
                requestFragment.putStringData(introText.getText().toString().trim());
                delegate.startFragment(requestFragment, 10004, true, ControlCenter.AnimType.SLIDE);
            default:
                break;
        }
    }

    /**
     * Sends the edited settings. The introduction and selected color are written into groupInfo
     * before the request, so the object posted after the reply carries them.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            if (groupInfo == null) {
                ToastBuilder.with(AppRuntime.getAppContext()).setText("没有相关信息").show();
            } else {
                // selectedColor is always set by buildThemeColors during the load that set
                // groupInfo, so it is non-null here. Any exception while building or sending is
                // caught and only printed.
                try {
                    //社团名称
                    String groupName = "";
                    // groupName stays empty while a rename is pending, so the name key is left out
                    // of the request below.
                    if (StringUtils.isBlank(groupInfo.modifyName)) { //无待生效的
                        groupName = nameText.getText().toString().trim();
                    }

                    //社团简介
                    groupInfo.groupDesc = introText.getText().toString().trim();

                    //主题色
                    groupInfo.groupColor = selectedColor.colorValue;

                    int gid = groupId;
                    // Logo and background come from groupInfo, which holds the URLs stored by the
                    // upload handler, or the loaded values if nothing was uploaded.
                    String groupLogo = groupInfo.groupLogo;
                    String groupColor = groupInfo.groupColor;
                    String groupTicker = groupInfo.groupTicker;
                    String groupDesc = groupInfo.groupDesc;

                    JsonHttpHandler handler = new JsonHttpHandler<Resp>() {
                        @Override
                        public void onFailedByServerResponse(int dmErrCode, String dmErrMsg, Resp response) {
                            super.onFailedByServerResponse(dmErrCode, dmErrMsg, response);
                            ToastBuilder.with(AppRuntime.getAppContext()).setText("").show();
                        }

                        @Override
                        public void onOk(final Resp resp) {
                            // When dm_error is non-zero and error_msg is not blank, that message
                            // is shown; otherwise the toast text stays empty. Event 30018 with
                            // groupInfo is posted in every case that reaches onOk.
                            String errMsg = "";
                            if (resp != null) {
                                if (resp.dm_error == 0) {
                                    errMsg = "";
                                } else {
                                    if (StringUtils.isNotBlank(resp.error_msg)) {
                                        errMsg = resp.error_msg;
                                    }
                                }
                            }
                            ToastBuilder.with(AppRuntime.getAppContext()).setText(errMsg).show();
                            EventBus.getInstance().post(30018, groupInfo);
                        }
                    };

                    JSONObject json = new JSONObject();
                    json.put("", gid);
                    json.put("logo", groupLogo);
                    // Only a non-blank name is sent. For example, with a pending rename groupName
                    // is empty and the body has no name key.
                    if (StringUtils.isNotBlank(groupName)) {
                        json.put("name", groupName);
                    }
                    json.put("color", groupColor);
                    json.put("ticker", groupTicker);
                    json.put("desc", groupDesc);
                    String body = json.toJSONString();
                    SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/basic/set", body, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The option checked in the grid: a preset from colorItems, or a custom option created by
     * buildThemeColors or by GroupThemeColorSelectListener. Its colorValue is what save sends.
     */
    ThemeColorOption selectedColor;
    OnItemClickListener colorClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseViewHolder holder, int position) {
            //点击了预设颜色或者自定义颜色
            final ThemeColorOption item = ((ThemeColorHolder) holder).option;
            // Clicking the preset that is already selected does nothing; a custom option never
            // takes this exit, so every click on it opens the picker again.
            if (selectedColor != null && selectedColor.colorValue.equals(item.colorValue) && item.isPreset) { //点击了已选中的预设颜色
                return;
            }
            if (!item.isPreset) { //点击自定义颜色
                // The picker starts from the group's saved color when the info is loaded, and
                // otherwise from the custom option's own value.
                String defaultColor = item.colorValue;
                if (groupInfo != null) {
                    defaultColor = groupInfo.groupColor;
                }
                ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(defaultColor);
                dialogFragment.show(getActivity().getFragmentManager(), "dialog");
                // The listener is set after show(); when a color is chosen it replaces
                // selectedColor with a new custom option.
                dialogFragment.listener = new GroupThemeColorSelectListener(GroupSettingInfoFragment.this);
            } else { //点击预设颜色
                // A preset becomes the selection and repaints the preview. notifyDataSetChanged
                // rebinds every holder, so only the matching item shows its check mark.
                selectedColor = item;
                themeView.setBackgroundColor(Color.parseColor(selectedColor.colorValue));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        colorAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * 构建颜色数据
     */
    public ArrayList<TypedItem> buildThemeColors() {
        // Every item uses view type 1, and the adapter builds the same holder for any type.
        ArrayList<TypedItem> items = new ArrayList<TypedItem>();
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape1, AppRuntime.getResString(R.string.group_theme_color_1))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape2, AppRuntime.getResString(R.string.group_theme_color_2))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape3, AppRuntime.getResString(R.string.group_theme_color_3))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape4, AppRuntime.getResString(R.string.group_theme_color_4))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape5, AppRuntime.getResString(R.string.group_theme_color_5))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape6, AppRuntime.getResString(R.string.group_theme_color_6))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape7, AppRuntime.getResString(R.string.group_theme_color_7))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape8, AppRuntime.getResString(R.string.group_theme_color_8))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape9, AppRuntime.getResString(R.string.group_theme_color_9))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape10, AppRuntime.getResString(R.string.group_theme_color_10))));
        items.add(new TypedItem(1, new ThemeColorOption(true, R.drawable.group_theme_color_shape11, AppRuntime.getResString(R.string.group_theme_color_11))));
        // Searches for a preset whose value equals groupInfo.groupColor exactly, so groupInfo must
        // be non-null here. The first match becomes selectedColor.
        int size = items.size();
        boolean selected = false;
        for (int i = 0; i < size; ++i) {
            TypedItem item = items.get(i);
            ThemeColorOption option = (ThemeColorOption) item.getData();
            if (option.colorValue.equals(groupInfo.groupColor)) {
                selectedColor = option;
                selected = true;
                break;
            }
        }
        // The trailing custom option has an empty value when a preset matched. Otherwise it
        // carries the group's color and becomes the selection, so a color outside the presets
        // shows as custom. For example, if groupColor equals preset 3's string, preset 3 is
        // checked and the custom slot stays empty.
        ThemeColorOption option = new ThemeColorOption(false, R.drawable.group_manage_groupprofile_color_more, "");
        if (!selected) {
            option = new ThemeColorOption(false, R.drawable.group_manage_groupprofile_color_more, groupInfo.groupColor);
            selectedColor = option;
        }
        items.add(new TypedItem(1, option));
        return items;
    }

    /**
     * 颜色Option
     */
    public final class ThemeColorOption {

        /**
         * Decides both how clicks on the option are handled and how its check mark is matched in
         * bindData.
         */
        public boolean isPreset = true;  //是否是预设颜色（true为预设，false为自定义）
        public int colorRes; //图片资源
        public String colorValue; //颜色值

        ThemeColorOption(boolean isPreset, int colorRes, String colorValue) {
            this.isPreset = isPreset;
            this.colorRes = colorRes;
            this.colorValue = colorValue;
        }
    }

    // 社团颜色Adapter
    final class ThemeColorAdapter extends MultiTypeAdapter {

        public ThemeColorAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Every view type inflates the same swatch layout.
            final View itemView = inflater.inflate(R.layout.group_themecolor_grid_item, parent, false);
            return new ThemeColorHolder(itemView);
        }
    }

    // 社团颜色Holder
    private final class ThemeColorHolder extends BaseViewHolder {

        private ImageView colorImage;
        private View checkView;
        public ThemeColorOption option;

        public ThemeColorHolder(View itemView) {
            super(itemView);
            colorImage = (ImageView) itemView.findViewById(R.id.imgColor);
            checkView = itemView.findViewById(R.id.checkView);
        }

        @Override
        public void bindData(final Object data, final int position) {
            if (data == null || !(data instanceof ThemeColorOption)) {
                return;
            }
            // The holder keeps the bound option so the click listener can read it back from the
            // holder.
            this.option = (ThemeColorOption) data;
            colorImage.setBackgroundResource(option.colorRes);    //背景
            // An item is checked when its value equals the selection's, or when both it and the
            // selection are custom. So a color picked in the dialog checks the grid's custom slot
            // even though that slot holds a different object and value.
            if (selectedColor != null && (selectedColor.colorValue.equals(option.colorValue) || (!option.isPreset && !selectedColor.isPreset))) { //选中
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
