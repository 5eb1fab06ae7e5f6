/*
 * Static helpers that move the user between the app's screens. Most build an explicit Intent for
 * one target activity, put the extras that screen reads by key, and start it from the given
 * Context; many of them return silently when that context is null. Web pages all go through
 * openFansWeb, which gets a URL built from the server's web_url, a page path and often
 * CommonParams' query string. In-app sub-screens are pushed as RequestFragment objects, through
 * either a host fragment's startFragment or the FragmentNavigator builder. The only shared state
 * is lastClickTime, which openGroup uses to drop repeat launches within one second.
 */
package com.garvolio.oops.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.fragment.SlideSubFragment;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.link.LinkRouter;
import com.garvolio.oops.link.UnsupportedLinkException;
import com.garvolio.oops.credit.CreditActivity;
import com.garvolio.oops.dynamic.activity.CreateGroupActivity;
import com.garvolio.oops.dynamic.activity.DynamicMenuActivity;
import com.garvolio.oops.emoji.model.EmojiAuthor;
import com.garvolio.oops.emoji.ui.EmojiManageActivity;
import com.garvolio.oops.goods.ui.GoodsDispatchActivity;
import com.garvolio.oops.group.GroupPowerCache;
import com.garvolio.oops.group.activity.GroupActivity;
import com.garvolio.oops.group.activity.GroupExtendActivity;
import com.garvolio.oops.group.activity.GroupPhotoBrowserActivity;
import com.garvolio.oops.group.activity.InviteRanklistActivity;
import com.garvolio.oops.group.activity.ManagerGroupActivity;
import com.garvolio.oops.group.activity.PhotoBrowserActivity;
import com.garvolio.oops.group.fragment.GroupIntroFragment;
import com.garvolio.oops.group.fragment.photos.GroupPhotoBrowserFragment;
import com.garvolio.oops.group.fragment.photos.MemberPhotosFragment;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.livehall.LiveActivity;
import com.garvolio.oops.messagecenter.activity.MessageCenterActivity;
import com.garvolio.oops.mine.activity.LoginActivity;
import com.garvolio.oops.mine.activity.MineStudioActivity;
import com.garvolio.oops.mine.activity.SettingsActivity;
import com.garvolio.oops.photo.activity.ChoosePhotoActivity;
import com.garvolio.oops.player.video.MicroVideoPlayerActivity;
import com.garvolio.oops.plaza.fragment.HotPostFragment;
import com.garvolio.oops.postandnews.activity.CreatePhotosActivity;
import com.garvolio.oops.postandnews.activity.CreatePostActivity;
import com.garvolio.oops.postandnews.activity.LuckUserCommentActivity;
import com.garvolio.oops.postandnews.activity.PostAndNewsDetailActivity;
import com.garvolio.oops.postandnews.activity.PostReportActivity;
import com.garvolio.oops.postandnews.activity.VoteDetailActivity;
import com.garvolio.oops.postandnews.fragment.GenDetailFragment;
import com.garvolio.oops.postandnews.fragment.VoteDetailFragment;
import com.garvolio.oops.postandnews.pojo.GengenModel;
import com.garvolio.oops.poster.activity.ExhibitPosterActivity;
import com.garvolio.oops.poster.activity.PreviewPosterActivity;
import com.garvolio.oops.poster.model.PopularExhibitPoster;
import com.garvolio.oops.raisefund.RaiseFundDetailActivity;
import com.garvolio.oops.raisefund.fragment.BillAddFragment;
import com.garvolio.oops.raisefund.fragment.BillDetailFragment;
import com.garvolio.oops.raisefund.fragment.BillEditFragment;
import com.garvolio.oops.raisefund.fragment.RaiseFundCashFetchFragment;
import com.garvolio.oops.raisefund.fragment.RaiseFundCashFetchSucceedFragment;
import com.garvolio.oops.raisefund.fragment.RaiseFundCreateFragment;
import com.garvolio.oops.raisefund.fragment.RecordContributeFragment;
import com.garvolio.oops.raisefund.pojo.BillInfo;
import com.garvolio.oops.search.SearchActivity;
import com.garvolio.oops.search.SearchResultActivity;
import com.garvolio.oops.search.model.SearchActionModel;
import com.garvolio.oops.splash.FansGuideActivity;
import com.garvolio.oops.topic.activity.ExhibitPostAndTopicActivity;
import com.garvolio.oops.topic.activity.HotTopicActivity;
import com.garvolio.oops.topic.activity.TopicDetailActivity;
import com.garvolio.oops.web.FansWebActivity;
import com.garvolio.oops.welfare.fragment.WelfareFragment;

import java.util.ArrayList;

/**
 * App内页面导航,封装了各种跳转逻辑
 */
public final class AppNavigator {

    /**
     * Time in milliseconds of the last group screen that openGroup actually started. It is static,
     * so every caller of openGroup shares one throttle. The starting value 0 lets the first call
     * through, because the current time is far more than 1000 ms past zero.
     */
    private static long lastClickTime = 0;

    /**
     * Pushes SlideSubFragment onto the swipe fragment's own stack. The RequestFragment carries
     * only the class to build and a fixed title.
     */
    public static void addSlideSubFragment(BaseSwipeFragment baseFragment) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(SlideSubFragment.class);
        requestFragment.title = "slideSubFragment";
        baseFragment.startFragment(requestFragment);
    }

    /**
     * Same pattern as addSlideSubFragment, but for VerticalSlideFragment and with no title set.
     */
    public static void addVerticalSlideFragment(BaseSwipeFragment baseFragment) {
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(VerticalSlideFragment.class);
        baseFragment.startFragment(requestFragment);
    }

    /**
     * 打开登录页
     */
    public static void openLogin(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // setFlags replaces any flags already on the intent, so NEW_TASK is the only flag this
            // launch carries.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开search页面
     */
    public static void openSearch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The custom enter/exit animation must be requested right after startActivity to apply
            // to this transition. The same slide_left_in/alpha_out pair recurs in several helpers
            // below.
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Opens the guide screen with the splash enter/exit animations instead of the slide pair.
     * Unlike openLogin, it sets no task flags.
     */
    public static void openFansGuide(Activity activity){
        if(activity != null){
            activity.startActivity(new Intent(activity, FansGuideActivity.class));
            activity.overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
        }
    }


    /**
     * Starts the picker in crop mode with a fixed 500 by 500 crop target. The result comes back to
     * the activity's onActivityResult under request code 101, so the caller must handle that code.
     */
    public static void openChoosePhotoWithCrop(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoosePhotoActivity.class);
            intent.putExtra("choose_mode", 1);
            intent.putExtra("crop", true);
            intent.putExtra("crop_image_width", 500);
            intent.putExtra("crop_image_height", 500);
            activity.startActivityForResult(intent, 101);
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Fragment version of the crop picker where the caller chooses the crop flag, size and request
     * code. Because it calls fragment.startActivityForResult, the result reaches the fragment's
     * own onActivityResult. A null fragment throws; a fragment not attached to an activity makes
     * the call do nothing.
     */
    public static void startChoosePhotoCropped(Fragment fragment, boolean isCrop, int outputSize, int width, int height, int requestCode) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ChoosePhotoActivity.class);
            intent.putExtra("choose_mode", 1);
            intent.putExtra("crop", isCrop);
            intent.putExtra("crop_image_width", width);
            intent.putExtra("crop_image_height", height);
            intent.putExtra("outputSize", outputSize);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void startChoosePhoto(Fragment fragment, int requestCode) {
        // This passes 0 as checked_num: the caller holds no picture yet.
        startChoosePhotoLimited(fragment, requestCode, 0);
    }

    /**
     * Starts the picker in multi-select mode; maxLimited is sent under the "checked_num" key,
     * which is the name the picker reads. Like the other fragment helpers, it does nothing when
     * the fragment has no activity.
     */
    public static void startChoosePhotoLimited(Fragment fragment, int requestCode, int maxLimited) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ChoosePhotoActivity.class);
            intent.putExtra("choose_mode", 2);
            intent.putExtra("checked_num", maxLimited);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the picker tied to one group album, identified by the gid and albums_id pair. It
     * always uses request code 101, the same code openChoosePhotoWithCrop uses, so a fragment that
     * starts both cannot tell the results apart by code. The transition is applied on the host
     * activity because a fragment has no overridePendingTransition.
     */
    public static void startChoosePhotoInAlbum(Fragment fragment, int gid, String albums_id){
        if(fragment.getActivity() != null){
            Intent intent = new Intent(fragment.getActivity(), ChoosePhotoActivity.class);
            intent.putExtra("choose_mode", 3);
            intent.putExtra("group_id", gid);
            intent.putExtra("albums_id", albums_id);
            fragment.startActivityForResult(intent, 101);
            fragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
        }
    }

    public static void openSettings(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Has no null check, so the caller must pass a non-null context.
     */
    public static void openHotTopic(Context context){
        context.startActivity(new Intent(context, HotTopicActivity.class));
    }

    /**
     * Shared entry point for every in-app web page in this class. It passes the URL, the page
     * title under "name", and a fixed type value of 4. NEW_TASK is set because the context may be
     * a non-activity context. When context is null, nothing happens; callers that build a URL
     * first still do that work before this check.
     */
    public static void openFansWeb(Context context, String url, String title) {
        if (context != null) {
            Intent intent = new Intent(context, FansWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("type", 4);
            intent.putExtra("name", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the browser at index 0 with showSaveBtn 1.
     */
    public static void openPhotoBrowser(Context context,ArrayList<PhotoData> photoList){
        openPhotoBrowserWithMode(context, photoList, 0, 1);
    }

    /**
     * Starts the browser at the given index cur, with showSaveBtn still 1.
     */
    public static void openPhotoBrowserAt(Context context, ArrayList<PhotoData> photoList, int cur){
        openPhotoBrowserWithMode(context, photoList, cur, 1);

    }
    /**
     * The list goes in as a parcelable ArrayList, so PhotoData must be Parcelable. cur is the
     * start position and should be a valid index into photoList. showSaveBtn is an int flag, not a
     * boolean, under "photo_browse_down".
     */
    public static void openPhotoBrowserWithMode(Context context, ArrayList<PhotoData> photoList, int cur,int showSaveBtn){
        if(context != null){
            Intent intent = new Intent(context, PhotoBrowserActivity.class);
            intent.putParcelableArrayListExtra("group_photo_list", photoList);
            intent.putExtra("photo_browse_default", cur);
            intent.putExtra("photo_browse_down", showSaveBtn);
            context.startActivity(intent);
        }
    }

    /**
     * Post editor scoped to a group: the topic is an empty string and is_topic is false.
     */
    public static void openCreatePostForGroup(Context context, int createWay, int groupId) {
        openCreatePostWithOptions(context, createWay, groupId, "", false);
    }

    /**
     * Post editor scoped to a topic: it uses the fixed create way 111 and group id 0, with
     * is_topic true.
     */
    public static void openCreateTopicPost(Context context, String topic){
        openCreatePostWithOptions(context, 111, 0, topic, true);
    }

    /**
     * Private worker for the two creators above. All four extras are always written, so the editor
     * never sees a missing key in create mode.
     */
    private static void openCreatePostWithOptions(Context context, int createWay, int groupId, String topic, boolean isTopic) {
        if (context != null) {
            Intent intent = new Intent(context, CreatePostActivity.class);
            intent.putExtra("create_post_way", createWay);
            intent.putExtra("is_topic", isTopic);
            intent.putExtra("topic_name", topic);
            intent.putExtra("group_id", groupId);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the same editor in edit mode. Only post_id and isEdit are set; create_post_way,
     * topic_name and group_id are absent.
     */
    public static void openEditPost(Context context, int postId) {
        if (context != null) {
            Intent intent = new Intent(context, CreatePostActivity.class);
            intent.putExtra("post_id", postId);
            intent.putExtra("isEdit", true);
            context.startActivity(intent);
        }
    }

    public static void openCreatePhotos(Context context, int groupId) {
        if (context != null) {
            Intent intent = new Intent(context, CreatePhotosActivity.class);
            intent.putExtra("group_id", groupId);
            context.startActivity(intent);
        }
    }

    /**
     * fromType is sent under the "praise_position" key, so the detail screen reads it there and
     * not under a "from" key.
     */
    public static void openPostDetail(Context context, int groupId, int postId, int fromType) {
        if (context != null) {
            Intent intent = new Intent(context, PostAndNewsDetailActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("post_id", postId);
            intent.putExtra("praise_position", fromType);
            context.startActivity(intent);
        }
    }

    public static void openPostReport(Context context, int groupId, int postId) {
        if (context != null) {
            Intent intent = new Intent(context, PostReportActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("post_id", postId);
            context.startActivity(intent);
        }
    }

    /**
     * Same report screen as openPostReport, plus "fpost_id" to target one floor (reply) instead of
     * the whole post.
     */
    public static void openPostReportForFloor(Context context, int groupId, int postId, int fpostId) {
        if (context != null) {
            Intent intent = new Intent(context, PostReportActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("post_id", postId);
            intent.putExtra("fpost_id", fpostId);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a group page, ignoring any call that comes within 1000 ms of the last successful
     * launch. For example, with the last launch at 10,000 ms, a call at 10,600 gives a difference
     * of 600 and is dropped, while a call at 11,000 gives exactly 1000 and opens. Math.abs also
     * lets a call through when the clock has moved back by at least a second. A null context
     * launches nothing and leaves lastClickTime unchanged.
     */
    public static void openGroup(Context context, int groupId) {
        // 1秒内不重复打开
        boolean canOpen = Math.abs(System.currentTimeMillis() - lastClickTime) >= 1000;
        if (canOpen) {
            if (context != null) {
                Intent intent = new Intent(context, GroupActivity.class);
                intent.putExtra("group_id", groupId);
                context.startActivity(intent);
                // The timestamp is taken after startActivity and only when a launch happened, so
                // dropped or null-context calls never extend the wait.
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Has no null check; a null context throws on the Intent constructor or on startActivity.
     */
    public static void openTopicDetail(Context context, String topic){
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_name", topic);
        context.startActivity(intent);
    }

    /**
     * byfloor goes under "floor", and the caller must pass a non-null context.
     */
    public static void openLuckUserComment(Context context, int byfloor, int gid, int postId){
        Intent intent = new Intent(context, LuckUserCommentActivity.class);
        intent.putExtra("floor", byfloor);
        intent.putExtra("group_id", gid);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    /**
     * Targets the same GroupActivity as openGroup, adding a "join" action and the invite code. It
     * bypasses the one-second throttle and does not update lastClickTime.
     */
    public static void openGroupJoin(Context context, int groupId, String inviteCode) {
        if (context != null) {
            Intent intent = new Intent(context, GroupActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_action", "join");
            intent.putExtra("group_invite_code", inviteCode);
            context.startActivity(intent);
        }
    }

    /**
     * The three search-result helpers each set a different extra key set (STAR_ID/STAR_NAME,
     * search_keyword, search_action_model), and none sets the others' keys.
     */
    public static void openStarSearchResult(Context context, int starId, String starName) {
        if (context != null) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("STAR_ID", starId);
            intent.putExtra("STAR_NAME", starName);
            context.startActivity(intent);
        }
    }

    public static void openKeywordSearchResult(Context context, String keyword) {
        if (context != null) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("search_keyword", keyword);
            context.startActivity(intent);
        }
    }

    /**
     * The model goes in through the Serializable or Parcelable overload of putExtra, so
     * SearchActionModel must be one of those.
     */
    public static void openSearchAction(Context context, SearchActionModel searchActionModel) {
        if (context != null) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("search_action_model", searchActionModel);
            context.startActivity(intent);
        }
    }

    /**
     * The group id, name and logo are stored under the STAR_* keys, the same key names
     * openStarSearchResult uses for a star id and name.
     */
    public static void openDynamicMenu(Context context, int gid, String groupName, String groupLogo) {
        if (context != null) {
            Intent intent = new Intent(context, DynamicMenuActivity.class);
            intent.putExtra("STAR_ID", gid);
            intent.putExtra("STAR_LOGO", groupLogo);
            intent.putExtra("STAR_NAME", groupName);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the dynamic menu with no extras, so the screen falls back to whatever it does when
     * STAR_ID is absent.
     */
    public static void openDynamicMenuDefault(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, DynamicMenuActivity.class));
        }
    }

    /**
     * Opens a user's studio for the given uid with my_type 1.
     */
    public static void openMineStudio(Context context, int uid){
        if(context != null){
            Intent intent = new Intent(context, MineStudioActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("my_type", 1);
            context.startActivity(intent);
        }
    }

    public static void openMyStudioOrSelf(Context context, int uid){
        if(context != null){
            Intent intent = new Intent();
            // Any uid of zero or below is replaced by the logged-in account's uid. For example,
            // openMyStudioOrSelf(ctx, 0) opens the current user's studio, while 57 opens user
            // 57's. my_type here is 4, not the 1 used by openMineStudio.
            uid = uid > 0 ? uid : AccountManager.getInstance().getUid();
            intent.putExtra("uid", uid);
            intent.putExtra("my_type", 4);
            intent.setClass(context, MineStudioActivity.class);
            context.startActivity(intent);
            // Only an Activity can override the transition, so a plain Context still launches the
            // screen but without the slide animation.
            if(context instanceof Activity){
                Activity activity = (Activity)context;
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
            }
        }
    }

    /**
     * Pushes the group intro fragment through FragmentNavigator with the default animation. The
     * fragment's activity is cast to BaseActivity, so calling this from a fragment hosted
     * elsewhere throws ClassCastException, and a detached fragment passes null into create.
     */
    public static void addGroupIntroFragment(BaseFragment fragment, int gid){
        RequestFragment background = new RequestFragment(GroupIntroFragment.class);
        background.putIntExtra("group_id", gid);
        FragmentNavigator.create((BaseActivity)fragment.getActivity(),fragment)
                .withRequest(background)
                .go();
    }

    /**
     * Passes the model as the request's parcelable payload instead of as a keyed extra. A null
     * fragment is ignored.
     */
    public static void addGenDetailFragment(BaseFragment fragment, GengenModel gengenModel){
        if(fragment != null){
            RequestFragment requestFragment = new RequestFragment();
            requestFragment.setClassName(GenDetailFragment.class);
            requestFragment.putParcelableData(gengenModel);
            fragment.startFragment(requestFragment);
        }
    }

    /**
     * ManagerGroupActivity is a multi-mode screen chosen by "manager_type". This helper and the
     * raise-fund and goods ones below send the same transfer model with values 3, 4 and 5.
     */
    public static void openGroupTransferManageMessageTeam(Context context, GroupTransferModel groupTransferModel){
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("group_transfer_model", groupTransferModel);
            intent.putExtra("manager_type", 3);
            context.startActivity(intent);
        }
    }

    /**
     * Team mode uses manager_type 7 and the keys "gid", "teamId" and "teamName". The other manager
     * helpers use "group_id" or the transfer model instead.
     */
    public static void openManagerGroupTeam(Context context, int gid, int teamId, String teamName){
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("teamId", teamId);
            intent.putExtra("teamName", teamName);
            intent.putExtra("manager_type", 7);
          context.startActivity(intent);
        }
    }

    public static void openGroupTransferManageRaiseFund(Context context, GroupTransferModel groupTransferModel){
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("group_transfer_model", groupTransferModel);
            intent.putExtra("manager_type", 4);
            context.startActivity(intent);
        }
    }

    public static void openGroupTransferManageGoods(Context context, GroupTransferModel groupTransferModel){
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("group_transfer_model", groupTransferModel);
            intent.putExtra("manager_type", 5);
            context.startActivity(intent);
        }
    }

    /**
     * Goods mode (manager_type 6) takes a raw group id under "group_id" plus "goods_id", not a
     * GroupTransferModel.
     */
    public static void openManagerGroupGoods(Context context, int gid, int goodsId){
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("group_id", gid);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("manager_type", 6);
            context.startActivity(intent);
        }
    }

    public static void openGroupGoodsOrders(Context context, int gid){
        // The orders page URL is web_url + "user-groupgoodsorder?id=" + gid, with no CommonParams
        // appended.
        openFansWeb(context, ServiceInfoManager.getServer().web_url+"user-groupgoodsorder?id="+gid, "订单管理");
    }

    public static void openGroupGoodsDetail(Context context, int productId){
        // Builds the product page URL the same way, from the product id.
        openFansWeb(context, ServiceInfoManager.getServer().web_url+"act-groupgoods?id="+productId, "商品详情");
    }

    /**
     * "goto_item" 1 opens the dispatch screen on one goods item; openGoodsDispatchList uses 2 with
     * no goods id. Neither method checks for a null context.
     */
    public static void openGoodsDispatch(Context context, int goodsId) {
        Intent intent = new Intent(context,GoodsDispatchActivity.class);
        intent.putExtra("goods_id",goodsId);
        intent.putExtra("goto_item",1);
        context.startActivity(intent);
    }
    public static void openGoodsDispatchList(Context context){
        Intent intent = new Intent(context,GoodsDispatchActivity.class);
        intent.putExtra("goto_item",2);
        context.startActivity(intent);
    }

    /**
     * A static help page, so the URL has no query parameters at all.
     */
    public static void openGroupGoodsRules(Context context){
        openFansWeb(context, ServiceInfoManager.getServer().web_url+"help/groupgoods-role.shtml", "团商品规则");
    }

    /**
     * 基本设置
     */
    public static void openBasicGroupSettings(Context context, int gid, BasicGroupInfo basicGroupInfo) {
        if(context != null){
            Intent intent = new Intent(context, ManagerGroupActivity.class);
            intent.putExtra("basic_setting", basicGroupInfo);
            // The bare gid is wrapped in a new GroupTransferModel so the screen gets the same
            // "group_transfer_model" extra as the other modes, alongside the basic info under
            // "basic_setting" and manager_type 1.
            intent.putExtra("group_transfer_model", new GroupTransferModel(gid));
            intent.putExtra("manager_type", 1);
            context.startActivity(intent);
        }
    }
    /**
     * Unlike the other manager helpers, this sets no "manager_type", and it adds NEW_TASK plus the
     * slide transition.
     */
    public static void openManagerGroupFromActivity(Activity activity, GroupTransferModel groupTransferModel){
        if(activity != null){
            Intent intent = new Intent(activity, ManagerGroupActivity.class);
            intent.putExtra("group_transfer_model", groupTransferModel);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.alpha_out);
        }
    }


    /**
     * Pushes the album browser inside the given activity with animation turned off. owerId is sent
     * as "group_album_owner" and showSaveBtn as the int flag "photo_browse_down", the same key the
     * activity-based photo browsers use.
     */
    public static void addGroupPhotoBrowserFragment(BaseActivity activity,BaseFragment fragment, int gid, String albums_id,String albumsName,String albumsDesc,int owerId, int showSaveBtn){
        RequestFragment background = new RequestFragment(GroupPhotoBrowserFragment.class);
        background.putIntExtra("group_id", gid);
        background.putStringExtra("albums_id", albums_id);
        background.putStringExtra("albums_name", albumsName);
        background.putStringExtra("albums_desc", albumsDesc);
        background.putIntExtra("group_album_owner", owerId);
        background.putIntExtra("photo_browse_down", showSaveBtn);
        FragmentNavigator.create(activity,fragment)
                .withRequest(background)
                .disableAnimation()
                .go();
    }

    public static void openGroupPhotoBrowser(Context context, int gid, String albumsId) {
        RequestFragment background = new RequestFragment(GroupPhotoBrowserFragment.class);
        Intent intent = new Intent(context,GroupPhotoBrowserActivity.class);
        intent.putExtra("group_id",gid);
        intent.putExtra("albums_id",albumsId);
        intent.putExtra("albums_desc","");
        // The save button flag is worked out here from GroupPowerCache: 1 when the group allows
        // photo download, otherwise 0. albums_desc is sent as an empty string. There is no null
        // check on context.
        intent.putExtra("photo_browse_down",GroupPowerCache.getInstance().canDownloadPhoto(gid)?1:0);
        context.startActivity(intent);

    }

    /**
     * Pushes the member photos fragment with animation off, carrying only the group id.
     */
    public static void addMemberPhotosFragment(BaseActivity activity, BaseFragment fragment, int gid){
        RequestFragment background = new RequestFragment(MemberPhotosFragment.class);
        background.putIntExtra("group_id", gid);
        FragmentNavigator.create(activity,fragment)
                .withRequest(background)
                .disableAnimation()
                .go();
    }

    /**
     * Opens the invite ranking list for a user in a group, with a fixed "invite_list_type" of 1.
     */
    public static void openInviteRanklist(Context context, int gid, int uid){
        if(context != null){
            Intent intent = new Intent(context, InviteRanklistActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("uid", uid);
            intent.putExtra("invite_list_type", 1);
            context.startActivity(intent);
        }
    }

    /**
     * The message center is picked by "msg_type". This default entry sends 2 and nothing else.
     */
    public static void openMessageCenterDefault(Context context){
        if(context != null){
            Intent intent = new Intent(context, MessageCenterActivity.class);
            intent.putExtra("msg_type", 2);
            context.startActivity(intent);
        }
    }

    /**
     * The system-source view sends msg_type 1 with the caller's stype, and always sends
     * msg_gteam_type -1 to mark that there is no team.
     */
    public static void openMessageCenterSystem(Context context,int stype,int sid,String sname){
        if(context != null){
            Intent intent = new Intent(context, MessageCenterActivity.class);
            intent.putExtra("msg_type", 1);
            intent.putExtra("msg_stype", stype);
            intent.putExtra("msg_sid", sid);
            intent.putExtra("msg_sname", sname);
            intent.putExtra("msg_gteam_type", -1);
            context.startActivity(intent);

        }
    }

    /**
     * The team view also uses msg_type 1 but fixes stype to 2, and adds the team type and member
     * count.
     */
    public static void openMessageCenterTeam(Context context,int sid,int gteamType,String sname,int gteamNum){
        if(context != null){
            Intent intent = new Intent(context, MessageCenterActivity.class);
            intent.putExtra("msg_type", 1);
            intent.putExtra("msg_stype", 2);
            intent.putExtra("msg_sid", sid);
            intent.putExtra("msg_sname", sname);
            intent.putExtra("msg_gteam_type", gteamType);
            intent.putExtra("msg_gteam_num", gteamNum);
            context.startActivity(intent);
        }
    }

    public static void openActivityDetail(Context context,int actId){
        // Builds "aid=<id>&" followed by the common query string. For example, actId 42 gives
        // "aid=42&" + CommonParams.buildQueryString(). The page title passed on is empty.
        String params = "aid=" + actId + "&" + CommonParams.buildQueryString();
        openFansWeb(context, ServiceInfoManager.getServer().web_url + "act-actdetails?" + params, "");
    }
    /**
     * Fragment counterpart of openVoteDetail. It pushes VoteDetailFragment on the caller's stack
     * instead of starting VoteDetailActivity.
     */
    public static void addVoteDetailFragment(BaseFragment fragment, int voteId){
        RequestFragment background = new RequestFragment();
        background.setClassName(VoteDetailFragment.class);
        background.putIntExtra("vote_id", voteId);
        fragment.startFragment(background);
    }
    /**
     * Has no null check, so the caller must pass a non-null context.
     */
    public static void openVoteDetail(Context context,int voteId){
        Intent intent = new Intent(context,VoteDetailActivity.class);
        intent.putExtra("vote_id",voteId);
        context.startActivity(intent);
    }

    /**
     * Same URL pattern as openActivityDetail, but keyed by gid, with the title taken from a string
     * resource.
     */
    public static void openGroupProperty(Context context, int gid){
        String params = "gid=" + gid + "&" + CommonParams.buildQueryString();
        openFansWeb(context, ServiceInfoManager.getServer().web_url + "act-groupmatter?" + params,
                AppRuntime.getResString(R.string.group_property_label));
    }

    /**
     * The task list URL carries only the common query string, with no id of its own.
     */
    public static void openTaskList(Context context){
        String params = CommonParams.buildQueryString();
        openFansWeb(context,
                ServiceInfoManager.getServer().web_url + "user-tasklist?" + params,
                AppRuntime.getResString(R.string.mine_task));
    }
    public static void openWelfareList(Context context, int uid){
        String title;
        String url;
        // Chooses the page by comparing uid with the logged-in account. A match opens the
        // own-gifts page with no extra id; any other uid opens the other-user page with
        // otherid=<uid> before the common parameters.
        if(uid == AccountManager.getInstance().getUid()){
            title = AppRuntime.getResString(R.string.mine_welfare);
            url = ServiceInfoManager.getServer().web_url + "user-mygiftlist?" + CommonParams.buildQueryString();
        }else{
            title = "他的福利";
            url = ServiceInfoManager.getServer().web_url + "user-othergiftlist?otherid=" + uid + "&" + CommonParams.buildQueryString();
        }
        openFansWeb(context,url, title);
    }
    /**
     * Lists a group's welfare. openGroupWelfareAdd below uses the same title but a different path,
     * plus a fixed source parameter.
     */
    public static void openGroupWelfareList(Context context, int gid){
        String url = ServiceInfoManager.getServer().web_url + "act-groupactlist?gid="+gid+"&"+CommonParams.buildQueryString();
        openFansWeb(context,url, AppRuntime.getResString(R.string.manager_group_welfare));
    }
    public static void openGroupWelfareAdd(Context context, int gid){
        String url = ServiceInfoManager.getServer().web_url + "act-groupactadd?source=oops&gid="+gid+"&"+CommonParams.buildQueryString();
        openFansWeb(context,url, AppRuntime.getResString(R.string.manager_group_welfare));
    }
    /**
     * The address list URL carries only the common query string.
     */
    public static void openAddressList(Context context){
        String url = ServiceInfoManager.getServer().web_url + "user-addresslist?"+CommonParams.buildQueryString();
        openFansWeb(context,url, AppRuntime.getResString(R.string.mine_profile_address));
    }
    /**
     * This and the next two activity-list helpers share the act-actlist/act-actgrouplist paths,
     * differ by the "type" parameter, and use literal titles instead of resources.
     */
    public static void openGiftMarket(Context context){
        String url = ServiceInfoManager.getServer().web_url + "act-actlist?type=2&" + CommonParams.buildQueryString();
        openFansWeb(context, url, "礼包商场");
    }
    public static void openGroupActivityList(Context context){
        String url = ServiceInfoManager.getServer().web_url + "act-actgrouplist?type=1&" + CommonParams.buildQueryString();
        openFansWeb(context, url, "团活动");
    }

    public static void openOfficialActivities(Context context){
        String url = ServiceInfoManager.getServer().web_url + "act-actlist?type=1&" + CommonParams.buildQueryString();
        openFansWeb(context, url, "偶扑官方活动");
    }

    /**
     * The help and rule pages from here on take no CommonParams. They differ only in the path or
     * the "id" parameter and in the literal title.
     */
    public static void openCrawlToolHelp(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/help2.shtml";
        openFansWeb(context, url, "抓取工具帮助");
    }

    public static void openHotGroupRules(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=hot";
        openFansWeb(context, url, "实时热团排行榜排行规则");
    }
    public static void openGroupRankRules(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/invite.shtml";
        openFansWeb(context, url, "团打榜规则");
    }
    public static void openNewGroupRankRules(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=new";
        openFansWeb(context, url, "新团排行榜排行规则");
    }
    /**
     * Maps rankType 0, 1 and 2 to the rule ids allday, allweek and allmonth. Any other value
     * matches no case, so nothing opens.
     */
    public static void openRankRules(Context context, int rankType){
        switch (rankType){
            case 0:
                openFansWeb(context, ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=allday", "排行榜规则");
                break;
            case 1:
                openFansWeb(context, ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=allweek", "排行榜规则");
                break;
            case 2:
                openFansWeb(context, ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=allmonth", "排行榜规则");
                break;

        }
    }

    public static void openUserRankRules(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=user";
        openFansWeb(context, url, "用户榜排行规则");
    }
    public static void openIdolRankRules(Context context){
        String url = ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=idol";
        openFansWeb(context, url, "偶像排行榜排行规则");
    }

    public static void openFundRankRules(Context context) {
        String url = ServiceInfoManager.getServer().web_url + "help/rule.shtml?id=fund";
        openFansWeb(context, url, "团基金排行榜排行规则");
    }

    /**
     * 按uri跳转
     */
    public static void openUri(Context context, String uriString) {
        try {
            LogHub.uprootAll();
            Intent intent = new Intent();
            intent.setData(Uri.parse(uriString));
            // Turns the string into a Uri on an empty intent and lets LinkRouter pick the
            // destination from that data. If the router throws UnsupportedLinkException, it is
            // caught here, so an unsupported link opens nothing; other exceptions still reach the
            // caller.
            LinkRouter.getInstance().route(context, intent);
        } catch (UnsupportedLinkException e) {
            e.getMessage();
            LogHub.disableTrees();
        }
    }

    public static void openLive(Context context){
        if(context != null){
            context.startActivity(new Intent(context,LiveActivity.class));
        }
    }

    /**
     * Opens the poster screen on tab 0. The inner helper checks for null again, so the outer check
     * only skips the call.
     */
    public static void openExhibitPosters(Context context){
        if(context != null){
            openExhibitPosterTab(context, 0);
        }
    }

    /**
     * tabPos is sent as "default_selected_tab" for the screen to select first.
     */
    public static void openExhibitPosterTab(Context context, int tabPos){
        if(context != null){
            Intent intent = new Intent(context, ExhibitPosterActivity.class);
            intent.putExtra("default_selected_tab", tabPos);
            context.startActivity(intent);
        }
    }

    /**
     * Always passes the logged-in account's uid. is_my only chooses the view mode, not whose
     * content is shown.
     */
    public static void openExhibitPostAndTopic(Context context, boolean is_my){
        if(context != null){
            Intent intent = new Intent(context, ExhibitPostAndTopicActivity.class);
            intent.putExtra("uid", AccountManager.getInstance().getUid());
            intent.putExtra("is_my", is_my);
            context.startActivity(intent);
        }
    }

    public static void openEmojiManage(Context context){
        if(context != null){
            context.startActivity(new Intent(context, EmojiManageActivity.class));
        }
    }

    /**
     * EmojiManageActivity is selected by "manage_type": 2 for one emoji's detail, 3 for upload, 4
     * for an author, 5 for the list. openEmojiManage sends no type at all.
     */
    public static void openEmojiDetail(Context context, int emojiId){
        if(context != null){
            Intent intent = new Intent(context, EmojiManageActivity.class);
            intent.putExtra("manage_type", 2);
            intent.putExtra("emoji_id", emojiId);
            context.startActivity(intent);
        }
    }
    public static void openEmojiUpload(Context context){
        if(context != null){
            Intent intent = new Intent(context, EmojiManageActivity.class);
            intent.putExtra("manage_type", 3);
            context.startActivity(intent);
        }
    }

    public static void openEmojiList(Context context){
        if(context != null){
            Intent intent = new Intent(context, EmojiManageActivity.class);
            intent.putExtra("manage_type", 5);
            context.startActivity(intent);
        }
    }
    /**
     * The fund id goes under "raise_fund_rid", the key that every raise-fund helper below uses for
     * it.
     */
    public static void openRaiseFundDetail(Context context, int fundId){
        if(context != null){
            Intent intent = new Intent(context, RaiseFundDetailActivity.class);
            intent.putExtra("raise_fund_rid", fundId);
            context.startActivity(intent);
        }
    }

    /**
     * Always sets isEdit true, so this fragment opens in edit mode for an existing fund. isVerify
     * is sent as an int.
     */
    public static void addRaiseFundCreateFragment(BaseFragment fragment, int gid, int fundId,int isVerify){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(RaiseFundCreateFragment.class);
        requestFragment.putBooleanExtra("isEdit", true);
        requestFragment.putIntExtra("isVerify", isVerify);
        requestFragment.putIntExtra("raise_fund_rid", fundId);
        requestFragment.putIntExtra("group_id",gid);
        fragment.startFragment(requestFragment);
    }

    /**
     * GroupExtendActivity is selected by "group_main_extend". This helper sends 2 with a group id;
     * the photos, routes and videos helpers below send 4, 5 and 6.
     */
    public static void openGroupExtendRaiseFunds(Context context, int gid){
        if(context != null){
            Intent intent = new Intent(context, GroupExtendActivity.class);
            intent.putExtra("group_main_extend", 2);
            intent.putExtra("group_id", gid);
            context.startActivity(intent);
        }
    }

    /**
     * Mode 3 differs from the other extend modes: it carries a fund id and order id instead of a
     * group id.
     */
    public static void openRaiseFundExtend(Context context, int fundId, int ordId) {
        if(context != null){
            Intent intent = new Intent(context, GroupExtendActivity.class);
            intent.putExtra("group_main_extend", 3);
            intent.putExtra("raise_fund_rid", fundId);
            intent.putExtra("raise_fund_ordId", ordId);
            context.startActivity(intent);
        }
    }
    /**
     * Pushes the contribution record for one fund and order onto the caller's fragment stack.
     */
    public static void addRecordContributeFragment(BaseFragment fragment, int fundId, int ordId){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(RecordContributeFragment.class);
        requestFragment.putIntExtra("raise_fund_rid", fundId);
        requestFragment.putIntExtra("raise_fund_ordId", ordId);
        fragment.startFragment(requestFragment);
    }
    /**设置提现*/
    public static void addRaiseFundCashFetchFragment(BaseFragment fragment, int fundId){
        // The cash-out, bill add and bill edit fragments each need only the fund id. The success
        // fragment after them takes no data.
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(RaiseFundCashFetchFragment.class);
        requestFragment.putIntExtra("raise_fund_rid", fundId);
        fragment.startFragment(requestFragment);
    }
    /**设置提现成功*/
    public static void addRaiseFundCashFetchSucceedFragment(BaseFragment fragment){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(RaiseFundCashFetchSucceedFragment.class);
        fragment.startFragment(requestFragment);
    }
    /**添加账单*/
    public static void addBillAddFragment(BaseFragment fragment, int fundId){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(BillAddFragment.class);
        requestFragment.putIntExtra("raise_fund_rid", fundId);
        fragment.startFragment(requestFragment);
    }
    /**账单详情*/
    public static void addBillDetailFragment(BaseFragment fragment, BillInfo bill_info){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(BillDetailFragment.class);
        // The bill goes in as the request's parcelable payload, like addGenDetailFragment does,
        // not as a keyed extra.
        requestFragment.putParcelableData(bill_info);
        fragment.startFragment(requestFragment);
    }
    /**账单重新编辑*/
    public static void addBillEditFragment(BaseFragment fragment, int fundId){
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.setClassName(BillEditFragment.class);
        requestFragment.putIntExtra("raise_fund_rid", fundId);
        fragment.startFragment(requestFragment);
    }

    /**
     * Author mode (manage_type 4) also carries the EmojiAuthor object under "emoji_author", so
     * that type must be Serializable or Parcelable.
     */
    public static void openEmojiAuthorManage(Context context, EmojiAuthor emojiAuthor){
        if(context != null){
            Intent intent = new Intent(context, EmojiManageActivity.class);
            intent.putExtra("manage_type", 4);
            intent.putExtra("emoji_author", emojiAuthor);
            context.startActivity(intent);
        }
    }

    /**
     * The sign-in rank page is built from the group id alone, with no common parameters.
     */
    public static void openSignInRank(Context context, int gid){
        openFansWeb(context, ServiceInfoManager.getServer().web_url + "user-signinrank?gid="+gid,
                "签到排行");
    }
    public static void openSignInRecord(Context context, int uid, int gid){
        openFansWeb(context, ServiceInfoManager.getServer().web_url + "user-signin?uid="+uid+"&gid="+gid,
          "签到记录");
    }
    /**
     * Identical to openSignInRecord except for the trailing "&index=1".
     */
    public static void openSignInRecordIndex(Context context, int uid, int gid){
        openFansWeb(context, ServiceInfoManager.getServer().web_url + "user-signin?uid="+uid+"&gid="+gid+"&index=1",
                "签到记录");
    }

    /**
     * Has no null check, so the caller must pass a non-null context.
     */
    public static void openCreateGroup(Context context) {
        context.startActivity(new Intent(context, CreateGroupActivity.class));
    }
    public static void openGroupExtendPhotos(Context context, int gid){
        if(context != null){
            Intent intent = new Intent(context, GroupExtendActivity.class);
            intent.putExtra("group_main_extend", 4);
            intent.putExtra("group_id", gid);
            context.startActivity(intent);
        }
    }
    public static void openGroupExtendRoutes(Context context, int gid){
        if(context != null){
            Intent intent = new Intent(context, GroupExtendActivity.class);
            intent.putExtra("group_main_extend", 5);
            intent.putExtra("group_id", gid);
            context.startActivity(intent);
        }
    }
    public static void openGroupExtendVideos(Context context, int gid){
        if(context != null){
            Intent intent = new Intent(context, GroupExtendActivity.class);
            intent.putExtra("group_main_extend", 6);
            intent.putExtra("group_id", gid);
            context.startActivity(intent);
        }
    }
    /**
     * Shows HotPostFragment in the activity with animation off. A fresh HotPostFragment instance
     * is passed as the navigator's fragment argument, alongside a request that names the same
     * class.
     */
    public static void addHotPostFragment(BaseActivity activity){
        RequestFragment background = new RequestFragment(HotPostFragment.class);
        FragmentNavigator.create(activity,new HotPostFragment())
                .withRequest(background)
                .disableAnimation()
                .go();
    }
    /**
     * Same pattern as addHotPostFragment, for WelfareFragment.
     */
    public static void addWelfareFragment(BaseActivity activity){
        RequestFragment background = new RequestFragment(WelfareFragment.class);
        FragmentNavigator.create(activity,new WelfareFragment())
                .withRequest(background)
                .disableAnimation()
                .go();
    }

    /**
     * Has no null check; the video object goes under "microVideo".
     */
    public static void openMicroVideoPlayer(Context context, MicroVideo microVideo){
        Intent intent = new Intent(context, MicroVideoPlayerActivity.class);
        intent.putExtra("microVideo", microVideo);
        context.startActivity(intent);
    }
    /**
     * data must be non-null, since its url, id and title are read here. They are sent as separate
     * extras and the whole object is also sent under "exhibit_poster". sourceTag goes under
     * "from".
     */
    public static void openPosterPreview(Context context,String sourceTag,PopularExhibitPoster data){
        Intent intent = new Intent(context, PreviewPosterActivity.class);
        intent.putExtra("from", sourceTag);
        intent.putExtra("url", data.url);
        intent.putExtra("pid", data.id);
        intent.putExtra("title", data.title);
        intent.putExtra("exhibit_poster", data);
        context.startActivity(intent);
    }

    /**
     * Opens the credit page with the navigation and title colors passed as fixed hex strings.
     */
    public static void openCreditPage(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, CreditActivity.class);
        intent.putExtra("navColor", "#ffffff");
        intent.putExtra("titleColor", "#000000");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The medal list URL embeds the logged-in account's uid, and the page title passed on is
     * empty.
     */
    public static void openMedalList(Context context){
        openFansWeb(context,
                ServiceInfoManager.getServer().web_url + "user-medallist?uid=" + AccountManager.getInstance().getUid(),
                "");
    }
}
