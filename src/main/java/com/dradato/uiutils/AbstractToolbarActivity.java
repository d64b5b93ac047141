package com.dradato.uiutils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Sets a container layout, installs its toolbar, then inflates the subclass's contentLayoutId()
 * into core_container.
 */
public abstract class AbstractToolbarActivity extends AbstractActivity {

    /**
     * Layout id of content
     *
     * @return layout id of real activity
     */
    @NonNull
    abstract public Integer contentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws. That is why
        // this runs before setContentLayout.
        if (enableIntermediateProgress()) {
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        setContentLayout();
        // The container must exist before the toolbar is looked up and the content is added.
        toolbarSetup();
        loadContentLayout();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow enabled in toolbarSetup is handled as back, so a drawer subclass closes
            // its drawer first.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Append content layout to current activity
     */
    protected void loadContentLayout() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.core_container);
        // contentLayoutId() must not be null; unboxing null throws here.
        View contentView = getLayoutInflater().inflate(contentLayoutId(), null);
        frameLayout.addView(contentView);
    }

    /**
     * Setup toolbar at current activity
     */
    protected void toolbarSetup() {
        Toolbar toolbar = fetchToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Right after setSupportActionBar with a toolbar, getSupportActionBar() is not null.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Override this method in order to enable/disable itermediate progress
     * @return true if request status, false otherwise
     */
    protected boolean enableIntermediateProgress() {
        return false;
    }

    /**
     * Display toolbar progress bar
     */
    public void showProgressBar() {
        ProgressBar progressBar = fetchProgressBar();
        if (progressBar != null) {
            // Does nothing when the layout has no core_progress_spinner.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide toolbar progress bar
     */
    public void hideProgressBar() {
        ProgressBar progressBar = fetchProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Find current progress bar into activity
     *
     * @return widget of progress bar or null if not found
     */
    @Nullable
    protected ProgressBar fetchProgressBar() {
        return (ProgressBar) findViewById(R.id.core_progress_spinner);
    }

    /**
     * Fetch toolbar from current activity content view
     *
     * @return instance of toolbar based on current view or null if view not found
     */
    @Nullable
    protected Toolbar fetchToolbar() {
        return (Toolbar) findViewById(R.id.core_toolbar);
    }

    /**
     * Apply content layout for current activity
     */
    protected void setContentLayout() {
        setContentView(R.layout.core_container);
    }

}
