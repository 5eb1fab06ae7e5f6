/*
 * A form for one itinerary (title, start time, type and place). Its confirm button validates the
 * fields in that order and stops at the first failure with a toast; on success it copies the
 * values into the static CreatePostFragment.postParam, posts events 40001 and 40008, and closes.
 * When the page is requested with the boolean extra "isEdit", the fields are prefilled from that
 * same postParam. The time comes from a date-time picker, the type from a single-choice dialog
 * over the route_type array, and the place from typed text or RoutePlaceMapActivity, whose result
 * also supplies coordinates. initViews must run before bindViews, which uses dateFormat.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.ui.widget.datetimerpicker.SlideDateTimeListener;
import com.garvolio.infrastructure.ui.widget.datetimerpicker.SlideDateTimePicker;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.activity.RoutePlaceMapActivity;
import com.garvolio.oops.group.pojo.Itinerary;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 添加行程Fragment
 */
public class AddRouteFragment extends VerticalSlideFragment implements View.OnClickListener {
    // 标题栏
    private CancelTitleBar titleBar;
    // 标题
    private MaterialEditText titleEdit;
    // 时间选择
    private MaterialEditText startTimeEdit;

    private MaterialEditText placeEdit;
    // 地点按钮
    private MaterialEditText placeButtonEdit;
    // 行程类型
    private MaterialEditText routeTypeEdit;
    // 取消按钮
    public TextView cancelButton;
    // 添加按钮
    public TextView confirmButton;

    /**
     * Index of the chosen type in the route_type array. The value -1 means none, and it is passed
     * unchanged to the choice dialog as its preselection.
     */
    private int selectedTypeIndex = -1;
    public String routeType;

    /**
     * Place name returned by the map screen. It stays null until a map result arrives in this
     * fragment instance.
     */
    private String placeName;
    // 行程
    public Itinerary itinerary;

    /**
     * Coordinates from the map screen, kept as strings. They are combined into itinerary_lal only
     * when both are non-blank.
     */
    private String longitude;

    private String latitude;

    /**
     * Start time in epoch milliseconds. The picker or the edit prefill sets it together with the
     * text shown in startTimeEdit.
     */
    private long startTime;

    // 时间转换
    private SimpleDateFormat dateFormat;
    // 是否是编辑模式
    private boolean isEditing;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_post_add_route, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        titleEdit = (MaterialEditText) findViewInFragment(R.id.routeTitle);
        startTimeEdit = (MaterialEditText) findViewInFragment(R.id.mdt_start_time);
        placeEdit = (MaterialEditText) findViewInFragment(R.id.routePlace);
        placeButtonEdit = (MaterialEditText) findViewInFragment(R.id.routePlaceBtn);
        routeTypeEdit = (MaterialEditText) findViewInFragment(R.id.routeType);
        confirmButton = (TextView) findViewInFragment(R.id.confirm);
        cancelButton = (TextView) findViewInFragment(R.id.cancel);
    }

    @Override
    public void initViews() {
        titleBar.setTitleText("添加行程");
        titleBar.setCancelVisible(View.VISIBLE);
        titleBar.setConfirmText("添加");
        titleBar.setConfirmTextColor(getResources().getColor(R.color.oops_23));
        // One Itinerary per page instance; confirm fills it field by field before copying it into
        // postParam.
        itinerary = new Itinerary();

        // Minute-precision pattern, used both for the picker's display text and for the edit
        // prefill.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @Override
    public void bindViews() {
        // Read from the request that opened this page; it defaults to false.
        isEditing = delegate.getRequest().getBooleanExtra("isEdit", false);
        if (isEditing) {
            // Prefill happens only when postParam already has a non-blank location and title.
            // Otherwise edit mode opens an empty form.
            if (StringUtils.isNotBlank(CreatePostFragment.postParam.itinerary_location) && StringUtils.isNotBlank(CreatePostFragment.postParam.itinerary_title)) {
                titleEdit.setText(CreatePostFragment.postParam.itinerary_title);
                // itinerary_time is in epoch milliseconds and is shown with the same pattern the
                // picker uses.
                startTimeEdit.setText(dateFormat.format(new Date(CreatePostFragment.postParam.itinerary_time)));
                placeEdit.setText(CreatePostFragment.postParam.itinerary_location);
                routeTypeEdit.setText(CreatePostFragment.postParam.itinerary_type);
                startTime = CreatePostFragment.postParam.itinerary_time;
                // 查询行程类型keys
                String[] keys = getResources().getStringArray(R.array.route_type);
                // Finds the stored type's position so the type dialog opens with it selected. If
                // no entry matches, selectedTypeIndex stays -1; if several match, the last one
                // wins.
                if (StringUtils.isNotBlank(routeTypeEdit.getEditableText().toString())) {
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].equals(routeTypeEdit.getEditableText().toString())) {
                            selectedTypeIndex = i;
                        }
                    }
                }
            }
        }
    }

    @Override
    public PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public void setListeners() {
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        startTimeEdit.setOnClickListener(new DelegatingClickListener(this));
        routeTypeEdit.setOnClickListener(new DelegatingClickListener(this));
        placeButtonEdit.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                delegate.cancel();
                setTabIndex(ControlCenter.PageAction.CLOSE);
                break;
            case R.id.confirm:
                // A non-blank title that fails validate() is reported as too long, while a blank
                // one is reported as missing.
                if (StringUtils.isNotBlank(titleEdit.getEditableText().toString()) && titleEdit.validate()) {
                    itinerary.setItinerary_title(titleEdit.getEditableText().toString());
                } else {
                    if (StringUtils.isNotBlank(titleEdit.getEditableText().toString())) {
                        ToastBuilder.with(getActivity()).setText("行程主题字数超过限制").show();
                    } else {
                        ToastBuilder.with(getActivity()).setText("行程标题不可为空").show();
                    }
                    return;
                }
                if (StringUtils.isNotBlank(startTimeEdit.getEditableText().toString()) && startTimeEdit.validate()) {
                    // The time is checked against now again at confirm. A time that was in the
                    // future when picked is rejected if it has passed by the time the user
                    // confirms.
                    if (startTime < System.currentTimeMillis()) {
                        ToastBuilder.with(getActivity()).setText("输入的时间不能小于当前时间").show();
                        return;
                    }
                    itinerary.setItinerary_time(startTime);
                } else {
                    ToastBuilder.with(getActivity()).setText("行程日期和时间不可为空").show();
                    return;
                }
                if (StringUtils.isNotBlank(routeTypeEdit.getEditableText().toString()) && routeTypeEdit.validate()) {
                    itinerary.setItinerary_type(routeTypeEdit.getEditableText().toString());
                } else {
                    ToastBuilder.with(getActivity()).setText("行程类型不可为空").show();
                    return;
                }
                if (StringUtils.isNotBlank(placeEdit.getEditableText().toString()) && placeEdit.validate()) {
                    itinerary.setItinerary_location(placeEdit.getEditableText().toString());
                    // placeName is null here unless a map result arrived in this instance, so a
                    // place that was only typed stores a null sdk location.
                    itinerary.setItinerary_sdk_location(placeName);
                } else {
                    ToastBuilder.with(getActivity()).setText("行程地点不能为空").show();
                    return;
                }

                // The two values are joined as "latitude,longitude": latitude 31.2 and longitude
                // 121.5 give "31.2,121.5". If either is blank, an empty string is stored, not
                // null.
                if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
                    itinerary.setItinerary_lal(latitude + "," + longitude);
                } else {
                    itinerary.setItinerary_lal("");
                }

                Itinerary r = itinerary;
                // These writes go to static state shared with CreatePostFragment, so the values
                // reach it without any result intent.
                CreatePostFragment.postParam.itinerary_title = r.getItinerary_title();             // 标题
                CreatePostFragment.postParam.itinerary_location = r.getItinerary_location();       // 地点
                CreatePostFragment.postParam.itinerary_type = r.getItinerary_type();               // 行程类型
                CreatePostFragment.postParam.itinerary_time = r.getItinerary_time();               // 开始时间
                CreatePostFragment.postParam.itinerary_sdk_location = r.getItinerary_sdk_location();    // sdk 位置信息
                CreatePostFragment.postParam.itinerary_lal = r.getItinerary_lal();                 // 经纬度信息

                // Marks the shared parameters as holding a confirmed itinerary.
                CreatePostFragment.postParam.mAddRouteSucceed = true;

                // Both event codes are posted with a null payload, only after postParam is fully
                // updated and before the page closes.
                EventBus.getInstance().post(40001, null);
                EventBus.getInstance().post(40008, null);
                closePage();
                break;
            // The picker always opens at the current date and time, not at the previously chosen
            // startTime.
            case R.id.mdt_start_time:
                // 时间选择器
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(timePickerListener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.routeType: // 行程类型选择
                // The dialog preselects selectedTypeIndex. A selection updates both the index and
                // the text field, and returning true accepts it.
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.addroute_route_type_title)
                        .items(R.array.route_type)
                        .itemsCallbackSingleChoice(selectedTypeIndex, new MaterialDialog.ListCallbackSingleChoice() { // 默认选中一个值
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
                                if (text != null) {
                                    selectedTypeIndex = which;
                                    routeType = text.toString();
                                    // update ui
                                    routeTypeEdit.setText(routeType);
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.raise_fund_use_choose);
                DialogBuilder.create(dialog).show();
                break;
            case R.id.routePlaceBtn: // 打开地图
                // Passes the currently typed place to the map screen. The request code 2010 is the
                // one onActivityResult checks.
                Intent intent = new Intent();
                intent.setClass(getActivity(), RoutePlaceMapActivity.class);
                intent.putExtra("route_place_name", placeEdit.getEditableText().toString());
                startActivityForResult(intent, 2010);
                break;
            default:
                break;
        }
    }

    // 选择的时间早于当前时间时给出提示
    private SlideDateTimeListener timePickerListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // A past time leaves both startTime and the field unchanged. A valid time updates the
            // text and startTime together.
            if (date.getTime() < System.currentTimeMillis()) {
                ToastBuilder.with(getActivity()).setText("输入的时间不能小于当前时间").show();
            } else {
                startTimeEdit.setText(dateFormat.format(date.getTime()));
                startTime = date.getTime();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map request is handled here; other request codes get only the base class call
        // above.
        if (requestCode == 2010) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // 得到返回的地址
                    placeName = data.getStringExtra("route_place_name");
                    // Name and coordinates are stored before any overwrite question. Confirm
                    // therefore uses the new coordinates even if the user keeps the typed place
                    // text.
                    latitude = data.getStringExtra("route_place_latitude");
                    longitude = data.getStringExtra("route_place_longitude");
                    placeButtonEdit.setHint("已选择地点");
                    // If the place field already holds different text, the user is asked before it
                    // is replaced. An empty field is filled directly, and text equal to the map
                    // name needs no change.
                    if (StringUtils.isNotBlank(placeEdit.getEditableText().toString())) {
                        if (!placeName.equals(placeEdit.getEditableText().toString())) {
                            MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity())
                                    .title(R.string.common_tips) // 标题
                                    .content(R.string.route_place_cover_dialog_content) // 显示内容
                                    .positiveText(R.string.route_place_cover_dialog_comfirm) // 确定文字
                                    .negativeText(R.string.common_confirm_cancel) // 取消按钮
                                    .callback(new MaterialDialog.ButtonCallback() { // 监听
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {  // 点击取消时候的回调
                                            LogHub.disableTrees();
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onPositive(MaterialDialog dialog) { // 点击确定时候的回调

                                            // Replaces the typed place with the map's place name.
                                            placeEdit.setText(placeName);
                                            dialog.dismiss();
                                        }
                                    });
                            DialogBuilder.create(dialog).show();
                        }
                    } else {
                        placeEdit.setText(placeName);
                    }
                }
            } else {
                LogHub.uprootAll();
            }
        }
    }
}
