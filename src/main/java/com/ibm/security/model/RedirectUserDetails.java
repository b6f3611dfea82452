/*
 * Gson model of one user record: an id, a userName, a name object split into given and family
 * name, and a bean extension object carrying the person type. The getters for the name parts and
 * the user name turn null into an empty string. getUserId, getGivenName, getDetails and
 * getPersonType can still return null.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedirectUserDetails implements Serializable {

    /**
     * These are non-static inner classes, so building one outside deserialization needs an
     * enclosing RedirectUserDetails instance.
     */
    public class GivenName implements Serializable {

        @SerializedName("givenName")
        private String name;

        @SerializedName("familyName")
        private String surname;

        public String getName() {
            return name != null ? name : "";
        }

        public String getSurname() {
            return surname != null ? surname : "";
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }
    }
    public class UserDetails implements Serializable{

        @SerializedName("persontype_name")
        private String personType;

        public String getPersonType() {
            return personType;
        }

        public void setPersonType(String personType) {
            this.personType = personType;
        }
    }

    @SerializedName("id")
    private String userId;

    /**
     * Read from the "name" JSON object, not a string. It is null when the record has no name.
     */
    @SerializedName("name")
    private GivenName givenName;

    /**
     * The key is a SCIM schema URN that names an extension object. Its "persontype_name" member
     * becomes UserDetails.personType.
     */
    @SerializedName("urn:ibm:params:scim:schemas:extension:bean:arm:2.0:User")
    private UserDetails details;

    public UserDetails getDetails() {
        return details;
    }

    @SerializedName("userName")
    private String usrName;

    public GivenName getGivenName() {
        return givenName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsrName() {
        return usrName != null ? usrName : "";
    }

    public void setDetails(UserDetails details) {
        this.details = details;
    }

    public void setGivenName(GivenName givenName) {
        this.givenName = givenName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

}
