/*
 * Collects password-change responses in one lazily created Observable instance. A LinkedHashSet
 * keeps them in the order they were added. setSuccess alone notifies observers, so responses are
 * added first and published afterwards.
 */
package com.ibm.security.model;

import java.util.LinkedHashSet;
import java.util.Observable;

public class ChangePassResponseList extends Observable{

    private static ChangePassResponseList INSTANCE;
    /**
     * Since responses keep Object identity, the set only rejects adding the very same instance
     * twice.
     */
    private LinkedHashSet<ChangePassResponse> mChangePassResList=new LinkedHashSet<ChangePassResponse>();
    private boolean isSuccess;

    private ChangePassResponseList(){

    }

    public static ChangePassResponseList getInstance(){
        if(INSTANCE==null)
            INSTANCE = new ChangePassResponseList();
        return INSTANCE;
    }

    /**
     * Returns the set itself, so callers add to it directly and changes show up in later reads.
     */
    public LinkedHashSet<ChangePassResponse> getmChangePassResList() {
        return mChangePassResList;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Notifies every observer with this instance whether the flag is true or false.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);
    }



    /**
     * Replaces the set without notifying observers.
     */
    public void setmChangePassResList(LinkedHashSet<ChangePassResponse> mChangePassResList) {
        this.mChangePassResList = mChangePassResList;
    }
}
