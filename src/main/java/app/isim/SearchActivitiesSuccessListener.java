package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.SearchActivityResponse;
import com.ibm.security.model.ToDoModel;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.AppUtils;

public final class SearchActivitiesSuccessListener implements Response.Listener<ResponseModel> {

    public final IsimApiClient client;

    public SearchActivitiesSuccessListener(IsimApiClient client) {
        this.client = client;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM searchActivities API success" + responseModel.getResponse());

        JsonParser jsonParser = new JsonParser();
        try {
            JsonArray obj = jsonParser.parse(responseModel.getResponse())
                    .getAsJsonArray();

            ToDoModel[] activities = new Gson().fromJson(
                    obj, ToDoModel[].class);
            if(activities != null) {
                ArrayList<ToDoModel> newApprovals = new ArrayList<>(Arrays.asList(activities));
                // The list is written back as a JSON array, so an empty result stores [] and still
                // counts as success.
                AppUtils.putStringPref(client.context,
                        "SearchActivityList", new Gson().toJson(newApprovals.toArray()));
                SearchActivityResponse.getInstance().setSuccess(true);
            }else {
                ErrorModel errorModel = AppUtils.buildErrorModel(client.context, new AuthFailureError());
                SearchActivityResponse.getInstance().setmError(errorModel);
            }
        }catch (JsonSyntaxException | IllegalStateException e) {
            ErrorModel errorModel = AppUtils.buildErrorModel(client.context, new AuthFailureError());
            SearchActivityResponse.getInstance().setmError(errorModel);
        }
    }
}
