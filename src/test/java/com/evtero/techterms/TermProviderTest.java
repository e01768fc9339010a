/*
 * Queries the app's content provider through the resolver for each path it serves: all
 * definitions, one by id, by term link, by prefix match and favorites. It checks that rows come
 * back sorted by title. The query helper turns each row into "id title" text, or returns null when
 * the resolver gives no cursor.
 */
package com.evtero.techterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evtero.techterms.helper.FavoritesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TermProviderTest extends AppTestBase {

    static final String[] PROJECTION = {"ID AS _id", "Term AS Title"};

    static List<String> query(String path) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The projection renames ID to _id and Term to Title, the column names CursorAdapter-based
        // lists read.
        Cursor rows = resolver.query(Uri.parse("content://com.evtero.techterms.provider/" + path), PROJECTION, null, null, null);
        if (rows == null) return null;
        List<String> titles = new ArrayList<>();
        while (rows.moveToNext()) titles.add(rows.getInt(0) + " " + rows.getString(1));
        rows.close();
        return titles;
    }

    static List<String> titlesOnly(List<String> rows) {
        List<String> titles = new ArrayList<>();
        // Keeps everything after the first space, so titles that contain spaces stay whole.
        for (String row : rows) titles.add(row.substring(row.indexOf(' ') + 1));
        return titles;
    }

    @Test
    public void eachUriAnswersItsRowsSortedByTerm() {
        List<String> all = query("definition");
        assertEquals(352, all.size());
        List<String> sorted = new ArrayList<>(titlesOnly(all));
        Collections.sort(sorted);
        assertEquals(sorted, titlesOnly(all));

        String cpu = all.get(titlesOnly(all).indexOf("CPU"));
        String cpuId = cpu.substring(0, cpu.indexOf(' '));
        assertEquals(Collections.singletonList(cpu), query("definition/" + cpuId));
        // Looking CPU up by its id and by the upper-case link "CPU" must each give just that row.
        assertEquals(Collections.singletonList(cpu), query("term_link/CPU"));

        List<String> matches = titlesOnly(query("match/co"));
        List<String> expected = new ArrayList<>();
        for (String title : sorted) if (title.toLowerCase().startsWith("co")) expected.add(title);
        assertEquals(expected, matches);

        // With no favorites the provider returns no cursor at all rather than an empty one; once
        // favorites exist they come back sorted by title, so CPU precedes RAM even though RAM was
        // added first.
        assertNull(query("favorites"));
        String ram = all.get(titlesOnly(all).indexOf("RAM"));
        FavoritesHelper favorites = FavoritesHelper.getInstance(RuntimeEnvironment.getApplication());
        favorites.addFavorite(Integer.parseInt(ram.substring(0, ram.indexOf(' '))));
        favorites.addFavorite(Integer.parseInt(cpuId));
        assertEquals(Arrays.asList(cpu, ram), query("favorites"));
    }

    /**
     * Any path the provider does not recognise must raise IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anUnknownPathThrows() {
        query("glossary");
    }
}
