/*
 * Lets a group manager view, add, delete and reorder the group's post prefixes, using one
 * in-memory list that the adapter shows and that is sent back to the server whole after each
 * change. Loading fills `prefixes` from GroupApi.getGroupPrefixes. Adding through a dialog,
 * dragging a row, or leaving edit mode with rows selected each rebuild the non-blank texts in
 * current order and call GroupApi.setGroupPrefixes. The title bar's right image toggles between
 * reorder mode, where a long press drags a row, and edit mode, where taps mark rows in
 * `selectedItems` for deletion. onLoadData creates the views and list, so it must run before
 * bindViews and onLoadingHide use them.
 */
package com.garvolio.oops.group.fragment.manager;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.GroupPostPrefixList;
import com.loopj.android.http.RequestHandle;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupPostPrefixSettingFragment extends RefreshSwipeListFragment implements View.OnClickListener {

    // Items marked for deletion, keyed by their list position
    private HashMap<Integer, PrefixItem> selectedItems = new HashMap<>();
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    private PrefixAdapter adapter;
    private ArrayList<PrefixItem> prefixes;
    /**
     * True while the list is in delete-selection mode. Rows then show a select icon instead of the
     * drag handle, and long presses no longer start a drag.
     */
    private boolean editMode;
    private TextView operateHint;
    private TextView addOneButton;
    /**
     * Read from the request in onLoadData and used by every load and save request. It stays 0 when
     * no transfer model is passed.
     */
    private int groupId;
    /**
     * Holds the most recent load or save request so onDestroy can cancel it. Each new request
     * replaces the previous handle.
     */
    private RequestHandle requestHandle;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_post_prefix_setting;
    }

    @Override
    public void onLoadData() {
        titleBar = getTitleBar();
        titleBar.setTitleText("帖子前缀设置");
        titleBar.setRightImgVisible(View.VISIBLE);
        titleBar.setRightText("编辑");
        operateHint = (TextView) findViewInFragment(R.id.operateHint);
        addOneButton = (TextView) findViewInFragment(R.id.btn_add_one);
        addOneButton.setText("添加一个");
        setRefreshEnabled(false);
        // The same list object is handed to the adapter, so edits made through `prefixes` and the
        // adapter's move work on one list.
        prefixes = new ArrayList<>();
        recyclerView = getRecyclerView();
        adapter = new PrefixAdapter(recyclerView, prefixes);
        recyclerView.setAdapter(adapter);
        GroupTransferModel result = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupPostPrefixSettingFragment.class.getClassLoader());
        if (result != null) {
            groupId = result.gid;
        }
        // The edit toggle stays hidden until prefixListCallback.onOk receives a non-empty list, or
        // until a prefix is added over the empty view.
        titleBar.setRightImgVisible(View.GONE);
    }

    @Override
    public void bindViews() {
        // clickForRefresh in prefixListCallback also calls this to retry a failed load.
        requestHandle = GroupApi.getGroupPrefixes(groupId, prefixListCallback);
    }

    @Override
    public void onLoadingHide() {
        addOneButton.setOnClickListener(new DelegatingClickListener(this));
        titleBar.setRightImageClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                // Entering edit mode starts with no selections. It also hides the add button, so
                // the list can't change under the position-keyed selection.
                if (!editMode) {
                    editMode = true;
                    titleBar.setRightText("删除");
                    addOneButton.setVisibility(View.GONE);
                    selectedItems.clear();
                    operateHint.setText("请选择要删除的前缀，点击删除即可");
                } else {
                    editMode = false;
                    titleBar.setRightText("编辑");
                    operateHint.setText("按住前缀拖动调整前缀排列顺序");
                    addOneButton.setVisibility(View.VISIBLE);
                    // Removal goes through the stored PrefixItem objects, not their keys, so
                    // deleting several rows doesn't shift which ones go. For [A, B, C] with {0: A,
                    // 2: C}, the list becomes [B] and ["B"] is saved. PrefixItem does not override
                    // equals, so remove matches the same object.
                    Set<Integer> set = selectedItems.keySet();
                    // With nothing selected, leaving edit mode only returns to reorder mode and
                    // sends no request.
                    if (set.size() != 0) {
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            int key = (int) iterator.next();
                            PrefixItem item = selectedItems.get(key);
                            if (item != null) {
                                prefixes.remove(item);
                            }
                        }
                        ArrayList<String> px = new ArrayList<>();
                        for (PrefixItem prefixItem : prefixes) {
                            if (StringUtils.isNotBlank(prefixItem.text)) {
                                px.add(prefixItem.text);
                            }
                        }
                        requestHandle = GroupApi.setGroupPrefixes(groupId, px, saveCallback);
                    }
                    // An emptied list hides the edit toggle and shows the loading view as the
                    // empty state. The add dialog hides that view again once a prefix is entered.
                    if (prefixes.size() == 0) {
                        titleBar.setRightImgVisible(View.GONE);
                        getLoadingView().setVisibility(View.VISIBLE);
                    }
                }
                // Rebinds every row so select icons and drag handles follow the new mode.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public LoadingAndNoneView getLoadingView() {
        return super.getLoadingView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_one:
                // Blank input is ignored. A new prefix goes to the top, so adding "X" to [A, B]
                // saves ["X", "A", "B"].
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                        .title("添加帖子前缀词条")
                        .content("最多输入20个字符")
                        .positiveText(R.string.common_confirm_ok)
                        .negativeText(R.string.common_confirm_cancel)
                        .inputType(1)
                        .autoDismiss(true)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence charSequence) {
                                String prefix = charSequence.toString();
                                if (StringUtils.isNotBlank(prefix)) {
                                    if (getLoadingView().getVisibility() == View.VISIBLE) {
                                        getLoadingView().setVisibility(View.GONE);
                                        titleBar.setRightImgVisible(View.VISIBLE);
                                    }
                                    // Only an exact string match counts as a duplicate. A
                                    // duplicate shows a toast and leaves the list unchanged, while
                                    // the notify and save below still run.
                                    boolean isContained = false;
                                    for (PrefixItem item : prefixes) {
                                        if (prefix.equals(item.text)) {
                                            isContained = true;
                                            ToastBuilder.with(getContext())
                                                    .setText("前缀已存在，请重新输入")
                                                    .show();
                                            break;
                                        }
                                    }
                                    if (!isContained) {
                                        prefixes.add(0, new PrefixItem(prefix));
                                    }
                                    adapter.notifyDataSetChanged();
                                    ArrayList<String> px = new ArrayList<>();
                                    for (PrefixItem prefixItem : prefixes) {
                                        if (StringUtils.isNotBlank(prefixItem.text)) {
                                            px.add(prefixItem.text);
                                        }
                                    }
                                    requestHandle = GroupApi.setGroupPrefixes(groupId, px, saveCallback);
                                }
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onAny(MaterialDialog materialDialog) {
                                super.onAny(materialDialog);
                                // onAny fires for either button, so the keyboard is closed whether
                                // the input is confirmed or cancelled.
                                ScreenUtil.hideKeyboard(materialDialog.getInputEditText());
                            }
                        });
                DialogBuilder.create(dialogBuilder).show();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever request handle is held when the fragment is destroyed.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Save replies need no UI update, so onOk is empty. Network and server errors are shown by the
     * handler's automatic toasts.
     */
    JsonHttpHandler<Resp> saveCallback = new JsonHttpHandler<Resp>() {

        @Override
        public boolean isAutoToastNetError() {
            return true;
        }

        @Override
        public boolean isAutoToastServerError() {
            return true;
        }

        @Override
        public void onOk(Resp res) {

        }
    };

    JsonHttpHandler<GroupPostPrefixList> prefixListCallback = new JsonHttpHandler<GroupPostPrefixList>() {

        @Override
        public boolean isNullResult(GroupPostPrefixList prefixList) {
            // A missing or empty prefixs list counts as a null result.
            return prefixList.prefixs == null || prefixList.prefixs.size() == 0;
        }

        @Override
        protected ExceptionUiHost getExceptionHandlerImpl() {
            // Load errors are routed to this fragment as the ExceptionUiHost.
            return GroupPostPrefixSettingFragment.this;
        }

        @Override
        public void onOk(GroupPostPrefixList prefixList) {
            // Existing rows are replaced only when the server returns at least one prefix. An
            // empty reply leaves `prefixes` as it was.
            if (prefixList.prefixs != null && prefixList.prefixs.size() > 0) {
                prefixes.clear();
                for (int i = 0, size = prefixList.prefixs.size(); i < size; i++) {
                    prefixes.add(new PrefixItem(prefixList.prefixs.get(i)));
                }
                titleBar.setRightImgVisible(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void clickForRefresh() {
            bindViews();
        }
    };

    /**
     * Adapter over the shared prefix list. Row ids are the items' hash codes, which
     * DragSortAdapter uses to track the dragged row across positions.
     */
    final class PrefixAdapter extends DragSortAdapter<DragSortAdapter.ViewHolder> {

        public List<PrefixItem> items;

        public PrefixAdapter(RecyclerView recyclerView, List<PrefixItem> items) {
            super(recyclerView);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        // Finds the position of the item with the given id, or -1 if none has it
        @Override
        public int getPositionForId(long id) {
            // Ids come from a(int), the item's hashCode. If no item matches, -1 is returned.
            int toPosition = -1;
            for (int i = 0; i < items.size(); i++) {
                // The long id is compared with the int hash code after widening, so it matches the
                // value getItemId produced.
                if (items.get(i).hashCode() == id) {
                    toPosition = i;
                    break;
                }
            }
            return toPosition;
        }

        @Override
        public long getItemId(int position) {
            // Using the object's hash code rather than the position lets the id follow the item as
            // it moves.
            return items.get(position).hashCode();
        }

        @Override
        public DragSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.post_prefix_setting_holder, parent, false);
            return new PrefixViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(DragSortAdapter.ViewHolder viewHolder, int position) {
            PrefixViewHolder holder = (PrefixViewHolder) viewHolder;
            holder.bindData(items.get(position), position);
            // The row being dragged is drawn INVISIBLE, so it keeps its space while the drag
            // shadow stands in for it.
            holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
            holder.container.postInvalidate();
        }

        @Override
        public boolean move(int fromPosition, int toPosition) {
            // Remove-then-insert shifts the rows in between. Moving 0 to 2 in [A, B, C] gives [B,
            // C, A].
            items.add(toPosition, items.remove(fromPosition));
            // `items` is the same list as `prefixes`, so this payload already has the new order.
            // The whole order is saved after every move.
            ArrayList<String> px = new ArrayList<>();
            for (PrefixItem prefixItem : prefixes) {
                if (StringUtils.isNotBlank(prefixItem.text)) {
                    px.add(prefixItem.text);
                }
            }
            requestHandle = GroupApi.setGroupPrefixes(groupId, px, saveCallback);
            return true;
        }
    }

    /**
     * Wraps a prefix string so each row has its own identity for ids and removal, even if two
     * items share text.
     */
    class PrefixItem {
        public PrefixItem(String text) {
            this.text = text;
        }

        public String text;
    }

    class PrefixViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Captured at bind time and used as the key in selectedItems. It stays valid through edit
         * mode because dragging and adding are both off there.
         */
        private int position;
        private TextView nameView;
        private View container;
        private PrefixItem item;
        private ImageView orderIcon;
        private ImageView selectIcon;

        public PrefixViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(adapter, itemView);
            container = itemView.findViewById(R.id.layContainer);
            nameView = (TextView) itemView.findViewById(R.id.tv_prefix_name);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_delete_select);
            orderIcon = (ImageView) itemView.findViewById(R.id.img_manage_order);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bindData(Object data, int position) {
            if (data instanceof GroupPostPrefixSettingFragment.PrefixItem) {
                item = (PrefixItem) data;
                this.position = position;
                nameView.setText(item.text);
                // The select image is set only in edit mode, because the icon is hidden otherwise.
                if (editMode) {
                    selectIcon.setImageResource(
                            selectedItems.get(position) == null ? R.drawable.unselect_grey : R.drawable.global_select_red);
                }
                selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
                orderIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        @Override
        public boolean onLongClick(View v) {
            if (!editMode) {
                // A drag starts only in reorder mode. Returning true consumes the long press in
                // both modes.
                startDrag();
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            if (editMode) {
                // Tapping toggles the row's entry: tapping row 2 once maps 2 to its item, and
                // tapping again removes it. The icon is updated in place without a rebind.
                if (selectedItems.get(position) == null) {
                    selectedItems.put(position, item);
                } else {
                    selectedItems.remove(position);
                }
                selectIcon.setImageResource(
                        selectedItems.get(position) == null ? R.drawable.unselect_grey : R.drawable.global_select_red);
            }
        }
    }
}
