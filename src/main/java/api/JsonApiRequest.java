/*
 * Decodes the reply body with its declared charset, turns it into the requested Type with the
 * supplied Gson, and delivers the typed result to listener. A Type rather than a Class lets
 * callers ask for generic shapes such as a list of models.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Request whose reply body is parsed with Gson into the given type.
 */
public class JsonApiRequest<T> extends BodyRequest<T> {
    public final Type type;
    public final Gson gson;
    public final Response.Listener<T> listener;

    public JsonApiRequest(int method, String url, Type type, Gson gson, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.gson = gson;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            // Gson returns null for an empty body, so listener can receive null. Malformed JSON
            // instead becomes a ParseError that goes to the error listener.
            T parsed = gson.fromJson(json, type);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
