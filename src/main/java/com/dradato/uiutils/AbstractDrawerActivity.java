package com.dradato.uiutils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Toolbar activity with a drawer container. The drawer, navigation view and toggle are each
 * skipped when their view is missing from the layout.
 */
public abstract class AbstractDrawerActivity extends AbstractToolbarActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Id of drawer navigation bar header
     *
     * @return represent header id of drawer navigation view or null if no header required
     */
    @Nullable
    public Integer navigationHeaderLayout() {
        return null;
    }

    /**
     * Id of menu inside navigation view
     *
     * @return represent id of navigation menu or null if menu not required
     */
    @Nullable
    public Integer navigationMenu() {
        return null;
    }

    /**
     * Layout which should be added to the navigation view
     *
     * @return layout id to add to the navigation view or null if not required
     */
    @Nullable
    public Integer navigationLayout() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view through the overridden setContentLayout and
        // installs the toolbar. It must run first so the lookups below find the drawer and
        // toolbar.
        super.onCreate(savedInstanceState);
        navigationViewSetup();
        toolbarDrawerButtonSetup();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open start drawer first. The normal back action runs only when there is
        // no drawer or it is closed.
        DrawerLayout drawer = fetchDrawer();
        if (drawer == null) {
            super.onBackPressed();
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setup navigation bar at activity
     */
    protected void navigationViewSetup() {
        NavigationView navigationView = fetchNavigationView();
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // Header, menu and custom layout are only added when a navigation view exists. The
            // listener is set before the menu is inflated.
            navigationViewLayoutSetup();
        }
    }

    /**
     * Inflate header, menu and custom layout into navigation view
     */
    protected void navigationViewLayoutSetup() {
        NavigationView navigationView = fetchNavigationView();
        if (navigationView != null) {

            Integer navigationHeaderLayout = navigationHeaderLayout();
            if (navigationHeaderLayout != null) {
                navigationView.inflateHeaderView(navigationHeaderLayout);
            }

            Integer navigationMenu = navigationMenu();
            if (navigationMenu != null) {
                navigationView.inflateMenu(navigationMenu);
            }

            Integer navigationLayout = navigationLayout();
            if (navigationLayout != null) {
                // With a null root the layout's own root layout params are dropped, and addView
                // gives it default ones. It is added after the header and menu.
                View contentView = getLayoutInflater().inflate(navigationLayout, null);
                navigationView.addView(contentView);
            }

        }
    }


    /**
     * Setup toolbar drawer button
     */
    protected void toolbarDrawerButtonSetup() {
        DrawerLayout drawer = fetchDrawer();
        if (drawer != null) {
            Toolbar toolbar = fetchToolbar();
            if (toolbar != null) {
                ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar,
                        R.string.open_drawer, R.string.close_drawer);
                drawer.addDrawerListener(actionBarDrawerToggle);
                // syncState makes the toolbar icon match whether the drawer is open right now.
                actionBarDrawerToggle.syncState();
            }
        }
    }


    /**
     * Provide drawer layout from current view, can be null if no drawer layout found
     *
     * @return instance of drawer layout or null based on current view
     */
    @Nullable
    protected DrawerLayout fetchDrawer() {
        return (DrawerLayout) findViewById(R.id.core_drawer_layout);
    }

    /**
     * Provide navigation view from current view
     *
     * @return instance of navigation view or null based on current view
     */
    @Nullable
    protected NavigationView fetchNavigationView() {
        return (NavigationView) findViewById(R.id.core_drawer_navbar_view);
    }

    @Override
    protected void setContentLayout() {
        // This layout must still hold a FrameLayout with id core_container, because
        // loadContentLayout adds into it without a null check.
        setContentView(R.layout.core_drawer_container);
    }

}
