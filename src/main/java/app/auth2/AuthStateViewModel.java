package app.auth2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ibm.security.model.AuthLiveData;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * Reports login and logout outcomes, and liveData must be assigned before either request
 * completes.
 */
public class AuthStateViewModel extends ViewModel implements RequestResultListener {
    public MutableLiveData<AuthLiveData> liveData;
    public static AuthStateViewModel instance;

    private AuthStateViewModel() {
    }

    public static AuthStateViewModel getInstance() {
        if(instance==null) {
            instance = new AuthStateViewModel();
        }
        return instance;
    }

    @Override
    public void onResponse(RequestTags tag, Object object) {
        // Login and logout both post true, so observers cannot tell them apart by the value alone.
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
                liveData.postValue(new AuthLiveData(false,ex));
                break;
        }
    }
}
