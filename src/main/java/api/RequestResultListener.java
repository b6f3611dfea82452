/*
 * The default methods forward unchanged, so implementers write only onResponse and onError. The
 * app.isim listeners call onSuccess for results and call onError directly for failures.
 */
package api;

import com.ibm.security.request.RequestTags;

/**
 * Result of a request, reported with the tag of the request. The request listeners call onSuccess
 * and onFailure, which hand on to onResponse and onError.
 */
public interface RequestResultListener {

    void onResponse(RequestTags tag, Object response);

    void onError(RequestTags tag, Exception e);

    default void onSuccess(RequestTags tag, Object response) {
        onResponse(tag, response);
    }

    default void onFailure(RequestTags tag, Exception e) {
        onError(tag, e);
    }
}
