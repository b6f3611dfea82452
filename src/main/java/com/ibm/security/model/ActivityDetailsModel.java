/*
 * Maps the JSON of one activity's details: its notes and an extension object that holds an array
 * of role entries. Each role entry wraps an entitlement with its application and group names. Gson
 * fills the nested objects through their annotated keys; getComments turns a missing note into an
 * empty string.
 */
package com.ibm.security.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ActivityDetailsModel {

    @SerializedName("notes")
    private String comments;

    @SerializedName("urn:ibm:params:scim:schemas:extension:bean:arm:2.0:RequestUserAccess")
    private RequestAccess reqAccess;
    
    /**
     * Holds the request extension; its single array takes whichever role list key the JSON
     * carries.
     */
    public class RequestAccess{

        /**
         * Gson accepts "rolesToAdd", "rolesToRemove" or "rolesToUpdate" for this one field. When
         * more than one of those keys appears, the value read last is kept, so the field does not
         * tell which kind of change was sent.
         */
        @SerializedName(value = "rolesToAdd",alternate = {"rolesToRemove", "rolesToUpdate"})
        private RolesToAdd[] rolesToAdd;

        public RequestAccess(){

        }

        public RolesToAdd[] getRolesToAdd() {
            return rolesToAdd;
        }

        public void setRolesToAdd(RolesToAdd[] rolesToAdd) {
            this.rolesToAdd = rolesToAdd;
        }

        /**
         * One element of the role array; it only wraps the entitlement found under the extension
         * key below.
         */
        public class RolesToAdd{

            @SerializedName("urn:ibm:params:scim:schemas:extension:bean:arm:2.0:Entitlement")
            private Entitlement entitlement;

            public RolesToAdd(){

            }

            public Entitlement getEntitlement() {
                return entitlement;
            }

            public void setEntitlement(Entitlement entitlement) {
                this.entitlement = entitlement;
            }

            /**
             * Entitlement fields map from snake_case JSON keys. For example, "application_name"
             * fills applicationName and "name" fills entitlementName, while "description" fills
             * entitlementDes and "application_description" fills appDescription.
             */
            public class Entitlement{

                @SerializedName("application_description")
                private String appDescription;

                @SerializedName("application_name")
                private String applicationName;

                @SerializedName("description")
                private String entitlementDes;

                @SerializedName("name")
                private String entitlementName;

                @SerializedName("group_name")
                private String groupName;

                public Entitlement(){

                }

                public String getAppDescription() {
                    return appDescription;
                }

                public String getApplicationName() {
                    return applicationName;
                }

                public String getEntitlementDes() {
                    return entitlementDes;
                }

                public String getEntitlementName() {
                    return entitlementName;
                }

                public String getGroupName() {
                    return groupName;
                }

                public void setAppDescription(String appDescription) {
                    this.appDescription = appDescription;
                }

                public void setApplicationName(String applicationName) {
                    this.applicationName = applicationName;
                }

                public void setEntitlementDes(String entitlementDes) {
                    this.entitlementDes = entitlementDes;
                }

                public void setEntitlementName(String entitlementName) {
                    this.entitlementName = entitlementName;
                }

                public void setGroupName(String groupName) {
                    this.groupName = groupName;
                }
            }
        }


    }

    public ActivityDetailsModel(){

    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing note becomes "". The empty
     * string is written back into the field. For example, JSON without "notes" leaves comments
     * null, and the first call returns "" and stores it.
     */
    public String getComments() {
        if(TextUtils.isEmpty(comments))
            comments="";
        return comments;
    }

    public RequestAccess getReqAccess() {
        return reqAccess;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setReqAccess(RequestAccess reqAccess) {
        this.reqAccess = reqAccess;
    }
}
