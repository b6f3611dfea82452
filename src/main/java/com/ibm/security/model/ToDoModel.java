/*
 * Models one to-do activity from a REST response, mapped by Gson. The _attributes object carries
 * the activity's details and status, _links points at the requestee and the work item, request
 * carries the justification, and uiProperties is an array of named boolean flags. Every nested
 * type is a non-static inner class declared Serializable, and comments is a plain field with no
 * JSON key annotation. The only derived value comes from getDuedate, which formats the millisecond
 * due date held in _attributes into a localized date string and time string.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ToDoModel implements Serializable {

    //
    // * _attributes
    //

    public class _attributes implements Serializable {

        /**
         * Held as a float, while dueDate is a long count of milliseconds that getDuedate feeds to
         * Date.
         */
        @SerializedName("completedDate")
        private float completedDate;
        
        @SerializedName("dueDate")
        private long dueDate;
        
        @SerializedName("dueDateWarning")
        private boolean dueDateWarning;
        
        private String emailID;
        
        @SerializedName("escalated")
        private boolean escalated;
        
        @SerializedName("id")
        private String id;
        
        @SerializedName("instructions")
        private String instructions;
        
        @SerializedName("name")
        private String name;
        
        @SerializedName("requesteeName")
        private String requesteeName;
        
        @SerializedName("requesterName")
        private String requesterName;
        
        /**
         * Public, and also exposed through getStatus and setStatus; it holds the key and text pair
         * of the JSON status object.
         */
        @SerializedName("status")
        public Status StatusObject;
        
        @SerializedName("totalNumberOfParticipants")
        private float totalNumberOfParticipants;
        
        @SerializedName("type")
        private String type;
        
        @SerializedName("workitemId")
        private String workitemId;


        public float getCompletedDate () {
            return this.completedDate; }

        public long getDueDate() {
            return this.dueDate; }

        public boolean getDueDateWarning() {
            return this.dueDateWarning; }

        public String getEmailID() {
            return this.emailID; }

        public boolean getEscalated() {
            return this.escalated; }

        public String getId() {
            return this.id; }

        public String getInstructions() {
            return this.instructions; }

        /**
         * Returns an empty string for a missing name, so callers can show or join it without a
         * null check; requesterName has no such fallback.
         */
        public String getName() {
            return this.name == null ? "" : this.name; }

        /**
         * Uses the same empty-string fallback as getName.
         */
        public String getRequesteeName() { return this.requesteeName == null ? "" : this.requesteeName; }

        public String getRequesterName() {
            return this.requesterName; }

        public Status getStatus() {
            return this.StatusObject; }

        public float getTotalNumberOfParticipants() {
            return this.totalNumberOfParticipants; }

        public String getType() {
            return this.type; }

        public String getWorkitemId() {
            return this.workitemId; }

        public void setCompletedDate (float completedDate) {
            this.completedDate = completedDate; }

        public void setDueDate(long dueDate) {
            this.dueDate = dueDate; }

        public void setDueDateWarning (boolean dueDateWarning) {
            this.dueDateWarning = dueDateWarning; }

        public void setEmailID(String emailID) {
            this.emailID = emailID; }

        public void setEscalated(boolean escalated) {
            this.escalated = escalated; }

        public void setId (String id) {
            this.id = id; }

        public void setInstructions(String instructions) {
            this.instructions = instructions; }

        public void setName(String name) {
            this.name = name; }

        public void setRequesteeName(String requesteeName) { this.requesteeName = requesteeName; }

        public void setRequesterName(String requesterName) { this.requesterName = requesterName; }

        public void setStatus(Status statusObject) {
            this.StatusObject = statusObject; }

        public void setTotalNumberOfParticipants(float totalNumberOfParticipants) {
            this.totalNumberOfParticipants = totalNumberOfParticipants;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWorkitemId(String workitemId) {
            this.workitemId = workitemId;
        }
    }

    /**
     * getDuedate reads through this object, so it must be non-null before that call or a
     * NullPointerException follows.
     */
    @SerializedName("_attributes")
    private ToDoModel._attributes attributes;

    private String comments;

    //
    // * _links
    //

    public class ActivityLink implements Serializable {

        @SerializedName("requestee")
        private Requestee requestee;
        
        /**
         * The JSON key workitem maps to workItem.
         */
        @SerializedName("workitem")
        private WorkItem workItem;

        public Requestee getRequestee() {
            return requestee; }

        public WorkItem getWorkItem() {
            return workItem; }

        public void setRequestee(Requestee requestee) {
            this.requestee = requestee; }

        public void setWorkItem(WorkItem workItem) {
            this.workItem = workItem; }

        /**
         * Link target for the requestee: an href plus a display title.
         */
        public class Requestee implements Serializable {

            @SerializedName("href")
            private String href;
            @SerializedName("title")
            private String title;

            public String getHref() {
                return href; }

            public String getTitle() {
                return title; }

            public void setHref(String href) {
                this.href = href; }

            public void setTitle(String title) {
                this.title = title; }
        }

        /**
         * Holds only the href of the linked work item.
         */
        public class WorkItem implements Serializable {

            @SerializedName("href")
            private String href;

            public String getHref () {
                return href; }

            public void setHref(String href) {
                this.href = href; }
        }
    }

    /**
     * Maps the JSON key _links, and is null when the response carries no links.
     */
    @SerializedName("_links")
    private ToDoModel.ActivityLink link;

    //
    // * Status Details
    //

    public class Status implements Serializable {

        @SerializedName("key")
        private String key;
        @SerializedName("text")
        private String text;
        
        public String getKey() {
            return this.key; }

        public String getText() {
            return this.text; }

        public void setKey(String key) {
            this.key = key; }

        public void setText(String text) {
            this.text = text; }
    }

    //
    // * request tag
    //

    public class RequestTag implements Serializable {

        /**
         * Carries only the justification text given with the request.
         */
        @SerializedName("justification")
        private String justification;

        public String getJustification() {
            return justification; }

        public void setJustification(String justification) {
            this.justification = justification; }
    }

    @SerializedName("request")
    private ToDoModel.RequestTag request;

    //
    // * uiProperties details
    //

    public class UiProperties implements Serializable {

        /**
         * One UI flag: a name paired with a boolean, read through isValue.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private boolean value;

        public String getName() {
            return name; }

        public boolean isValue() {
            return value; }

        public void setName(String name) {
            this.name = name; }

        public void setValue(boolean value) {
            this.value = value; }
    }

    @SerializedName("uiProperties")
    private UiProperties[] uiProperties;

    //
    // * constants and functions
    //

    public static final String pending = "RequestAuditDataActivity.Status.PENDING";

    public ToDoModel._attributes getAttributes() {
        return this.attributes; }

    public String getComments() {
        return this.comments; }

    /**
     * Returns a two-element array, date first and time second, both formatted for the given
     * locale. The date uses the medium style and the time the short style, and both use the JVM
     * default time zone. Example: a dueDate of 86400000 is exactly one day after the epoch, so in
     * a UTC zone the time part shows midnight.
     */
    public String[] getDuedate(Locale locale) {

        // The current time set here is overwritten at once; only the stored dueDate counts.
        Date dueDate = new Date();
        dueDate.setTime(this.getAttributes().getDueDate());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

        // A dueDate of 0, the value an absent key leaves, formats as the epoch instant rather than
        // failing.
        return new String[]{dateFormat.format(dueDate),timeFormat.format(dueDate)};
    }

    public ToDoModel.ActivityLink getLink() {
        return this.link; }

    public ToDoModel.RequestTag getRequest() {
        return this.request; }

    public ToDoModel.UiProperties[] getUiProperties() {
        return this.uiProperties; }

    //
    // * setters
    //

    public void setAttributes(ToDoModel._attributes attributes) {
        this.attributes = attributes; }

    public void setComments(String comments) {
        this.comments = comments; }

    public void setLink(ToDoModel.ActivityLink link) {
        this.link = link; }

    public void setRequest(ToDoModel.RequestTag request) {
        this.request = request; }

    public void setUiProperties(ToDoModel.UiProperties[] uiProperties) {
        this.uiProperties = uiProperties; }
}
