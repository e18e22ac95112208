package com.sydevo.tools.engadgetreader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevo.tools.engadgetreader.articles.Article;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.NewsSite;

/**
 * Runs the app on Robolectric against the news-site stand-in. AsyncTasks wait in a queue until the
 * test runs them, in order, so each step of a job can be seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	final Deque<Runnable> background = new ArrayDeque<>();
	NewsSite site;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void startSite() throws IOException {
		site = NewsSite.start();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/** Runs the tasks queued so far, then the main looper. */
	void step() {
		List<Runnable> queued = new ArrayList<>(background);
		background.clear();
		queued.forEach(Runnable::run);
		shadowOf(getMainLooper()).idle();
	}

	/** Steps until no task is left; tasks that keep coming fail the test. */
	void settle() {
		for (int steps = 0; steps < 50; steps++) {
			step();
			if (background.isEmpty()) {
				return;
			}
		}
		fail("background tasks keep coming");
	}

	/** Starts MainActivity as the launcher does and lets its loads finish. */
	void launch() {
		start();
		settle();
	}

	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	ListView list() {
		return main.findViewById(R.id.listView);
	}

	View row(int index) {
		return list().getChildAt(index);
	}

	Article item(int index) {
		return (Article) list().getItemAtPosition(index);
	}

	/** The store's rows from the given offset on. */
	@SuppressWarnings("unchecked")
	List<Article> stored(int start) {
		return main.getArticleStore().queryArticles(start, 100);
	}

	/** Puts a row in the store that the site does not list. */
	void storeStaleRow() {
		Article stale = new Article();
		stale.setId("stale");
		main.getArticleStore().insertArticle(stale);
	}

	/** The latest dialog is the network error. */
	void assertNetworkErrorShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ERROR), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.NETWORK_ERROR), shadowOf(dialog).getMessage().toString());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int pixel(View row) {
		ImageView picture = row.findViewById(R.id.illustrationImageView);
		return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0);
	}

	int colour(int post) {
		return 0xFF000000 | site.posts.get(post).picture;
	}

	/** The text of a post as the site's page reads. */
	String postText(int post) {
		return Jsoup.parse(site.posts.get(post).text).text();
	}

	/** A press and release of Back, as the key dispatcher sends them. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
