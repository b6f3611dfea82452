/*
 * Maps one user record from SCIM-style JSON into nested inner classes. Emails and phone numbers
 * share one element type that keeps only the "value" key. Groups carry their details under a group
 * extension key, the name splits into family and given parts, and the user extension supplies unit
 * and person type names. Gson fills every field through its annotated key and ignores JSON keys
 * that no field names.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class DelegatorUser {

    /**
     * Both emails and phoneNumbers use EmailPhones, so any other keys on those entries, such as a
     * type, are dropped.
     */
    @SerializedName("emails")
    private EmailPhones[] emails;

    @SerializedName("groups")
    private UserGroup[] groups;

    @SerializedName("name")
    private NameDetails nameDetails;

    @SerializedName("phoneNumbers")
    private EmailPhones[] phoneNumbers;

    /**
     * The whole extension object key maps to one field; only the two keys listed in UserDetail are
     * kept from it.
     */
    @SerializedName("urn:ibm:params:scim:schemas:extension:bean:agc:2.0:User")
    private UserDetail user;

    /**
     * The user id is kept as a String, while a group's id below maps to an int.
     */
    @SerializedName("id")
    private String userId;

    @SerializedName("userName")
    private String userName;

    /**
     * One entry of the emails or phoneNumbers array, holding only its "value" string.
     */
    public class EmailPhones{

        @SerializedName("value")
        private String value;

        public EmailPhones(){

        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One group membership: its numeric id and the details object found under the group extension
     * key.
     */
    public class UserGroup{

        @SerializedName("urn:ibm:params:scim:schemas:extension:bean:agc:2.0:Group")
        private GrpDetails details;

        /**
         * Mapped from "id" as an int; it has no getter or setter here.
         */
        @SerializedName("id")
        private int grpId;

        public UserGroup(){

        }

        public GrpDetails getDetails() {
            return details;
        }

        public void setDetails(GrpDetails details) {
            this.details = details;
        }

        /**
         * Group details taken from the extension: the JSON "description" fills des, and
         * "hierarchy_name" fills hierarchyName.
         */
        public class GrpDetails{

            @SerializedName("code")
            private String code;

            @SerializedName("description")
            private String des;

            @SerializedName("hierarchy_name")
            private String hierarchyName;

            @SerializedName("name")
            private String name;

            public GrpDetails(){

            }

            public String getCode() {
                return code;
            }

            public String getDes() {
                return des;
            }

            public String getHierarchyName() {
                return hierarchyName;
            }

            public String getName() {
                return name;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public void setHierarchyName(String hierarchyName) {
                this.hierarchyName = hierarchyName;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Fields of the user extension, mapped from snake_case keys that the field names keep as they
     * are.
     */
    public class UserDetail{

        @SerializedName("organizationalunit_name")
        private String organizationalunit_name;

        @SerializedName("persontype_name")
        private String persontype_name;

        public UserDetail(){

        }

        public String getOrganizationalunit_name() {
            return organizationalunit_name;
        }

        public String getPersontype_name() {
            return persontype_name;
        }

        public void setOrganizationalunit_name(String organizationalunit_name) {
            this.organizationalunit_name = organizationalunit_name;
        }

        public void setPersontype_name(String persontype_name) {
            this.persontype_name = persontype_name;
        }
    }

    /**
     * The "name" object of the user, split into "familyName" and "givenName".
     */
    public class NameDetails{

        @SerializedName("familyName")
        private String familyName;

        @SerializedName("givenName")
        private String givenName;

        public NameDetails(){

        }

        public String getFamilyName() {
            return familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public void setGivenName(String givenName) {
            this.givenName = givenName;
        }
    }

    /**
     * Gson can use this no-argument constructor, so fields absent from the JSON stay null.
     */
    public DelegatorUser(){

    }

    public EmailPhones[] getEmails() {
        return emails;
    }

    public UserGroup[] getGroups() {
        return groups;
    }

    public NameDetails getNameDetails() {
        return nameDetails;
    }

    public EmailPhones[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public UserDetail getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmails(EmailPhones[] emails) {
        this.emails = emails;
    }

    public void setGroups(UserGroup[] groups) {
        this.groups = groups;
    }

    public void setNameDetails(NameDetails nameDetails) {
        this.nameDetails = nameDetails;
    }

    public void setPhoneNumbers(EmailPhones[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setUser(UserDetail user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
