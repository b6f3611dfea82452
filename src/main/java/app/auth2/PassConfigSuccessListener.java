/*
 * Volley success callback that forwards the ResponseModel to PasswordViewModel.instance tagged
 * ISIM_PASS_CONFIG, so the instance must already be set.
 */
package app.auth2;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

public class PassConfigSuccessListener implements Response.Listener<ResponseModel> {
    @Override
    public void onResponse(ResponseModel response) {
        PasswordViewModel.instance.onResponse(RequestTags.ISIM_PASS_CONFIG,response);
    }

}
