/*
 * Stores the users from a successful redirect-user search in the shared RedirectResponse, reading
 * the reply's "resources" array into RedirectUserDetails objects.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.security.model.RedirectResponse;
import com.ibm.security.model.RedirectUserDetails;

import java.util.ArrayList;
import java.util.Arrays;

public final class RedirectUserSuccessListener implements Response.Listener {
    @Override
    public final void onResponse(Object obj) {
        JsonObject jsonObject = (JsonObject) obj;
        Log.e("AccessLogs", "fetchRedirectUser API success " + jsonObject.toString());
        RedirectUserDetails[] redirectUserDetailsArr = new Gson().fromJson(jsonObject.getAsJsonObject().getAsJsonArray("resources"), RedirectUserDetails[].class);
        // A missing "resources" array gives null from fromJson and is stored as an empty list.
        // Otherwise Arrays.asList wraps the array in a fixed-size list that rejects add and
        // remove.
        if (redirectUserDetailsArr != null) {
            RedirectResponse.getInstance().setRedirectUsers(Arrays.asList(redirectUserDetailsArr));
        } else {
            RedirectResponse.getInstance().setRedirectUsers(new ArrayList());
        }
    }
}
