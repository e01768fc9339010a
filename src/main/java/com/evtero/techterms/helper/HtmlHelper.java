/*
 * Builds whole HTML documents as strings. Each page method puts its body between
 * getHtmlPageHeader, which reads colour inversion and text size from SettingsHelper, and
 * getHtmlPageFooter. Term pages end with a table holding an outbound link built from
 * Urls.TermPrefix. The table also holds a favorite link whose path is one of the two prefixes
 * followed by the term id, as in /add_favorite/42.
 */
package com.evtero.techterms.helper;

import android.content.Context;

import com.evtero.techterms.FlavoredConstants;
import com.evtero.techterms.core.Term;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HtmlHelper {

    public static String ADD_FAVORITE_URL_PREFIX = "/add_favorite/";
    public static String REMOVE_FAVORITE_URL_PREFIX = "/remove_favorite/";

    private static HtmlHelper instance = null;

    private Context context;

    public static synchronized HtmlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlHelper(context.getApplicationContext());
        }
        return instance;
    }

    private HtmlHelper(Context context) {
        this.context=context;
    }

    /**
     * Returns a document left open after <body>; callers append their content and then
     * getHtmlPageFooter.
     */
    public String getHtmlPageHeader() {

        String s = "<!DOCTYPE HTML><html><head><meta charset=\"UTF-8\">";
        s += "<link href=\"ttd.css\" rel=\"stylesheet\" type=\"text/css\">";

        SettingsHelper sh = SettingsHelper.getInstance(context);
        if (sh.shouldInvertColors()) {
            // Loaded after the base stylesheet so that, by CSS cascade order, its rules override
            // base rules of equal specificity.
            s += "<link href=\"ttd-inverted.css\" rel=\"stylesheet\" type=\"text/css\">";
        }

        int currentSize = sh.getCurrentTextSizeInPx();
        // The font size follows the saved text size, so Medium produces body { font-size:17px;}.
        s += "<style type=\"text/css\">body { font-size:" + currentSize + "px;}</style>";

        s += "</head>";
        s += "<body>";
        return s;
    }

    private String getViewAtTechTermsLink(Term t, boolean isFav) {

        // A missing term or title gives no link table, and the page renders without it.
        if ((t==null) || (t.getTitle()==null)) {
            return "";
        }

        String s = "";
        // The term's link is placed between TermPrefix and the ?os=and query.
        String link = Urls.TermPrefix + t.getLink() + "?os=and";
        s += "<hr><table class=\"links\"><tr>";
        s += "<td><a href=\"" + link + "\">View at glossary.example</a></td>";
        // isFav decides whether the remove or the add action is offered.
        if (isFav) {
            s += "<td class=\"right\"><a href=\"" + REMOVE_FAVORITE_URL_PREFIX + t.getId() + "\">Remove from Favorites</a></td>";
        }
        else {
            s += "<td class=\"right\"><a href=\"" + ADD_FAVORITE_URL_PREFIX + t.getId() + "\">Add to Favorites</a></td>";
        }
        s += "</tr></table>";
        return s;
    }

    public String getHtmlPageFooter() {
        String s = "</body></html>";
        return s;
    }

    /**
     * Title and definition go in without escaping, so the definition's own markup renders as HTML;
     * t must not be null.
     */
    public String getHtml(Term t, boolean isFav) {
        String s = "";
        s += getHtmlPageHeader();
        s += "<div class=\"paddingdiv\">";
        s += "<h1 class=\"termtitle\">" + t.getTitle() + "</h1>";
        s += t.getDefinition();
        s += getViewAtTechTermsLink(t, isFav);
        s += "</div>";
        s += getHtmlPageFooter();
        return s;
    }

    public String getDailyHtml(Term t, boolean isFav) {

        Date dt = new Date();
        // Formatted with the default locale: full month name, two-digit day, four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");

        String s = "";
        s += getHtmlPageHeader();
        s += "<div class=\"dailymode\"><h1>Term of the Day</h1>" + sdf.format(dt) + "</div>";
        s += "<div class=\"paddingdiv\">";
        s += "<h1>" + t.getTitle() + "</h1>";
        s += t.getDefinition();
        s += getViewAtTechTermsLink(t, isFav);
        s += "</div>";
        s += getHtmlPageFooter();
        return s;
    }

    /**
     * version is inserted verbatim after the word Version.
     */
    public String getAppInfoHtml(String version) {
        String s = "";
        s += getHtmlPageHeader();
        s += "<div class=\"paddinginfodiv\">";
        s += "<div class=\"ttdicondiv\">" +
                "<img src=\"ttd-icon.png\"></div>";
        s += "<br><h1>" + "Welcome to the<br>Tech Terms Computer Dictionary!" + "</h1>";
        s += "<div class=\"appversion\">Version " + version + "</div>";
        s += "<p>The Tech Terms app comes to you from <a href=\"https://glossary.example/\">glossary.example</a>, a free online dictionary ";
        s += "of computer and technology terms. The goal of Tech Terms is to make computer terminology easy to understand. While ";
        s += "definitions of computer terms can be helpful, explanations with examples are even better. Therefore, most definitions ";
        s += "include real-life examples of how the term is used.</p>";

        s += "<h2>Swipe to Browse</h2>";
        s += "<p>You can swipe left or right to browse through the dictionary of tech terms.</p>";
        s += "<div class=\"infofavimgdiv\">";
        s += "<img src=\"info-swipe.png\"></div>";

        s += "<div class=\"copyright\">Copyright &copy; 2024 <a href=\"" + Urls.SharpenedHome + "\">Example Studio</a></div>";
        s += "</div>";
        s += getHtmlPageFooter();
        return s;
    }


    /**
     * Uses the same frame as the app info page; the Try Now link points at
     * FlavoredConstants.SLDStoreUri.
     */
    public String getSlangitAppInfo() {

        String s = "";
        s += getHtmlPageHeader();
        s += "<div class=\"paddinginfodiv\">";
        s += "<div class=\"ttdicondiv\">" +
                "<img src=\"sid-icon.png\"></div>";
        s += "<br><h1>" + "The Slang Dictionary" + "</h1>";
        s += "<div class=\"sidsubtitle\">from Example Studio</div>";
        s += "<p>Need to brush up on your online slang?  Try our free Slang Dictionary app!  ";
        s += "Learn the meanings of thousands of slang terms, acronyms, and abbreviations, ";
        s += "all in one easy-to-use app.</p>";
        s += "<div class=\"trysid\"><a href=\"" + FlavoredConstants.SLDStoreUri + "\">Try Now</a></div>";
        s += "<p class=\"sidnote\"><i>This will direct you to the Google Play store.</i></p>";
        s += "<div class=\"copyright\">Copyright &copy; 2024 <a href=\"" + Urls.SharpenedHome + "\">Example Studio</a></div>";
        s += "</div>";
        s += getHtmlPageFooter();
        return s;
    }

}
