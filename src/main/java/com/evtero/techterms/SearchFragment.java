package com.evtero.techterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtero.techterms.helper.Settings;
import com.evtero.techterms.helper.SettingsHelper;

/**
 * List of terms, or of favorites when built with newInstance(true); a non-empty query from the
 * activity's SearchView switches it to prefix matches, and a tap opens ViewTermActivity for the
 * row's id.
 */
public class SearchFragment extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {

    private boolean isFavoritesFragment;
    /**
     * Bundle key that carries the favorites flag across recreation, since the field set in
     * newInstance is lost when the system rebuilds the fragment.
     */
    private static String IS_FAVORITES_FRAGMENT = "IS_FAVORITES_FRAGMENT";

    private ListView listView;
    /**
     * Always true here, so bindView keeps multi-line titles as they are.
     */
    private boolean isCursor = true;

    // If non-null, this is the current filter the user has provided.
    private String mCurFilter;
    private static Uri FAVORITES_CONTENT_URI = Uri.parse("content://com.evtero.techterms.provider/favorites");
    private static Uri CONTENT_URI = Uri.parse("content://com.evtero.techterms.provider/definition");
    private static Uri MATCH_CONTENT_URI = Uri.parse("content://com.evtero.techterms.provider/match");
    private SearchCursorAdapter mAdapter;
    private SearchView mSearchView;
    private Settings settings;
    /**
     * Aliases the row id to _id, which CursorAdapter requires, and the term to Title, which
     * bindView reads by name.
     */
    private static final String[] INDEX_PROJECTION = new String[]{
            "ID AS _id"
            , "Term AS Title"
    };

    /**
     * Binds each cursor row's Title into list_item, coloured by the current palette.
     */
    public class SearchCursorAdapter extends CursorAdapter {
        private boolean isCursorAdapter;

        public SearchCursorAdapter(Context context, Cursor cursor, boolean isCursorAdapter) {
            super(context, cursor, 0);
            this.isCursorAdapter = isCursorAdapter;
        }
        public void setIsCursorAdapter(boolean isCursorAdapter) {
            this.isCursorAdapter = isCursorAdapter;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.list_item, parent, false);

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Find field names.
            TextView text1View = (TextView) view.findViewById(R.id.text1);

            // Set the font color based on color palette.
            int colorFontId = settings.isShouldInvertColors() ? R.color.search_list_title_text_inverted : R.color.search_list_title_text;
            text1View.setTextColor(context.getResources().getColor(
                    colorFontId));

            // Throws if the projection lacks a Title column, so INDEX_PROJECTION and this name
            // must change together.
            String title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));

            // Replace multi-line titles when not in cursor mode.
            if (!isCursorAdapter && title != null) {
                try {
                    if (title.contains("\n")) {
                        title = "Multiple Lines";
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            text1View.setText(title);
        }
    }

    /**
     * Creates a new instance of this class with the given value for isFavoritesFragment.
     */
    public static SearchFragment newInstance(boolean isFavoritesFragment) {
        Bundle args = new Bundle();
        args.putBoolean(IS_FAVORITES_FRAGMENT, isFavoritesFragment);

        SearchFragment searchFragment = new SearchFragment();
        // Set directly as well as in arguments so the value is present before onCreate runs.
        searchFragment.isFavoritesFragment = isFavoritesFragment;
        searchFragment.setArguments(args);

        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        settings = SettingsHelper.getInstance(activity.getApplicationContext()).getCurrentSettings();
        // Reread from arguments so a recreated fragment keeps its mode; the flag must be read
        // before onCreateView uses it.
        isFavoritesFragment = getArguments().getBoolean(IS_FAVORITES_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ListFragment's own view holds the list, progress and empty views; placing it at
        // index 0 in the custom layout keeps setListShown and setEmptyText working.
        View listView = super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        ViewGroup contentContainer = (ViewGroup)view.findViewById(R.id.list_content_container);
        contentContainer.addView(listView, 0);

        // Only the favorites list shows the header bar and its border.
        if (isFavoritesFragment) {
            TextView barView = (TextView)view.findViewById(R.id.favorites_bar);
            barView.setVisibility(View.VISIBLE);
            View barBottomBorderView = view.findViewById(R.id.favorites_bar_bottom_border);
            barBottomBorderView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Do not set a query listener on the search bar if it is already set or the user can't see the search bar.
        if (savedInstanceState == null) {
            if (!isFavoritesFragment) {
                // The hosting activity must implement SearchViewProvider, or this cast throws.
                mSearchView = ((SearchViewProvider)getActivity()).getSearchView();
                setSearchViewListener(mSearchView);
            }
        }
        getListView().setFastScrollEnabled(true);
        if (!isFavoritesFragment) {
            getListView().setFastScrollAlwaysVisible(true);
        }

        setEmptyText(isFavoritesFragment ? "No favorites" : "No matches");

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new SearchCursorAdapter(getActivity(), null, true);
        setListAdapter(mAdapter);

        // Start out with a progress indicator.
        setListShown(false);

        SettingsHelper settingsHelper = SettingsHelper.getInstance(getActivity());
        setListViewStyle(getListView(), settingsHelper.getCurrentSettings());

        // Initialize the loader manager
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFavoritesFragment) {
            // If it's a Favorites fragment, restart the loader every time this fragment
            // becomes visible.
            getLoaderManager().restartLoader(0, null, SearchFragment.this);
        }
    }

    /**
     * If there are changes to the settings, update the view.
     */
    public void updateViewIfNeeded(Settings updatedSettings, boolean forceLoad) {
        // Copies the settings so later changes to the caller's object don't silently alter this
        // fragment's state.
        if (updatedSettings != null && !updatedSettings.equals(settings)) {
            settings = new Settings(
                    updatedSettings.shouldInvertColors,
                    updatedSettings.textSize);
            // Restarting the loader rebinds rows so title colours follow the new palette too.
            setListViewStyle(getListView(), settings);

            // If settings have changed, reload (causes onLoadFinished() to be called).
            getLoaderManager().restartLoader(0, null, SearchFragment.this);
        } else if (forceLoad) {
            // Force a reload if necessary.
            getLoaderManager().restartLoader(0, null, SearchFragment.this);
        }
    }

    public interface SearchViewProvider {
        SearchView getSearchView();
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        Cursor cursor = ((SearchCursorAdapter)getListAdapter()).getCursor();
        // Moves the shared adapter cursor; column 0 is the _id alias from INDEX_PROJECTION.
        cursor.moveToPosition(position);

        int termId = cursor.getInt(0);

        Intent intent = new Intent(getActivity(), ViewTermActivity.class);
        intent.putExtra(ViewTermActivity.INTENT_EXTRA_IS_FAVORITES_ACTIVITY, isFavoritesFragment);
        intent.putExtra(ViewTermActivity.INTENT_EXTRA_TERM_ID, termId);

        startActivityForResult(intent, 0);
    }

    /**
     * Called from onActivityCreated() and updateViewIfNeeded() to set the appropriate background details on the list.
     * @param listView The list view to adjust.
     * @param settings The settings (for color theme) to use.
     */
    private void setListViewStyle(ListView listView, Settings settings) {
        int backgroundColor;
        int dividerColor;
        if (settings.isShouldInvertColors()) {
            backgroundColor = getActivity().getResources().getColor(R.color.search_background_inverted);
            dividerColor = getActivity().getResources().getColor(R.color.search_divider_inverted);
        } else {
            backgroundColor = getActivity().getResources().getColor(R.color.search_background);
            dividerColor = getActivity().getResources().getColor(R.color.search_divider);
        }

        listView.setBackgroundColor(backgroundColor);
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(1);
    }

    public void setSearchViewListener(SearchView searchView) {
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onClose() {
        // Clearing with submit true fires onQueryTextChange with an empty query, which restores
        // the unfiltered list.
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed. Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        // Same filter as before, including on state restore, leaves the current load running.
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        // Reusing loader id 0 replaces the old query, so only the newest filter's cursor arrives.
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Called when a new Loader needs to be created
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String select = null;
        String[] projection = INDEX_PROJECTION;

        Uri content_uri;
        // A filter overrides favorites mode, so typing searches all terms even in the favorites
        // fragment.
        if (mCurFilter != null) {
            // Do a content URI search and retrieve the results.
            content_uri = Uri.withAppendedPath(MATCH_CONTENT_URI, Uri.encode(mCurFilter));
        } else if (isFavoritesFragment) {
            // If this is the Favorites fragment, search for all the user's favorites.
            content_uri = FAVORITES_CONTENT_URI;
        } else {
            // Otherwise retrieve all terms.
            content_uri = CONTENT_URI;
        }

        // The provider returns null for favorites when none exist; then onLoadFinished swaps in
        // null and the empty text shows.
        return new CursorLoader(getActivity(), content_uri,
                projection, select, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)

        mAdapter.swapCursor(data);
        mAdapter.setIsCursorAdapter(isCursor);
        // Jumps to the top so a new result set isn't shown at the old scroll offset.
        getListView().setSelection(0);
        getListView().setScrollY(0);

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
