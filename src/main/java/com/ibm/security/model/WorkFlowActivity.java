/*
 * Maps one workflow activity from a REST response onto flat fields, filled by Gson from
 * @SerializedName keys; beneficiary_emails, comments and workFlowID carry no annotation. The name
 * and surname getters return an empty string for null, and getExpirationDate returns "0", so
 * getDuedate has a number to parse when the field is absent. getDuedate reads expirationDate as
 * epoch milliseconds and turns it into a localized date string and time string.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

//
// * Base object for the rest api response data
//

public class WorkFlowActivity implements Serializable {

    /**
     * The JSON key dueDate lands here as raw text; getDuedate does not read it and works from
     * expirationDate instead.
     */
    @SerializedName("dueDate")
    private String activityDueDate;
    /**
     * Maps the lowercase JSON key activityid.
     */
    @SerializedName("activityid")
    private String activityId;
    @SerializedName("applicant_code")
    private String applicantCode;
    /**
     * Numeric ids typed int stay 0 when their key is absent.
     */
    @SerializedName("applicant_id")
    private int applicantId;
    @SerializedName("applicant_name")
    private String applicantName;
    @SerializedName("applicant_surname")
    private String applicantSurname;
    @SerializedName("beneficiary_code")
    private String beneficiaryCode;
    @SerializedName("beneficiary_id")
    private int beneficiaryId;
    @SerializedName("beneficiary_name")
    private String beneficiaryName;
    @SerializedName("beneficiary_surname")
    private String beneficiarySurname;
    private String beneficiary_emails;
    private String comments;
    @SerializedName("createdOn")
    private String createdOn;
    /**
     * Expected to hold epoch milliseconds as text, since getDuedate passes it to Long.parseLong.
     */
    @SerializedName("expirationDate")
    private String expirationDate;
    @SerializedName("id")
    private String id;
    @SerializedName("notes")
    private String notes;
    @SerializedName("parentRequest_id")
    private String parentRequestId;
    @SerializedName("redirectUserid")
    private String redirectUserid;
    /**
     * Maps the JSON key possibleRedirectUsers, held as one string rather than a list.
     */
    @SerializedName("possibleRedirectUsers")
    private String redirectUsers;
    @SerializedName("reqtype")
    private int reqtype;
    @SerializedName("requestStatus")
    private int requestStatus;
    @SerializedName("requestid")
    private String requestid;
    @SerializedName("senderUserid")
    private String senderUserid;
    /**
     * Also unannotated, like beneficiary_emails and comments.
     */
    private String workFlowID;
    @SerializedName("workflowPriority")
    private int workflowPriority;

    public String getActivityDueDate() {
        return activityDueDate;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getApplicantCode() {
        return applicantCode;
    }

    public int getApplicantId() {
        return applicantId;
    }

    /**
     * Returns an empty string for null, so joining name and surname never produces the text null.
     */
    public String getApplicantName() {
        return applicantName == null ? "" : applicantName;
    }

    public String getApplicantSurname() {
        return applicantSurname == null ? "" : applicantSurname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public int getBeneficiaryId() {
        return beneficiaryId;
    }

    /**
     * Follows the same null-to-empty rule as the applicant name getters.
     */
    public String getBeneficiaryName() {
        return beneficiaryName == null ? "" : beneficiaryName;
    }

    public String getBeneficiarySurname() {
        return beneficiarySurname == null ? "" : beneficiarySurname;
    }

    /**
     * Returns the unannotated field as is, with no empty-string fallback.
     */
    public String getBeneficiary_emails() {
        return beneficiary_emails;
    }

    public String getComments() {
        return comments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Returns date first and time second, formatted for the given locale in medium and short style
     * and in the JVM default time zone. Example: an expirationDate of 86400000 is one day past the
     * epoch, so in a UTC zone the time part reads as midnight.
     */
    public String[] getDuedate(Locale locale) {

        // The current time set here is replaced at once by the parsed value.
        Date dueDate = new Date();
        // Goes through getExpirationDate, so a null field parses as 0 and formats as the epoch;
        // text that is not a whole number makes parseLong throw NumberFormatException.
        dueDate.setTime(Long.parseLong(this.getExpirationDate()));
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

        return new String[]{dateFormat.format(dueDate),timeFormat.format(dueDate)};
    }

    public String getExpirationDate() {
        // The fallback of "0" keeps getDuedate parseable when the key is absent.
        return expirationDate == null ? "0" : expirationDate;
    }

    public String getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public String getParentRequestId() {
        return parentRequestId;
    }

    public String getRedirectUserid() {
        return redirectUserid;
    }

    /**
     * Returns the raw string, which is null when the key was absent.
     */
    public String getRedirectUsers() {
        return redirectUsers;
    }

    public int getReqtype() {
        return reqtype;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getSenderUserid() {
        return senderUserid;
    }

    public String getWorkFlowID() {
        return workFlowID;
    }

    public int getWorkflowPriority() {
        return workflowPriority;
    }

    public void setActivityDueDate(String activityDueDate) {
        this.activityDueDate = activityDueDate;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setApplicantCode(String applicantCode) {
        this.applicantCode = applicantCode;
    }

    public void setApplicantId(int applicantId) {
        this.applicantId = applicantId;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApplicantSurname(String applicantSurname) {
        this.applicantSurname = applicantSurname;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }

    public void setBeneficiaryId(int beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public void setBeneficiarySurname(String beneficiarySurname) {
        this.beneficiarySurname = beneficiarySurname;
    }

    public void setBeneficiary_emails(String beneficiary_emails) {
        this.beneficiary_emails = beneficiary_emails;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setParentRequestId(String parentRequestId) {
        this.parentRequestId = parentRequestId;
    }

    public void setRedirectUserid(String redirectUserid) {
        this.redirectUserid = redirectUserid;
    }

    public void setRedirectUsers(String redirectUsers) {
        this.redirectUsers = redirectUsers;
    }

    public void setReqtype(int reqtype) {
        this.reqtype = reqtype;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setSenderUserid(String senderUserid) {
        this.senderUserid = senderUserid;
    }

    public void setWorkFlowID(String workFlowID) {
        this.workFlowID = workFlowID;
    }

    public void setWorkflowPriority(int workflowPriority) {
        this.workflowPriority = workflowPriority;
    }
}
