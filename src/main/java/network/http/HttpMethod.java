/*
 * Treats every method except GET and HEAD as allowed to carry a request body.
 */
package network.http;

import org.jetbrains.annotations.NotNull;

public final class HttpMethod {

    public static final boolean permitsRequestBody(@NotNull String method) {
        return !"GET".equals(method) && !"HEAD".equals(method);
    }
}
