/*
 * Shows a group's member levels fetched from the server in a list, lets the user edit each level's
 * title in place, and posts the edited list back through GroupApi. onLoadData looks up the views
 * and creates an empty list and the adapter. bindViews reads the group id from the request, shows
 * loading and queries the levels; the reply replaces the shared levels list and attaches the
 * adapter. Each row's text watcher writes accepted edits straight into its MemberLevel object, so
 * the save click validates and sends that same list. The save listener is attached only in
 * onLoadingHide.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.BaseListAdapter;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.util.DebugUtils;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.pojo.MemberLevel;
import com.garvolio.oops.group.pojo.MemberLevelQuery;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingLevelTitleFragment extends RefreshSwipeListFragment {


    private RecyclerView recyclerView;
    GroupManagerTitleBar titleBar;
    private LoadingAndNoneView loadingView;
    private List<MemberLevel> levels = null;
    private MemberLevelAdapter adapter = null;
    /**
     * Stays 0 when the request carries no GroupTransferModel, and that 0 is then used in both the
     * query and the save.
     */
    private int groupId = 0;
    private TextView saveButton;

    /**
     * Checks every non-null level before any request is sent, and stops at the first title whose
     * byte length is below 2 or above 8, showing a toast that names that title. Any exception
     * thrown during the checks or the request setup is caught and only printed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final int len = levels.size();
                for (int i = 0; i < len; i++) {
                    MemberLevel item = levels.get(i);
                    if (item != null) {
                        int l = StringUtils.getByteLength((CharSequence) item.title);
                        if (l < 2) {
                            ToastBuilder.with(getActivity()).setText("头衔 "+item.title+" 长度小于2个字符").show();
                            return;
                        } else if (l > 8){
                            ToastBuilder.with(getActivity()).setText("头衔 "+item.title+" 长度大于8个字符").show();
                            return;
                        }
                    }
                }
                // Sends the whole levels list, including titles the row watchers have already
                // written back, with the current account's uid.
                GroupApi.setMemberLevels(groupId, AccountManager.getInstance().getUid(), levels, new JsonHttpHandler<Resp>() {
                    @Override
                    public void onOk(Resp resp) {
                        // A null reply or a nonzero dm_error counts as failure; the toast uses the
                        // application context rather than the fragment's activity.
                        ToastBuilder.with(AppRuntime.getAppContext()).setText(resp==null||resp.dm_error!=0 ? "修改失败！" : "修改成功！").show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        ToastBuilder.with(AppRuntime.getAppContext()).setText("修改失败！").show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_group_setting_leveltitle, container, false);
    }


    @Override
    public void onLoadData() {
        titleBar = (GroupManagerTitleBar) findViewInFragment(R.id.groupTitleBar);
        saveButton = (TextView) findViewInFragment(R.id.btn_save);
        loadingView = getLoadingView();
        recyclerView = getRecyclerView();
        // Starts empty so the save loop has a list before the query returns; bindViews later
        // replaces it with the server's list.
        levels = new ArrayList<>();
        adapter = new MemberLevelAdapter(getActivity());
        titleBar.setLeftImgVisible(View.VISIBLE);
    }

    @Override
    public void onLoadingHide() {
        // Until the loading view is hidden, the save button has no listener and clicks do nothing.
        saveButton.setOnClickListener(clickListener);
    }

    @Override
    public void bindViews() {
        titleBar.setTitleText(AppRuntime.getResString(R.string.group_setting_level_title));
        titleBar.setLeftImgVisible(View.VISIBLE);
        // The group id comes from the parcelable stored under "group_transfer_model", unpacked
        // with GroupSettingFragment's class loader.
        GroupTransferModel model = (GroupTransferModel) delegate.getRequest().getParcelableExtra("group_transfer_model", GroupSettingFragment.class.getClassLoader());
        if (model != null) {
            groupId = model.gid;
        }
        loadingView.showLoading();
        int gid = groupId;
        int uid = AccountManager.getInstance().getUid();
        JsonHttpHandler handler = new JsonHttpHandler<MemberLevelQuery>() {
            @Override
            public void onOk(MemberLevelQuery data) {
                // The fragment's list and the adapter both refer to the same server list, so title
                // edits made through the rows are what the save click sends.
                if (data != null) {
                    levels = data.member_level;
                    adapter.setItems(levels);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            protected JsonHttpHandler.ExceptionUiHost getExceptionHandlerImpl() {
                return GroupSettingLevelTitleFragment.this;
            }
        };
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("uid", uid);
        // Queries the levels for the group id and uid put into params above; the handler above
        // receives the parsed MemberLevelQuery.
        SignedHttpClient.getInstance().request("api/fans/group/member_level/query", params, handler);
    }

    /**
     * Binds each item by its position in getItems() and gives every row a LevelTitleViewHolder.
     */
    private final class MemberLevelAdapter extends BaseListAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bindData(getItems().get(position), position);
        }

        public MemberLevelAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.group_setting_leveltitle_holder, parent, false);
            return new LevelTitleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        private final class LevelTitleViewHolder extends BaseViewHolder {
            private MemberLevel memberLevel;
            private TextView levelText;
            private TextView numText;
            private EditText titleEdit;
            /**
             * Kept so that rebinding can detach the watcher that belongs to the previously bound
             * level.
             */
            private TextWatcher titleWatcher;

            public LevelTitleViewHolder(View itemView) {
                super(itemView);
                levelText = (TextView) itemView.findViewById(R.id.txtLevel);
                numText = (TextView) itemView.findViewById(R.id.txtNum);
                titleEdit = (EditText) itemView.findViewById(R.id.editTitle);
            }

            @Override
            public void bindData(Object data, int position) {
                if (data != null && data instanceof MemberLevel) {
                    memberLevel = (MemberLevel)data;
                    levelText.setText(memberLevel.level+"");
                    numText.setText(memberLevel.contribution+"");
                    // A recycled holder still carries the old watcher. Without removing it, the
                    // setText below would fire that watcher and write this row's title into the
                    // previous item's MemberLevel.
                    if (titleWatcher != null) {
                        titleEdit.removeTextChangedListener(titleWatcher);
                    }
                    titleEdit.setText(memberLevel.title);
                    titleEdit.addTextChangedListener(titleWatcher = new TextWatcher() {
                        // lastEnd holds the text length after the last change, and charCount holds
                        // its byte length. afterTextChanged reads both.
                        private int lastEnd = 0;
                        private int charCount = 0;
                        private int selectionEnd = 0;
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            lastEnd = before + count;
                            // When filtering changes the text, setText fires this watcher again.
                            // The second pass finds the text unchanged and only moves the cursor
                            // and updates the counters.
                            String charSequence = titleEdit.getText().toString();
                            String charSequence1 = StringUtils.extractAlphanumericChinese(charSequence);
                            if (!charSequence.equals(charSequence1)) {
                                titleEdit.setText(charSequence1);
                            }
                            // The cursor is forced to the end, so lastEnd and the selection end
                            // both equal the text length when afterTextChanged runs.
                            titleEdit.setSelection(titleEdit.length());
                            lastEnd = titleEdit.length();
                            charCount = StringUtils.getByteLength((CharSequence) titleEdit.getText().toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Over 8 bytes, the character just before the cursor is removed. For
                            // example, with 5 characters totalling 9 bytes and the cursor at 5,
                            // delete(4, 5) drops the last one. The delete fires the watcher again,
                            // which repeats until the count is 8 or less.
                            if (charCount > 8) {
                                selectionEnd = titleEdit.getSelectionEnd();
                                s.delete(lastEnd - 1, selectionEnd);
                                if (DebugUtils.isDebug()) {
                                    titleEdit.setText(s.toString());
                                }
                                new StringBuilder("~~level:").append(memberLevel.level).append(" title:")
                                        .append(memberLevel.title).append(" edit:")
                                        .append(titleEdit.getText().toString().trim());
                                LogHub.uprootAll();
                            } else {
                                // Only text within the byte limit reaches the model, trimmed. This
                                // write is what the save click later validates and sends.
                                memberLevel.title = s.toString().trim();
                                new StringBuilder("level:").append(memberLevel.level).append(" title:")
                                        .append(memberLevel.title).append(" edit:")
                                        .append(titleEdit.getText().toString().trim());
                                LogHub.uprootAll();
                            }
                        }
                    });
                }
            }
        }
    }
}
