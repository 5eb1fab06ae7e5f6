/*
 * Adapter for GroupSettingTeamEditFragment's rows, laid out as TeamDetailCallback builds them: the
 * header at 0, the add row at 1, member rows from 2, and the footer last. It works directly on
 * fragment state. The header stores its avatar view in fragment.teamAvatar, writes typed names
 * into team.team_name, and lists selectedMembers through memberAdapter. The power button and the
 * add row open pages through showFragment with request codes 10001 and 10003. Removing a member
 * updates selectedMembers, removedUids and items, then redraws the header and footer.
 */
package com.garvolio.oops.group.fragment.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.pojo.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the team edit page: 1 the header (avatar, name, powers, picked avatars), 3 the add
 * member row, 2 one picked member that can be taken out again, 4 the footer with the count.
 */
final class TeamEditAdapter extends MultiTypeAdapter {

    private final GroupSettingTeamEditFragment fragment;

    TeamEditAdapter(GroupSettingTeamEditFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Wrappers around the adapter's notify calls for code outside the holders.
     */
    final void refreshItem(int position) {
        notifyItemChanged(position);
    }

    final void insertItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Position 2 is the first slot after the header and add rows, so new members go in at the top
     * of the member rows. For example, 3 picked members notify rows 2 to 4.
     */
    final void insertItems(int count) {
        notifyItemRangeInserted(2, count);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 4, the footer, falls to the default case along with any unknown type.
        switch (viewType) {
            case 1:
                return new HeaderHolder(inflater.inflate(R.layout.group_team_edit_header, parent, false));
            case 2:
                return new MemberHolder(inflater.inflate(R.layout.group_team_edit_member, parent, false));
            case 3:
                return new AddHolder(inflater.inflate(R.layout.group_team_edit_add, parent, false));
            default:
                return new FooterHolder(inflater.inflate(R.layout.group_team_edit_footer, parent, false));
        }
    }

    final class HeaderHolder extends BaseViewHolder implements View.OnClickListener {
        private final EditText nameInput;
        private final RecyclerView avatarList;

        HeaderHolder(View itemView) {
            super(itemView);
            // The avatar view is kept on the fragment so that AvatarUploadCallback can show a new
            // picture in it, and each newly created header replaces it.
            fragment.teamAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teamAvatar);
            nameInput = (EditText) itemView.findViewById(R.id.teamNameInput);
            avatarList = (RecyclerView) itemView.findViewById(R.id.teamMemberAvatars);
            avatarList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            fragment.teamAvatar.setOnClickListener(new UserAvatarClickListener(fragment));
            itemView.findViewById(R.id.teamPower).setOnClickListener(this);
            // The watcher writes each edit into team.team_name at once, so the confirm click reads
            // the current text without asking this view.
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (fragment.team != null) {
                        fragment.team.team_name = s.toString().trim();
                    }
                }
            });
        }

        @Override
        public void bindData(Object data, int itemType) {
            if (fragment.team == null) {
                return;
            }
            ImageLoader.displayFileAuto(fragment.teamAvatar, fragment.team.team_logo);
            // The text is set only when it differs, because setText on every bind would fire the
            // watcher again and move the cursor while the user types. A null team_name compares as
            // "", so an empty box is not reset.
            if (!nameInput.getText().toString().equals(fragment.team.team_name == null ? "" : fragment.team.team_name)) {
                nameInput.setText(fragment.team.team_name);
            }
            List<TypedItem> avatars = new ArrayList<>();
            // Rebuilt from selectedMembers on each bind, so the avatar strip follows removals once
            // row 0 is redrawn.
            for (int i = 0; i < fragment.selectedMembers.size(); i++) {
                avatars.add(new TypedItem(0, fragment.selectedMembers.valueAt(i)));
            }
            fragment.memberAdapter.setItems(avatars);
            if (avatarList.getAdapter() == null) {
                avatarList.setAdapter(fragment.memberAdapter);
            } else {
                fragment.memberAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the power page with the team and group id, and its result comes back under
            // request code 10001.
            RequestFragment rf = new RequestFragment();
            rf.setClassName(GroupSettingTeamPowerFragment.class);
            rf.putParcelableData(fragment.team);
            rf.putIntExtra("group_id", fragment.groupId);
            fragment.showFragment(rf, 10001);
        }
    }

    final class AddHolder extends BaseViewHolder implements View.OnClickListener {
        AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int itemType) {
        }

        @Override
        public void onClick(View v) {
            RequestFragment rf = new RequestFragment();
            rf.setClassName(GroupSettingTeamChooseMemberFragment.class);
            rf.putIntExtra("group_id", fragment.groupId);
            // pageSize is passed to the member picker as its maxnum.
            rf.putIntExtra("maxnum", fragment.pageSize);
            fragment.showFragment(rf, 10003);
        }
    }

    final class MemberHolder extends BaseViewHolder implements View.OnClickListener {
        private final SimpleDraweeView avatarView;
        private final TextView nameView;
        private Member member;

        MemberHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.teamMemberAvatar);
            nameView = (TextView) itemView.findViewById(R.id.teamMemberName);
            itemView.findViewById(R.id.teamMemberRemove).setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int itemType) {
            member = (Member) data;
            ImageLoader.displayFileAuto(avatarView, member.photo_pic);
            nameView.setText(member.nick);
        }

        @Override
        public void onClick(View v) {
            if (member == null) {
                return;
            }
            // Read before any change as the row's current index. It is negative when the row is no
            // longer in the adapter, and then only the uid sets are updated.
            int position = getAdapterPosition();
            // Recorded as removed for the save request, and dropped from selectedMembers so the
            // count and avatars lose it.
            fragment.removedUids.add(member.uid);
            fragment.selectedMembers.remove(member.uid);
            if (position >= 0 && position < fragment.items.size()) {
                fragment.items.remove(position);
                notifyItemRemoved(position);
                // Row 0 rebuilds the avatar strip and the last row recounts, so with 3 members,
                // removing one leaves the footer at "共2人".
                notifyItemChanged(0);
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    final class FooterHolder extends BaseViewHolder {
        private final TextView countView;

        FooterHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.teamMemberCount);
        }

        @Override
        public void bindData(Object data, int itemType) {
            // Counts selectedMembers, not member rows.
            countView.setText("共" + fragment.selectedMembers.size() + "人");
        }
    }
}
