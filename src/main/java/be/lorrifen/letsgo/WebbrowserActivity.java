package be.lorrifen.letsgo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * In-app browser. Shows the page or local file ("file://...") given in the "url" extra. Without
 * that extra the screen closes straight away.
 */
public class WebbrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webbrowser);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getExtras() == null
				|| !getIntent().getExtras().containsKey("url")) {
			finish();
			return;
		}

		WebView webView = (WebView) findViewById(R.id.webViewBrowser);
		// Links followed from the page open here too, not in another browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getExtras().getString("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
