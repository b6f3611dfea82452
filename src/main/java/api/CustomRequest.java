package api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ibm.security.Identify;
import com.ibm.security.model.ResponseModel;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request whose reply is the raw body and headers. The headers given are sent as they are; the body
 * is sent as its text. The Set-Cookie headers of every reply are handed to Identify.
 */
public class CustomRequest extends Request<ResponseModel> {
    public Map<String, String> headers;
    public Object body;
    public Response.Listener<ResponseModel> listener;

    public CustomRequest(int method, String url, Map<String, String> headers, Response.Listener<ResponseModel> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            return super.getHeaders();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        if (headers != null && headers.get("Content-Type") != null) {
            return headers.get("Content-Type");
        }
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            return null;
        }
        return body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<ResponseModel> parseNetworkResponse(NetworkResponse response) {
        ResponseModel responseModel = new ResponseModel();
        responseModel.setResponse(new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))));
        responseModel.setResHeaders(response.headers);
        if (response.allHeaders != null) {
            Identify.instance.saveCookiesFromHeaders(response.allHeaders);
        }
        return Response.success(responseModel, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ResponseModel response) {
        listener.onResponse(response);
    }
}
