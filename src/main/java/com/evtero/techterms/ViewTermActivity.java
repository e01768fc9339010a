/*
 * Shows one term at a time in a swipeable pager and, from the toolbar menu, swaps it within one
 * container for a search list or a favorites list. onCreate picks the starting term id from saved
 * state, a random database term or the intent, turns it into a position in the alphabetical term
 * list and adds a fresh pager fragment. The menu actions create the search and favorites fragments
 * on first use, then hide and show fragments in one transaction so the chosen view replaces the
 * others. onSaveInstanceState stores the current term id for the next onCreate, and the SearchView
 * built in onCreateOptionsMenu reaches the search fragment through getSearchView or
 * setSearchViewListener.
 */
package com.evtero.techterms;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.helper.DBHelper;

import java.util.List;

public class ViewTermActivity extends AppCompatActivity
        implements MenuItemCompat.OnActionExpandListener, SearchFragment.SearchViewProvider {

    /**
     * Intent key for the id of the term to open; when it is absent, onCreate falls back to id 1.
     */
    public static String INTENT_EXTRA_TERM_ID = "INTENT_EXTRA_TERM_ID";
    public static final String INTENT_EXTRA_IS_FAVORITES_ACTIVITY = "INTENT_EXTRA_IS_FAVORITES";
    /**
     * When this intent flag is true on a fresh start, a random term from the database replaces any
     * term id extra.
     */
    public static String INTENT_EXTRA_RANDOM_TERM = "INTENT_EXTRA_RANDOM_TERM";

    /**
     * The fragment tags let onCreate and onCreateOptionsMenu find fragments that the fragment
     * manager restored after recreation.
     */
    private static String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
    private static String VIEWTERM_FRAGMENT_TAG = "VIEWTERM_FRAGMENT_TAG";
    private static String SAVED_STATE_TERM_ID = "SAVED_STATE_TERM_ID";
    private static final String FAVORITES_FRAGMENT_TAG = "FAVORITES_FRAGMENT_TAG";

    private SearchView searchView;
    private Menu menu;

    private ViewTermPagerFragment viewTermPagerFragment = null;
    private SearchFragment searchFragment = null;
    /**
     * Both list fragments are SearchFragment instances, told apart by the flag passed to
     * newInstance; each stays null until its menu action first runs or it is found again after
     * recreation.
     */
    private SearchFragment favoritesFragment = null;

    // Whether the term was opened from the favorites list.
    private boolean isFavoritesActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar is only set up when the layout has a toolbar; getSupportActionBar returns
        // a bar only after setSupportActionBar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Captured so the anonymous click listener can call back into this activity.
        final ViewTermActivity viewTermActivity = this;
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTermActivity.onClickTechTermsText(v);
            }
        });

        DBHelper dbHelper = DBHelper.getInstance(this.getApplicationContext());

        int selectedTerm;
        // Read on both the fresh and the restored path, so the new pager always gets the favorites
        // flag.
        isFavoritesActivity = getIntent().getBooleanExtra(INTENT_EXTRA_IS_FAVORITES_ACTIVITY, false);
        // On recreation the fragment manager has already restored the old fragments, so the old
        // pager is removed and the lists are hidden before a new pager is added.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing; if no term has id 0, the pager then starts
            // at position 0.
            selectedTerm = savedInstanceState.getInt(SAVED_STATE_TERM_ID);

            FragmentManager fragmentManager = getSupportFragmentManager();
            searchFragment = (SearchFragment) fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG);
            favoritesFragment = (SearchFragment) fragmentManager.findFragmentByTag(FAVORITES_FRAGMENT_TAG);
            List<Fragment> fragments = fragmentManager.getFragments();
            if(fragments != null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The old pager is removed because a new one is always added below; other
                // fragments are only hidden so the fields above can reuse them, and null entries
                // are skipped.
                for (Fragment f : fragments) {
                    if (f instanceof ViewTermPagerFragment) {
                        transaction.remove(f);
                    } else if (f != null) {
                        transaction.hide(f);
                    }
                }

                transaction.commit();
            }
        } else {
            if (getIntent().getBooleanExtra(INTENT_EXTRA_RANDOM_TERM, false)) {
                // The random term is drawn only on a fresh start; after recreation the saved id
                // keeps the same term on screen.
                selectedTerm = dbHelper.getRandomIndexedTerm().getId();
            } else {
                selectedTerm = getIntent().getIntExtra(INTENT_EXTRA_TERM_ID, 1);
            }
        }

        // get list position of correct term id
        int selectedTermPosition = 0;
        // Linear scan with no break, so the last matching term wins and no match leaves position
        // 0; for ids [5, 2, 9] and selectedTerm 9 the position is 2.
        List<IndexedTerm> terms = dbHelper.getAlphabeticalTerms();
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).getId() == selectedTerm) {
                selectedTermPosition = i;
            }
        }

        // Committed after the restore transaction, so the removal of the old pager is applied
        // before this pager is added.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        viewTermPagerFragment = ViewTermPagerFragment.newInstance(selectedTermPosition, isFavoritesActivity);
        transaction.add(R.id.fragment_termview_container, viewTermPagerFragment, VIEWTERM_FRAGMENT_TAG);
        transaction.show(viewTermPagerFragment);

        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_term, menu);
        // Kept so the expand and collapse callbacks can hide and show the other menu items.
        this.menu = menu;

        //Set a listener for when the search button is activated.
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_termview_search), this);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_termview_search).getActionView();
        // Links the SearchView to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A search fragment restored by the fragment manager still needs binding to the newly
        // built SearchView.
        if (fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG) != null) {
            ((SearchFragment)fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)).setSearchViewListener(searchView);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Used and committed only by the search and favorites branches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Handle item selection.
        switch (item.getItemId()) {
            case R.id.action_termview_home:
                onClickTechTermsText(null);
                return true;
            case R.id.action_termview_search:
                // Created once and then reused; later searches only hide and show it.
                if (searchFragment == null) {
                    searchFragment = SearchFragment.newInstance(false);

                    transaction.add(
                            R.id.fragment_termview_container,
                            searchFragment,
                            SEARCH_FRAGMENT_TAG
                    );
                }
                transaction.hide(viewTermPagerFragment);

                if(favoritesFragment != null && favoritesFragment.isVisible())
                    transaction.hide(favoritesFragment);

                transaction.show(searchFragment);

                transaction.commit();
                return true;
            case R.id.action_termview_random:
                // If a list is covering the pager, a separate transaction hides the lists and
                // shows the pager before it jumps.
                if(!viewTermPagerFragment.isVisible()){
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    if (searchFragment != null && searchFragment.isVisible()) {
                        transaction2.hide(searchFragment);
                    }
                    if (favoritesFragment != null && favoritesFragment.isVisible()) {
                        transaction2.hide(favoritesFragment);
                    }

                    transaction2.show(viewTermPagerFragment);
                    transaction2.commit();
                }
                viewTermPagerFragment.goToRandomItem();
                return true;
            case R.id.action_termview_favorites:
                if(favoritesFragment == null) {
                    favoritesFragment = SearchFragment.newInstance(true);
                    transaction.add(
                            R.id.fragment_termview_container,
                            favoritesFragment,
                            FAVORITES_FRAGMENT_TAG
                    );
                }else{
                    // An existing favorites list is asked to refresh before it is shown again.
                    favoritesFragment.updateViewIfNeeded(null, true);
                }

                if(searchFragment != null && searchFragment.isVisible())
                    transaction.hide(searchFragment);
                transaction.hide(viewTermPagerFragment);

                transaction.show(favoritesFragment);

                transaction.commit();
                return true;
            // The toolbar's back arrow closes this activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // While the search view is expanded, the other actions are hidden;
        // onMenuItemActionCollapse shows them again.
        if (item.getItemId() == R.id.action_termview_search) {
            menu.findItem(R.id.action_termview_home).setVisible(false);
            menu.findItem(R.id.action_termview_random).setVisible(false);
            menu.findItem(R.id.action_termview_favorites).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search view always returns to the pager, hiding both lists.
        if (item.getItemId() == R.id.action_termview_search) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.hide(searchFragment);

            if(favoritesFragment != null)
                transaction.hide(favoritesFragment);

            transaction.show(viewTermPagerFragment);

            transaction.commit();

            menu.findItem(R.id.action_termview_home).setVisible(true);
            menu.findItem(R.id.action_termview_random).setVisible(true);
            menu.findItem(R.id.action_termview_favorites).setVisible(true);
        }

        return true;
    }

    /**
     * Returns null until onCreateOptionsMenu has built the SearchView.
     */
    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The term id, not the pager position, is saved; onCreate maps it back to a position in
        // the alphabetical list.
        savedInstanceState.putInt(SAVED_STATE_TERM_ID, viewTermPagerFragment.getCurrentTermId());

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shared by the toolbar title click and the home menu item. FLAG_ACTIVITY_CLEAR_TOP brings
     * back an existing MainActivity in the task, closing activities above it, and the extra asks
     * it for its home view.
     */
    public void onClickTechTermsText(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.INTENT_GO_TO_HOME_VIEW, true);
        startActivity(intent);
    }
}
