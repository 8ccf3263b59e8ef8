/*
 * Holds one order comment as a mutable bean whose getters and setters store and return values
 * unchanged; unset ints read 0, and unset strings and the Date read null.
 */
package app.model;

import java.util.Date;

/**
 * A comment on an order (ORDER_COMMENT_MASTER); commentId is the server's ORDER_COMMENT_ID and id the
 * local row id.
 */
public class OrderComment {
    private int id;
    private int commentId;
    /**
     * orderId is a plain int; nothing here checks it against any Order.
     */
    private int orderId;
    private String comment;
    /**
     * The Date instance passed to setCreatedTime is kept and returned by getCreatedTime as is, so
     * changing that object later also changes this comment's time.
     */
    private Date createdTime;
    private int createdBy;
    private String commentFrom;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCommentFrom() {
        return commentFrom;
    }

    public void setCommentFrom(String commentFrom) {
        this.commentFrom = commentFrom;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
