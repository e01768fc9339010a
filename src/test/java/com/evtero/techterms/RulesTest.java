/*
 * Checks helper rules that sit below the screens: text-size mapping, the favorites list, how
 * stored links are encoded, error toasts for malformed favorite links, that every link inside a
 * definition resolves, and that the about pages refer only to assets that exist. Each test uses
 * the application context, with singletons freshly reset by the base class.
 */
package com.evtero.techterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.FavoritesHelper;
import com.evtero.techterms.helper.HtmlHelper;
import com.evtero.techterms.helper.SettingsHelper;
import com.evtero.techterms.helper.SettingsHelper.TextSize;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RulesTest extends AppTestBase {

    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void textSizesByIndexAndByConstant() {
        // Pixel sizes by TextSize ordinal, smallest first; the index lookup and the constant
        // lookup must both match this table, and setting each index must read back as that
        // constant.
        int[] pixels = {12, 15, 17, 21, 24};
        SettingsHelper settings = SettingsHelper.getInstance(app);
        assertEquals(TextSize.Medium, settings.getTextSize());
        for (TextSize size : TextSize.values()) {
            assertEquals(pixels[size.ordinal()], SettingsHelper.getTextSizeInPx(size.ordinal()));
            assertEquals(pixels[size.ordinal()], SettingsHelper.getCurrentTextSizeInPx(size));
            settings.setTextSize(size.ordinal());
            assertEquals(size, settings.getTextSize());
        }
        // An index past the last size falls back to 17 px, the Medium size that is also the
        // default.
        assertEquals(17, SettingsHelper.getTextSizeInPx(9));
    }

    @Test
    public void favoritesKeepEachIdOnce() {
        FavoritesHelper favorites = FavoritesHelper.getInstance(app);
        assertEquals(Collections.emptyList(), favorites.getFavoritesIds());
        // Adding 7 twice keeps one copy in first-added order, giving [7, 3]; removing 5, which was
        // never added, still returns true.
        favorites.addFavorite(7);
        favorites.addFavorite(3);
        favorites.addFavorite(7);
        assertEquals(Arrays.asList(7, 3), favorites.getFavoritesIds());
        assertTrue(favorites.removeFavorite(5));
        favorites.removeFavorite(7);
        assertEquals(Collections.singletonList(3), favorites.getFavoritesIds());
    }

    @Test
    public void encodeAndDecodeMatchTheStoredForm() {
        DBHelper dbHelper = DBHelper.getInstance(app);
        // The Link column holds encode's output and decoding the Definition column gives HTML, so
        // getTermByLink must be called with the plain, decoded link.
        Cursor row = dbHelper.getDb().rawQuery("SELECT ID, Link, Definition FROM Glossary WHERE Term='CPU'", null);
        row.moveToFirst();
        assertEquals("Y3B1\n", DBHelper.encode("cpu"));
        assertEquals(DBHelper.encode("cpu"), row.getString(1));
        assertEquals("cpu", DBHelper.decode(row.getString(1)));
        assertTrue(DBHelper.decode(row.getString(2)).startsWith("<p>"));
        assertEquals(row.getInt(0), dbHelper.getTermByLink("cpu").getId());
        row.close();
    }

    @Test
    public void aFavoriteLinkWithoutANumberShowsItsError() {
        WebView page = ViewTermActivityTest.page(ViewTermActivityTest.open(ViewTermActivityTest.term("CPU").getId()).get());
        // Favorite URLs whose last segment is not a number must show the matching error toast and
        // leave the favorites list empty.
        ViewTermActivityTest.follow(page, "file:///add_favorite/abc");
        assertEquals("Error adding to favorites", ShadowToast.getTextOfLatestToast());
        ViewTermActivityTest.follow(page, "file:///remove_favorite/abc");
        assertEquals("Error removing from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), FavoritesHelper.getInstance(app).getFavoritesIds());
    }

    @Test
    public void everyDefinitionLinkResolves() {
        DBHelper dbHelper = DBHelper.getInstance(app);
        int links = 0;
        for (IndexedTerm term : dbHelper.getAlphabeticalTerms()) {
            // Collects every "definition/..." target in each definition and requires it to name a
            // term; more than 300 must be seen in total, so an empty scan cannot pass.
            Matcher link = Pattern.compile("href=\"definition/([^\"]+)\"").matcher(dbHelper.getTermForIndexedTerm(term).getDefinition());
            for (; link.find(); links++) assertNotNull(link.group(1), dbHelper.getTermByLink(link.group(1)));
        }
        assertTrue(links > 300);
    }

    @Test
    public void pagesReferenceAssetsThatExist() throws Exception {
        // Colour inversion is switched on before the pages are built, so the assets checked are
        // the ones used by the inverted theme.
        SettingsHelper.getInstance(app).setShouldInvertColors(true);
        HtmlHelper htmlHelper = HtmlHelper.getInstance(app);
        Matcher asset = Pattern.compile("(src|href)=\"([\\w-]+\\.(png|css))\"")
                .matcher(htmlHelper.getAppInfoHtml("2.2") + htmlHelper.getSlangitAppInfo());
        int found = 0;
        // Each png or css name found in a src or href must open from the web folder of the assets,
        // or open throws and fails the test; exactly 7 references are expected.
        for (; asset.find(); found++) app.getAssets().open("web/" + asset.group(2)).close();
        assertEquals(7, found);
    }
}
