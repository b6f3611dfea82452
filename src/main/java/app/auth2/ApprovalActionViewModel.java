/*
 * Lazily created singleton that turns approve and reject results into AuthLiveData posts: true
 * with no error on success, false with the exception on failure. Results under any other tag are
 * ignored and post nothing.
 */
package app.auth2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ibm.security.model.AuthLiveData;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * Reports approve and reject outcomes, and liveData must be assigned before either request
 * completes.
 */
public class ApprovalActionViewModel extends ViewModel implements RequestResultListener {
    public MutableLiveData<AuthLiveData> liveData;
    public static ApprovalActionViewModel instance;

    private ApprovalActionViewModel() {
    }

    public static ApprovalActionViewModel getInstance() {
        if(instance==null) {
            instance = new ApprovalActionViewModel();
        }
        return instance;
    }

    @Override
    public void onResponse(RequestTags tag, Object object) {
        // Approve and reject both post true, so observers cannot tell them apart by the value alone.
        switch (tag) {
            case APPROVE:
            case REJECT:
             liveData.postValue(new AuthLiveData(true,null));
                break;
        }
    }

    @Override
    public void onError(RequestTags tag, Exception ex) {
        switch (tag) {
            case APPROVE:
            case REJECT:
                // postValue lets request callbacks run off the main thread; observers receive the
                // value on the main thread.
                liveData.postValue(new AuthLiveData(false,ex));
                break;
        }
    }
}
