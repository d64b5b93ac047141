/*
 * Runs as a Chronos background operation that takes statistics entries keyed by plot id and asks
 * the storage client for all those plots in one request. It hands back both the plots and the same
 * statistics map, so the receiver can pair each plot with its entry by _id.
 */
package com.dradato.storygen.core;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

import java.util.HashMap;

/**
 * Fetches the plots whose ids key the given statistics.
 */
public class BulkFetchOperation extends ChronosOperation<BulkFetchOperation.BulkFetchOutput> {

    private final HashMap<String, BasicPoly> polyStats;

    public BulkFetchOperation(HashMap<String, BasicPoly> polyStats) {
        this.polyStats = polyStats;
    }

    @Override
    public BulkFetchOutput run() throws PolyClientException {
        BulkFetchOutput output = new BulkFetchOutput();
        output.polyStats = polyStats;
        // The key set is joined into one comma-separated ids query, and plots the collection lacks
        // are left out of the answer, so polys can be shorter than polyStats.
        output.polys = Core.getInstance().getStorageClient().fetch(polyStats.keySet());
        return output;
    }

    @Override
    public Class<BulkFetchOperationResult> getResultClass() {
        return BulkFetchOperationResult.class;
    }

    /**
     * The statistics the operation was given and the plots fetched for them.
     */
    public static class BulkFetchOutput {
        public HashMap<String, BasicPoly> polyStats;
        public BasicPolyList polys;
    }

    public static final class BulkFetchOperationResult extends ChronosOperationResult<BulkFetchOutput> {
    }
}
