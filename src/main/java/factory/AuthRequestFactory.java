/*
 * Both results implement ApprovalRequest, so callers handle either back end through one type.
 * Passing null or "" makes the method read the stored BaseUrl.
 */
package factory;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.security.igi.ApiService;

import app.isim.IsimClient;
import app.util.AppUtils;
import approval.ApprovalRequest;

/**
 * Gives the client of the back end named by baseUrl: igi URLs ("/igi/") get ApiService, all
 * others IsimClient. An empty baseUrl falls back to the stored BaseUrl.
 */
public final class AuthRequestFactory {

    public static ApprovalRequest createRequest(Context context, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AppUtils.getStringPref(context, "BaseUrl");
        }
        // This is a substring test: ".../igi/api" picks ApiService, while ".../igim" (no slash
        // after igi) picks IsimClient.
        if (baseUrl.contains("/igi/")) {
            return new ApiService(context);
        }
        return new IsimClient(context);
    }
}
