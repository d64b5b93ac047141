/*
 * Fetches every plot id of the collection from the storage backend in the background and stores
 * the list in Core before returning it, so RandomOperation has ids to pick from once this result
 * arrives.
 */
package com.dradato.storygen.core;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

import java.util.List;

/**
 * Loads the plot ids into Core.
 */
public class LoadIdsOperation extends ChronosOperation<List<String>> {

    @Override
    public List<String> run() throws PolyClientException {
        List<String> ids = Core.getInstance().getStorageClient().ids();
        Core.getInstance().setIds(ids);
        return ids;
    }

    @Override
    public Class<LoadIdsOperationResult> getResultClass() {
        return LoadIdsOperationResult.class;
    }

    public static final class LoadIdsOperationResult extends ChronosOperationResult<List<String>> {
    }
}
