package com.dradato.polydata.android.storage.client;

import android.text.TextUtils;

import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads the documents of one collection from the PolyData storage backend.
 */
public class PolyStorageClient extends PolyClient {

    public PolyStorageClient(String serviceUrl, String collection) {
        super(serviceUrl, "storage", collection);
    }

    /**
     * Ids of every document in the collection.
     */
    public List<String> ids() throws PolyClientException {
        JSONArray json = (JSONArray) get(url().addPathSegment("ids"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            ids.add(json.optString(i));
        }
        return ids;
    }

    /**
     * One document, answered as {"payload": {...}, "_links": {...}}; an unknown id throws.
     */
    @SuppressWarnings("unchecked")
    public PolyDataResponse fetch(String id) throws PolyClientException {
        JSONObject json = (JSONObject) get(url().addPathSegment(id));
        PolyDataResponse response = new PolyDataResponse();
        response.setPayload(new BasicPoly(json.optJSONObject("payload")));
        response.set_links((Map) BasicPoly.toMap(json.optJSONObject("_links")));
        return response;
    }

    /**
     * The documents of the given ids that the collection holds.
     */
    public BasicPolyList fetch(Collection<String> ids) throws PolyClientException {
        return new BasicPolyList((JSONArray) get(url().addQueryParameter("ids", TextUtils.join(",", ids))));
    }
}
