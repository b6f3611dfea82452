/*
 * Sends a request and gives its listener a ResponseModel that holds the decoded body text and the
 * reply headers, without parsing the body. Cookie handling runs during parsing, before the reply
 * is delivered.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ibm.security.Identify;
import com.ibm.security.model.ResponseModel;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request whose reply is the raw body and headers.
 * The Set-Cookie headers of every reply are handed to Identify.
 */
public class CustomRequest extends BodyRequest<ResponseModel> {
    public Response.Listener<ResponseModel> listener;

    public CustomRequest(int method, String url, Map<String, String> headers, Response.Listener<ResponseModel> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected Response<ResponseModel> parseNetworkResponse(NetworkResponse response) {
        ResponseModel responseModel = new ResponseModel();
        // The charset comes from the reply's Content-Type and falls back to UTF-8 when none is
        // named; for example, text/plain; charset=ISO-8859-1 decodes the bytes as Latin-1.
        responseModel.setResponse(new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))));
        // This map holds one value per header name, which is why the full allHeaders list, with
        // any repeated Set-Cookie lines, is used for cookies below.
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
