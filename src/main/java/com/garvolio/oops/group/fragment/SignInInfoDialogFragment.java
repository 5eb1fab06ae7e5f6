/*
 * Turns a check-in reply into a parcelable SignInInfo and shows it in a dialog with no title. A
 * caller builds the info with buildInfo and passes it to newInstance, which stores it in the
 * arguments under "sign_in_info". onCreate reads it back into the info field, and onCreateView
 * fills the views from that field and wires the record and close buttons. Missing parts of the
 * reply leave zero or null values rather than failing.
 */
package com.garvolio.oops.group.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.group.pojo.GroupCheckIn;

/**
 * The result of a daily check-in ("守护") on the group home: the group, the days guarded in a
 * row, the experience and coins it earned and how many members it beat. The record button opens
 * the user's sign-in record of the group.
 */
public class SignInInfoDialogFragment extends DialogFragment {

    /**
     * What the dialog shows, taken from the check-in reply.
     */
    public static class SignInInfo implements Parcelable {
        /**
         * Group id, and also the group whose sign-in record the record button opens.
         */
        public int gid;
        public String groupName;
        public String groupLogo;
        public int signDay;
        public int experience;
        public int gold;
        public int beatUsers;
        public int level;
        public String title;

        /**
         * Empty instance with zero counts and null strings, used by buildInfo and as the fallback
         * in onCreate.
         */
        public SignInInfo() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: an int, two strings, five
         * ints, then a string. Changing one side without the other shifts every later value.
         */
        protected SignInInfo(Parcel in) {
            gid = in.readInt();
            groupName = in.readString();
            groupLogo = in.readString();
            signDay = in.readInt();
            experience = in.readInt();
            gold = in.readInt();
            beatUsers = in.readInt();
            level = in.readInt();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the contract with the Parcel constructor, so keep both in step
            // when adding a field.
            dest.writeInt(gid);
            dest.writeString(groupName);
            dest.writeString(groupLogo);
            dest.writeInt(signDay);
            dest.writeInt(experience);
            dest.writeInt(gold);
            dest.writeInt(beatUsers);
            dest.writeInt(level);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Needed so that getParcelable in onCreate can rebuild the SignInInfo stored in the
         * arguments.
         */
        public static final Creator<SignInInfo> CREATOR = new Creator<SignInInfo>() {
            @Override
            public SignInInfo createFromParcel(Parcel in) {
                return new SignInInfo(in);
            }

            @Override
            public SignInInfo[] newArray(int size) {
                return new SignInInfo[size];
            }
        };
    }

    /**
     * Copies the group identity from the caller and the rest from checkIn. Each nested part is
     * null-checked on its own, so a reply with reward but no group_stat still fills experience and
     * gold, while signDay and level stay 0 and title stays null.
     */
    public static SignInInfo buildInfo(int gid, String groupName, String groupLogo, GroupCheckIn checkIn) {
        SignInInfo info = new SignInInfo();
        info.gid = gid;
        info.groupName = groupName;
        info.groupLogo = groupLogo;
        // A null reply yields an info holding only gid, name and logo.
        if (checkIn != null) {
            info.beatUsers = checkIn.beatUsers;
            if (checkIn.reward != null) {
                info.experience = checkIn.reward.experience;
                info.gold = checkIn.reward.gold;
            }
            // Both group_stat and member_stat must be present, and either one missing skips all
            // three fields.
            if (checkIn.group_stat != null && checkIn.group_stat.member_stat != null) {
                info.signDay = checkIn.group_stat.member_stat.sign_day;
                info.level = checkIn.group_stat.member_stat.level;
                info.title = checkIn.group_stat.member_stat.title;
            }
        }
        return info;
    }

    public static SignInInfoDialogFragment newInstance(SignInInfo info) {
        SignInInfoDialogFragment fragment = new SignInInfoDialogFragment();
        Bundle arguments = new Bundle();
        // This key must match the one onCreate reads.
        arguments.putParcelable("sign_in_info", info);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Set in onCreate and never null after it, then read by onCreateView and by the record click.
     */
    private SignInInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            info = getArguments().getParcelable("sign_in_info");
        }
        // Missing arguments or a missing parcel still leave a usable empty info, so onCreateView
        // can read its fields.
        if (info == null) {
            info = new SignInInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set. getDialog
        // returns null when the fragment is not shown as a dialog, hence the check.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_group_sign_in_info, container, false);
        SimpleDraweeView logoView = (SimpleDraweeView) view.findViewById(R.id.signInGroupLogo);
        TextView nameView = (TextView) view.findViewById(R.id.signInGroupName);
        TextView daysView = (TextView) view.findViewById(R.id.signInDays);
        TextView rewardView = (TextView) view.findViewById(R.id.signInReward);
        TextView beatView = (TextView) view.findViewById(R.id.signInBeatUsers);
        ImageLoader.displayFileAuto(logoView, info.groupLogo);
        nameView.setText(info.groupName);
        daysView.setText("已连续守护" + info.signDay + "天");
        // Gold is appended only when positive. Experience 20 with gold 5 gives "经验 +20  乐娱币 +5",
        // while gold 0 gives just "经验 +20".
        rewardView.setText("经验 +" + info.experience + (info.gold > 0 ? "  乐娱币 +" + info.gold : ""));
        beatView.setText("击败了" + info.beatUsers + "位团员");
        view.findViewById(R.id.signInRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current account's record for this group, then closes the dialog.
                AppNavigator.openSignInRecord(getActivity(), AccountManager.getInstance().getUid(), info.gid);
                dismiss();
            }
        });
        view.findViewById(R.id.signInClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
