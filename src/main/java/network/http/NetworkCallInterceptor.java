/*
 * Performs the last, network-facing step of an OkHttp interceptor chain through the chain's
 * Exchange. It writes the headers, optionally handles Expect: 100-continue before sending a body,
 * finishes the request, reads the response headers, and then attaches a response body. The
 * connection is barred from new exchanges when either side sends Connection: close. A 204 or 205
 * response that reports a positive Content-Length raises a ProtocolException.
 */
package network.http;

import okio.BufferedSink;
import okio.Okio;

import java.io.IOException;
import java.net.ProtocolException;

import org.jetbrains.annotations.NotNull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.Exchange;
import okhttp3.internal.http.RealInterceptorChain;

public final class NetworkCallInterceptor implements Interceptor {

    public final boolean forWebSocket;

    public NetworkCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    @NotNull
    public final Response intercept(@NotNull Interceptor.Chain realInterceptorChain) throws IOException {
        Response.Builder builder;
        // The cast only works when the chain is OkHttp's RealInterceptorChain, which holds the
        // exchange already opened for this call.
        Exchange exchange = ((RealInterceptorChain) realInterceptorChain).getExchange$okhttp();
        Request request = realInterceptorChain.request();
        RequestBody requestBody = request.body();
        // The timestamp is taken before the headers are written, so sentRequestAtMillis covers the
        // whole send.
        long sentRequestMillis = System.currentTimeMillis();
        // Exchange reports an I/O failure itself before rethrowing it.
        exchange.writeRequestHeaders(request);
        boolean permitsRequestBody = HttpMethod.permitsRequestBody(request.method());
        if (permitsRequestBody && requestBody != null) {
            // With Expect: 100-continue, the headers are flushed and a response is awaited. A null
            // builder means the server allowed the body. A non-null builder holds a final answer
            // that arrived first, so the body is skipped.
            if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                exchange.flushRequest();
                builder = exchange.readResponseHeaders(true);
            } else {
                builder = null;
            }
            if (builder == null) {
                BufferedSink bufferedSink = Okio.buffer(exchange.createRequestBody(request, false));
                requestBody.writeTo(bufferedSink);
                bufferedSink.close();
            } else {
                // The server answered before any body was sent. A connection that is not
                // multiplexed is then kept from carrying further exchanges.
                exchange.noRequestBody();
                if (!exchange.getConnection$okhttp().isMultiplexed$okhttp()) {
                    exchange.noNewExchangesOnConnection();
                }
            }
        } else {
            exchange.noRequestBody();
            builder = null;
        }
        // The request must be finished before the final response headers are read below.
        exchange.finishRequest();
        if (builder == null) {
            builder = exchange.readResponseHeaders(false);
        }
        builder.request(request);
        builder.handshake(exchange.getConnection$okhttp().handshake());
        builder.sentRequestAtMillis(sentRequestMillis);
        builder.receivedResponseAtMillis(System.currentTimeMillis());
        Response networkResponse = builder.build();
        int code = networkResponse.code();
        // A 100 reaching this point is an interim response the code did not wait for. It is
        // dropped by reading the next headers and rebuilding the response with the same timestamps
        // and handshake.
        if (code == 100) {
            Response.Builder builder2 = exchange.readResponseHeaders(false);
            builder2.request(request);
            builder2.handshake(exchange.getConnection$okhttp().handshake());
            builder2.sentRequestAtMillis(sentRequestMillis);
            builder2.receivedResponseAtMillis(System.currentTimeMillis());
            networkResponse = builder2.build();
            code = networkResponse.code();
        }
        // For a WebSocket upgrade with code 101, the body is left empty so the stream stays free
        // for the socket. Every other response gets its body from the exchange.
        if (this.forWebSocket && code == 101) {
            builder = networkResponse.newBuilder();
            builder.body(okhttp3.internal.Util.EMPTY_RESPONSE);
        } else {
            builder = networkResponse.newBuilder();
            ResponseBody body = exchange.openResponseBody(networkResponse);
            builder.body(body);
        }
        Response response = builder.build();
        if ("close".equalsIgnoreCase(response.request().header("Connection")) || "close".equalsIgnoreCase(response.header("Connection"))) {
            exchange.noNewExchangesOnConnection();
        }
        // A 204 or 205 must carry no body. For example, a 204 with Content-Length 12 throws, while
        // a length of 0 or an unknown length of -1 returns normally.
        if (code != 204 && code != 205) {
            return response;
        }
        ResponseBody body2 = response.body();
        if ((body2 != null ? body2.contentLength() : -1L) > 0L) {
            Long contentLength = body2 != null ? Long.valueOf(body2.contentLength()) : null;
            StringBuilder message = new StringBuilder("HTTP ");
            message.append(code);
            message.append(" had non-zero Content-Length: ");
            message.append(contentLength);
            // The ProtocolException goes out through sneakyThrow; the throw of the return value
            // never runs.
            throw sneakyThrow(new ProtocolException(message.toString()));
        }
        return response;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
