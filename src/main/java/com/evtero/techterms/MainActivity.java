/*
 * Hosts the main screen as a set of tagged fragments that share one container: the daily term,
 * search, favourites and the settings panel. Menu taps, the toolbar title and a go-home intent all
 * route through switchFragment. It adds the chosen fragment when needed and hides every other one
 * instead of replacing it, so each fragment keeps its state. Expanding the toolbar SearchView
 * hides the other menu items, and collapsing it shows again the fragment recorded before search.
 * Across recreation only the settings panel's visibility is saved.
 */
package com.evtero.techterms;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.evtero.techterms.core.Term;
import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.Settings;
import com.evtero.techterms.helper.SettingsHelper;

import java.util.List;

public class MainActivity extends AppCompatActivity implements
		MenuItemCompat.OnActionExpandListener, MoreFragmentResetter,
		SearchFragment.SearchViewProvider {

	private static String DAILY_FRAGMENT_TAG = "DAILY_FRAGMENT_TAG";
	private static String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
	private static String MORE_FRAGMENT_TAG = "MORE_FRAGMENT_TAG";
	private static String FAVORITES_FRAGMENT_TAG = "FAVORITES_FRAGMENT_TAG";

	private static String MORE_FRAGMENT_WAS_VISIBLE = "MORE_FRAGMENT_WAS_VISIBLE";

	/**
	 * Tag of the fragment to show again when the search view collapses. It is set to the daily tag
	 * on first creation and to the visible fragment's tag when search is opened.
	 */
	private String returnFromSearchFragmentTag;

	/**
	 * Boolean extra that, when true on an incoming intent, brings the screen back to the daily
	 * term.
	 */
	public static String INTENT_GO_TO_HOME_VIEW = "GO_TO_HOME_VIEW";

	private Menu menu;
	private MenuItem searchMenuItem;
	private SearchView searchView;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null
				&& intent.getBooleanExtra(INTENT_GO_TO_HOME_VIEW, false)) {

			// If the searchView is expanded, collapse it.
			if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
				searchMenuItem.collapseActionView();
			// If the daily term is already being shown, there is nothing to do.
			else if (getSupportFragmentManager()
					.findFragmentByTag(DAILY_FRAGMENT_TAG).isVisible()){
				return;
			}
			// This is reached both after search was collapsed and when another fragment was
			// showing, so the daily term ends up visible either way.
			switchFragment(android.R.id.home);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The background follows the invert setting, and it must be set after setContentView
		// because it looks up the main view.
		setMainBgColor();

		// Setup Toolbar
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		if (tb != null) {
			setSupportActionBar(tb);
			tb.setNavigationIcon(R.drawable.ic_launcher_actionbar);

			getSupportActionBar().setDisplayShowTitleEnabled(false);

		}

		final MainActivity mainActivity = this;

		// Setup Toolbar listeners
		TextView toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.onClickTechTermsText(view);
			}
		});

		// After recreation the fragment manager has already re-added the fragments, so only their
		// visibility is restored. The settings panel is shown if it was visible, otherwise the
		// daily term is shown, and every other fragment is hidden.
		if (savedInstanceState != null) {
			FragmentManager manager = getSupportFragmentManager();
			List<Fragment> fragments = manager.getFragments();
			FragmentTransaction ft = manager.beginTransaction();
			String visibleTag = (savedInstanceState
					.getBoolean(MORE_FRAGMENT_WAS_VISIBLE) ? MORE_FRAGMENT_TAG : DAILY_FRAGMENT_TAG);
			for (Fragment f : fragments) {
				if (f == null)
					continue;
				else if (visibleTag.equals(f.getTag()))
					ft.show(f);
				else {
					ft.hide(f);
				}
			}
			ft.commit();
		} else {
			// On first launch the daily-term fragment is built from the database and recorded as
			// the screen that search returns to.
			Term term;
			// Use Daily Term
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			term = dbHelper.getDailyTerm();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			returnFromSearchFragmentTag = DAILY_FRAGMENT_TAG;
			Fragment fragment = TermWebFragment.newInstance(term, true);
			ft.add(R.id.fragment_container, fragment, DAILY_FRAGMENT_TAG);
			ft.show(fragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		this.menu = menu;
		// This activity receives expand and collapse events for the search item, which it uses to
		// toggle the other menu items and restore fragments.
		MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), this);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchMenuItem = menu.findItem(R.id.action_search);

		// Setup the search Fragment if necessary
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A search fragment that already exists, such as one restored after recreation, is
		// connected to this newly created SearchView.
		if (fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG) != null) {
			((SearchFragment) fragmentManager
					.findFragmentByTag(SEARCH_FRAGMENT_TAG)).setSearchViewListener(searchView);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes through switchFragment, which always reports the item as handled.
		return switchFragment(item.getItemId());
	}

	/**
	 * Shows the fragment for a menu id in one transaction. It finds the existing fragment by tag
	 * or creates one, adds it if it is not yet added, hides all others and shows it. The random
	 * item instead opens a separate activity and returns before any fragment change. Fragments
	 * that are already added are first told to refresh against the current settings, so a change
	 * made in the settings panel appears when the user switches back.
	 */
	private boolean switchFragment(int menuItemId) {
		String destinationFragmentTag = "";
		Fragment destinationFragment = null;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		Context context = getApplicationContext();
		DBHelper dbHelper = DBHelper.getInstance(context);
		SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
		Settings settings = settingsHelper.getCurrentSettings();

		switch (menuItemId) {
			case R.id.action_more:
				destinationFragmentTag = MORE_FRAGMENT_TAG;

				if (manager.findFragmentByTag(MORE_FRAGMENT_TAG) == null)
					destinationFragment = MoreFragment.newInstance();
				else
					destinationFragment = manager.findFragmentByTag(MORE_FRAGMENT_TAG);
				break;
			case R.id.action_search:
				destinationFragmentTag = SEARCH_FRAGMENT_TAG;

				if (manager.findFragmentByTag(SEARCH_FRAGMENT_TAG) == null) {
					destinationFragment = SearchFragment
							.newInstance(false);
				} else {
					destinationFragment = manager
							.findFragmentByTag(SEARCH_FRAGMENT_TAG);
				}

				// A refresh is requested only from a fragment already in the manager; a newly
				// created one is added further down instead.
				if (destinationFragment.isAdded()) {
					((SearchFragment) destinationFragment).updateViewIfNeeded(
							settings, false);
				}

				// Remember the visible fragment so it can be restored when search collapses
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				// The first visible fragment, found before the search fragment is shown, is what
				// collapsing search will return to.
				if (fragments != null) {
					for (Fragment f : fragments) {
						if (f.isVisible()) {
							returnFromSearchFragmentTag = f.getTag();
							break;
						}
					}
				}
				break;
			case R.id.action_random:
				Intent termViewIntent = new Intent(getApplicationContext(),
						ViewTermActivity.class);
				termViewIntent.putExtra(ViewTermActivity.INTENT_EXTRA_RANDOM_TERM, true);
				startActivity(termViewIntent);
				return true;
			case android.R.id.home:
				destinationFragmentTag = DAILY_FRAGMENT_TAG;
				Term dailyTerm =  dbHelper.getDailyTerm();

				if (manager.findFragmentByTag(DAILY_FRAGMENT_TAG) == null)
					destinationFragment = TermWebFragment.newInstance(
							dailyTerm,
							true);
				else
					destinationFragment = manager.findFragmentByTag(DAILY_FRAGMENT_TAG);

				((TermWebFragment) destinationFragment).updateViewIfNeeded(settings);

				((TermWebFragment) manager
						.findFragmentByTag(DAILY_FRAGMENT_TAG))
						.updateViewIfNeeded(settings);
				break;
			case R.id.action_favorites:
				destinationFragmentTag = FAVORITES_FRAGMENT_TAG;

				if (manager.findFragmentByTag(FAVORITES_FRAGMENT_TAG) == null) {
					destinationFragment = SearchFragment
							.newInstance(true);
				} else {
					destinationFragment = manager
							.findFragmentByTag(FAVORITES_FRAGMENT_TAG);
				}

				if (destinationFragment.isAdded()) {
					((SearchFragment) destinationFragment).updateViewIfNeeded(
							settings, true);
				}
				break;
		}

		if (destinationFragment != null && !destinationFragment.isAdded()) {
			ft.add(R.id.fragment_container, destinationFragment,
					destinationFragmentTag);
		}

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null) {
			for (Fragment f : fragments) {
				// Every fragment whose tag differs from the destination is hidden, so exactly one
				// fragment is visible after the commit.
				if(f != null && !f.getTag().equals(destinationFragmentTag))
					ft.hide(f);
			}
		}
		ft.show(destinationFragment);

		ft.commit();

		return true;
	}

	@Override
	public void resetMoreFragment() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		MoreFragment currentFragment = (MoreFragment)
				manager
						.findFragmentByTag(MORE_FRAGMENT_TAG);
		ft.remove(currentFragment);

		MoreFragment moreFragment = MoreFragment
				.newInstance();
		ft.add(R.id.fragment_container, moreFragment,
				MORE_FRAGMENT_TAG);
		ft.show(moreFragment);
		ft.commit();
		setMainBgColor();
	}

	private void setMainBgColor() {
		View mainView = findViewById(R.id.main_background);
		SettingsHelper settingsHelper = SettingsHelper.getInstance(
				getApplicationContext());
		if (settingsHelper.shouldInvertColors()) {
			mainView.setBackgroundColor(Color.BLACK);
		}
		else {
			mainView.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			menu.findItem(R.id.action_random).setVisible(false);
			menu.findItem(R.id.action_favorites).setVisible(false);
			menu.findItem(R.id.action_more).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Hides search and shows the fragment recorded in returnFromSearchFragmentTag, then brings
		// back the menu items hidden on expand. Returning true lets the collapse go ahead.
		if (item.getItemId() == R.id.action_search) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.hide(manager
					.findFragmentByTag(SEARCH_FRAGMENT_TAG));
			ft.show(manager
					.findFragmentByTag(returnFromSearchFragmentTag));
			ft.commit();

			menu.findItem(R.id.action_random).setVisible(true);
			menu.findItem(R.id.action_favorites).setVisible(true);
			menu.findItem(R.id.action_more).setVisible(true);
		}

		return true;
	}

	/**
	 * Opens the info page for this app; onClickAboutSlangit passes true to show the other app's
	 * page instead.
	 */
	public void onClickAboutTechTerms( View v ) {
		Intent intent = new Intent(getApplicationContext(), AppInfoActivity.class);
		intent.putExtra(AppInfoActivity.IS_ABOUT_SLANGIT, false);
		startActivity(intent);
	}

	public void onClickAboutSlangit( View v ) {
		Intent intent = new Intent(getApplicationContext(), AppInfoActivity.class);
		intent.putExtra(AppInfoActivity.IS_ABOUT_SLANGIT, true);
		startActivity(intent);
	}

	public void onClickVisitTechTerms( View v ) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://links.example/url/home")));
	}

	/**
	 * Asks for confirmation before leaving the app for the feedback page in a browser; choosing No
	 * only dismisses the dialog.
	 */
	public void onClickFeedback( View v ) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which ) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://links.example/url/contact"));
					startActivity(intent);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// Do nothing
					break;
				}

			}
		};

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Continue?");
        builder.setMessage("You will be transferred to termsite.example's contact page to provide feedback.")
				.setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
	}

	public void onClickRateUs( View v ) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// startActivity throws when no app can handle the store link, and that exception is caught
		// and reported in a dialog.
		try {
			i.setData(Uri.parse("market://details?id=com.evtero.techterms"));
			startActivity(i);
		} catch ( Exception e ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Error");
			builder.setMessage("Could not navigate to the marketplace for rating the app.");
			builder.setPositiveButton("OK", null);
			builder.show();
		}
	}

	/**
	 * Tapping the toolbar title returns the screen to the daily term.
	 */
	public void onClickTechTermsText( View v ) {
		switchFragment(android.R.id.home);
	}

	@Override
	public SearchView getSearchView() {
		return searchView;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Used in conjunction with savedInstanceState in onCreate to restore either the More
		// or the Daily fragment as visible.
		FragmentManager manager = getSupportFragmentManager();
		Fragment moreFragment = manager.findFragmentByTag(MORE_FRAGMENT_TAG);
		boolean wasVisible = false;
		if(moreFragment != null) {
			moreFragment = manager
					.findFragmentByTag(MORE_FRAGMENT_TAG);
			// A fragment that is hidden or not attached counts as not visible, so recreation falls
			// back to the daily term.
			if(moreFragment.isAdded() && moreFragment.isVisible()) {
				wasVisible = true;
			}
		}

		outState.putBoolean(MORE_FRAGMENT_WAS_VISIBLE, wasVisible);
		super.onSaveInstanceState(outState);
	}

}
