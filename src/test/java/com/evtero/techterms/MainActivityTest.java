/*
 * Drives MainActivity through Robolectric to check the daily-term page, the search list, the
 * settings panel, the about and outside-link buttons, toolbar navigation and rotation. Each test
 * starts a fresh activity on the singletons reset by the base class, picks menu items or clicks
 * buttons, then reads fragments by tag, HTML from the WebViews and the intents the app started.
 * The static helpers startMain, titles and allStartWith are reused by ViewTermActivityTest.
 */
package com.evtero.techterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.core.Term;
import com.evtero.techterms.helper.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivityTest extends AppTestBase {

    static MainActivity startMain() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void launchShowsTheTermOfTheDay() {
        MainActivity main = startMain();

        // The page must show the term DBHelper picks for today, its title heading followed
        // directly by its definition with nothing in between.
        Term daily = DBHelper.getInstance(main).getDailyTerm();
        String page = html((WebView) fragment(main, "DAILY_FRAGMENT_TAG").getView());
        assertTrue(page.contains("<h1>Term of the Day</h1>"));
        // The date must appear in this exact form: month spelled out, day padded to two digits,
        // four-digit year.
        assertTrue(page.contains(new SimpleDateFormat("MMMM dd, yyyy").format(new Date())));
        assertTrue(page.contains("<h1>" + daily.getTitle() + "</h1>" + daily.getDefinition()));
    }

    @Test
    public void everyDayOfTheYearHasItsTerm() throws Exception {
        // Reads DBHelper's own source text and takes everything from the first "new int[]{" to the
        // first "};" as the table of daily term ids, so it needs that array to be the first such
        // literal in the file and the test to run from the project root.
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/evtero/techterms/helper/DBHelper.java")));
        String table = source.substring(source.indexOf("new int[]{"), source.indexOf("};"));
        DBHelper dbHelper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        Matcher id = Pattern.compile("\\d+").matcher(table);
        int days = 0;
        // Each number in the table is read as a term id; every one must resolve to a term with a
        // non-empty definition, and there must be 366 of them, one for each day of a leap year.
        while (id.find()) {
            Term term = dbHelper.getTermForIndexedTerm(new IndexedTerm(Integer.parseInt(id.group()), "?"));
            assertNotNull(id.group(), term);
            assertFalse(term.getDefinition().isEmpty());
            days++;
        }
        assertEquals(366, days);
    }

    /**
     * Reads the Title column from the adapter's cursor row by row until moveToPosition fails; a
     * null cursor gives an empty list.
     */
    static List<String> titles(SearchFragment list) {
        List<String> titles = new ArrayList<>();
        Cursor rows = ((CursorAdapter) list.getListAdapter()).getCursor();
        for (int i = 0; rows != null && rows.moveToPosition(i); i++) {
            titles.add(rows.getString(rows.getColumnIndexOrThrow("Title")));
        }
        return titles;
    }

    /**
     * True only when the list is non-empty and every lower-cased title starts with the prefix, so
     * an empty result never counts as a match while waiting for a filtered list.
     */
    static boolean allStartWith(List<String> titles, String prefix) {
        for (String title : titles) {
            if (!title.toLowerCase().startsWith(prefix)) return false;
        }
        return !titles.isEmpty();
    }

    @Test
    public void searchListsNarrowsAndCollapses() throws Exception {
        MainActivity main = startMain();
        select(main, R.id.action_search);
        SearchFragment search = (SearchFragment) fragment(main, "SEARCH_FRAGMENT_TAG");
        // Waits for the full list of 352 rows, then requires it to be in the order a plain,
        // case-sensitive String sort gives.
        await(() -> titles(search).size() == 352);
        List<String> sorted = new ArrayList<>(titles(search));
        Collections.sort(sorted);
        assertEquals(sorted, titles(search));
        assertFalse(menu(main).findItem(R.id.action_more).isVisible());

        SearchView searchView = (SearchView) menu(main).findItem(R.id.action_search).getActionView();
        // The mixed-case query "cO" must filter without regard to case, giving exactly as many
        // rows as there are titles in the full list that start with "co" once lower-cased.
        searchView.setQuery("cO", false);
        await(() -> allStartWith(titles(search), "co"));
        int expected = 0;
        for (String title : sorted) if (title.toLowerCase().startsWith("co")) expected++;
        assertEquals(expected, titles(search).size());

        searchView.setQuery("qqq", false);
        await(() -> titles(search).isEmpty());
        assertEquals("No matches", ((TextView) search.getListView().getEmptyView()).getText().toString());

        // Collapsing the search action view must bring back the daily page and hide the search
        // list; the more item, hidden while searching, must show again.
        menu(main).findItem(R.id.action_search).collapseActionView();
        idle();
        assertTrue(fragment(main, "DAILY_FRAGMENT_TAG").isVisible());
        assertFalse(search.isVisible());
        assertTrue(menu(main).findItem(R.id.action_more).isVisible());
    }

    @Test
    public void settingsInvertColoursAndSetTheTextSize() throws Exception {
        ActivityController<MainActivity> controller = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = controller.get();
        select(main, R.id.action_more);
        View panel = fragment(main, "MORE_FRAGMENT_TAG").getView();
        ((Switch) panel.findViewById(R.id.invert_colors_switch)).setChecked(true);
        // After the switch flips, the panel's view is fetched again rather than reusing the
        // earlier reference, and both it and the main background must be black.
        idle();
        View inverted = fragment(main, "MORE_FRAGMENT_TAG").getView();
        assertEquals(Color.BLACK, ((ColorDrawable) inverted.getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.main_background).getBackground()).getColor());
        Spinner sizes = inverted.findViewById(R.id.text_size_spinner);
        // Calls the spinner's listener directly with position 4, the largest of the five sizes,
        // which RulesTest maps to 24 px.
        sizes.getOnItemSelectedListener().onItemSelected(sizes, null, 4, 4);

        // Back on the daily page, the HTML must now load the inverted stylesheet and use the 24 px
        // font; the favorites list must be black as well.
        tapTitle(main);
        String page = html((WebView) fragment(main, "DAILY_FRAGMENT_TAG").getView());
        assertTrue(page.contains("ttd-inverted.css"));
        assertTrue(page.contains("font-size:24px"));
        select(main, R.id.action_favorites);
        ListView list = ((SearchFragment) fragment(main, "FAVORITES_FRAGMENT_TAG")).getListView();
        assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());

        // Destroys the activity and resets the singletons, so the restarted screen can only see
        // settings that were persisted; both choices must survive.
        controller.pause().stop().destroy();
        clearSingletons();
        MainActivity restarted = startMain();
        assertTrue(html((WebView) fragment(restarted, "DAILY_FRAGMENT_TAG").getView()).contains("font-size:24px"));
        assertEquals(Color.BLACK, ((ColorDrawable) restarted.findViewById(R.id.main_background).getBackground()).getColor());
    }

    @Test
    public void aboutPagesShowTheVersionAndTheSlangDictionary() {
        MainActivity main = startMain();
        select(main, R.id.action_more);
        clickButton(fragment(main, "MORE_FRAGMENT_TAG").getView(), "About Tech Terms");
        // Robolectric records started activities but does not launch them, so each intent is taken
        // from the queue and started by hand.
        AppInfoActivity about = start(AppInfoActivity.class, nextStarted()).get();
        assertTrue(html(about.findViewById(R.id.appinfo_webview)).contains("Version 2.2"));
        // Robolectric carries out no navigateUpTo: the up arrow's target is what is checked.
        navigate(about);
        assertEquals(MainActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());

        clickButton(fragment(main, "MORE_FRAGMENT_TAG").getView(), "About the Slang Dictionary");
        String slang = html(start(AppInfoActivity.class, nextStarted()).get().findViewById(R.id.appinfo_webview));
        assertTrue(slang.contains("The Slang Dictionary"));
        assertTrue(slang.contains("<a href=\"market://details?id=com.evtero.slangit\">Try Now</a>"));
    }

    @Test
    public void visitFeedbackAndRateLeaveTheApp() {
        MainActivity main = startMain();
        select(main, R.id.action_more);
        View panel = fragment(main, "MORE_FRAGMENT_TAG").getView();
        clickButton(panel, "Visit");
        assertEquals("https://links.example/url/home", nextStarted().getDataString());

        clickButton(panel, "Feedback");
        // Feedback first asks "Continue?"; the negative button must start nothing, and only the
        // positive one opens the contact address.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextStarted());
        clickButton(panel, "Feedback");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://links.example/url/contact", nextStarted().getDataString());

        clickButton(panel, "Rate");
        assertEquals("market://details?id=com.evtero.techterms", nextStarted().getDataString());
        // With activity checking on, Robolectric cannot resolve the market intent, so the second
        // Rate must start nothing and show the error dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickButton(panel, "Rate");
        assertNull(nextStarted());
        assertEquals("Could not navigate to the marketplace for rating the app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void titleAndIconGoBackToTheDailyTerm() {
        MainActivity main = startMain();
        select(main, R.id.action_more);
        tapTitle(main);
        assertTrue(fragment(main, "DAILY_FRAGMENT_TAG").isVisible());
        assertFalse(fragment(main, "MORE_FRAGMENT_TAG").isVisible());

        select(main, R.id.action_favorites);
        navigate(main);
        assertTrue(fragment(main, "DAILY_FRAGMENT_TAG").isVisible());
        assertFalse(fragment(main, "FAVORITES_FRAGMENT_TAG").isVisible());
    }

    @Test
    public void rotationKeepsTheMorePanel() {
        ActivityController<MainActivity> controller = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        select(controller.get(), R.id.action_more);
        // recreate runs the full destroy and rebuild of a configuration change; the more fragment
        // must come back visible, with the daily one hidden.
        controller.recreate();
        idle();
        assertTrue(fragment(controller.get(), "MORE_FRAGMENT_TAG").isVisible());
        assertFalse(fragment(controller.get(), "DAILY_FRAGMENT_TAG").isVisible());
    }
}
