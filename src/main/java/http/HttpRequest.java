/*
 * Holds a request URI in a public mutable field; getUri returns it.
 */
package http;

import java.net.URI;

public class HttpRequest {
    public URI uri;

    public HttpRequest(URI uri) {
        this.uri = uri;
    }

    public final URI getUri() {
        return uri;
    }
}
