/*
 * Plain holder for one comment or reply, filled through its setters and read by CommentTextView,
 * which picks the reply layout from replyUid.
 */
package com.dravodex.bang.common.cusview.replyview;

/**
 * 一条评论或回复: the writer (review*), the user replied to (reply*, uid 0 for a plain comment)
 * and the question it belongs to.
 */
public class CommentModel {
    private String assisIdApply;
    /**
     * The writer's user id.
     */
    private int reviewUid;
    /**
     * Shown in colour before the colon. A null name renders as the text null.
     */
    private String reviewUName;
    private String reviewContent;
    /**
     * 0 marks a plain comment. Any other value makes CommentTextView show replyUName as the user
     * answered.
     */
    private int replyUid;
    private String replyUName;

    public String getAssisIdApply() {
        return assisIdApply;
    }

    public void setAssisIdApply(String assisIdApply) {
        this.assisIdApply = assisIdApply;
    }

    public int getReviewUid() {
        return reviewUid;
    }

    public void setReviewUid(int reviewUid) {
        this.reviewUid = reviewUid;
    }

    public String getReviewUName() {
        return reviewUName;
    }

    public void setReviewUName(String reviewUName) {
        this.reviewUName = reviewUName;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyUName() {
        return replyUName;
    }

    public void setReplyUName(String replyUName) {
        this.replyUName = replyUName;
    }
}
