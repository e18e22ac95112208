/*
 * Keeps link navigation inside DetailActivity's WebView and records every followed URL on the
 * activity's history stack, which DetailActivity.onKeyDown pops on Back. onPageStarted switches
 * between a narrow single-column setup for the about:blank article page and the full wide-viewport
 * layout for real pages.
 */
package com.sydevo.tools.engadgetreader;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps navigation inside the WebView and records
 * visited URLs in the activity's history.
 */
class DetailWebViewClient extends WebViewClient {
	
	/**
	 * Keep handle on the base activity
	 */
	final DetailActivity activity;
	DetailWebViewClient(DetailActivity activity)
	{
		this.activity = activity;		
	}
	
	/**
	 * Adjust the layout settings depending on the page being loaded.
	 */
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		
		// Need to encapsulate the artificial "blank" (about:blank)
		if (url.equals(DetailActivity.blankUrl)) {
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}			
		} else { // Restore the layout mode - use full features
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
	}

	/**
	 * <p>
	 * Ensure we stay within the WebView.
	 * <p>
	 * Note: we have an artificial "blank" page as a base;
	 * relative links on it are ignored.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean consumed = false;
		// On the article page, links starting with / or ./ are swallowed without loading, because
		// they would resolve against about:blank. Every other URL is pushed before loading, so the
		// stack's top is the page being shown. The method always returns true, so the WebView
		// never handles a URL itself.
		if (view.getOriginalUrl().equals(DetailActivity.blankUrl)) { // Original source based on the artificial page
			if (url.startsWith("/") || url.startsWith("./")) { // Same page navigation will have these clues
				consumed = true;
			} else {				
				activity.history.push(url);
				view.loadUrl(url);
				consumed = true;
			}
		} else {
			activity.history.push(url);
			view.loadUrl(url);			
			consumed = true;		
		}
		return consumed;
	}	
}
