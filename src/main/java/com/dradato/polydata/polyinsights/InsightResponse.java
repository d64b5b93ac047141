package com.dradato.polydata.polyinsights;

import com.dradato.polydata.domain.BasicPolyList;

/**
 * Insights backend answer: one entry per document.
 */
public class InsightResponse {

    private final BasicPolyList data;

    public InsightResponse(BasicPolyList data) {
        this.data = data;
    }

    public BasicPolyList getData() {
        return data;
    }
}
