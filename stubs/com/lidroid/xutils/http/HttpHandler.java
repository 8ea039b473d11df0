// Stand-in for xUtils 2's HttpHandler (xUtils is not served by any registry): the handle of a running request, which can be cancelled.
package com.lidroid.xutils.http;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpHandler<T> {

    private final HttpUriRequest request;
    private volatile boolean cancelled;

    public HttpHandler(HttpUriRequest request) {
        this.request = request;
    }

    /** Aborts the transfer; the callback then gets onCancelled instead of onSuccess/onFailure. */
    public void cancel() {
        cancelled = true;
        request.abort();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
