/*
 * Describes one HTTP request and response exchange on a connection: write the request headers,
 * then a body sink, then flush and finish the request, then read the response headers and open the
 * body source, with cancel available throughout.
 */
package network.http;

import okio.Sink;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

public interface HttpExchange {

    @NotNull
    Sink createRequestBody(@NotNull Request request, long contentLength);

    void cancel();

    @Nullable
    Response.Builder readResponseHeaders(boolean expectContinue);

    @NotNull
    RealConnection getConnection();

    void flushRequest();

    void finishRequest();

    @NotNull
    Source openResponseBody(@NotNull Response response);

    void writeRequestHeaders(@NotNull Request request);

    long reportedContentLength(@NotNull Response response);
}
