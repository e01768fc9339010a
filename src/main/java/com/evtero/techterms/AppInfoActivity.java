/*
 * Shows an info page in a WebView. onCreate reads the IS_ABOUT_SLANGIT boolean extra and sets up
 * the toolbar with an up arrow. It then asks the HtmlHelper singleton for either the other app's
 * info HTML or this app's info HTML, which is built with the installed version name. The HTML is
 * loaded with the app's web asset folder as its base URL, so relative references inside it resolve
 * against bundled assets.
 */
package com.evtero.techterms;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evtero.techterms.helper.HtmlHelper;

public class AppInfoActivity extends AppCompatActivity {

	public static final String IS_ABOUT_SLANGIT = "IS_ABOUT_SLANGIT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);

		Intent intent = getIntent();
		// A missing intent or a missing extra falls back to false, so by default the page shows
		// this app's info.
		boolean isAboutSlangit = ( intent != null ? intent.getBooleanExtra(IS_ABOUT_SLANGIT,
				false) : false );

		// Setup Toolbar
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		if ( tb != null ) {
			setSupportActionBar(tb);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Setup Toolbar listeners
		TextView toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickTechTermsText(view);
			}
		});

		// get the app version
		String appVersion = "";
		try {
			// ---get the package info ---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// If the package lookup throws, the version keeps its initial value and the page is
			// still built.
			appVersion = pi.versionName;
		} catch ( Exception e ) {
		}

		WebView webView = (WebView) findViewById(R.id.appinfo_webview);

		HtmlHelper htmlHelper = HtmlHelper.getInstance(getApplicationContext());
		String html;
		if ( isAboutSlangit ) {
			html = htmlHelper.getSlangitAppInfo();
		} else {
			html = htmlHelper.getAppInfoHtml(appVersion);
		}

		webView.loadDataWithBaseURL("file:///android_asset/web/", html, "text/html",
				"utf-8", null);
	}


	public void onClickTechTermsText( View v ) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MainActivity.INTENT_GO_TO_HOME_VIEW, true);
		startActivity(intent);
	}
}
