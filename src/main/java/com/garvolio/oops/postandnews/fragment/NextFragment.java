/*
 * Second step of creating or editing a post: the user picks one post type and up to 5 topic tags.
 * bindViews reads the shared CreatePostFragment.postParam, fills the type row with one attachment
 * tag or the 星闻/话题 pair, and fills the tag row with eight preset tags followed by an add-tag item.
 * In edit mode the saved type is locked and the saved tags are preselected. A ListItem's visible
 * flag serves as its selected state; callbacks from both TagLayouts change the lists in place and
 * then call refreshTags. The edit button switches the tag row between normal and removable
 * display.
 */
package com.garvolio.oops.postandnews.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.TagLayout;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ListItem;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class NextFragment extends BaseFragment implements View.OnClickListener, TagLayout.TagItemClickListener, TagLayout.TagSingleSelectListener {

    private CancelTitleBar titleBar;
    public TextView cancelButton;
    private TagLayout tagLayout;
    private TagLayout postTypeLayout;
    private ImageView chooseImage;
    private TextView editButton;
    private TextView releaseButton;

    /**
     * Keys of the chosen topic tags, capped at 5 by onTagSelectedChange.
     */
    private ArrayList<String> selectedTagNames;
    /**
     * The tag row's own source list; the type 1 add-tag item is kept as its last entry.
     */
    private ArrayList<ListItem> allTags;
    /**
     * The post-type row's own source list; at most one entry is marked visible.
     */
    private ArrayList<ListItem> selectedTags;

    /**
     * 1--星闻 2--话题
     */
    private int postType = -1;
    /**
     * True while the tag row shows removable tags; it also decides whether a new custom tag is
     * type 2 or type 3.
     */
    private boolean editMode = false;
    private boolean hasSelectedTag = false;

    /**
     * Filled in initViews with the current account uid as text.
     */
    public static String currentUserId;
    /**
     * True when postParam is an existing post being edited; this locks the post type.
     */
    private boolean editingExisting = false;

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_group_next, container, false);
    }

    @Override
    public void findViews() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        cancelButton = (TextView) findViewInFragment(R.id.cancel);
        tagLayout = (TagLayout) findViewInFragment(R.id.layTag);
        postTypeLayout = (TagLayout) findViewInFragment(R.id.layPostType);
        chooseImage = (ImageView) findViewInFragment(R.id.imgChoose);
        editButton = (TextView) findViewInFragment(R.id.txtEdit);
        releaseButton = (TextView) findViewInFragment(R.id.txtRelease);
    }

    @Override
    public void initViews() {
        titleBar.setTitleText("编辑帖子");
        titleBar.setCancelVisible(View.VISIBLE);
        titleBar.setCancelText("上一步");
        currentUserId = AccountManager.getInstance().getUid() + "";
        selectedTagNames = new ArrayList<String>();
    }

    @Override
    public void bindViews() {

        if (CreatePostFragment.postParam != null && CreatePostFragment.postParam.isEdit) {
            editingExisting = true;
        }

        // The tag lists come from the layouts and are filled in place, so refreshTags must follow
        // to redraw them.
        selectedTags = postTypeLayout.getSrcTags();
        ListItem item;
        ListItem item2;
        if (editingExisting) {
            // In edit mode the saved type is kept as postType even though the user cannot change
            // it.
            postType = CreatePostFragment.postParam.p_type;
            if (CreatePostFragment.postParam.mAddActivitySucceed) {
                item = new ListItem("活动", true, 3);
                selectedTags.add(item);
            } else if (CreatePostFragment.postParam.mAddRouteSucceed) {
                item = new ListItem("行程", true, 4);
                selectedTags.add(item);
            } else if (CreatePostFragment.postParam.mAddVoteSucceed) {
                item = new ListItem("投票", true, 5);
                selectedTags.add(item);
            } else {
                // A saved type of 1 or 2 preselects the matching tag; any other value leaves both
                // unselected.
                if (CreatePostFragment.postParam.p_type == 1) {
                    item = new ListItem("星闻", true, 1);
                    item2 = new ListItem("话题", false, 2);
                    selectedTags.add(item);
                    selectedTags.add(item2);
                } else if (CreatePostFragment.postParam.p_type == 2) {
                    item = new ListItem("星闻", false, 1);
                    item2 = new ListItem("话题", true, 2);
                    selectedTags.add(item);
                    selectedTags.add(item2);
                } else {
                    item = new ListItem("星闻", false, 1);
                    item2 = new ListItem("话题", false, 2);
                    selectedTags.add(item);
                    selectedTags.add(item2);
                }
            }

        } else {
            // postParam is read here too, so it must be set before this fragment binds even when
            // creating a post.
            if (CreatePostFragment.postParam.mAddActivitySucceed) {
                item = new ListItem("活动", false, 3);
                selectedTags.add(item);
            } else if (CreatePostFragment.postParam.mAddRouteSucceed) {
                item = new ListItem("行程", false, 4);
                selectedTags.add(item);
            } else if (CreatePostFragment.postParam.mAddVoteSucceed) {
                item = new ListItem("投票", false, 5);
                selectedTags.add(item);
            } else {
                item = new ListItem("星闻", false, 1);
                item2 = new ListItem("话题", false, 2);
                selectedTags.add(item);
                selectedTags.add(item2);
            }
        }

        postTypeLayout.refreshTags();

        allTags = tagLayout.getSrcTags();
        // Preset tags are type 2; type 3 is used only for custom tags added in edit mode, the only
        // kind onEditClick can remove.
        item = new ListItem(2, "福利", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "集资", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "投票", false, (byte) 0);
        allTags.add(item);

        item = new ListItem(2, "MV", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "歌曲", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "应援", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "消息", false, (byte) 0);
        allTags.add(item);
        item = new ListItem(2, "美图", false, (byte) 0);
        allTags.add(item);

        // Type 1 marks the add-tag item; new tags are inserted at size - 1 so it stays last.
        item = new ListItem(1, "+ 添加自定义标签", false, (byte) 0);
        allTags.add(item);
        if (editingExisting) {
            List<String> tags = CreatePostFragment.postParam.p_tag;
            //以前选择过的标签名称全部存在现有的集合里边，如果出现选中的标签在原有基础上没有，则添加到集合里边
            if (tags != null && allTags != null && allTags.size() > 0) {
                List<String> existingTags = new ArrayList<>();
                for (int i = 0; i < allTags.size(); i++) {
                    existingTags.add(allTags.get(i).key);
                }
                for (int j = 0; j < tags.size(); j++) {
                    if (existingTags.contains(tags.get(j))) {
                        allTags.get(existingTags.indexOf(tags.get(j))).visible = true;
                    } else {
                        ListItem selectedItem = new ListItem(2, tags.get(j).toString(), true);
                        if (allTags.size() > 0) {
                            allTags.add(allTags.size() - 1, selectedItem);
                        }
                    }
                    selectedTagNames.add(tags.get(j));
                }
            }
        }
        tagLayout.refreshTags();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).hideKeyboard();
    }

    @Override
    public PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public void initListeners() {
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        tagLayout.setTagItemClick(this);
        postTypeLayout.setTagSingleSelect(this);
        editButton.setOnClickListener(new DelegatingClickListener(this));
        releaseButton.setOnClickListener(new DelegatingClickListener(this));
        chooseImage.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                EventReporter.reportEvent("发帖流程步骤", "上一步");
                delegate.cancel();
                // Cancelling the delegate and then moving the control center to the previous step
                // returns to the first step.
                setTabIndex(ControlCenter.Tab.PREVIOUS_STEP);
                break;
            case R.id.txtEdit:
                // Each press toggles between the removable and the normal tag display and relabels
                // the button.
                if (editMode) {
                    tagLayout.setNormalTags(allTags);
                    editButton.setText("编辑");
                    editMode = false;
                } else {
                    tagLayout.setEditableTags(allTags);
                    editButton.setText("完成");
                    editMode = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleSelect(ListItem item) {
        // In edit mode a type change is refused with a toast and nothing is marked.
        if (editingExisting) {
            ToastBuilder.with(getActivity()).setText("帖子类型是不可编辑项").show();
        } else {
            for (int i = 0; i < selectedTags.size(); i++) {
                // The tapped item is matched by reference; it becomes the only visible one and its
                // count becomes postType, for example 话题 gives 2.
                if (selectedTags.get(i) == item) {
                    selectedTags.get(i).visible = true;
                    postType = selectedTags.get(i).count;
                } else {
                    selectedTags.get(i).visible = false;
                }
            }
            postTypeLayout.refreshTags();
        }
    }

    @Override
    public void onTagSelectedChange(boolean isSelected, ListItem item) {
        // isSelected is the tag's state before the tap, so true means the user is deselecting it.
        if (isSelected) {
            if (selectedTagNames.size() > 0) {
                selectedTagNames.remove(item.key);
                // The item is removed and reinserted at the same index, so the tag keeps its place
                // in the row.
                int position = allTags.indexOf(item);
                allTags.remove(position);
                item.visible = false;
                allTags.add(position, item);
            }

        } else {
            // Selecting is allowed while fewer than 5 names are chosen; with 5 chosen, a sixth tap
            // only shows the toast.
            if (selectedTagNames.size() < 5) {
                selectedTagNames.add(item.key);
                int position = allTags.indexOf(item);
                allTags.remove(position);
                item.visible = true;
                allTags.add(position, item);
            } else {
                ToastBuilder.with(getActivity()).setText("最多选5个标签").show();
            }
        }
        tagLayout.refreshTags();
    }

    @Override
    public void onEditClick(ListItem item) {
        // Only type 3 tags can be deleted; a selected one also drops its key from
        // selectedTagNames.
        if (item.type == 3) {
            if (item.visible) {
                selectedTagNames.remove(item.key);
            }
            allTags.remove(item);
            tagLayout.setEditableTags(allTags);
        }
    }

    @Override
    public void onAddClick(View view) {
        ListItem item = (ListItem) view.getTag();
        // Only the type 1 add-tag item opens the input dialog.
        if (item.type == 1) {
            DialogBuilder.create(new MaterialDialog.Builder(getActivity())
                    .title(R.string.input)
                    .inputType(1)
                    .limitIconToDefaultSize()
                    .input(R.string.input_hint, 0, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence cs) {
                            String temp = cs.toString();
                            if (StringUtils.isNotBlank(temp)) {
                                // Blank input is ignored; otherwise the new tag is unselected and
                                // placed before the add-tag item, as type 2 in normal mode or type
                                // 3 in edit mode.
                                if (!editMode) {
                                    ListItem item = new ListItem(2, temp, false);
                                    if (allTags.size() > 0) {
                                        allTags.add(allTags.size() - 1, item);
                                    }
                                    tagLayout.setNormalTags(allTags);
                                } else {
                                    ListItem i = new ListItem(3, temp, false);
                                    if (allTags.size() > 0) {
                                        allTags.add(allTags.size() - 1, i);
                                    }
                                    tagLayout.setEditableTags(allTags);
                                }
                            }
                        }
                    })).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
