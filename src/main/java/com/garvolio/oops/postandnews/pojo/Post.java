/*
 * Holds one post as parsed from JSON and as passed between Android components through a Parcel.
 * Fastjson fills the public fields by name, with @JSONField mapping the keys s_video,
 * is_user_modify_in_period, is_admin_modify_in_period and modify_display_time onto differently
 * named fields. writeToParcel and the Parcel constructor must visit the fields in exactly the same
 * order and with the same kind of read and write. CREATOR is how Android rebuilds the object.
 * Attached content such as the song, video, poster, activity, itinerary, vote and short video are
 * nested Parcelables, and any of them may be null.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.Itinerary;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.group.pojo.Video;
import com.garvolio.oops.mine.pojo.User;

import java.util.ArrayList;
import java.util.List;

public class Post extends Resp implements Parcelable {
    public int gid;
    public String group_name; //小组名称
    public String content; //帖子内容
    public int postid; //帖子id
    public String title; //标题
    public int date; //发布时间
    public int hot;//热度
    public String active;
    public String source; //正文的格式类型(1.0、2.0)
    public Song song;
    //视频
    public Video video;
    //海报
    public GPoster poster;
    //线下活动
    public GActivity activity;
    //旅行攻略/美食餐厅
    public Itinerary itinerary;
    //偶遇投票
    public Vote vote;

    public String from_site; //发布来源
    @JSONField(name = "s_video")
    public MicroVideo microVideo; //小视频

    public int song_id;
    public List<String> pic;

    public int pid;
    public String display_time;
    public int p_type; //1：普通，2：官方，3：小编

    public Stat stat;
    public User user; //用户数据
    public List<String> p_tag; //帖子标签
    public List<String> luck_floor; //幸运楼层
    public ArrayList<LuckFloorUser> luck_floor_user; //参与幸运楼层的用户
    @JSONField(name = "is_user_modify_in_period")
    public int modifyUser; //0 无修改操作  大于0 在时限内修改  小于零表示修改过超过时限
    @JSONField(name = "is_admin_modify_in_period")
    public int modifyAdmin; //是否是管理员修改 1 管理员修改 0 不是管理员
    @JSONField(name = "modify_display_time")
    public String modifyDisplayTime; //管理员或者用户时间差，例如：1分之前，如果是0表示没有修改操作
    public Modify modify; //{type：1 标题修改，2内容修改，3标题&内容}
    public RewardUserList reward_user_list;

    /**
     * The no-argument constructor lets an instance be built field by field, as a JSON parser does.
     */
    public Post(){}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format, and the Parcel constructor reads in this same
		// sequence. Adding a field means inserting a matching write and read call at the same
		// position in both methods.
		dest.writeInt(this.gid);
		dest.writeString(this.group_name);
		dest.writeString(this.content);
		dest.writeInt(this.postid);
		dest.writeString(this.title);
		dest.writeInt(this.date);
		dest.writeInt(this.hot);
		dest.writeString(this.active);
		dest.writeString(this.source);
		// writeParcelable records the concrete class name before the object, so a null value is
		// allowed and the reader needs a class loader to resolve the name.
		dest.writeParcelable(this.song, flags);
		dest.writeParcelable(this.video, flags);
		dest.writeParcelable(this.poster, flags);
		dest.writeParcelable(this.activity, flags);
		dest.writeParcelable(this.itinerary, flags);
		dest.writeParcelable(this.vote, flags);
		dest.writeString(this.from_site);
		dest.writeParcelable(this.microVideo, flags);
		dest.writeInt(this.song_id);
		dest.writeStringList(this.pic);
		dest.writeInt(this.pid);
		dest.writeString(this.display_time);
		dest.writeInt(this.p_type);
		dest.writeParcelable(this.stat, flags);
		dest.writeParcelable(this.user, flags);
		dest.writeStringList(this.p_tag);
		dest.writeStringList(this.luck_floor);
		// Typed lists store no class name for each element, so the reader must pass
		// LuckFloorUser.CREATOR to rebuild the elements.
		dest.writeTypedList(this.luck_floor_user);
		dest.writeInt(this.modifyUser);
		dest.writeInt(this.modifyAdmin);
		dest.writeString(this.modifyDisplayTime);
		dest.writeParcelable(this.modify, flags);
		dest.writeParcelable(this.reward_user_list, flags);
	}

	protected Post(Parcel in) {
		this.gid = in.readInt();
		this.group_name = in.readString();
		this.content = in.readString();
		this.postid = in.readInt();
		this.title = in.readString();
		this.date = in.readInt();
		this.hot = in.readInt();
		this.active = in.readString();
		this.source = in.readString();
		// Each readParcelable uses the loader of the expected type to resolve the class name that
		// writeParcelable stored.
		this.song = in.readParcelable(Song.class.getClassLoader());
		this.video = in.readParcelable(Video.class.getClassLoader());
		this.poster = in.readParcelable(GPoster.class.getClassLoader());
		this.activity = in.readParcelable(GActivity.class.getClassLoader());
		this.itinerary = in.readParcelable(Itinerary.class.getClassLoader());
		this.vote = in.readParcelable(Vote.class.getClassLoader());
		this.from_site = in.readString();
		this.microVideo = in.readParcelable(MicroVideo.class.getClassLoader());
		this.song_id = in.readInt();
		// createStringArrayList returns null when writeStringList was given null, so a missing
		// list comes back as null.
		this.pic = in.createStringArrayList();
		this.pid = in.readInt();
		this.display_time = in.readString();
		this.p_type = in.readInt();
		this.stat = in.readParcelable(Stat.class.getClassLoader());
		this.user = in.readParcelable(User.class.getClassLoader());
		this.p_tag = in.createStringArrayList();
		this.luck_floor = in.createStringArrayList();
		this.luck_floor_user = in.createTypedArrayList(LuckFloorUser.CREATOR);
		this.modifyUser = in.readInt();
		this.modifyAdmin = in.readInt();
		this.modifyDisplayTime = in.readString();
		this.modify = in.readParcelable(Modify.class.getClassLoader());
		this.reward_user_list = in.readParcelable(RewardUserList.class.getClassLoader());
	}

	/**
	 * Android needs this static CREATOR field to unparcel a Post. PostDetail declares its own
	 * CREATOR so that its subtype is kept.
	 */
	public static final Creator<Post> CREATOR = new Creator<Post>() {
		@Override
		public Post createFromParcel(Parcel source) {
			return new Post(source);
		}

		@Override
		public Post[] newArray(int size) {
			return new Post[size];
		}
	};
}
