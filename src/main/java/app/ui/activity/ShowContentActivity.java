/*
 * Shows the page named by the url Intent extra in a WebView with JavaScript on, under the shared
 * title bar with a back button.
 */
package app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.TitleActivity;

import com.obvotra.uigreat.R;

public class ShowContentActivity extends TitleActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savecontent);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);

		webView = (WebView) findViewById(R.id.web_content);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
