/*
 * Lists the users who won floors of a post, taken from the request rather than from the network.
 * onLoadData hides the loading view, turns off pull-to-refresh and creates an empty item list and
 * adapter. bindViews reads the luck_users list plus post_id and group_id, wraps each user as a
 * type 0 item and attaches the adapter. Each row shows the avatar, name and floor, and a tap opens
 * that floor's comment screen with the fragment's groupId and postId.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.postandnews.pojo.LuckFloorUser;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class LuckUsersFragment extends RefreshSwipeListFragment {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private LoadingAndNoneView loadingView;
    private ArrayList<TypedItem> userItems;
    private UserAdapter userAdapter;

    private int postId;
    private int groupId;

    @Override
    public void onLoadData() {
        titleBar = getTitleBar();
        recyclerView = getRecyclerView();
        loadingView = getLoadingView();
        // Rows come from request extras, so the loading and empty views are hidden and refresh is
        // turned off.
        loadingView.hideAll();

        titleBar.setLeftImgVisible(View.VISIBLE);
        titleBar.setTitleText("抢中楼层用户");

        userItems = new ArrayList<>();

        userAdapter = new UserAdapter(getActivity());
        setRefreshEnabled(false);
    }

    @Override
    public void bindViews() {
        // The fragment's class loader is passed so the LuckFloorUser parcels can be rebuilt.
        ArrayList<LuckFloorUser> luckUsers = delegate.getRequest().getParcelableListExtra("luck_users",
                new ClassLoader[]{LuckUsersFragment.class.getClassLoader()});
        postId = delegate.getRequest().getIntExtra("post_id", -1);
        groupId = delegate.getRequest().getIntExtra("group_id", -1);
        // Every entry becomes a type 0 item, the only type UserAdapter builds; items are appended
        // to userItems without clearing it first.
        for (int i = 0; i < luckUsers.size(); i++) {
            userItems.add(new TypedItem(0, luckUsers.get(i)));
        }
        userAdapter.setItems(userItems);
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void initListeners() {

    }

    final class UserAdapter extends MultiTypeAdapter {

        private LayoutInflater layoutInflater;

        public UserAdapter(Context context) {
            super(context);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vh = null;
            switch (viewType) {
                case 0: {
                    View view = layoutInflater.inflate(R.layout.fragment_luck_users_item, parent, false);
                    vh = new UserViewHolder(view);
                    break;
                }
            }
            return vh;
        }

    }

    /**
     * Keeps the last bound LuckFloorUser so a click can open the comments for that user's floor.
     */
    final class UserViewHolder extends BaseViewHolder implements View.OnClickListener {

        private Context context;
        private SimpleDraweeView avatarView;
        private TextView floorCountView;
        private TextView userNameView;
        private LuckFloorUser floorUser;
        private int userId;

        public UserViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_icon);
            floorCountView = (TextView) itemView.findViewById(R.id.floor_count);
            userNameView = (TextView) itemView.findViewById(R.id.txt_user_name);
            itemView.setOnClickListener(new DelegatingClickListener(this));
        }

        @Override
        public void bindData(Object data, int position) {
            if (data instanceof LuckFloorUser) {
                floorUser = (LuckFloorUser) data;
                // Without a user, the avatar, name and userId are cleared for this row.
                if (floorUser.user != null) {
                    userId = floorUser.user.create_id;
                    ImageLoader.displayFileAuto(avatarView, floorUser.user.create_icon);
                    String userNameStr = StringUtils.isBlank(floorUser.user.create_name) ? "" : floorUser.user.create_name;
                    userNameView.setText(userNameStr);
                } else {
                    userId = 0;
                    avatarView.setImageURI((Uri) null);
                    userNameView.setText("");
                }
                // The floor is shown with the 楼 suffix, for example 12 becomes "12楼", whether or
                // not a user is present.
                floorCountView.setText(String.valueOf(floorUser.floor) + "楼");
            }
        }

        @Override
        public void onClick(View view) {
            // The floor comes from the bound row; groupId and postId are the outer fragment's
            // fields, set in bindViews.
            AppNavigator.openLuckUserComment(context, floorUser.floor, groupId, postId);
        }
    }
}
