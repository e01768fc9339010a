/*
 * Keeps favorite term ids as one JSON array string in the same private preferences file that
 * SettingsHelper uses. Every call reads the array afresh and edits the resulting list. Only when
 * something changed is the whole array written back, so no list is kept between calls.
 */
package com.evtero.techterms.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesHelper {

    private static final String PREFS_KEY_FAVORITES = "ttd_favorites";

    private static FavoritesHelper instance = null;

    private Context context;

    public static synchronized FavoritesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FavoritesHelper(Context context) {
        this.context=context;
    }

    public List<Integer> getFavoritesIds() {
        return getFavoritesIds(PREFS_KEY_FAVORITES);
    }

    public boolean addFavorite(int termId) {
        return addFavorite(PREFS_KEY_FAVORITES, termId);
    }

    /**
     * Returns true whether or not the id was present.
     */
    public boolean removeFavorite(int termId) {
        List<Integer> favs = getFavoritesIds();
        if (favs.contains(termId)) {
            // Integer.valueOf makes remove work by value; remove(int) would treat the id as a
            // position.
            favs.remove(Integer.valueOf(termId));
            writeFavorites(PREFS_KEY_FAVORITES, favs);
        }
        return true;
    }

    public boolean isFavorite(int id) {
        List<Integer> favs = getFavoritesIds();
        if (favs.contains(id)) {
            return true;
        }
        return false;
    }

    private boolean addFavorite(String prefsKey, int termId) {
        List<Integer> favs = getFavoritesIds(prefsKey);
        // Skipping ids already present keeps each id at most once in the stored array.
        if (!favs.contains(termId)) {
            favs.add(Integer.valueOf(termId));
            writeFavorites(prefsKey, favs);
        }
        return true;
    }

    private List<Integer> getFavoritesIds(String prefsKey) {
        SharedPreferences settings = context.getSharedPreferences(SettingsHelper.PREFS_NAME, Context.MODE_PRIVATE);
        List<Integer> favs = new ArrayList<Integer>();
        try {
            // If nothing is stored yet, or the text is not a JSON array, the JSONException is
            // caught and the ids parsed so far are returned.
            String jsonFavorites = settings.getString(prefsKey, "");
            JSONArray favJson = new JSONArray(jsonFavorites);
            for (int i = 0; i < favJson.length(); i++) {
                favs.add(favJson.getInt(i));
            }
        } catch (JSONException ex) {
            System.err.println("Exception parsing JSON from prefs: " + ex);
        }
        return favs;
    }

    private void writeFavorites(String prefsKey, List<Integer> favs) {
        SharedPreferences settings = context.getSharedPreferences(SettingsHelper.PREFS_NAME, Context.MODE_PRIVATE);
        JSONArray jsonFavs = new JSONArray(favs);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefsKey, jsonFavs.toString());
        // commit writes synchronously, so the next read sees the new array.
        editor.commit();
    }

}
