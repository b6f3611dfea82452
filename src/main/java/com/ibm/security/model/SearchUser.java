/*
 * Holds one user entry from a user search response, filled by Gson through the @SerializedName
 * keys: id and userName as strings, a name object split into family and given names, and a groups
 * array whose group data sits one level down under an extension schema key. Every member is a
 * plain getter or setter, so any field whose key is missing stays null.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class SearchUser {

    /**
     * Non-static inner class for the JSON name object; its getters return null for a missing part
     * rather than an empty string.
     */
    public class NameDetails{

        @SerializedName("familyName")
        private String familyName;
        @SerializedName("givenName")
        private String givenName;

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

    public class UserGroup{

        /**
         * Group data is read only from this exact extension key, so an entry that carries its
         * fields under any other key leaves details null.
         */
        @SerializedName("urn:ibm:params:scim:schemas:extension:bean:agc:2.0:Group")
        private GrpDetails details;

        public GrpDetails getDetails() {
            return details;
        }

        public void setDetails(GrpDetails details) {
            this.details = details;
        }

        public class GrpDetails{
            @SerializedName("code")
            private String code;
            @SerializedName("description")
            private String des;
            @SerializedName("hierarchy_name")
            private String hierarchyName;
            @SerializedName("name")
            private String name;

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

    @SerializedName("name")
    private NameDetails nameDetails;
    /**
     * Kept as an array, and null rather than empty when the response has no groups key.
     */
    @SerializedName("groups")
    private UserGroup[] groups;
    /**
     * The JSON key id lands in userId.
     */
    @SerializedName("id")
    private String userId;
    @SerializedName("userName")
    private String userName;

    public UserGroup[] getGroups() {
        return groups;
    }

    public NameDetails getNameDetails() {
        return nameDetails;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setGroups(UserGroup[] groups) {
        this.groups = groups;
    }

    public void setNameDetails(NameDetails nameDetails) {
        this.nameDetails = nameDetails;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
