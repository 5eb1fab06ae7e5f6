/*
 * Lets the user pick a background music and a source group for a poster, then hands both ids back
 * to the host activity. newInstance stores the starting ids in the arguments. onLoadingStart finds
 * the views, onLoadingShow reads the arguments and fetches display names over the network, and
 * onLoadingHide wires the click listeners. The last two use the views found by onLoadingStart, so
 * that hook has to run first. The two picker activities answer through onActivityResult, which
 * overwrites musicId or groupId and the matching label. The save button passes the current pair to
 * the Callback that onAttach requires the host activity to implement.
 */
package com.garvolio.oops.poster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.group.GroupApi;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;
import com.garvolio.oops.group.pojo.GroupBasicFace;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.GTracks;
import com.garvolio.oops.poster.activity.PosterGroupSourceActivity;
import com.garvolio.oops.poster.activity.PosterMusicSettingActivity;
import com.garvolio.oops.search.pojo.SearchGroup;

import cz.msebera.android.httpclient.Header;

/**
 * 海报设置页面
 */
public class PosterSettingFragment extends BaseSwipeFragment {



    /**
     * Current music choice, where 0 means no music. It starts from the arguments and is
     * overwritten by the music picker result.
     */
    private int musicId;
    /**
     * A value of -1 from the arguments means "use the user's first group". It is replaced by a
     * real gid, or by the fallback 1000, once the request answers. Until then, a save sends -1 as
     * is.
     */
    private int groupId;

    private View groupSourceLayout;
    private TextView groupSource;
    private View posterMusicLayout;
    private TextView posterMusic;
    private TitleBar titleBar;
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so clicks that arrive after
     * detaching do nothing.
     */
    private PosterSettingFragment.Callback callback;
    private View gestureLayout;

    @Override
    public final void onPreCreate() {
        setTrackPageView(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PosterSettingFragment.
     */
    public static PosterSettingFragment newInstance(int musicId, int groupId) {
        // The keys "music_id" and "group_id" must match the ones read in onLoadingShow.
        PosterSettingFragment fragment = new PosterSettingFragment();
        Bundle args = new Bundle();
        args.putInt("music_id", musicId);
        args.putInt("group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_poster_setting, container, false);
    }

    @Override
    public final void bindViews() {

    }

    @Override
    public final void onLoadingStart() {
        posterMusicLayout = findViewInFragment(R.id.posterMusicLayout);
        posterMusic = (TextView) findViewInFragment(R.id.posterMusic);
        groupSourceLayout = findViewInFragment(R.id.groupSourceLayout);
        groupSource = (TextView) findViewInFragment(R.id.groupSource);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        //设置标题栏上的文本
        titleBar.setRightText("保存");

        titleBar.setLeftImgVisible(View.VISIBLE);

        //手势事件处理，拦截事件
        gestureLayout = findViewInFragment(R.id.posterGestureLayout);
        // The gesture layout starts hidden. The empty click listener set in onLoadingHide only
        // swallows clicks if something shows it.
        gestureLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadingShow() {
        // getArguments assumes the fragment was built through newInstance; otherwise there is no
        // Bundle to read.
        musicId = getArguments().getInt("music_id");
        groupId = getArguments().getInt("group_id");
        //更新配乐名字
        if (musicId != 0) {
            // The title is fetched only for a non-zero id. The label changes only when dm_error is
            // 0 and tracks is present, otherwise it keeps the layout's text.
            PostNewsApi.getTrackInfo(musicId, new JsonHttpHandler<GTracks>() {
                @Override
                public void onOk(GTracks result) {
                    if (result.dm_error == 0 && result.tracks != null) {
                        posterMusic.setText(result.tracks.title);
                    }
                }
            });
        }

        //获取群的名字
        if (groupId == -1) {
            // Takes the first entry of the current user's group list to fill in both the name and
            // the id.
            GroupApi.getUserGroups(AccountManager.getInstance().getUid(), 0, 1, new JsonHttpHandler<SearchGroup>() {
                @Override
                public void onOk(SearchGroup result) {
                    if (result != null && result.getDm_error() == 0 && result.getGroups().size() > 0) {
                        ExpandGroupInFo gi = result.getGroups().get(0);
                        groupSource.setText(gi.group_name);
                        groupId = gi.gid;
                    } else {
                        // An empty or failed lookup falls back to group 1000 with a fixed name, in
                        // both onOk and onFailure.
                        groupId = 1000;
                        groupSource.setText("偶扑官方资讯团");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    groupId = 1000;
                    groupSource.setText("偶扑官方资讯团");
                }
            });
        } else {
            //根据群ID获取群信息
            GroupApi.getGroupBasicFace(groupId, groupBasicListener);
        }
    }



    @Override
    public final void onLoadingHide() {
        // Sends whatever ids are current at click time, including any picker results.
        titleBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback  != null) {
                    callback .onSave( groupId ,musicId);
                }
            }
        });

        titleBar.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback  != null) {
                    callback .onBack();
                }
            }
        });

        //选择配乐
        posterMusicLayout.setOnClickListener(new DelegatingClickListener(v ->{
                Intent intent = new Intent(getActivity(), PosterMusicSettingActivity.class);
                intent.putExtra("music_id", musicId);
                // Request code 5 must match the case in onActivityResult. The current id is passed
                // so the picker can start from it.
                startActivityForResult(intent, 5);

        }));


        //选择群来源
        groupSourceLayout.setOnClickListener(new DelegatingClickListener(v->{
                Intent intent = new Intent(getActivity(), PosterGroupSourceActivity.class);
                intent.putExtra("group_id", groupId);
                // Passes the label text currently shown, which may still be the layout default if
                // no lookup has answered yet.
                intent.putExtra("group_name", groupSource.getText());
                startActivityForResult(intent, 6);
        }));

        //do nothing
        gestureLayout.setOnClickListener(new DelegatingClickListener(v ->{}));
    }

    @Override
    public void onResume() {
        // The cast below requires the host to be a BaseActivity.
        super.onResume();
        ((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_15);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time if the host activity does not implement Callback.
            callback  = (PosterSettingFragment.Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback  = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker keeps the previous choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    //更新配乐名字
                    musicId = data.getIntExtra("music_id", 0);
                    if (musicId != 0) {
                        posterMusic.setText(data.getStringExtra("music_name"));
                    } else {
                        posterMusic.setText("无配乐");
                    }
                    break;
                case 6:
                    //更新群来源
                    groupId = data.getIntExtra("group_id", 1000);
                    groupSource.setText(data.getStringExtra("group_name"));
                    break;
            }
        }

    }

    /**
     * Used when the arguments gave a real group id. It only updates the label, leaves groupId as
     * passed, and ignores an empty group_basic.
     */
    private JsonHttpHandler<GroupBasicFace> groupBasicListener = new JsonHttpHandler<GroupBasicFace>() {
        @Override
        public void onOk(GroupBasicFace result) {
            if (result != null && result.group_basic != null) {
                groupSource.setText(result.group_basic.group_name);
            }
        }
    };



    /**
     * Implemented by the host activity. onSave takes the group id first and the music id second.
     */
    public interface Callback {
        void onSave(int groupId,int musicId);
        void onBack();
    }

}
