package com.garvolio.oops.postandnews;

import com.garvolio.oops.postandnews.pojo.GengenModel;

/**
 * One reply under a floor as the reply lists show it: who wrote it (the creator), whom it answers
 * (the follower), its text, its id (ffid), and the floor it belongs to. Clicking it answers its
 * creator, so the reply target and the user are the creator passed in as replyTargetId.
 */
public final class PostItem {

    private final GengenModel gengenModel;
    private final int followerId;
    private final int creatorId;
    private final String followerName;
    private final String creatorName;
    private final String content;
    private final int replyTargetId;
    private final int ffid;
    private final boolean creatorStar;

    public PostItem(GengenModel gengenModel, int followerId, int creatorId, String followerName,
                    String creatorName, String content, int replyTargetId, int ffid,
                    boolean creatorStar) {
        this.gengenModel = gengenModel;
        this.followerId = followerId;
        this.creatorId = creatorId;
        this.followerName = followerName;
        this.creatorName = creatorName;
        this.content = content;
        this.replyTargetId = replyTargetId;
        this.ffid = ffid;
        this.creatorStar = creatorStar;
    }

    public GengenModel getGengenModel() {
        return gengenModel;
    }

    public int getFfid() {
        return ffid;
    }

    public String getContent() {
        return content;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public boolean isCreatorStar() {
        return creatorStar;
    }

    public int getFollowerId() {
        return followerId;
    }

    public String getFollowerName() {
        return followerName;
    }

    /** Whom a reply to this item answers: the user given as replyTargetId. */
    public int getReplyTargetId() {
        return replyTargetId;
    }

    public String getReplyTargetName() {
        return creatorName;
    }

    public int getUserId() {
        return replyTargetId;
    }

    public String getUserName() {
        return creatorName;
    }
}
