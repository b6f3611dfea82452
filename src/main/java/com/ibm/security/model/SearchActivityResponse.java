/*
 * Process-wide observable that reports whether a search-related action succeeded and holds an
 * error model for failures. getInstance lazily creates the one instance. setSuccess and setmError
 * each set the flag and notify observers, passing the holder itself.
 */
package com.ibm.security.model;

import java.util.Observable;

public class SearchActivityResponse extends Observable {

    private static SearchActivityResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel mError;

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    private SearchActivityResponse() {
    }

    public static SearchActivityResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SearchActivityResponse();
        }
        return INSTANCE;
    }

    /**
     * Notifies on every call, even when the value is unchanged. A later success leaves any earlier
     * mError in place.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
        this.setChanged();
        this.notifyObservers(this);
    }

    /**
     * Stores the error and the failed flag, then notifies the observers once.
     */
    public void setmError(ErrorModel mError) {
        this.mError = mError;
        isSuccess = false;
        this.setChanged();
        this.notifyObservers(this);
    }

}
