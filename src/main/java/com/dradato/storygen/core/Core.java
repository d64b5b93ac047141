/*
 * Holds Storygen's app-wide state in one AppCore instance: the PolyData storage and insights
 * clients for the plots collection, the plot ids, the last random plot and the favorites.
 * withRemoteService has to run before any operation uses a client. init reloads the favorites from
 * the JSON saved under FAVORITES_KEY, and addFavorite rewrites that JSON for each new entry. The
 * background operations read and update this state through Core.getInstance().
 */
package com.dradato.storygen.core;

import android.content.Context;

import com.dradato.core.AppCore;
import com.dradato.polydata.android.storage.client.PolyStorageClient;
import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;
import com.dradato.polydata.polyinsights.PolyInsightsClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state of Storygen: the plot ids, the last random plot, the favorites and the PolyData
 * clients. Kept in AppContext under AppCore.INSTANCE_NAME.
 */
public class Core extends AppCore {

    public static final String COLLECTION = "plots";
    public static final String FAVORITES_KEY = "favorites";

    protected PolyStorageClient storageClient;
    protected PolyInsightsClient insightsClient;
    /**
     * Empty until LoadIdsOperation replaces it with the backend's list; RandomOperation picks from
     * it and an empty list makes that pick throw, which hasIds lets callers check first.
     */
    protected List<String> ids = new ArrayList<>();
    protected BasicPoly lastRandom;
    protected BasicPolyList favorites = new BasicPolyList();

    public static Core getInstance() {
        return AppCore.getInstance(Core.class);
    }

    /**
     * Address of the PolyData backends.
     */
    public Core withRemoteService(String remoteService) {
        // Both clients share the address and the collection, giving paths such as
        // <address>/storage/plots and <address>/insights/plots.
        storageClient = new PolyStorageClient(remoteService, COLLECTION);
        insightsClient = new PolyInsightsClient(remoteService, COLLECTION);
        return this;
    }

    /**
     * Reads the favorites saved in the preferences.
     */
    @Override
    public <T extends AppCore> T init(Context context) {
        try {
            // The saved JSON array, or "[]" when nothing is saved, is parsed into documents; if
            // parsing throws, favorites keeps its previous value.
            favorites = new BasicPolyList(new JSONArray(get(context, FAVORITES_KEY, "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.init(context);
    }

    public PolyStorageClient getStorageClient() {
        return storageClient;
    }

    public PolyInsightsClient getInsightsClient() {
        return insightsClient;
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public BasicPoly getLastRandom() {
        return lastRandom;
    }

    public void setLastRandom(BasicPoly lastRandom) {
        this.lastRandom = lastRandom;
    }

    /**
     * Returns the list itself, so changes by callers show in Core, but only addFavorite writes the
     * list to the preferences.
     */
    public ArrayList<BasicPoly> getFavorites() {
        return favorites;
    }

    /**
     * Adds the plot unless a favorite has its _id, and saves the favorites.
     */
    public void addFavorite(Context context, BasicPoly plot) {
        // Duplicates are matched by _id only, so the same plot fetched again as a new object is
        // not added twice; after an addition the whole list is saved, not just the new entry.
        for (BasicPoly favorite : favorites) {
            if (favorite._id().equals(plot._id())) {
                return;
            }
        }
        favorites.add(plot);
        set(context, FAVORITES_KEY, favorites.toJSON().toString());
    }
}
