/*
 * Runs in the background through Chronos and reads each voted plot's average vote over one
 * interval from the insights statistics path. The answer lists one entry per plot with its _id and
 * avg, highest average first; a map of these entries keyed by _id is what BulkFetchOperation takes
 * to fetch the plots.
 */
package com.dradato.storygen.core;

import android.content.Context;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.polyinsights.InsightResponse;
import com.dradato.polydata.polyinsights.TimeInterval;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

/**
 * Fetches the average vote of each voted plot over an interval.
 */
public class FetchStatisticsOperation extends ChronosOperation<InsightResponse> {

    private final TimeInterval interval;

    public FetchStatisticsOperation(Context context, TimeInterval interval) {
        this.interval = interval;
    }

    @Override
    public InsightResponse run() throws PolyClientException {
        return Core.getInstance().getInsightsClient().statistics(interval);
    }

    @Override
    public Class<FetchStatisticsOperationResult> getResultClass() {
        return FetchStatisticsOperationResult.class;
    }

    public static final class FetchStatisticsOperationResult extends ChronosOperationResult<InsightResponse> {
    }
}
