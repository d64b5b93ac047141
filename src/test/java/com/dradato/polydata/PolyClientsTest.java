/*
 * Runs PolyStorageClient and PolyInsightsClient against a local PolyData server listening on the
 * port of the app's polydata_service address, both clients on the plots collection. setUp starts a
 * new server for each test, and tearDown stops it and resets the app-wide instances so the next
 * test does not reuse them.
 */
package com.dradato.polydata;

import com.dradato.polydata.android.storage.client.PolyClientException;
import com.dradato.polydata.android.storage.client.PolyDataResponse;
import com.dradato.polydata.android.storage.client.PolyStorageClient;
import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;
import com.dradato.polydata.polyinsights.PolyInsightsClient;
import com.dradato.polydata.polyinsights.TimeInterval;
import com.dradato.storygen.Host;
import com.dradato.storygen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.PolyDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The storage and insights clients against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyClientsTest {

    private PolyDataServer backend;
    private PolyStorageClient storage;
    private PolyInsightsClient insights;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        String serviceUrl = RuntimeEnvironment.getApplication().getString(R.string.polydata_service);
        storage = new PolyStorageClient(serviceUrl, "plots");
        insights = new PolyInsightsClient(serviceUrl, "plots");
    }

    @After
    public void tearDown() {
        backend.stop();
        Host.newProcess();
    }

    @Test
    public void storageReadsIdsOneDocumentAndSeveral() throws Exception {
        List<String> ids = storage.ids();
        // The plots collection on the server holds 12 documents, and the indexes 0 to 2 used below
        // need at least three.
        assertEquals(12, ids.size());

        PolyDataResponse response = storage.fetch(ids.get(0));
        assertEquals(ids.get(0), response.getPayload()._id());
        assertTrue(((String) response.getPayload().fetch("plot")).length() > 0);
        // _links is a map of maps, and its self.href is the document's own path with no host part.
        assertEquals("/storage/plots/" + ids.get(0), response.get_links().get("self").get("href"));

        // Asks for ids 2, 1 and an unknown one: the answer keeps the asked order and drops the
        // unknown id, giving 2 entries, not 3.
        BasicPolyList plots = storage.fetch(Arrays.asList(ids.get(2), ids.get(1), "unknown"));
        assertEquals(Arrays.asList(ids.get(2), ids.get(1)), Arrays.asList(plots.get(0)._id(), plots.get(1)._id()));
        assertEquals(2, plots.size());
    }

    @Test
    public void unknownIdAndStoppedServerThrow() throws Exception {
        try {
            // An unknown id gets an error status, which call turns into PolyClientException; a
            // stopped server below fails with an IOException, wrapped the same way.
            storage.fetch("unknown");
            fail("unknown id");
        } catch (PolyClientException expected) {
        }
        backend.stop();
        try {
            storage.ids();
            fail("stopped server");
        } catch (PolyClientException expected) {
        }
    }

    @Test
    public void votesCountOnceADeviceWithinTheInterval() throws Exception {
        insights.log("p01", "4", "device-1");
        // The second value from device-1 on p01 is dropped, so p01 keeps 4 from device-1 and 2
        // from device-2.
        insights.log("p01", "2", "device-1");
        insights.log("p01", "2", "device-2");
        insights.log("p02", "5", "device-1");
        // 31 days back lies outside MONTH's 30 days, so this vote is not counted; the long literal
        // matters because 31*24*60*60*1000 = 2,678,400,000 overflows int.
        backend.vote("p02", "1", "device-2", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);

        BasicPoly votes = insights.votes("p01", TimeInterval.MONTH).getData().get(0);
        assertEquals("p01", votes._id());
        Map<String, Object> expected = new HashMap<>();
        expected.put("4", 1);
        expected.put("2", 1);
        assertEquals(expected, votes.fetch("stats"));
        // p03 has no votes, yet votes still answers one entry for it, with an empty stats map.
        assertEquals(new HashMap<String, Object>(), insights.votes("p03", TimeInterval.MONTH).getData().get(0).fetch("stats"));

        BasicPolyList statistics = insights.statistics(TimeInterval.MONTH).getData();
        // p03 is left out; p02 averages 5.0 from its one counted vote and comes first, ahead of
        // p01 at (4 + 2) / 2 = 3.0.
        assertEquals(2, statistics.size());
        assertEquals("p02", statistics.get(0)._id());
        assertEquals(5.0, statistics.get(0).fetch("avg"));
        assertEquals("p01", statistics.get(1)._id());
        assertEquals(3.0, statistics.get(1).fetch("avg"));
    }
}
