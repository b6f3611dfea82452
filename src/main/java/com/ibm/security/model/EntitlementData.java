/*
 * Maps one entitlement record of a SCIM-style JSON response onto Java objects through Gson. The
 * outer EntitlementData keeps the id and type, and the payload sits in the inner EntitlementClass
 * under a schema URN key. Start and end times arrive as long millisecond values. Two helpers turn
 * each of them into a locale-formatted date string and time string. Both classes are Serializable,
 * so the whole object graph can go through Java serialization.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model class holding an entitlement entry of the current user.
 */
public class EntitlementData implements Serializable {
    @SerializedName("id")
    private String id;
    /**
     * The JSON key is a full schema URN rather than a short name, so this field is filled only
     * when the response nests the entitlement under exactly that key. Any change to the string
     * leaves it null.
     */
    @SerializedName("urn:ibm:params:scim:schemas:extension:bean:agc:2.0:Entitlement")
    private EntitlementClass entitlement;
    /**
     * Plain integer code from the type key; it stays 0 when the key is absent.
     */
    @SerializedName("type")
    private int type;

    public EntitlementClass getEntitlement() {
        return entitlement;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setEntitlement(EntitlementClass entitlement) {
        this.entitlement = entitlement;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Inner class, so serializing it also writes its enclosing EntitlementData, which is why the
     * outer class must stay Serializable too.
     */
    public class EntitlementClass implements Serializable {
        @SerializedName("application_description")
        private String application_description;
        @SerializedName("application_id")
        private int application_id;
        @SerializedName("application_name")
        private String application_name;
        @SerializedName("code")
        private String code;
        @SerializedName("codePersonDelegator")
        private String codePersonDelegator;
        /**
         * Milliseconds since the epoch, as handed to Date.setTime in getenddate. It is 0 when the
         * key is missing.
         */
        @SerializedName("enddate")
        private long endDate;
        @SerializedName("name")
        private String name;
        @SerializedName("represented_code")
        private String represented_code;
        @SerializedName("represented_id")
        private int represented_id;
        @SerializedName("represented_name")
        private String represented_name;
        @SerializedName("represented_surname")
        private String represented_surname;
        @SerializedName("startdate")
        private long startDate;

        public String getApplication_description() {
            return application_description;
        }

        public int getApplication_id() {
            return application_id;
        }

        public String getApplication_name() {
            return application_name;
        }

        public String getCode() {
            return code;
        }

        public String getCodePersonDelegator() {
            return codePersonDelegator;
        }

        public long getEndDate() {
            return endDate;
        }

        public String getName() {
            return name;
        }

        public String getRepresented_code() {
            return represented_code;
        }

        public int getRepresented_id() {
            return represented_id;
        }

        public String getRepresented_name() {
            return represented_name;
        }

        public String getRepresented_surname() {
            return represented_surname;
        }

        public long getStartDate() {
            return startDate;
        }

        /**
         * Returns a two-element array: index 0 is the date in DateFormat.MEDIUM and index 1 is the
         * time in DateFormat.SHORT, both for the given locale and the default time zone. For
         * example, an endDate of 0 yields the epoch instant shifted into the device's zone, so a
         * zone west of UTC shows the previous day. New formatters are built on every call.
         */
        public String [] getenddate(Locale locale){
            Date date = new Date();
            date.setTime(getEndDate());
            DateFormat df =  DateFormat.getDateInstance(DateFormat.MEDIUM,locale);
            DateFormat tf =  DateFormat.getTimeInstance(DateFormat.SHORT,locale);
            return new String[]{df.format(date),tf.format(date)};
        }

        /**
         * Same formatting as getenddate, applied to startDate, with the same index order: date
         * first, time second.
         */
        public String [] getstrtdate(Locale locale){
            Date date = new Date();
            date.setTime(getStartDate());
            DateFormat df =  DateFormat.getDateInstance(DateFormat.MEDIUM,locale);
            DateFormat tf =  DateFormat.getTimeInstance(DateFormat.SHORT,locale);
            return new String[]{df.format(date),tf.format(date)};
        }

        public void setApplication_description(String application_description) {
            this.application_description = application_description;
        }

        public void setApplication_id(int application_id) {
            this.application_id = application_id;
        }

        public void setApplication_name(String application_name) {
            this.application_name = application_name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCodePersonDelegator(String codePersonDelegator) {
            this.codePersonDelegator = codePersonDelegator;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRepresented_code(String represented_code) {
            this.represented_code = represented_code;
        }

        public void setRepresented_id(int represented_id) {
            this.represented_id = represented_id;
        }

        public void setRepresented_name(String represented_name) {
            this.represented_name = represented_name;
        }

        public void setRepresented_surname(String represented_surname) {
            this.represented_surname = represented_surname;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        /**
         * Explicit no-argument constructor. Being an inner class, it still needs an enclosing
         * EntitlementData instance when called from code.
         */
        public EntitlementClass() {
        }

    }
}
