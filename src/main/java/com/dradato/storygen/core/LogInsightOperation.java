/*
 * Sends one vote value for a plot to the insights backend in the background, tagged with the
 * device id that Core gives for this context. It returns nothing, and a failed request surfaces as
 * the PolyClientException that run throws.
 */
package com.dradato.storygen.core;

import android.content.Context;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.domain.BasicPoly;
import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

/**
 * Sends a vote on a plot with this device's id.
 */
public class LogInsightOperation extends ChronosOperation<Void> {

    private final Context context;
    private final BasicPoly poly;
    private final String value;

    public LogInsightOperation(Context context, BasicPoly poly, String value) {
        this.context = context;
        this.poly = poly;
        this.value = value;
    }

    @Override
    public Void run() throws PolyClientException {
        Core core = Core.getInstance();
        // Because of the device id, the backend drops a second vote by the same device on the same
        // plot, so running this operation again does not count twice.
        core.getInsightsClient().log(poly._id(), value, core.getDeviceId(context));
        return null;
    }

    @Override
    public Class<InsightOperationResult> getResultClass() {
        return InsightOperationResult.class;
    }

    public static final class InsightOperationResult extends ChronosOperationResult<Void> {
    }
}
