/*
 * Lets a subclass read a successful response body as a live stream instead of a byte array.
 * sendResponseMessage runs on the request thread. For status codes below 300 it hands the entity's
 * stream to processContent and then closes it. For 300 and above it drops the body and reports a
 * failure. No success message is sent and onSuccess is final and empty, so processContent is where
 * a subclass sees the body.
 */
package com.garvolio.infrastructure.errors;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedResponseHandler extends AsyncHttpResponseHandler{
    private RequestHandle requestHandle;

    @Override
    public final void onSuccess(int statusCode, Header[] headers,
            byte[] responseBody) {
    }

    /**
     * Called on the request thread with the open body stream, or with null when there is no entity
     * or no content. The stream is closed as soon as this returns, so it must be read fully inside
     * the call.
     */
    public abstract void processContent(InputStream content);

    byte[] getResponseData(HttpEntity entity) throws IOException {
        return null;
    }

    @Override
    public final void sendResponseMessage(HttpResponse response)
            throws IOException {
        if (!Thread.currentThread().isInterrupted()) {
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            InputStream content = null;
            if ((entity == null || (content = entity.getContent()) == null)) {
                content = null;
            }
            // A cancel that arrives while the stream is being opened ends the call here, after the
            // stream and entity are released, with no message sent at all.
            if (Thread.currentThread().isInterrupted()) {
                AsyncHttpClient.silentCloseInputStream(content);
                AsyncHttpClient.endEntityViaReflection(entity);
                return;
            }
            // Unfollowed redirects, client errors and server errors all fail with an
            // HttpResponseException carrying the code and reason phrase, and the failure has no
            // body.
            if (status.getStatusCode() >= 300) {
                AsyncHttpClient.silentCloseInputStream(content);
                AsyncHttpClient.endEntityViaReflection(response.getEntity());
                sendFailureMessage(
                        status.getStatusCode(),
                        response.getAllHeaders(),
                        null,
                        new HttpResponseException(status.getStatusCode(), status
                                .getReasonPhrase()));
            } else {
                try {
                    // An unknown length of -1 passes this check; only a declared length above
                    // Integer.MAX_VALUE is refused, and the finally block still closes the stream.
                    if (entity != null && entity.getContentLength() > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                    }
                    status.getStatusCode();
                    response.getAllHeaders();
                    processContent(content);
                } finally {
                    AsyncHttpClient.silentCloseInputStream(content);
                    AsyncHttpClient.endEntityViaReflection(response.getEntity());
                }
            }
        }
    }

    public final RequestHandle getRequestHandle() {
        return requestHandle;
    }

}
