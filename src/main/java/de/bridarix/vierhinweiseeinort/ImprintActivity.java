/*
 * Displays the imprint, an HTML string resource, in a WebView with a black background.
 */
package de.bridarix.vierhinweiseeinort;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ImprintActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imprint);
		WebView webView = (WebView)findViewById(R.id.imprintWebView);
		webView.setBackgroundColor(getResources().getColor(android.R.color.black));
		String htmlText = getString(R.string.imprint_text);
		// The resource string is passed inline as HTML in UTF-8, with no base URL and no history
		// URL.
		webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
	}
}
