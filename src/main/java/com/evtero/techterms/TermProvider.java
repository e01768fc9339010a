package com.evtero.techterms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.FavoritesHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only provider over the Glossary table; query serves all, by id, prefix match, exact-name
 * and favorites URIs, and writes are no-ops.
 */
public class TermProvider extends ContentProvider {
    static final String PROVIDER_NAME = "com.evtero.techterms.provider";
    static final String TERMS_TABLE_NAME = "Glossary";

    // Column names.
    static final String _ID = "_id";
    static final String TERM = "TERM";

    // Uri values.
    static final int TERMS = 1;
    static final int TERM_ID = 2;
    static final int TERM_MATCH = 3;
    static final int TERM_LINK = 4;
    static final int TERM_FAVORITES = 5;

    private static HashMap<String, String> TERMS_PROJECTION_MAP;

    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" only accepts digits, so the id spliced into the WHERE clause below is numeric.
        uriMatcher.addURI(PROVIDER_NAME, "definition", TERMS);
        uriMatcher.addURI(PROVIDER_NAME, "definition/#", TERM_ID);
        uriMatcher.addURI(PROVIDER_NAME, "match/*", TERM_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "term_link/*", TERM_LINK);
        uriMatcher.addURI(PROVIDER_NAME, "favorites", TERM_FAVORITES);
    }

    @Override
    public String getType(Uri uri) {
        // Only the definition URIs have MIME types; match, term_link and favorites throw here
        // though query accepts them.
        switch (uriMatcher.match(uri)) {
            /**
             * Get all terms
             */
            case TERMS:
                return "vnd.android.cursor.dir/vnd.techterms.term";
            /**
             * Get a particular term
             */
            case TERM_ID:
                return "vnd.android.cursor.item/vnd.techterms.term";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        DBHelper.getInstance(getContext());
        // Opens the shared database early; true reports that the provider loaded.
        return true;
    }

    /**
     * This method either:
     *   returns all definitions
     *   returns a definition given its id
     *   performs a search for the user
     *   returns a definition given its exact term
     *   returns a list of their favorited definitions
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getDb();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        FavoritesHelper favoritesHelper = FavoritesHelper.getInstance(getContext());
        String sort = "TERM";

        // Determine the Uri match type and act accordingly.
        switch (uriMatcher.match(uri)) {
            case TERMS:
                qb.setTables(TERMS_TABLE_NAME);
                // The map field is never assigned, so it is null and the requested columns pass
                // through unchanged.
                qb.setProjectionMap(TERMS_PROJECTION_MAP);
                break;
            case TERM_ID:
                qb.setTables(TERMS_TABLE_NAME);
                /**
                 * Get a matching term given the id.
                 */
                qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            case TERM_MATCH:
                qb.setTables(TERMS_TABLE_NAME);
                // Caller's sortOrder, when non-empty, still overrides this.
                sort = "TERM ASC";
                // Doubling quotes keeps the term inside the string literal, e.g. o'r becomes o''r;
                // % and _ in the text still act as LIKE wildcards.
                qb.appendWhere(TERM + " LIKE '" + escapeSql(uri.getPathSegments().get(1)) + "%'");
                break;
            case TERM_LINK:
                qb.setTables(TERMS_TABLE_NAME);
                /**
                 * Get a term given its exact name.
                 */
                qb.appendWhere(TERM + "='" + escapeSql(uri.getPathSegments().get(1)) + "'");
                break;
            case TERM_FAVORITES:
                qb.setTables(TERMS_TABLE_NAME);
                List<Integer> ids = favoritesHelper.getFavoritesIds();

                // If no ids found, return null.
                if (ids.size() == 0) {
                    // No favorites gives a null cursor instead of an empty one, so callers must
                    // handle null.
                    return null;
                }

                // Create a where clause for each term that needs to be retrieved.
                int count = 0;
                for (Integer id : ids) {
                    // Ids 3 and 7 give the clause _id=3 OR _id=7.
                    qb.appendWhere(count == 0 ? _ID + "=" + id : " OR " + _ID + "=" + id);
                    count++;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (sortOrder != null && !sortOrder.equals("")) {
            sort = sortOrder;
        }

        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sort);
        // Register to watch a content URI for changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private String escapeSql(String input) {
        if (input == null) {
            return null;
        }

        // Null passes through unchanged.
        return input.replaceAll("'", "''");
    }

    // Table isn't actually being changed, so we don't need to do these implementations.

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
