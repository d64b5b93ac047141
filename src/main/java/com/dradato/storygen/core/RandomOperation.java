/*
 * Picks a random id from Core's loaded ids, fetches that plot's payload from storage in the
 * background, and stores it as Core's last random plot before returning it.
 */
package com.dradato.storygen.core;

import com.dradato.core.utils.Utils;
import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.domain.BasicPoly;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

/**
 * Fetches the plot of a random id and keeps it as Core's last random.
 */
public class RandomOperation extends ChronosOperation<BasicPoly> {

    @Override
    public BasicPoly run() throws PolyClientException {
        Core core = Core.getInstance();
        // With no ids loaded, the pick throws IllegalArgumentException, so LoadIdsOperation has to
        // finish first.
        BasicPoly plot = core.getStorageClient().fetch(Utils.getRandomValue(core.getIds())).getPayload();
        core.setLastRandom(plot);
        return plot;
    }

    @Override
    public Class<RandomOperationResult> getResultClass() {
        return RandomOperationResult.class;
    }

    public static final class RandomOperationResult extends ChronosOperationResult<BasicPoly> {
    }
}
