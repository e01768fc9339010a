package com.evtero.techterms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evtero.techterms.core.Term;
import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.FavoritesHelper;
import com.evtero.techterms.helper.HtmlHelper;

/**
 * Handles performing actions based upon a webview event, such as
 * a user clicking on a link.
 */
public class TermWebViewClient extends WebViewClient {
    private Context context;
    private PageReloader pageReloader;

    public TermWebViewClient(Context context, PageReloader pageReloader) {
        this.context = context;
        this.pageReloader = pageReloader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Grouping means a null url reaches toLowerCase in the second test and throws, so callers
        // must pass non-null.
        if (url != null && (url.toLowerCase().contains("definition/"))
                || (url.toLowerCase().contains(HtmlHelper.ADD_FAVORITE_URL_PREFIX))
                || url.toLowerCase().contains(HtmlHelper.REMOVE_FAVORITE_URL_PREFIX)) {
            // Try to parse the url to determine what to do.
            FavoritesHelper favoritesHelper = FavoritesHelper.getInstance(context);

            // Parse the definition link from the url path.
            int stringPos = url.lastIndexOf("/");
            if (stringPos == -1) {
                return false;
            }

            String definitionLink;
            int terminatingPos = stringPos + 1;
            try {
                definitionLink = url.substring(terminatingPos);
            } catch (IndexOutOfBoundsException e) {
                return false;
            }

            DBHelper dbHelper = DBHelper.getInstance(context);
            // Looked up before the favorite branches as well, though only the plain link branch
            // uses it.
            Term possibleTerm = dbHelper.getTermByLink(definitionLink);

            if (url.toLowerCase().contains(HtmlHelper.ADD_FAVORITE_URL_PREFIX)) {
                // If supposed to add to favorites, do so and reload page.
                int itemToAdd = getId(definitionLink, "Error adding to favorites");

                // -1 means the segment wasn't a number; getId has already shown the error toast.
                if (itemToAdd != -1) {
                    favoritesHelper.addFavorite(itemToAdd);
                    Toast.makeText(context, "Added to favorites", Toast.LENGTH_LONG).show();

                    // Redraw this page.
                    pageReloader.reloadPage();
                }
            } else if (url.toLowerCase().contains(HtmlHelper.REMOVE_FAVORITE_URL_PREFIX)) {
                // If supposed to show remove from favorites, do so and reload page.
                int itemToRemove = getId(definitionLink, "Error removing from favorites");

                if (itemToRemove != -1) {
                    favoritesHelper.removeFavorite(itemToRemove);
                    Toast.makeText(context, "Removed from favorites", Toast.LENGTH_LONG).show();

                    // Redraw this page.
                    pageReloader.reloadPage();
                }
            } else if (possibleTerm != null) {
                // If neither operation above applies, pull up the term when hitting a link on the page.
                Intent intent = new Intent(context, ViewTermActivity.class);
                intent.putExtra(ViewTermActivity.INTENT_EXTRA_TERM_ID, possibleTerm.getId());
                // Required because the context may be an application context with no task of its
                // own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            } else {
                return false;
            }

            // A favorite action is done here; true keeps the WebView from loading its URL.
            return true;
        } else if (url != null) {
            // Otherwise, if it's probably a non-definition link, try to launch the
            // appropriate intent to handle it.
            try {
                // Any other link goes to whatever app handles it; returning true keeps the WebView
                // from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Likely means the user doesn't have an app installed to handle the link.
                return true;
            }

            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Parses the link as a favorite id, returning -1 and showing errorMessage when it isn't a
     * whole number.
     */
    private int getId(String definitionLink, String errorMessage) {
        try {
            return Integer.valueOf(definitionLink);
        } catch (NumberFormatException e) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }

        return -1;
    }
}
