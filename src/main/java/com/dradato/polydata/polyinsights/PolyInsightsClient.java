package com.dradato.polydata.polyinsights;

import com.dradato.polydata.android.storage.client.PolyClient;
import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.domain.BasicPolyList;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Logs values (votes) on the documents of one collection to the PolyData insights backend and
 * reads them back counted over an interval.
 */
public class PolyInsightsClient extends PolyClient {

    public PolyInsightsClient(String serviceUrl, String collection) {
        super(serviceUrl, "insights", collection);
    }

    /**
     * Logs a value; the backend drops a second value of the same device on the same document.
     */
    public void log(String documentId, String value, String deviceId) throws PolyClientException {
        FormBody body = new FormBody.Builder()
                .add("document", documentId)
                .add("value", value)
                .add("device", deviceId)
                .build();
        call(new Request.Builder().url(url().addPathSegment("votes").build()).post(body).build());
    }

    /**
     * One entry with the document's _id and stats, a map of value text to count.
     */
    public InsightResponse votes(String documentId, TimeInterval interval) throws PolyClientException {
        return response(url().addPathSegment("votes").addQueryParameter("document", documentId), interval);
    }

    /**
     * One entry per document with values, its _id and avg, highest avg first.
     */
    public InsightResponse statistics(TimeInterval interval) throws PolyClientException {
        return response(url().addPathSegment("statistics"), interval);
    }

    protected InsightResponse response(HttpUrl.Builder url, TimeInterval interval) throws PolyClientException {
        JSONObject json = (JSONObject) get(url.addQueryParameter("interval", interval.name()));
        return new InsightResponse(new BasicPolyList(json.optJSONArray("data")));
    }
}
