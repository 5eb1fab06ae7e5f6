/*
 * Holds a member's team permissions as int flags, each defaulting to 0. It turns them into two
 * forms: a fastjson JSONObject keyed by the field names, and Android Parcel data. The twenty
 * fields appear in one order in toJsonObject and another in the Parcel methods. Only the Parcel
 * order is binding: writeToParcel and the Parcel constructor must list the same fields in the same
 * sequence, because the Parcel stores bare ints without names.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.oops.common.pojo.Resp;

/**
 * 团队权限信息
 *
 */
public class TeamPower extends Resp implements Parcelable {

    /**
     * 写帖权限
     */
    public int write_post = 0;

    /**
     * 踢人权限
     */
    public int remove_member = 0;

    /**
     * 设置版主权限
     */
    public int set_team = 0;

    /**
     * 设置黑名单权限
     */
    public int set_black = 0;

    /**
     * 置顶帖的权限
     */
    public int top_post = 0;

    /**
     * 删帖的权限
     */
    public int del_post = 0;

    /**
     * 加前缀的权限
     */
    public int set_post_prefix = 0;

    /**
     * 设置小组信息权限
     */
    public int set_group_info = 0;

    /**
     * 领取礼包权限
     */
    public int grab_gift = 0;

    /**
     * 发起资助的权限
     */
    public int raise_fund = 0;

    /**
     * 使用爬虫的权限
     */
    public int use_crawl = 0;

    /**
     * 使用推送权限
     */
    public int use_push = 0;

    /**
     * 群发的权限
     */
    public int send_all = 0;

    /**
     * 发布活动的权限
     */
    public int publish_activity = 0;

    /**
     * 物业管理的权限
     */
    public int property_manage = 0;

    /**
     * 举报管理的权限
     */
    public int report_manage = 0;

    /**
     * 设置禁止退出小组的权限
     */
    public int detach_group = 0;

    /**
     * 设置可转让小组的权限
     */
    public int transfer_group = 0;

    /**
     * 编辑行程的权限
     */
    public int edit_itinerary = 0;

    /**
     * 编辑现场的权限
     */
    public int edit_photo = 0;

    /**
     * 将权限转换为JSON对象
     */
    public JSONObject toJsonObject() {
        // Builds a new object on each call, so callers may change it without affecting this
        // instance. Values are the raw ints: a member with only del_post set to 1 yields
        // del_post:1 and 0 for the other nineteen keys.
        JSONObject jsonObject = new JSONObject();

        // Each key is written by hand. A permission field added to the class must also be put
        // here, or it is left out of the JSON.
        jsonObject.put("grab_gift", grab_gift); // 领取礼包
        jsonObject.put("transfer_group", transfer_group); // 可转让小组
        jsonObject.put("detach_group", detach_group); // 禁止退出小组
        jsonObject.put("report_manage", report_manage); // 举报管理
        jsonObject.put("set_team", set_team); // 设置版主
        jsonObject.put("publish_activity", publish_activity); // 发布活动
        jsonObject.put("remove_member", remove_member); // 踢人
        jsonObject.put("set_group_info", set_group_info); // 设置小组信息
        jsonObject.put("use_push", use_push); // 使用推送
        jsonObject.put("set_black", set_black); // 黑名单
        jsonObject.put("use_crawl", use_crawl); // 使用爬虫
        jsonObject.put("write_post", write_post); // 写帖
        jsonObject.put("del_post", del_post); // 删帖
        jsonObject.put("set_post_prefix", set_post_prefix); // 加帖前缀
        jsonObject.put("property_manage", property_manage); // 物业管理
        jsonObject.put("send_all", send_all); // 群发
        jsonObject.put("top_post", top_post); // 置顶
        jsonObject.put("edit_photo", edit_photo); // 编辑现场
        jsonObject.put("edit_itinerary", edit_itinerary); // 编辑行程
        jsonObject.put("raise_fund", raise_fund); // 发起资助

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes twenty ints in declaration order. The Parcel carries no names, so position alone
        // identifies each permission on the reading side.
        parcel.writeInt(write_post);
        parcel.writeInt(remove_member);
        parcel.writeInt(set_team);
        parcel.writeInt(set_black);
        parcel.writeInt(top_post);
        parcel.writeInt(del_post);
        parcel.writeInt(set_post_prefix);
        parcel.writeInt(set_group_info);
        parcel.writeInt(grab_gift);
        parcel.writeInt(raise_fund);
        parcel.writeInt(use_crawl);
        parcel.writeInt(use_push);
        parcel.writeInt(send_all);
        parcel.writeInt(publish_activity);
        parcel.writeInt(property_manage);
        parcel.writeInt(report_manage);
        parcel.writeInt(detach_group);
        parcel.writeInt(transfer_group);
        parcel.writeInt(edit_itinerary);
        parcel.writeInt(edit_photo);
    }

    public static final Creator<TeamPower> CREATOR = new Creator<TeamPower>() {
        @Override
        public TeamPower createFromParcel(Parcel parcel) {
            return new TeamPower(parcel);
        }

        @Override
        public TeamPower[] newArray(int i) {
            return new TeamPower[i];
        }
    };

    /**
     * Reads the twenty ints back in the order writeToParcel wrote them. Swapping edit_itinerary
     * and edit_photo here, for example, would give each one the other's value.
     */
    protected TeamPower(Parcel in) {
        write_post = in.readInt();
        remove_member = in.readInt();
        set_team = in.readInt();
        set_black = in.readInt();
        top_post = in.readInt();
        del_post = in.readInt();
        set_post_prefix = in.readInt();
        set_group_info = in.readInt();
        grab_gift = in.readInt();
        raise_fund = in.readInt();
        use_crawl = in.readInt();
        use_push = in.readInt();
        send_all = in.readInt();
        publish_activity = in.readInt();
        property_manage = in.readInt();
        report_manage = in.readInt();
        detach_group = in.readInt();
        transfer_group = in.readInt();
        edit_itinerary = in.readInt();
        edit_photo = in.readInt();
    }

    /**
     * Leaves every permission at its default of 0, which means no permission is granted until
     * fields are set.
     */
    public TeamPower() {
    }
}
