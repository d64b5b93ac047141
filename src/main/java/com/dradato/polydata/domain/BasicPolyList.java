/*
 * Holds PolyData documents as an ArrayList of BasicPoly, built from a JSON array of objects and
 * turned back into one, which is how Core saves and restores its favorites.
 */
package com.dradato.polydata.domain;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Serializable list of documents.
 */
public class BasicPolyList extends ArrayList<BasicPoly> {

    public BasicPolyList() {
        super();
    }

    public BasicPolyList(JSONArray json) {
        super();
        for (int i = 0; i < json.length(); i++) {
            add(new BasicPoly(json.optJSONObject(i)));
        }
    }

    public JSONArray toJSON() {
        JSONArray jsonArray = new JSONArray();
        for (BasicPoly poly : this) {
            jsonArray.put(poly.toJSON());
        }
        return jsonArray;
    }
}
