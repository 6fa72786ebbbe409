/*
 * Holds one comment parsed from JSON with opt getters, so missing keys become empty strings, false
 * or 0 rather than errors. A nested replyResEntity object is parsed into another Comment the same
 * way, giving a chain as deep as the JSON. position and selected are never read from JSON.
 */
package com.calvevan.lslx.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable{
    String commentId;
    String avatar;
    String nickName;
    String buildingName;
    String date;
    String content;
    /**
     * hasLiked, likeCount and commentSum come straight from JSON; this class does not keep them
     * consistent with each other.
     */
    boolean hasLiked;
    int likeCount;
    int commentSum;
    Comment replyResEntity;
    String actId;

    /**
     * UI state not filled from JSON: 0 and false until a caller sets them, and serialized along
     * with the rest.
     */
    int position;
    boolean selected;

    String type;

    public Comment(JSONObject root) {
        commentId = root.optString("commentId");
        // The key read is "avater" while the field is avatar, so changing the key here changes
        // which JSON value is picked up.
        avatar = root.optString("avater");
        nickName = root.optString("nickName");
        // buildingName comes from the key userBuildingName, and content from commentContent.
        buildingName = root.optString("userBuildingName");
        date = root.optString("date");
        content = root.optString("commentContent");
        hasLiked = root.optBoolean("hasLiked");
        likeCount = root.optInt("likeCount");
        commentSum = root.optInt("commentSum");
        // Set on a replied-to comment: the activity it belongs to.
        actId = root.optString("actId");

        JSONObject replyResEntity = root.optJSONObject("replyResEntity");
        if (replyResEntity != null) {
            // Stays null when there is no reply object; an object inside it recurses through this
            // constructor again.
            this.replyResEntity = new Comment(replyResEntity);
        }

        type = root.optString("type");
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getHasLiked() {
        return hasLiked;
    }

    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentSum() {
        return commentSum;
    }

    public void setCommentSum(int commentSum) {
        this.commentSum = commentSum;
    }

    public Comment getReplyResEntity() {
        return replyResEntity;
    }

    public void setReplyResEntity(Comment replyResEntity) {
        this.replyResEntity = replyResEntity;
    }

    /**
     * actId has a getter but no setter, so it is only set by the constructor.
     */
    public String getActId() {
        return actId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
