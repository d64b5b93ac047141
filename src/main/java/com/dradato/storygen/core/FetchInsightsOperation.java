/*
 * Runs in the background through Chronos and asks the insights client for the votes on one plot,
 * identified by its _id, over the given interval. The answer's data list holds one entry with that
 * _id and a stats map from each vote value to its count.
 */
package com.dradato.storygen.core;

import android.content.Context;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.polyinsights.InsightResponse;
import com.dradato.polydata.polyinsights.TimeInterval;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

/**
 * Fetches the vote counts of a plot over an interval.
 */
public class FetchInsightsOperation extends ChronosOperation<InsightResponse> {

    private final BasicPoly poly;
    private final TimeInterval interval;

    public FetchInsightsOperation(Context context, BasicPoly poly, TimeInterval interval) {
        this.poly = poly;
        this.interval = interval;
    }

    @Override
    public InsightResponse run() throws PolyClientException {
        // The _id goes into the document query parameter and the interval goes in by its enum
        // name, giving votes?document=<id>&interval=MONTH.
        return Core.getInstance().getInsightsClient().votes(poly._id(), interval);
    }

    @Override
    public Class<FetchInsightOperationResult> getResultClass() {
        return FetchInsightOperationResult.class;
    }

    public static final class FetchInsightOperationResult extends ChronosOperationResult<InsightResponse> {
    }
}
