package com.dradato.polydata.android.storage.client;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * JSON over HTTP to one collection of a PolyData backend, shared by the storage and insights
 * clients.
 */
public class PolyClient {

    protected final OkHttpClient httpClient = new OkHttpClient();
    protected final HttpUrl serviceUrl;

    /**
     * @param serviceUrl address of the backends, e.g. http://host:port/
     * @param service    storage or insights
     */
    public PolyClient(String serviceUrl, String service, String collection) {
        this.serviceUrl = HttpUrl.get(serviceUrl).newBuilder().addPathSegment(service).addPathSegment(collection).build();
    }

    protected HttpUrl.Builder url() {
        return serviceUrl.newBuilder();
    }

    /**
     * Returns the answer's JSON value; a failed call, an error status or an answer that is not
     * JSON throws PolyClientException.
     */
    protected Object call(Request request) throws PolyClientException {
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new PolyClientException("PolyData answered " + response.code() + " to " + request.url());
            }
            return new JSONTokener(response.body().string()).nextValue();
        } catch (IOException | JSONException e) {
            throw new PolyClientException("PolyData call failed: " + request.url(), e);
        }
    }

    protected Object get(HttpUrl.Builder url) throws PolyClientException {
        return call(new Request.Builder().url(url.build()).build());
    }
}
