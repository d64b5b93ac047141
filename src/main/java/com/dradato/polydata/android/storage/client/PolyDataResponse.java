/*
 * Serializable holder pairing a BasicPoly payload with a _links map whose values are themselves
 * string-keyed maps. Both are plain properties with a getter and a setter and no checks.
 */
package com.dradato.polydata.android.storage.client;

import com.dradato.polydata.domain.BasicPoly;

import java.io.Serializable;
import java.util.Map;

public class PolyDataResponse implements Serializable {

    private BasicPoly payload;
    private Map<String, Map<String, Object>> _links;

    public BasicPoly getPayload() {
        return payload;
    }

    public void setPayload(BasicPoly payload) {
        this.payload = payload;
    }

    public Map<String, Map<String, Object>> get_links() {
        return _links;
    }

    public void set_links(Map<String, Map<String, Object>> _links) {
        this._links = _links;
    }
}
