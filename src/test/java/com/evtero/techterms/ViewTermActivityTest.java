/*
 * Exercises ViewTermActivity, which shows one term per page of a view pager in alphabetical order,
 * together with the routes into and out of it. Those routes are search and favorites rows, the
 * random action, links inside definitions, and the toolbar's home, title and back controls. Pages
 * are found through the pager's child fragment manager, and link taps are simulated by calling the
 * WebViewClient's shouldOverrideUrlLoading directly. It also checks that recreation keeps the
 * current term and leaves no extra fragments behind.
 */
package com.evtero.techterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.FavoritesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class ViewTermActivityTest extends AppTestBase {

    static List<IndexedTerm> terms() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAlphabeticalTerms();
    }

    static IndexedTerm term(String title) {
        // Linear search by exact, case-sensitive title over the alphabetical list; an unknown
        // title fails the test with the title as its message.
        for (IndexedTerm term : terms()) if (term.getTitle().equals(title)) return term;
        throw new AssertionError(title);
    }

    static ActivityController<ViewTermActivity> open(int termId) {
        return start(ViewTermActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewTermActivity.class)
                .putExtra(ViewTermActivity.INTENT_EXTRA_TERM_ID, termId));
    }

    static ViewTermPagerFragment pager(ViewTermActivity activity) {
        return (ViewTermPagerFragment) fragment(activity, "VIEWTERM_FRAGMENT_TAG");
    }

    /** The WebView of the pager's current page. */
    static WebView page(ViewTermActivity activity) {
        ViewTermPagerFragment pager = pager(activity);
        // Builds the tag FragmentPagerAdapter gives each page ("android:switcher:", the pager's
        // view id, then the item position) to reach the current item's fragment.
        return (WebView) pager.getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.term_viewpager + ":" + pager.viewPager.getCurrentItem()).getView();
    }

    static boolean follow(WebView page, String url) {
        // Calls the client's override directly, as a link tap would; true means the app handled
        // the URL itself.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    static void tapRow(SearchFragment list, int position) {
        // Clicks the row with a null view and the adapter's id for that position, which the item
        // click listener receives as its id argument.
        list.getListView().performItemClick(null, position, list.getListAdapter().getItemId(position));
    }

    @Test
    public void tappingASearchRowOpensThatTermAndSwipingItsNeighbours() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        select(main, R.id.action_search);
        SearchFragment search = (SearchFragment) fragment(main, "SEARCH_FRAGMENT_TAG");
        await(() -> MainActivityTest.titles(search).size() == 352);
        // Picks the eleventh row of the full list and expects the pager to open on that term, at
        // its index in the alphabetical list.
        String title = MainActivityTest.titles(search).get(10);
        tapRow(search, 10);

        ViewTermActivity screen = start(ViewTermActivity.class, nextStarted()).get();
        int position = terms().indexOf(term(title));
        assertEquals(term(title).getId(), pager(screen).getCurrentTermId());
        String html = html(page(screen));
        assertTrue(html.contains("<h1 class=\"termtitle\">" + title + "</h1>"));
        assertTrue(html.contains("View at glossary.example"));
        assertTrue(html.contains("Add to Favorites"));

        // Moving one page right must show the next term alphabetically, so pager order matches
        // getAlphabeticalTerms.
        pager(screen).viewPager.setCurrentItem(position + 1);
        idle();
        assertTrue(html(page(screen)).contains("<h1 class=\"termtitle\">" + terms().get(position + 1).getTitle() + "</h1>"));
    }

    @Test
    public void randomOpensATermFromBothMenus() {
        MainActivity main = MainActivityTest.startMain();
        select(main, R.id.action_random);
        ViewTermActivity screen = start(ViewTermActivity.class, nextStarted()).get();
        int first = pager(screen).viewPager.getCurrentItem();
        assertTrue(html(page(screen)).contains("<h1 class=\"termtitle\">" + terms().get(first).getTitle() + "</h1>"));

        // Random can land on the same term again, so up to five tries are made for a different
        // page before the check.
        for (int i = 0; i < 5 && pager(screen).viewPager.getCurrentItem() == first; i++) {
            select(screen, R.id.action_termview_random);
        }
        assertTrue(first != pager(screen).viewPager.getCurrentItem());
    }

    @Test
    public void favoritesAreAddedListedAndRemoved() throws Exception {
        IndexedTerm cpu = term("CPU");
        ViewTermActivity screen = open(cpu.getId()).get();
        WebView page = page(screen);
        // The page's add link carries the term id; following it must toast, and the page's HTML
        // then offers removal instead.
        assertTrue(html(page).contains("/add_favorite/" + cpu.getId()));
        assertTrue(follow(page, "file:///add_favorite/" + cpu.getId()));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(html(page).contains("Remove from Favorites"));

        select(screen, R.id.action_termview_favorites);
        SearchFragment favorites = (SearchFragment) fragment(screen, "FAVORITES_FRAGMENT_TAG");
        // The favorites list fills in the background, so the test waits for exactly one CPU row
        // before checking that the favorites bar is visible.
        await(() -> MainActivityTest.titles(favorites).equals(Collections.singletonList("CPU")));
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.favorites_bar).getVisibility());

        tapRow(favorites, 0);
        ViewTermActivity fromFavorites = start(ViewTermActivity.class, nextStarted()).get();
        // A term opened from the favorites list shows a "Favorites" banner that the screen opened
        // by id does not.
        TextView banner = fromFavorites.findViewById(R.id.pager_favorites_bar);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Favorites", banner.getText().toString());
        assertFalse(screen.findViewById(R.id.pager_favorites_bar).isShown());

        assertTrue(follow(page(fromFavorites), "file:///remove_favorite/" + cpu.getId()));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(html(page(fromFavorites)).contains("Add to Favorites"));
        // A fresh main screen's favorites list must now be empty; the test waits for the list's
        // container to become visible before reading the count and the "No favorites" empty text.
        MainActivity main = MainActivityTest.startMain();
        select(main, R.id.action_favorites);
        SearchFragment none = (SearchFragment) fragment(main, "FAVORITES_FRAGMENT_TAG");
        await(() -> none.getListView().getParent() != null && ((View) none.getListView().getParent()).getVisibility() == View.VISIBLE);
        assertEquals(0, none.getListAdapter().getCount());
        assertEquals("No favorites", ((TextView) none.getListView().getEmptyView()).getText().toString());
    }

    @Test
    public void definitionLinksOpenTermsAndOutsideLinksLeave() {
        WebView page = page(open(term("CPU").getId()).get());
        assertTrue(html(page).contains("<a href=\"definition/ram\">RAM</a>"));
        // A definition link arrives as an asset-base URL; a known link starts ViewTermActivity
        // with the target's id, while an unknown one returns false and starts nothing.
        assertTrue(follow(page, "file:///android_asset/web/definition/ram"));
        Intent opened = nextStarted();
        assertEquals(ViewTermActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(term("RAM").getId(), opened.getIntExtra(ViewTermActivity.INTENT_EXTRA_TERM_ID, -1));

        assertFalse(follow(page, "file:///android_asset/web/definition/no-such-term"));
        assertNull(nextStarted());

        // Any other scheme, web or market, is handed out as an ACTION_VIEW intent carrying the
        // exact URL.
        for (String outside : new String[]{"https://example.org/page", "market://details?id=x"}) {
            assertTrue(follow(page, outside));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
    }

    @Test
    public void homeTitleAndBackArrowLeaveTheTermScreen() {
        ActivityController<MainActivity> main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        select(main.get(), R.id.action_search);
        ViewTermActivity screen = open(term("CPU").getId()).get();

        // Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP; delivering that intent to the
        // waiting main activity must collapse its expanded search and show the daily page.
        select(screen, R.id.action_termview_home);
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.newIntent(home);
        idle();
        assertFalse(menu(main.get()).findItem(R.id.action_search).isActionViewExpanded());
        assertTrue(fragment(main.get(), "DAILY_FRAGMENT_TAG").isVisible());

        // Tapping the title, on this screen or on AppInfoActivity, must start an intent equal to
        // the home one under filterEquals.
        tapTitle(screen);
        assertTrue(nextStarted().filterEquals(home));
        tapTitle(start(AppInfoActivity.class, new Intent()).get());
        assertTrue(nextStarted().filterEquals(home));

        // The back arrow must finish this screen.
        navigate(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingSearchShowsEveryMenuItemAgain() {
        ActivityController<ViewTermActivity> controller = open(term("CPU").getId());
        select(controller.get(), R.id.action_termview_search);
        // Recreating while search is open and then opening search again must still collapse
        // cleanly: every item returns, the pager shows, and exactly two fragments remain.
        controller.recreate();
        idle();
        ViewTermActivity screen = controller.get();
        select(screen, R.id.action_termview_search);
        assertFalse(menu(screen).findItem(R.id.action_termview_favorites).isVisible());
        menu(screen).findItem(R.id.action_termview_search).collapseActionView();
        idle();
        assertTrue(menu(screen).findItem(R.id.action_termview_favorites).isVisible());
        assertTrue(menu(screen).findItem(R.id.action_termview_random).isVisible());
        assertTrue(pager(screen).isVisible());
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rotationKeepsTheCurrentTerm() {
        ActivityController<ViewTermActivity> controller = open(term("CPU").getId());
        // Moves one term past CPU, then recreates twice so the second restore starts from
        // already-restored state; the shown id must survive, and only one fragment may exist.
        pager(controller.get()).viewPager.setCurrentItem(terms().indexOf(term("CPU")) + 1);
        idle();
        int shown = pager(controller.get()).getCurrentTermId();
        controller.recreate();
        idle();
        controller.recreate();
        idle();
        assertEquals(shown, pager(controller.get()).getCurrentTermId());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
