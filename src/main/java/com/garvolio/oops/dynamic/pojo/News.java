/*
 * A Resp subclass describing one news page. It holds a card count, separate lists for function,
 * group, multi-picture and single-picture cards, an optional group-more block, and node id, node
 * name and note_type values. All state is private and is reached only through the paired getters
 * and setters. None of them holds logic, so the order of calls does not matter, and nothing checks
 * that the count matches the list sizes.
 */
package com.garvolio.oops.dynamic.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 动态信
 */
public class News extends Resp {

    /**
     * 动态信离的几排组件
     */
    private int card_cnt;

    /**
     * 全部功能的数组
     */
    private List<FunctionCard> function_cards;

    /**
     * 群组的数组
     */
    private List<GroupCard> group_cards;

    /**
     * 1+3 的图片
     */
    private List<MorePicCard> more_pic_cards;

    /**
     * 只有 1长图的 信
     */
    private List<OnePicCard> one_pic_cards;

    /**
     * 看群组更多
     */
    private GroupCardMore group_card_more;

    public List<OnePicCard> getOne_pic_cards() {
        return one_pic_cards;
    }

    public void setOne_pic_cards(List<OnePicCard> one_pic_cards) {
        this.one_pic_cards = one_pic_cards;
    }

    public GroupCardMore getGroup_card_more() {
        return group_card_more;
    }

    public void setGroup_card_more(GroupCardMore group_card_more) {
        this.group_card_more = group_card_more;
    }

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public String getNode_name() {
        return node_name;
    }

    public void setNode_name(String node_name) {
        this.node_name = node_name;
    }

    /**
     * These are declared among the accessors. Like every other field, they stay 0 or null until a
     * setter fills them.
     */
    private int node_id;
    private String node_name;


    /**
     * note_type has its own accessor pair, and no other member reads it.
     */
    private String note_type;

    public String getNote_type() {
        return note_type;
    }

    public void setNote_type(String note_type) {
        this.note_type = note_type;
    }

    /**
     * card_cnt is stored independently: it is neither derived from nor checked against the sizes
     * of the card lists.
     */
    public int getCard_cnt() {
        return card_cnt;
    }

    public void setCard_cnt(int card_cnt) {
        this.card_cnt = card_cnt;
    }

    public List<FunctionCard> getFunction_cards() {
        return function_cards;
    }

    public void setFunction_cards(List<FunctionCard> function_cards) {
        this.function_cards = function_cards;
    }

    public List<GroupCard> getGroup_cards() {
        return group_cards;
    }

    public void setGroup_cards(List<GroupCard> group_cards) {
        this.group_cards = group_cards;
    }

    public List<MorePicCard> getMore_pic_cards() {
        return more_pic_cards;
    }

    public void setMore_pic_cards(List<MorePicCard> more_pic_cards) {
        this.more_pic_cards = more_pic_cards;
    }
}
