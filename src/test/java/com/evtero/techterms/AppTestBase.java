/*
 * Base for the Robolectric tests. Before each test it resets the helper classes' static singletons
 * by reflection, so no state from an earlier test's application carries over. Its static helpers
 * drive the UI through menu items, toolbar buttons, title taps and buttons found by label, then
 * drain the main looper so effects land before the test asserts. Work done in the background is
 * polled with await, and WebView pages and started intents are read back through Robolectric
 * shadows.
 */
package com.evtero.techterms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.FavoritesHelper;
import com.evtero.techterms.helper.HtmlHelper;
import com.evtero.techterms.helper.SettingsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh application: the helpers' singletons, which hold the previous test's
 * context, are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void clearSingletons() throws Exception {
        // An existing DBHelper is closed before its field is nulled; the null check skips this on
        // the first test, when no instance exists yet.
        Field dbHelper = DBHelper.class.getDeclaredField("instance");
        dbHelper.setAccessible(true);
        if (dbHelper.get(null) != null) ((DBHelper) dbHelper.get(null)).close();
        set(DBHelper.class, "instance", null);
        set(DBHelper.class, "terms", new ArrayList<>());
        set(FavoritesHelper.class, "instance", null);
        set(SettingsHelper.class, "instance", null);
        set(HtmlHelper.class, "instance", null);
    }

    /**
     * Writes a static field by name, private or not; a misspelt name throws NoSuchFieldException
     * and fails the test.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for results of background loaders. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms between checks (about five seconds in all) and
        // running queued main-looper work each round; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void select(Activity activity, int itemId) {
        menu(activity).performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps the toolbar's navigation button (the app icon or the back arrow). */
    static void navigate(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child, which is how the navigation icon is reached without an
        // id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    static void tapTitle(Activity activity) {
        activity.findViewById(R.id.toolbar_title).performClick();
        idle();
    }

    static void clickButton(View root, String label) {
        // Walks the view tree depth-first and clicks each Button whose text equals the label
        // exactly; a label shared by several buttons clicks them all, and one matching none does
        // nothing.
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickButton(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String html(WebView webView) {
        // Reads the HTML handed to the WebView's last loadDataWithBaseURL call, not anything
        // loaded by URL.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static Intent nextStarted() {
        // Takes the oldest not-yet-read started intent from the application's queue, or null when
        // none is left, so each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
