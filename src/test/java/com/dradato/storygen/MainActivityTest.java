/*
 * Drives MainActivity under Robolectric against a local PolyData server that setUp starts and
 * tearDown stops, with ANDROID_ID fixed so every vote comes from device-1. The helpers pair each
 * action with Host.settle, which idles the main looper until the LOADING_TAG operation's result is
 * handed over, so the assertions see the finished screen. Tests read state through
 * Core.getInstance() and the fragment tagged content, and tearDown's Host.newProcess drops the
 * app-wide instances so the next test does not reuse them.
 */
package com.dradato.storygen;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.polyinsights.TimeInterval;
import com.dradato.storygen.core.Core;
import com.dradato.storygen.main.ListFragment;
import com.dradato.storygen.main.MainActivity;
import com.dradato.storygen.main.PlotFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.PolyDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs through MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PolyDataServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // Fixes ANDROID_ID, the value Utils.getDeviceId returns, to device-1.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        backend.stop();
        Host.newProcess();
    }

    private MainActivity start() throws InterruptedException {
        // setup() runs create, start and resume, so the activity is resumed and can receive the
        // result settle waits for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(activity);
        return activity;
    }

    private static void click(MainActivity activity, View view) throws InterruptedException {
        view.performClick();
        Host.settle(activity);
    }

    private static BasicPoly shownPlot(MainActivity activity) {
        // The plot on screen lives in the fragment tagged content; null means no fragment, as
        // after a failed load.
        PlotFragment fragment = (PlotFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        return fragment == null ? null : fragment.fetch();
    }

    private static String text(BasicPoly plot) {
        // The plot field holds HTML, and the TextView shows its rendered text, so comparisons go
        // through Html.fromHtml.
        return Html.fromHtml((String) plot.fetch("plot")).toString();
    }

    private static void navigate(MainActivity activity, int itemId) throws InterruptedException {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.core_drawer_navbar_view);
        // Triggers the drawer item's action as a tap would, without opening the drawer.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        Host.settle(activity);
    }

    private static View openVoteDialog(MainActivity activity) throws InterruptedException {
        click(activity, activity.findViewById(R.id.vote));
        return voteDialog(activity);
    }

    private static View voteDialog(MainActivity activity) {
        // Returns the view of the first DialogFragment found; the tests have at most one open at a
        // time.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No vote dialog");
    }

    @Test
    public void startLoadsIdsAndShowsRandomPlot() throws Exception {
        MainActivity activity = start();

        assertTrue(Core.getInstance().hasIds());
        BasicPoly plot = Core.getInstance().getLastRandom();
        // assertSame: the shown fragment holds the very object Core last picked.
        assertSame(plot, shownPlot(activity));
        assertEquals(text(plot), ((TextView) activity.findViewById(R.id.plot_text)).getText().toString());
        assertEquals("Storygen", activity.getTitle().toString());
    }

    @Test
    public void newPlotReplacesShownPlot() throws Exception {
        MainActivity activity = start();
        BasicPoly first = shownPlot(activity);

        click(activity, activity.findViewById(R.id.new_plot));

        // Compares instances, not _id values.
        assertNotSame(first, Core.getInstance().getLastRandom());
        assertSame(Core.getInstance().getLastRandom(), shownPlot(activity));
    }

    @Test
    public void favoritesListAddedPlotAcrossRestarts() throws Exception {
        MainActivity activity = start();
        BasicPoly plot = shownPlot(activity);
        click(activity, activity.findViewById(R.id.add_favorite));
        click(activity, activity.findViewById(R.id.add_favorite));

        Host.newProcess();
        // Forgets the app-wide instances and reruns Application.onCreate, as a restart does, so
        // the favorite has to come from what was stored.
        RuntimeEnvironment.getApplication().onCreate();
        activity = start();
        navigate(activity, R.id.favorites);

        assertEquals("Favorites", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.propertiesList);
        // One entry after two adds of the same plot: a repeated add does not duplicate it.
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(text(plot), ((TextView) item.findViewById(R.id.item)).getText().toString());
        // Favorite rows hide the rating bar.
        assertEquals(View.GONE, item.findViewById(R.id.ratingBar).getVisibility());

        list.performItemClick(item, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by _id because after the restart the shown plot is a different instance from
        // the one added.
        assertEquals(plot._id(), shownPlot(activity)._id());
    }

    @Test
    public void voteShowsCountsAndSendsChosenStars() throws Exception {
        MainActivity activity = start();

        View dialog = openVoteDialog(activity);
        // No votes exist yet, so each of the five counts reads 0.
        for (int id : new int[]{R.id.star1Txt, R.id.star2Txt, R.id.star3Txt, R.id.star4Txt, R.id.star5Txt}) {
            assertEquals("0", ((TextView) dialog.findViewById(id)).getText().toString());
        }
        click(activity, dialog.findViewById(R.id.rank_dialog_button));
        assertEquals("Rating not selected", ShadowToast.getTextOfLatestToast());
        // Submitting with no rating only shows a toast; empty statistics show that nothing was
        // logged.
        assertTrue(Core.getInstance().getInsightsClient().statistics(TimeInterval.MONTH).getData().isEmpty());

        dialog = openVoteDialog(activity);
        ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(4);
        // A rating of 4 from device-1 is sent, and the screen confirms it.
        click(activity, dialog.findViewById(R.id.rank_dialog_button));
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("Vote registered(double votes will be dropped)"));

        dialog = openVoteDialog(activity);
        // The reopened dialog shows the vote of 4 counted once under star4, while star5 stays 0.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.star4Txt)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.star5Txt)).getText().toString());
    }

    @Test
    public void voteGoesToAskedPlotAcrossRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(controller.get());
        BasicPoly plot = shownPlot(controller.get());

        // Recreated before the counts arrive, then again with the dialog open.
        controller.get().findViewById(R.id.vote).performClick();
        // The counts arrive after the first recreate; results wait until an activity is resumed,
        // so they reach the new instance and not the destroyed one.
        Host.settle(controller.recreate().get());
        // The second recreate restores the open dialog in a third instance, and the vote must
        // still go to the plot asked about first.
        View dialog = voteDialog(controller.recreate().get());
        ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(3);
        click(controller.get(), dialog.findViewById(R.id.rank_dialog_button));

        List<BasicPoly> voted = Core.getInstance().getInsightsClient().statistics(TimeInterval.MONTH).getData();
        // Exactly one plot was voted on, and it is the one shown before the recreations.
        assertEquals(1, voted.size());
        assertEquals(plot._id(), voted.get(0)._id());
    }

    @Test
    public void mostRatedListsVotedPlotsWithTheirAverage() throws Exception {
        long now = System.currentTimeMillis();
        // Votes stamped now fall inside MONTH: p01 averages (5 + 4) / 2 = 4.5 and p02 averages 2.
        backend.vote("p01", "5", "device-1", now);
        backend.vote("p01", "4", "device-2", now);
        backend.vote("p02", "2", "device-1", now);
        MainActivity activity = start();

        navigate(activity, R.id.most_rated);

        ListView list = (ListView) activity.findViewById(R.id.propertiesList);
        // Takes the fragment's KEY_LIST argument as the adapter's rows in order, pairing row i
        // with plots.get(i).
        @SuppressWarnings("unchecked")
        List<BasicPoly> plots = (List<BasicPoly>) activity.getSupportFragmentManager().findFragmentByTag("content").getArguments().getSerializable(ListFragment.KEY_LIST);
        Map<String, Float> ratings = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            ratings.put(plots.get(i)._id(), ((RatingBar) item.findViewById(R.id.ratingBar)).getRating());
        }
        Map<String, Float> expected = new HashMap<>();
        expected.put("p01", 4.5f);
        expected.put("p02", 2f);
        // Keyed by _id, so the check holds whatever order the list uses.
        assertEquals(expected, ratings);
    }

    @Test
    public void noNetworkAsksForConnectionAndOkFinishes() throws Exception {
        // A null active network makes Utils.isConnectedToNetwork return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without Host.settle; the assertFalse below shows no loading operation is pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet connection is required", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isOperationRunning(MainActivity.LOADING_TAG));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the dialog finishes the activity once the main looper has run the click's work.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backendDownShowsFailureAndNoPlot() throws Exception {
        // Stopped before start, so the first load fails: the failure text shows and no plot
        // fragment is added.
        backend.stop();
        MainActivity activity = start();

        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("Failed to get new data..."));
        assertNull(shownPlot(activity));
    }
}
