/*
 * Maps one delegation record from JSON: the delegate and delegator persons, their ids and a list
 * of entitlements. Equality and hash code use only idPersonDelegator, so hash-based collections
 * treat records with the same delegator id as one. getEntitlements turns the entitlement list into
 * a comma-separated string for display, and getEntitlementList returns the raw list.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DelegateData implements Serializable {

    @SerializedName("codePerson")
    private String codePerson;

    @SerializedName("codePersonDelegator")
    private String codePersonDelegator;

    /**
     * Has no SerializedName, so Gson maps it from the JSON key "entitlements".
     */
    private List<EntitlementData> entitlements;

    @SerializedName("idEmployment")
    private int idEmployment;

    @SerializedName("idEntitlement")
    private int idEntitlement;

    @SerializedName("idPerson")
    private int idPerson;

    @SerializedName("idPersonDelegator")
    private int idPersonDelegator;

    @SerializedName("namePerson")
    private String namePerson;

    @SerializedName("namePersonDelegator")
    private String namePersonDelegator;

    public DelegateData() {}

    /**
     * Two records are equal when their idPersonDelegator values match, even if every other field
     * differs. For example, records with ids 7 and 7 are equal, so a HashSet keeps only the first
     * one added.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DelegateData)) {
            return false;
        }
        DelegateData dlgData = (DelegateData) obj;
        return this.idPersonDelegator == dlgData.idPersonDelegator;
    }

    /**
     * Integer.hashCode returns the value itself, so delegator id 42 hashes to 42. This keeps equal
     * records at equal hash codes.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(idPersonDelegator);
    }

    public String getCodePerson() {
        return codePerson;
    }

    public String getCodePersonDelegator() {
        return codePersonDelegator;
    }

    public List<EntitlementData> getEntitlementList() {
        return entitlements;
    }

    /**
     * A null list gives "-", while an empty list gives "". For example, entitlement names "Read"
     * and "Write" give "Read,Write". A null name is appended as the text "null" by string
     * concatenation.
     */
    public String getEntitlements() {
        if(entitlements != null){
            String strEntitlement = "";
            for (int i = 0; i < entitlements.size(); i++) {
                // A comma goes before every name except the first, so the result has no leading or
                // trailing comma.
                if (i > 0) {
                    strEntitlement += "," + entitlements.get(i).getEntitlement().getName();
                } else {
                    strEntitlement += entitlements.get(i).getEntitlement().getName();
                }
            }
            return strEntitlement;
        } else {
            return "-";
        }
    }

    public int getIdEmployment() {
        return idEmployment;
    }

    public int getIdEntitlement() {
        return idEntitlement;
    }

    public int getIdPerson() {
        return idPerson;
    }

    public int getIdPersonDelegator() {
        return idPersonDelegator;
    }

    public String getNamePerson() {
        return namePerson;
    }

    public String getNamePersonDelegator() {
        return namePersonDelegator;
    }

    public void setCodePerson(String codePerson) {
        this.codePerson = codePerson;
    }

    public void setCodePersonDelegator(String codePersonDelegator) {
        this.codePersonDelegator = codePersonDelegator;
    }

    public void setEntitlements(List<EntitlementData> entitlements) {
        this.entitlements = entitlements;
    }

    public void setIdEmployment(int idEmployment) {
        this.idEmployment = idEmployment;
    }

    public void setIdEntitlement(int idEntitlement) {
        this.idEntitlement = idEntitlement;
    }

    public void setIdPerson(int idPerson) {
        this.idPerson = idPerson;
    }

    public void setIdPersonDelegator(int idPersonDelegator) {
        this.idPersonDelegator = idPersonDelegator;
    }

    public void setNamePerson(String namePerson) {
        this.namePerson = namePerson;
    }

    public void setNamePersonDelegator(String namePersonDelegator) {
        this.namePersonDelegator = namePersonDelegator;
    }
}
