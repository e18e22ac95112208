/*
 * Shows one article in a WebView and gives it browser-like Back navigation. onCreate configures
 * the WebView, reads a five-entry string list from the launching intent, starts a DetailLoadTask
 * with entries 0 and 3, and seeds the history stack with the about:blank marker.
 * DetailWebViewClient pushes each followed link onto that shared stack. onKeyDown pops it on Back
 * and reloads either the previous URL or, at the marker, the HTML stored through setHtmlContent.
 * setLoading swaps the layout and the progress bar while content loads.
 */
package com.sydevo.tools.engadgetreader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Stack;

public class DetailActivity extends Activity {
		
	public static String extraKey = "KEY";
	public static String blankUrl = "about:blank";
	/**
	 * Raw stack of URL strings shared with DetailWebViewClient; the top is the page currently
	 * shown, and the bottom entry is blankUrl, pushed at the end of onCreate to stand for the
	 * article HTML rather than a real page.
	 */
	Stack history = new Stack();
	/**
	 * Article HTML re-rendered when Back returns to the blankUrl entry; null until setHtmlContent
	 * is called.
	 */
	private String htmlContent = null;

	public String getImageUrl() {
		return imageUrl;
	}

	private String imageUrl = null;
	private String localFileName = null;

	public String getLocalFileName() {
		return localFileName;
	}

	/**
	 * Set the HTML content of the article.
	 * 
	 * @param htmlContent
	 */
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * Shows the progress bar and hides the layout while loading.
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		// Both views must exist in the inflated layout; if either lookup fails, nothing changes.
		LinearLayout layout = (LinearLayout) findViewById(R.id.detailLayout);
		View progressView = findViewById(R.id.progressBar);
		if (layout != null && progressView != null) {
			layout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Enable the "back arrow"
	 */
	private void setupActionBar() {
		// getActionBar exists only from Honeycomb on, and it can still return null when the theme
		// has no action bar; the catch keeps that from aborting onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set up the web view from the incoming data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Show the Up button in the action bar.
		setupActionBar();

		// Setting up the Web View
		WebView webView = (WebView) findViewById(R.id.webView);
		if (webView != null) {
			webView.getSettings().setLoadsImagesAutomatically(true);
			// Catching Error rather than Exception lets a NoSuchMethodError from
			// setDisplayZoomControls on older platforms pass; built-in zoom then stays on with its
			// controls visible.
			try {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);
			} catch (Error e) {
				e.printStackTrace();
			}
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);

			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// SINGLE_COLUMN is applied only below KitKat, the same condition DetailWebViewClient
			// uses when it re-applies the layout each time the blank base page starts.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}

			// The client pushes onto this activity's history stack, so it must be installed before
			// any link in the content can be followed.
			webView.setWebViewClient(new DetailWebViewClient(this));
		}

		Intent invokerIntent = getIntent();
		if (invokerIntent != null) {
			ArrayList<String> details = invokerIntent
					.getStringArrayListExtra(extraKey);
			// The list must hold exactly five entries; otherwise nothing loads and imageUrl and
			// localFileName stay null. Entries 0 and 3 go to the task, entry 2 becomes
			// localFileName and entry 4 becomes imageUrl.
			if (details != null && details.size() == 5) {
				TextView titleTextView = (TextView) findViewById(R.id.titleTextViewDetails);
				if (titleTextView != null) {
					// Async task to load the content
					new DetailLoadTask(this).execute(details.get(0),
							details.get(3)
					);
					this.imageUrl = details.get(4);
					this.localFileName = details.get(2);
				}
			}
		}
		
		// This runs whether or not a load was started, so the base entry is always there for the
		// first Back press.
		history.push(blankUrl);
	}

	/**
	 * Inflate the menu to re-use
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail, menu);
		return true;
	}

	/**
	 * Browser like functionality
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		WebView webView = (WebView)findViewById(R.id.webView);
		if (webView == null) {
			return super.onKeyDown(keyCode, event);
		}
		
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		    // Repeats from a held Back key skip the history logic and go straight to the default
		    // handler. Example with stack [blank, A, B] showing B: Back pops B and loads A; the
		    // next Back pops A, peeks blank and re-renders htmlContent; the next pops blank,
		    // leaves the stack empty and falls through to the default handling.
		    if (event.getRepeatCount() == 0) {	
		    	history.pop(); // pop current
		    	if (history.size() > 0) {
			    	String prevPage = (String) history.peek(); // peek previous page to load
			    	if (prevPage.equals(blankUrl)) {
			    		// Loading with base URL blankUrl makes getOriginalUrl report the marker,
			    		// which DetailWebViewClient uses to recognise the article page.
			    		webView.loadDataWithBaseURL(blankUrl, htmlContent, "text/html", "utf-8", null);
			    	} else {
			    		webView.loadUrl(prevPage);
			    	}
			    	return true;
		    	}
		    }
		}			    
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handle taps on the menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes this activity, which returns to whatever screen launched it.
			finish();
			consumed = true;
			break;

		case R.id.action_exit:
			System.exit(0);

		default:
			// call super for consistency
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
}
