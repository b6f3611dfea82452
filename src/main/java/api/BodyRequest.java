/*
 * Base for the API requests: subclasses only parse and deliver replies, while headers and body are
 * public fields set after construction and read by Volley when the request is sent.
 */
package api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request that sends the given headers as they are and its body as text (JSON unless the headers
 * name another content type).
 */
public abstract class BodyRequest<T> extends Request<T> {
    public Map<String, String> headers;
    /**
     * Any object can go here; its toString text is what gets sent, so either a JSON object or a
     * ready String works.
     */
    public Object body;

    public BodyRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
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
        // The lookup uses the exact key Content-Type, so a header stored as content-type in lower
        // case is not used here and the JSON default applies.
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
}
