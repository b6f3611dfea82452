package network.http;

import j2.u_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import w1.b0_2;
import w1.w_2;

/**
 * The interceptor calls these in order: writeRequestHeaders, an optional body, finishRequest, then
 * response headers and body.
 */
public interface HttpExchange {

    @NotNull
    u_2 createRequestBody(@NotNull w_2 request, long contentLength);

    void cancel();

    @Nullable
    b0_2.a_2 readResponseHeaders(boolean expectContinue);

    @NotNull
    okhttp3.internal.connection.a_2 getConnection();

    void flushRequest();

    void finishRequest();

    @NotNull
    j2.w_2 openResponseBody(@NotNull b0_2 response);

    void writeRequestHeaders(@NotNull w_2 request);

    long reportedContentLength(@NotNull b0_2 response);
}
