/*
 * Checks the article screen: each test launches MainActivity against NewsSite, taps a list row,
 * and builds DetailActivity from the intent that tap started, then lets queued tasks finish so the
 * WebView holds its page. The intent and detail fields are set by read, so a later step can
 * rebuild the screen from the same intent. Assertions read what the WebView shadow last loaded,
 * not a drawn page.
 */
package com.sydevo.tools.engadgetreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.sydevo.tools.engadgetreader.util.FileUtils;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import site.NewsSite;

public class DetailScreenTest extends AppTestCase {

	Intent intent;
	DetailActivity detail;

	/**
	 * Launches first, so it only suits a test's first article; read alone reuses the running
	 * MainActivity.
	 */
	private ShadowWebView open(int row) {
		launch();
		return read(row);
	}

	/** Taps a row of the list and opens the article it starts. */
	private ShadowWebView read(int row) {
		// Robolectric records the started intent instead of starting the next activity, so the
		// intent is taken from the shadow and the detail activity is built by hand.
		list().performItemClick(row(row), row, 0);
		intent = shadowOf(main).getNextStartedActivity();
		detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// The article's load runs as queued tasks; without settle the WebView would have nothing
		// loaded yet.
		settle();
		return shadowOf((WebView) detail.findViewById(R.id.webView));
	}

	@Test
	public void aTappedRowShowsTheCleanedArticleWithItsComments() {
		NewsSite.Post post = site.posts.get(0);
		ShadowWebView web = open(0);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertEquals(DetailActivity.blankUrl, web.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(html.contains(postText(0).substring(0, 40)));
		assertTrue(html.contains("<img width=\"100%\" src=\"file://"
				+ main.getFileStreamPath(FileUtils.toFileName(item(0).getImageUrl())).getAbsolutePath()));
		// The post page's meta line carries "N comments"; its absence shows that line is dropped
		// from the shown article.
		assertFalse(html.contains(post.comments.size() + " comments"));
		assertTrue(html.contains("<h2>" + main.getString(R.string.READER_RESPONSE) + "</h2>"));
		for (String comment : post.comments) {
			assertTrue(html.contains(comment));
		}
		// On a second start, a stored row whose picture was never downloaded keeps the site's one.
		controller.pause().stop().destroy();
		launch();
		assertTrue(read(5).getLastLoadDataWithBaseURL().data.contains("src=\"" + item(5).getImageUrl() + "\""));
	}

	@Test
	public void linksOpenInsideAndBackReturnsThroughThemToTheArticleThenCloses() {
		ShadowWebView web = open(1);
		WebView view = (WebView) detail.findViewById(R.id.webView);
		ShadowWebView.LoadDataWithBaseURL article = web.getLastLoadDataWithBaseURL();
		// The first anchor's href in the loaded article is the full link used below.
		String link = Jsoup.parse(article.data).select("a").attr("href");
		// A device's WebView reports the article's base URL as its page; the shadow is told so.
		web.pushEntryToHistory(DetailActivity.blankUrl);
		// A relative link is handled but loads nothing: the last loadDataWithBaseURL is still the
		// article.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "/same-page"));
		assertEquals(article, web.getLastLoadDataWithBaseURL());
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, web.getLastLoadedUrl());
		// Three Back presses unwind link#more to link, link to the article data, and only the
		// third finishes the activity.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link + "#more"));
		back(detail);
		assertEquals(link, web.getLastLoadedUrl());
		back(detail);
		assertEquals(article.data, web.getLastLoadDataWithBaseURL().data);
		assertFalse(detail.isFinishing());
		back(detail);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void upAndTheErrorDialogsOkLeaveTheArticle() {
		open(0);
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
		// With the site stopped, rebuilding from the same intent fails its load, so the error
		// dialog appears and its OK button finishes that activity.
		site.stop();
		DetailActivity failed = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		settle();
		assertNetworkErrorShown();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(failed.isFinishing());
	}
}
