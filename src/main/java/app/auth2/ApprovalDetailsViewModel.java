/*
 * Turns the extra-details response for an approval into ApprovalExtraDetails, which carries either
 * the parsed ActivityDetailsModel or the error, and posts it to liveData.
 */
package app.auth2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.ibm.security.model.ActivityDetailsModel;
import com.ibm.security.model.ApprovalExtraDetails;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * Only GET_EXTRA_APPROVAL_DETAILS is handled, and instance and liveData must be set before a
 * result arrives.
 */
public class ApprovalDetailsViewModel extends ViewModel implements RequestResultListener {
    public static ApprovalDetailsViewModel instance;
    public MutableLiveData<ApprovalExtraDetails> liveData;

    @Override
    public void onResponse(RequestTags tag, Object object) {
        switch (tag) {
            case   GET_EXTRA_APPROVAL_DETAILS:
                Gson gsonFinal = new Gson();
                // The response arrives as a JSON string; Gson returns null for a null string, and
                // that is posted as details with no model and no error.
                ActivityDetailsModel activityDetailsModel = gsonFinal.fromJson((String) object, ActivityDetailsModel.class);
                liveData.postValue(new ApprovalExtraDetails(activityDetailsModel,null));
                break;
        }
    }

    @Override
    public void onError(RequestTags tag, Exception ex) {
        switch (tag) {
            case   GET_EXTRA_APPROVAL_DETAILS:
                // The exception is posted unchanged, without the session-expiry mapping that the
                // other view models apply.
                liveData.postValue(new ApprovalExtraDetails(null,ex));
                break;
        }
    }
}
