package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;
import java.util.Arrays;

import api.RequestResultListener;
import app.util.AppUtils;

public final class ActivitiesSuccessListener implements Response.Listener<ResponseModel> {

    public final IsimApiClient client;
    public final RequestResultListener callback;

    public ActivitiesSuccessListener(IsimApiClient client, RequestResultListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM getActivities API success" + responseModel.getResponse());

        // The body is stored before parsing, so even an unreadable response replaces the cached
        // list.
        AppUtils.putStringPref(client.context, "ActivityList", responseModel.getResponse());

        JsonParser jsonParser = new JsonParser();
        try {
            JsonArray obj = jsonParser.parse(responseModel.getResponse())
                    .getAsJsonArray();

            ToDoModel[] activities = new Gson().fromJson(
                    obj, ToDoModel[].class);
            AppUtils.putStringPref(client.context, "ActivityList", responseModel.getResponse());
            callback.onSuccess(RequestTags.GET_ISIM_APPROVALS, new ArrayList<>(Arrays.asList(activities)));
        }catch (JsonSyntaxException | IllegalStateException e) {
            callback.onError(RequestTags.GET_ISIM_APPROVALS, new AuthFailureError());
        }
    }
}
