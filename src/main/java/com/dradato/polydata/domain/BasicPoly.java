package com.dradato.polydata.domain;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One PolyData document: named values, a nested JSON object read as a HashMap.
 */
public class BasicPoly implements Serializable {

    protected HashMap<String, Object> values;

    public BasicPoly() {
        values = new HashMap<>();
    }

    public BasicPoly(JSONObject json) {
        values = toMap(json);
    }

    /**
     * Copies a JSON object into a map, nested objects into maps of their own.
     */
    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    public JSONObject toJSON() {
        return new JSONObject(values);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Object fetch(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String _id() {
        return (String) values.get("_id");
    }
}
