package network.http;

import j2.r_2;
import j2.u_2;

import java.io.IOException;
import java.net.ProtocolException;

import org.jetbrains.annotations.NotNull;

import w1.a0_2;
import w1.b0_2;
import w1.c0_2;
import w1.s_2;
import w1.w_2;

/**
 * Writes the request to the exchange and builds the response from what it reads back.
 */
public final class NetworkCallInterceptor implements s_2 {

    public final boolean forWebSocket;

    public NetworkCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    @NotNull
    public final b0_2 a(@NotNull RealInterceptorChain realInterceptorChain) {
        b0_2.a_2 builder;
        a2.c_2 call = realInterceptorChain.e;
        w_2 request = realInterceptorChain.f;
        a0_2 requestBody = request.e;
        // Taken before the headers are written and later recorded as the response's sent time.
        long sentRequestMillis = System.currentTimeMillis();
        try {
            call.f.writeRequestHeaders(request);
        } catch (Exception e) {
            // I/O failures are reported to the exchange before being rethrown
            if (e instanceof IOException) {
                call.c((IOException) e);
            }
            throw e;
        }
        boolean permitsRequestBody = HttpMethod.permitsRequestBody(request.c);
        a0_2 requestBodyNonNull = request.e;
        // GET and HEAD never send a body, nor does any request whose body is null.
        if (permitsRequestBody && requestBody != null) {
            // With Expect: 100-continue the headers are flushed and a reply is read before the
            // body; a non-null builder means the body is never written.
            if (v1.f_2.d("100-continue", request.d.a("Expect"))) {
                try {
                    call.f.flushRequest();
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        call.c((IOException) e);
                    }
                    throw e;
                }
                builder = call.b(true);
            } else {
                builder = null;
            }
            if (builder == null) {
                call.a = false;
                long contentLength = requestBodyNonNull.a();
                u_2 sink = call.f.createRequestBody(request, contentLength);
                a2.c_2.a_2 out = call.new a_2(sink, contentLength);
                r_2 bufferedSink = new r_2(out);
                requestBody.c(bufferedSink);
                // Closing the buffered sink flushes the remaining body bytes.
                bufferedSink.close();
            } else {
                call.c.i(call, true, false, null);
                if (call.b.f == null) {
                    call.f.getConnection().i();
                }
            }
        } else {
            call.c.i(call, true, false, null);
            builder = null;
        }
        try {
            call.f.finishRequest();
        } catch (Exception e) {
            if (e instanceof IOException) {
                call.c((IOException) e);
            }
            throw e;
        }
        if (builder == null) {
            builder = call.b(false);
        }
        builder.a = request;
        builder.e = call.b.d;
        builder.k = sentRequestMillis;
        builder.l = System.currentTimeMillis();
        b0_2 networkResponse = builder.a();
        int code = networkResponse.d;
        // A 100 is an interim reply, so the headers are read again and the new response replaces
        // it.
        if (code == 100) {
            b0_2.a_2 builder2 = call.b(false);
            builder2.a = request;
            builder2.e = call.b.d;
            builder2.k = sentRequestMillis;
            builder2.l = System.currentTimeMillis();
            networkResponse = builder2.a();
            code = networkResponse.d;
        }
        // A WebSocket 101 upgrade gets a fixed body instead of the response stream.
        if (this.forWebSocket && code == 101) {
            builder = new b0_2.a_2(networkResponse);
            builder.g = x1.d_2.c;
        } else {
            builder = new b0_2.a_2(networkResponse);
            RealResponseBody body;
            try {
                String contentType = b0_2.c(networkResponse, "Content-Type");
                long reportedContentLength = call.f.reportedContentLength(networkResponse);
                j2.w_2 other2 = call.f.openResponseBody(networkResponse);
                a2.c_2.b_2 source2 = call.new b_2(other2, reportedContentLength);
                body = new RealResponseBody(contentType, reportedContentLength, new j2.s_2(source2));
            } catch (Exception e) {
                if (e instanceof IOException) {
                    call.c((IOException) e);
                }
                throw e;
            }
            builder.g = body;
        }
        b0_2 response = builder.a();
        // Both the request's and the response's Connection header are checked for close.
        if (v1.f_2.d("close", response.a.d.a("Connection")) || v1.f_2.d("close", b0_2.c(response, "Connection"))) {
            call.f.getConnection().i();
        }
        // Only 204 and 205 need the body check.
        if (code != 204 && code != 205) {
            return response;
        }
        c0_2 body2 = response.g;
        // A 204 or 205 with a positive length fails, e.g. "HTTP 204 had non-zero Content-Length:
        // 12". An unknown length of -1, or zero, passes.
        if ((body2 != null ? body2.c() : -1L) > 0L) {
            c0_2 other3 = response.g;
            Long valueOf = other3 != null ? Long.valueOf(other3.c()) : null;
            StringBuilder message = new StringBuilder("HTTP ");
            message.append(code);
            message.append(" had non-zero Content-Length: ");
            message.append(valueOf);
            // The ProtocolException is checked, yet this method declares none; the throw of the
            // return value never runs.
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
