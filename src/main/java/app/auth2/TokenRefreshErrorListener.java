/*
 * Reports a failed token refresh by logging the Volley error and posting a failure that carries it
 * into the given AuthViewModel's current authObserver.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.model.AuthLiveData;

public final class TokenRefreshErrorListener implements Response.ErrorListener {
    public final AuthViewModel viewModel;

    public TokenRefreshErrorListener(AuthViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "refreshing IGI AuthToken error ", error);
        viewModel.authObserver.postValue(new AuthLiveData(false, error));
    }
}
