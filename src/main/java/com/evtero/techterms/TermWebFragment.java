/*
 * Shows one term as generated HTML in a WebView and redraws it when the settings or the favorite
 * status change. newInstance stores the term and the daily flag in the arguments, onCreate reads
 * them back with the current settings, and onCreateView renders the page. updateViewIfNeeded and
 * reloadPage both rebuild the HTML through getHtml, which checks the favorite status on each call,
 * so a toggled favorite shows after a reload. The WebView client gets this fragment as its
 * PageReloader.
 */
package com.evtero.techterms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evtero.techterms.core.Term;
import com.evtero.techterms.helper.FavoritesHelper;
import com.evtero.techterms.helper.HtmlHelper;
import com.evtero.techterms.helper.Settings;
import com.evtero.techterms.helper.SettingsHelper;

public class TermWebFragment extends Fragment implements PageReloader {
    private Context context;
    private static String IS_DAILY_TERM_KEY = "IS_DAILY_TERM_KEY";
    private static String TERM_KEY = "TERM_KEY";

    private WebView webView;
    private Term term;
    private Settings settings;
    private boolean isDailyTerm;

    public static TermWebFragment newInstance(Term term, boolean isDailyTerm) {
        TermWebFragment termWebFragment = new TermWebFragment();
        termWebFragment.term = term;
        termWebFragment.isDailyTerm = isDailyTerm;
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DAILY_TERM_KEY, isDailyTerm);
        // Term must be Serializable. The arguments let onCreate restore it after the fragment is
        // recreated, when the fields set above are lost.
        bundle.putSerializable(TERM_KEY, term);
        termWebFragment.setArguments(bundle);

        return termWebFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        term = (Term)bundle.getSerializable(TERM_KEY);
        isDailyTerm = bundle.getBoolean(IS_DAILY_TERM_KEY);
        context = getActivity().getApplicationContext();
        settings = SettingsHelper.getInstance(context).getCurrentSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        TermWebViewClient termWebViewClient = new TermWebViewClient(context, this);
        webView.setWebViewClient(termWebViewClient);
        // The asset base URL lets relative links and resources in the generated HTML resolve under
        // assets/web.
        webView.loadDataWithBaseURL("file:///android_asset/web/",
                getHtml(term),
                "text/html",
                "utf-8",
                null);

        return webView;
    }

    public void updateViewIfNeeded(Settings updatedSettings) {
        // The page is redrawn only when the new settings differ from the stored ones. A fresh
        // Settings is stored, so later changes to updatedSettings are not picked up until the next
        // call. This must run after onCreateView, because it uses webView.
        if (updatedSettings != null && !updatedSettings.equals(settings)) {
            settings = new Settings(updatedSettings.shouldInvertColors,
                    updatedSettings.textSize);

            webView.loadDataWithBaseURL("file:///android_asset/web/",
                    getHtml(term),
                    "text/html",
                    "utf-8",
                    null);
        }
    }

    private String getHtml(Term termObj) {
        HtmlHelper htmlHelper = HtmlHelper.getInstance(context);
        FavoritesHelper favoritesHelper = FavoritesHelper.getInstance(getActivity());
        boolean isFavorite = favoritesHelper.isFavorite(termObj.getId());

        return isDailyTerm
                ? htmlHelper.getDailyHtml(termObj, isFavorite)
                : htmlHelper.getHtml(termObj, isFavorite);
    }

    @Override
    public void reloadPage() {
        webView.loadDataWithBaseURL("file:///android_asset/web/",
                getHtml(term),
                "text/html",
                "utf-8",
                null);
    }
}
