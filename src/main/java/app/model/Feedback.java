/*
 * Holds one feedback entry as a plain mutable bean: getters and setters store and return values
 * unchanged, with no validation. Ints and longs start at 0 and Strings at null until set.
 */
package app.model;

/**
 * Customer feedback on a restaurant, with the restaurant's reply.
 */
public class Feedback {
    /**
     * This id and the person, link, facility, organisation and restaurant ids are independent
     * ints, each 0 until set; the class does not check that they agree.
     */
    private int feedbackId;
    private String fullName;
    private String contactNo;
    private String emailId;
    private String feedbackType;
    private String feedback;
    /**
     * createdTime and lastModifiedTime are longs with no unit fixed here, while replyDate below is
     * a String; this class never converts one form into the other.
     */
    private long createdTime;
    private long lastModifiedTime;
    private int personId;
    /**
     * A String, so the rating is not range-checked; any text, or null, is stored.
     */
    private String rating;
    /**
     * reply and replyDate are set separately, so one can be set while the other stays null.
     */
    private String reply;
    private String replyDate;
    private int linkId;
    private int facilityId;
    private int organizationId;
    private int restaurantId;

    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }
}
