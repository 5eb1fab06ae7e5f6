/*
 * Builds a vote from a title, a list of options, an end time and a single or multi choice flag,
 * then stores it in the static CreatePostFragment.postParam. Options sit in a RecyclerView whose
 * list starts with three fixed rows and ends with a type-1 "add" row. Tapping that row inserts a
 * removable row before it. Emptying a removable row through its clear button sends a delayed
 * message to uiHandler, which deletes the row. Confirm collects the non-blank option texts and
 * requires at least two options and an end time. It then copies the fields into postParam, posts
 * events 40005 and 40008, and hides the page.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.OnItemClickListener;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.FullyLinearLayoutManager;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.ui.widget.datetimerpicker.SlideDateTimeListener;
import com.garvolio.infrastructure.ui.widget.datetimerpicker.SlideDateTimePicker;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.pojo.VotePart;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddVoteFragment extends VerticalSlideFragment implements View.OnClickListener, OnItemClickListener {
    private CancelTitleBar titleBar;
    private MaterialEditText titleEdit;
    private RecyclerView itemsRecycler;
    private MaterialEditText endTimeEdit;
    private List<TypedItem> itemList;
    private VoteItemAdapter itemAdapter;
    private VotePart votePart;
    private ImageView allowChooseImage;

    /**
     * When true the vote is saved with vote_type 1, otherwise 0. Each tap on allowChooseImage
     * flips it and swaps the icon.
     */
    private boolean allowChoose = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Kept in step with endTimeEdit's text by bindViews and pickerListener. Confirm stores this
     * number, and the text becomes the display time.
     */
    private long endTimeMillis;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_post_add_vote, container, false);
    }

    @Override
    public void onLoadingStart() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.title_cancel_bar);
        titleEdit = (MaterialEditText) findViewInFragment(R.id.edt_vote_title);
        itemsRecycler = (RecyclerView) findViewInFragment(R.id.view_add_vote_items);
        endTimeEdit = (MaterialEditText) findViewInFragment(R.id.edt_end_time);
        allowChooseImage = (ImageView) findViewInFragment(R.id.img_allow_choose);
    }

    @Override
    public void onLoadingShow() {
        titleBar.setTitleText("创建投票");
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        itemsRecycler.setLayoutManager(linearLayoutManager);
        itemList = new ArrayList<>();
        // The three starting rows use view type 0, and their position fills the hint number. They
        // are not clearable, so they can never be removed. The final type-1 row must stay last,
        // because confirm skips the last entry.
        itemList.add(new TypedItem(0, new VoteItem(1, "")));
        itemList.add(new TypedItem(0, new VoteItem(2, "")));
        itemList.add(new TypedItem(0, new VoteItem(3, "")));
        itemList.add(new TypedItem(1, ""));

        itemAdapter = new VoteItemAdapter(getActivity());
        itemAdapter.setItems(itemList);
        itemAdapter.setOnItemClickListener(this);
        itemsRecycler.setAdapter(itemAdapter);
        votePart = new VotePart();
        // One list is reused for every confirm. Confirm clears it first, so repeated taps do not
        // pile up duplicate options.
        votePart.vote_items = new ArrayList<>();
    }

    @Override
    public void onLoadingHide() {
        titleBar.setConfirmButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank title shows a toast. A non-blank title that fails validate() shows nothing
                // here.
                if (StringUtils.isNotBlank(titleEdit.getText().toString().trim())&&titleEdit.validate()) {
                    votePart.vote_title = titleEdit.getText().toString();
                    if (null != votePart.vote_items && votePart.vote_items.size() > 0) {
                        votePart.vote_items.clear();
                    }
                    // Stops before the last entry, the add row. For [option 1, option 2, option 3,
                    // add], i runs 0 to 2. With texts "A", "" and "B", two options ["A","B"] are
                    // collected.
                    for (int i = 0; i < itemList.size() - 1; i++) {
                        VoteItem item = (VoteItem) itemList.get(i).getData();
                        if (StringUtils.isNotBlank(item.text)) {
                            votePart.vote_items.add(item.text);
                        }
                    }

                    // Fewer than two non-blank options blocks saving, whatever the row count.
                    if (votePart.vote_items.size() < 2) {
                        ToastBuilder.with(getActivity()).setText("请至少添加两项选项").show();
                    } else if (StringUtils.isNotBlank(endTimeEdit.getText().toString())) {
                        votePart.vote_end_time = endTimeMillis;
                        votePart.vote_end_display_time = endTimeEdit.getText().toString();
                        if (allowChoose) {
                            votePart.vote_type = 1;
                        } else {
                            votePart.vote_type = 0;
                        }
                        CreatePostFragment.postParam.vote_title = votePart.vote_title;
                        CreatePostFragment.postParam.vote_type = votePart.vote_type;
                        CreatePostFragment.postParam.vote_end_time = votePart.vote_end_time;
                        CreatePostFragment.postParam.vote_end_display_time = votePart.vote_end_display_time;
                        // postParam gets a reference to votePart's list, not a copy. A later
                        // confirm clears and refills that same list.
                        CreatePostFragment.postParam.vote_items = votePart.vote_items;
                        CreatePostFragment.postParam.mAddVoteSucceed = true;
                        EventBus.getInstance().post(40005, null);
                        EventBus.getInstance().post(40008, null);
                        // Hiding happens only on full success. The blank-title toast below shows
                        // only when the trimmed title is empty.
                        setTabIndex(ControlCenter.Target.HIDDEN);
                    } else {
                        ToastBuilder.with(getActivity()).setText("请选择结束时间").show();
                    }
                } else if(StringUtils.isBlank(titleEdit.getText().toString().trim())){
                    ToastBuilder.with(getActivity()).setText("投票标题不可为空奥~").show();
                }
            }
        });
        allowChooseImage.setOnClickListener(new DelegatingClickListener(this));
        endTimeEdit.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void bindViews() {
        // 24*60*60*1000 = 86,400,000 ms, so the default end time is one day ahead. It fits in an
        // int before being added to the long. The text and the millis come from two separate clock
        // reads.
        endTimeEdit.setText(dateFormat.format(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000)));
        endTimeMillis = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_allow_choose:
                if (!allowChoose) {
                    BitmapUtils.setImageFromResource(allowChooseImage, getResources(), R.drawable.group_member_choose_b);
                    allowChoose = true;
                } else {
                    BitmapUtils.setImageFromResource(allowChooseImage, getResources(), R.drawable.group_member_choose);
                    allowChoose = false;
                }
                break;
            case R.id.edt_end_time:
                // The cast requires the host activity to be a BaseActivity. The picker opens at
                // the current time, with the current time as its minimum.
                new SlideDateTimePicker.Builder(((BaseActivity) getActivity()).getFragmentManagerCompat())
                        .setListener(pickerListener).setInitialDate(new Date()).setMinDate(new Date())
                        .setIs24HourTime().build().show();
                break;
        }
    }

    private SlideDateTimeListener pickerListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // Any time earlier than now is rejected with a toast. The previous text and
            // endTimeMillis are then kept unchanged.
            if (date.getTime() >= System.currentTimeMillis()) {
                endTimeEdit.setText(dateFormat.format(date));
                endTimeMillis = date.getTime();
            } else {
                ToastBuilder.with(getActivity()).setText("时间不能小于当前时间").show();
            }
        }
    };

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        if (holder instanceof IncreaseItemHolder && null != itemList) {
            // Insertion is allowed while the list has at most 15 entries, including the add row.
            // So with 14 options plus the add row (15 entries), one more insert gives 15 options.
            // The next tap sees 16 entries and shows the limit toast.
            if (itemList.size() <= 15) {
                // A no-argument VoteItem gets position 0, so its hint reads as a new option, and
                // it shows a clear button.
                itemList.add(position, new TypedItem(new VoteItem()));
                if (null != itemAdapter) {
                    itemAdapter.notifyItemInserted(position);
                }
            } else {
                ToastBuilder.with(getActivity()).setText("最多支持15个选项").show();
            }
        }
    }

    /**
     * position feeds only the hint number and is not the row's index in the list. text is updated
     * on each edit by the holder's bound watcher.
     */
    final class VoteItem {
        public int position;
        public String text;
        /**
         * 编辑框里面是否出现清除按钮
         */
        public boolean clearable;

        public VoteItem(int position, String text) {
            this.position = position;
            this.text = text;
            clearable = false;
        }

        public VoteItem() {
            position = 0;
            text = "";
            clearable = true;
        }
    }

    /**
     * Holds two watchers. The constructor's watcher lasts for the holder's lifetime and handles
     * row removal. itemWatcher is replaced on every bind and copies text into the bound VoteItem.
     */
    final class VoteItemHolder extends BaseViewHolder {
        private MaterialEditText itemNameEdit;
        private TextWatcher itemWatcher;


        public VoteItemHolder(View itemView) {
            super(itemView);
            itemNameEdit = (MaterialEditText) itemView.findViewById(R.id.edt_item_name);
            // MaterialEditText's clear button empties the field; emptying it removes the row.
            itemNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a row showing a clear button, whose text just became empty after
                    // characters were removed (before > 0), asks for removal. For example,
                    // clearing "abc" gives s="" and before=3. Typing or deleting on the fixed rows
                    // never removes them.
                    if (!itemNameEdit.isShowClearButton() || s.length() > 0 || before == 0) {
                        return;
                    }

                    // The removal is queued 200 ms later on uiHandler instead of changing the list
                    // inside the text callback. The message carries the index reported by
                    // getItemPosition() when the text was cleared.
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, getItemPosition()), 200);
                }
            });
        }

        @Override
        public void bindData(Object data, int position) {
            // A recycled holder would otherwise keep writing text into the item it showed before.
            if (null != itemWatcher) {
                itemNameEdit.removeTextChangedListener(itemWatcher);
                itemWatcher = null;
            }
            if (null != data && data instanceof VoteItem) {
                final VoteItem item = (VoteItem) data;
                // Fixed rows show a numbered hint. Rows added with the no-argument constructor
                // (position 0) show the new-option hint.
                if (item.position > 0) {
                    itemNameEdit.setHint("选项" + item.position);
                } else {
                    itemNameEdit.setHint("填写新选项");
                }
                itemWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        item.text = s.toString();
                    }
                };
                itemNameEdit.addTextChangedListener(itemWatcher);
                // Showing the clear button is what makes the constructor's watcher able to remove
                // this row.
                if (item.clearable) {
                    itemNameEdit.setShowClearButton(true);
                } else {
                    itemNameEdit.setShowClearButton(false);
                }
            }
        }
    }

    /**
     * Carries no data. Its clicks reach the fragment through onItemClick, where the instanceof
     * check tells it apart from option rows.
     */
    final class IncreaseItemHolder extends BaseViewHolder {
        public IncreaseItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data, int position) {
        }
    }

    final class VoteItemAdapter extends MultiTypeAdapter {
        public VoteItemAdapter(Context context) {
            super(context);
        }


        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // View type 0 is an option row and 1 is the add row. Any other type leaves holder
            // null.
            switch (viewType) {
                case 0:
                    holder = new VoteItemHolder(LayoutInflater.from(AddVoteFragment.this.getActivity())
                            .inflate(R.layout.add_vote_item, parent, false));
                    break;
                case 1:
                    holder = new IncreaseItemHolder(LayoutInflater.from(AddVoteFragment.this.getActivity())
                            .inflate(R.layout.increase_vote, parent, false));
                    break;
            }
            return holder;
        }
    }

    /**
     * Message what 0 removes the list entry at the index in msg.obj and tells the adapter, so the
     * row disappears with its text. The size check skips removal once the list is empty.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj holds the boxed Integer from obtainMessage, and it is unboxed here.
                    int position = (int) msg.obj;
                    if (null != itemList && itemList.size() > 0) {
                        itemList.remove(position);
                        if (null != itemAdapter) {
                            itemAdapter.notifyItemRemoved(position);
                        }
                    }
                    break;
            }
        }
    };
}
