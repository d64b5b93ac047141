/*
 * Hosts the drawer screen that switches between a random plot, the favorites list and a most-rated
 * list, and drives the network steps behind them. Each step is started with runOperation under the
 * single LOADING_TAG and is handled by the onOperationFinished overload taking that operation's
 * result type, which hides progress and either shows a Snackbar on failure or starts the next
 * step. Startup chains loading ids, fetching a random plot and showing it; most rated chains
 * statistics, a bulk fetch and a ListFragment; voting chains insights, VoteDialogFragment and
 * logging the vote.
 */
package com.dradato.storygen.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dradato.core.utils.Utils;
import com.dradato.polydata.domain.BasicPoly;
import com.dradato.polydata.domain.BasicPolyList;
import com.dradato.polydata.polyinsights.InsightResponse;
import com.dradato.polydata.polyinsights.TimeInterval;
import com.dradato.storygen.R;
import com.dradato.storygen.core.BulkFetchOperation;
import com.dradato.storygen.core.Core;
import com.dradato.storygen.core.FetchInsightsOperation;
import com.dradato.storygen.core.FetchStatisticsOperation;
import com.dradato.storygen.core.LoadIdsOperation;
import com.dradato.storygen.core.LogInsightOperation;
import com.dradato.storygen.core.RandomOperation;
import com.dradato.uiutils.AbstractDrawerActivity;
import com.dradato.uiutils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AbstractDrawerActivity {

    public static final String LOADING_TAG = "loading_tag";
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);

    /**
     * Menu item id of the section on screen; it defaults to the random plot, so a fresh start with
     * cached data lands there.
     */
    private int currentFragment = R.id.random_quote;

    /**
     * The plot whose counts are being fetched, kept across recreation for the vote dialog.
     */
    private BasicPoly votePoly;

    @Override
    public Integer contentLayoutId() {
        return R.layout.frame_container;
    }

    @Nullable
    @Override
    public Integer navigationHeaderLayout() {
        return R.layout.nav_header_main;
    }

    @Nullable
    @Override
    public Integer navigationMenu() {
        return R.menu.activity_main_drawer;
    }

    /**
     * Returning true marks the chosen item as selected in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = fetchDrawer();
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        showFragment(item.getItemId());
        return true;
    }

    /**
     * The choice is recorded before anything loads, so onSaveInstanceState keeps it even while
     * most rated is still fetching; ids outside the switch are stored but change nothing on
     * screen.
     */
    private void showFragment(@NonNull int item) {
        currentFragment = item;
        switch (item) {
            case R.id.random_quote:
                setTitle("Plot generator");
                showPlot();
                break;
            case R.id.favorites:
                setTitle("Favorites");
                // Favorites come straight from Core with no operation, so this list appears at
                // once.
                ArrayList<BasicPoly> favoritesList = Core.getInstance().getFavorites();
                ListFragment favorites = ListFragment.fragment(favoritesList);
                replaceFragment(favorites);
                break;
            case R.id.most_rated:
                setTitle("Most rated");
                FetchStatisticsOperation fetchStatisticsOperation = new FetchStatisticsOperation(getApplicationContext(), TimeInterval.MONTH);
                // The progress dialog stays up across both the statistics and the bulk fetch
                // steps; only the bulk fetch handler hides it on success.
                UIUtils.showProgress(this, "Loading...");
                runOperation(fetchStatisticsOperation, LOADING_TAG);
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys must match the ones read in onCreate.
        savedInstanceState.putInt("currentFragment", currentFragment);
        savedInstanceState.putSerializable("votePoly", votePoly);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request started before the activity was recreated may still be running, so its
        // progress indicator is shown again.
        if (isRequestInProgress()) {
            UIUtils.showProgress(this, "Loading...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring comes before the branches below because showFragment(currentFragment) must see
        // the restored value.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getInt("currentFragment");
            votePoly = (BasicPoly) savedInstanceState.getSerializable("votePoly");
        }

        // Without a network nothing is loaded, and the dialog cannot be cancelled; its only button
        // closes the activity.
        if (!Utils.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Internet connection is required")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!isRequestInProgress()) {
            // Starts at the first missing step: ids, then a random plot, and otherwise just
            // redraws the saved section.
            if (!Core.getInstance().hasIds()) {
                runOperation(new LoadIdsOperation(), LOADING_TAG);
            } else if (Core.getInstance().getLastRandom() == null) {
                fetchRandom(false);
            } else {
                showFragment(currentFragment);
            }
        }
    }

    /**
     * Startup calls this with false, while the ids result calls it with true because that handler
     * has just hidden the previous progress dialog.
     */
    public void fetchRandom(boolean showProgress) {
        if (showProgress) {
            UIUtils.showProgress(this, "Fetching plot...");
        }
        RandomOperation randomOperation = new RandomOperation();
        runOperation(randomOperation, LOADING_TAG);
    }

    public void onOperationFinished(LoadIdsOperation.LoadIdsOperationResult result) {
        UIUtils.hideProgress();
        if (!result.isSuccessful()) {
            showPlotLoadError();
        } else {
            fetchRandom(true);
        }
    }

    /**
     * On success the plot is read from Core through showPlot() rather than taken from the result
     * object.
     */
    public void onOperationFinished(RandomOperation.RandomOperationResult result) {
        UIUtils.hideProgress();
        if (!result.isSuccessful()) {
            showPlotLoadError();
        } else {
            showPlot();
        }
    }

    /**
     * Every operation here is started under LOADING_TAG, so this one check covers all of them.
     */
    protected boolean isRequestInProgress() {
        return isOperationRunning(LOADING_TAG);
    }

    /**
     * Shows the plot cached in Core from the last random fetch, unlike showPlot(BasicPoly), which
     * shows the plot it is given.
     */
    public void showPlot() {
        BasicPoly lastRandom = Core.getInstance().getLastRandom();
        replaceFragment(PlotFragment.fragment(lastRandom));
    }

    /**
     * The Close action's listener is empty, since tapping a Snackbar action already dismisses it.
     */
    private void showPlotLoadError() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), "Failed to get new data...", Snackbar.LENGTH_LONG)
                .setAction("Close", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        snackbar.show();
    }


    /**
     * The same container and tag are used each time, so the new fragment replaces whatever content
     * is shown; commitAllowingStateLoss lets results that arrive after state is saved still swap
     * the content, but that change can be lost if the activity is then recreated.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment, "content");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showPlot(BasicPoly plot) {
        replaceFragment(PlotFragment.fragment(plot));
    }

    /**
     * The plot is remembered before its vote counts are fetched because the insights handler
     * builds the dialog from votePoly, not from the result.
     */
    public void showVoteDialog(BasicPoly poly) {
        votePoly = poly;
        FetchInsightsOperation fetchInsightsOperation = new FetchInsightsOperation(getApplicationContext(), poly, TimeInterval.MONTH);
        UIUtils.showProgress(this, "Loading...");
        runOperation(fetchInsightsOperation, LOADING_TAG);
    }

    public void onOperationFinished(FetchInsightsOperation.FetchInsightOperationResult result) {
        UIUtils.hideProgress();
        if (!result.isSuccessful()) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), "Failed to fetch data", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            snackbar.show();
        } else {

            DialogFragment rateFragment = VoteDialogFragment.fragment(votePoly);

            // The votes join the plot in the arguments set by VoteDialogFragment.fragment.
            Bundle bundle = rateFragment.getArguments();

            InsightResponse data = result.getOutput();

            // With no output the dialog opens without VOTES and then shows zero for every star.
            if (data != null) {
                BasicPolyList votes = data.getData();
                bundle.putSerializable(VoteDialogFragment.VOTES, votes);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            rateFragment.show(fragmentManager, "");
        }
    }

    public void doVote(BasicPoly poly, int value) {
        // The rating is sent as text, so 4 becomes "4".
        LogInsightOperation logInsightOperation = new LogInsightOperation(getApplicationContext(), poly, value + "");
        UIUtils.showProgress(this, "Loading...");
        runOperation(logInsightOperation, LOADING_TAG);
    }

    public void onOperationFinished(LogInsightOperation.InsightOperationResult result) {
        // no need to handle error in case vote failed
        UIUtils.hideProgress();
        // The same message appears whether or not logging succeeded.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), "Vote registered(double votes will be dropped)", Snackbar.LENGTH_LONG)
                .setAction("Close", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbar.show();
    }


    public void onOperationFinished(FetchStatisticsOperation.FetchStatisticsOperationResult result) {
        // Progress is hidden here only on failure; on success it stays up until the bulk fetch
        // result arrives.
        if (!result.isSuccessful()) {
            UIUtils.hideProgress();
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), "Failed to fetch data", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            snackbar.show();
        } else {
            // Statistics are keyed by plot id so the bulk fetch handler can pair each fetched plot
            // with its average; if an id repeats, the last entry wins.
            HashMap<String, BasicPoly> polyStats = new HashMap<>();
            for (BasicPoly responsePoly : result.getOutput().getData()) {
                polyStats.put(responsePoly._id(), responsePoly);
            }
            BulkFetchOperation bulkFetchOperation = new BulkFetchOperation(polyStats);
            runOperation(bulkFetchOperation, LOADING_TAG);
        }
    }


    public void onOperationFinished(BulkFetchOperation.BulkFetchOperationResult result) {
        UIUtils.hideProgress();
        if (!result.isSuccessful()) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_container), "Failed to fetch data", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            snackbar.show();
        } else {
            ArrayList<BasicPoly> polyList = new ArrayList<>();

            // Each fetched plot gets its average copied in as text under avg, which ListFragment
            // parses for the rating bar; an avg of 4.2 is stored as "4.2".
            HashMap<String, BasicPoly> polyStats = result.getOutput().polyStats;
            for (BasicPoly responsePoly : result.getOutput().polys) {
                BasicPoly itemStats = polyStats.get(responsePoly._id());
                responsePoly.put("avg", itemStats.fetch("avg") + "");
                polyList.add(responsePoly);
            }
            ListFragment mostRated = ListFragment.fragment(polyList);
            replaceFragment(mostRated);
        }
    }
}
