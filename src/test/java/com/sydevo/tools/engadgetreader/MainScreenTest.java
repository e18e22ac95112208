/*
 * Drives MainActivity through paging, pull to refresh, the menu, Back, picture downloads, layouts
 * and banners against NewsSite. Tests use AppTestCase's queue to stop between task rounds: start
 * plus one step shows rows before pictures arrive, launch runs everything. With 15 posts a page,
 * the list's last position is the row holding the paging buttons, so full counts read 15 + 1.
 */
package com.sydevo.tools.engadgetreader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.sydevo.tools.engadgetreader.articles.ArticleAdapter;
import com.sydevo.tools.engadgetreader.tasks.AdBannerView;
import com.sydevo.tools.engadgetreader.tasks.AdLoadTask;
import com.sydevo.tools.engadgetreader.util.FileUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

	@Test
	public void firstStartListsTheFrontPageAndStoresIt() {
		start();
		// One step runs only the first round of tasks, the list load; picture downloads stay
		// queued.
		step();
		View row = row(0);
		assertEquals(site.posts.get(0).title, text(row, R.id.titleTextView));
		assertEquals(site.posts.get(0).byline, text(row, R.id.byLineTextView));
		String description = text(row, R.id.descriptionTextView);
		assertEquals(postText(0).substring(0, 40), description.substring(0, 40));
		// 106 is 100 characters of post text followed by the six dots.
		assertEquals(106, description.length());
		assertTrue(description.endsWith("......"));
		// Before settle the picture downloads have not run, so the row shows the grey 0xFFCCCCCC.
		assertEquals(0xFFCCCCCC, pixel(row));
		settle();
		// colour adds full alpha to the post's RGB, as the decoded PNG is opaque.
		assertEquals(colour(0), pixel(row(0)));
		assertEquals(15, stored(0).size());
		assertEquals(item(14).getId(), stored(0).get(14).getId());
	}

	@Test
	public void secondStartShowsTheStoredRowsWithoutTheSite() {
		launch();
		controller.pause().stop().destroy();
		// The second launch has no site to reach; the rows come from the store and no error dialog
		// is shown.
		site.stop();
		launch();
		assertEquals(site.posts.get(0).title, text(row(0), R.id.titleTextView));
		assertEquals(15 + 1, list().getCount());
		assertEquals(colour(0), pixel(row(0)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private View previous() {
		ListView list = list();
		// The paging row is built fresh through the adapter because the last position may not be
		// among the laid-out children.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.prevButton);
	}

	@Test
	public void nextAndPreviousPageThroughTheSite() {
		launch();
		assertEquals(View.GONE, previous().getVisibility());
		main.findViewById(R.id.nextButton).performClick();
		settle();
		assertEquals(1, main.getCurrentPage());
		assertEquals(site.posts.get(15).title, item(0).getTitle());
		// Page 1 holds posts 15 to 19, five rows plus the paging row.
		assertEquals(5 + 1, list().getCount());
		// Page 1's rows are stored after page 0's, so offset 15 is its first row.
		assertEquals(item(0).getId(), stored(15).get(0).getId());
		assertEquals(View.VISIBLE, previous().getVisibility());
		previous().performClick();
		settle();
		assertEquals(0, main.getCurrentPage());
		assertEquals(site.posts.get(0).title, item(0).getTitle());
		assertEquals(View.GONE, previous().getVisibility());
		// Previous on page 0 stays there and only shows the FIRST_ALREADY toast.
		previous().performClick();
		settle();
		assertEquals(0, main.getCurrentPage());
		assertEquals(main.getString(R.string.FIRST_ALREADY), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedLoadShowsTheErrorAndRollsThePageBack() {
		launch();
		site.stop();
		main.findViewById(R.id.nextButton).performClick();
		settle();
		// A failed next load puts the page number back to 0 and leaves page 0's rows listed.
		assertEquals(0, main.getCurrentPage());
		assertNetworkErrorShown();
		assertEquals(site.posts.get(0).title, item(0).getTitle());
	}

	private void drag(int action, int distance) {
		// The y coordinate is 100 plus distance, so distances are offsets from the point pressed.
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 100 + distance, 0));
	}

	/** Pulls the list down past the header's height and lets go. */
	private void pull() {
		TextView description = main.findViewById(R.id.description);
		drag(MotionEvent.ACTION_DOWN, 0);
		drag(MotionEvent.ACTION_MOVE, 100);
		assertEquals(main.getString(R.string.pull_to_refresh), description.getText().toString());
		// At 100 the header shows pull_to_refresh with its arrow; at 420 it shows
		// release_to_refresh.
		assertEquals(View.VISIBLE, main.findViewById(R.id.arrow).getVisibility());
		drag(MotionEvent.ACTION_MOVE, 400);
		drag(MotionEvent.ACTION_MOVE, 420);
		assertEquals(main.getString(R.string.release_to_refresh), description.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
		drag(MotionEvent.ACTION_UP, 420);
		settle();
	}

	@Test
	public void pullingTheListLoadsThePreviousPageOrReloadsTheFirst() {
		launch();
		main.findViewById(R.id.nextButton).performClick();
		settle();
		pull();
		// Pulling on page 1 goes back to page 0.
		assertEquals(0, main.getCurrentPage());
		assertEquals(site.posts.get(0).title, item(0).getTitle());
		storeStaleRow();
		pull();
		// Pulling on page 0 reloads it and replaces the store, so the stale row is gone and 15
		// remain.
		assertEquals(15, stored(0).size());
		assertEquals(main.getString(R.string.updated_just_now),
				((TextView) main.findViewById(R.id.updated_at)).getText().toString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("updated_at0"));
	}

	@Test
	public void refreshFromTheMenuReplacesTheStoreAndDeletesStrayFiles() throws Exception {
		launch();
		storeStaleRow();
		// A file no stored row names, to show refresh removes such files while keeping pictures
		// still in use.
		main.openFileOutput("stray.png", 0).close();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		settle();
		List<String> files = Arrays.asList(main.fileList());
		assertFalse(files.contains("stray.png"));
		assertTrue(files.contains(FileUtils.toFileName(item(0).getImageUrl())));
		assertEquals(15, stored(0).size());
		assertEquals(item(0).getId(), stored(0).get(0).getId());
	}

	@Test
	public void cleaningTheCacheEmptiesTheListTheStoreAndTheFiles() {
		launch();
		shadowOf(main).clickMenuItem(R.id.action_clean);
		// Cleaning detaches the list adapter inside the header wrapper, empties the store and
		// deletes every file.
		assertNull(((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter());
		assertTrue(stored(0).isEmpty());
		assertEquals(0, main.fileList().length);
	}

	@Test
	public void backAsksOnceBeforeExitingUntilASecondHasPassed() {
		launch();
		back(main);
		assertEquals(main.getString(R.string.CONTENT_EXIT), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After a second the guard has expired, so the next Back shows the toast again instead of
		// exiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void picturesAreDownloadedOnceAnArticleAndRecorded() {
		start();
		step();
		// The queue now holds only the picture downloads started by the first layout.
		int downloads = background.size();
		assertTrue(downloads > 0);
		list().getAdapter().getView(0, null, list());
		// Building row 0 again adds no task, so a picture already pending is not queued twice.
		assertEquals(downloads, background.size());
		settle();
		String name = FileUtils.toFileName(item(0).getImageUrl());
		assertTrue(main.getFileStreamPath(name).exists());
		// No ".tmp" name remains once downloads finish, and the store records each picture's file
		// name.
		assertFalse(Arrays.toString(main.fileList()).contains(".tmp"));
		assertEquals(name, stored(0).get(0).getLocalFileName());
		assertTrue(ArticleAdapter.pendingTasks.isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeRowsUseTheLandscapeLayout() {
		launch();
		assertNotNull(row(0).findViewById(R.id.key_landscape));
	}

	@Test
	public void bannersArePlacedAndKeptThroughARotation() {
		launch();
		LinearLayout adLayout = main.findViewById(R.id.adLayout);
		LinearLayout mainLayout = main.findViewById(R.id.mainLayout);
		View banner = adLayout.getChildAt(0);
		assertTrue(banner instanceof AdBannerView);
		ViewGroup top = (ViewGroup) mainLayout.getChildAt(0);
		assertNotSame(adLayout, top);
		assertTrue(top.getChildAt(0) instanceof AdBannerView);
		assertTrue(list().getHeight() > 0);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The activity is not recreated on rotation, and the banner stays the same view in
		// adLayout.
		assertSame(main, controller.get());
		assertSame(banner, adLayout.getChildAt(0));
	}

	@Test
	public void anAdLoadTaskStopsWhenAdLayoutHoldsItsBanner() {
		launch();
		LinearLayout mainLayout = main.findViewById(R.id.mainLayout);
		// The unit id is read from the top banner so the added one matches it.
		String unitId = ((AdBannerView) ((ViewGroup) mainLayout.getChildAt(0)).getChildAt(0)).getUnitId();
		((LinearLayout) main.findViewById(R.id.adLayout)).addView(new AdBannerView(main, AdSize.BANNER, unitId));
		int children = mainLayout.getChildCount();
		AdLoadTask task = new AdLoadTask(main);
		task.execute();
		settle();
		// With a banner already in adLayout the task cancels itself and adds nothing to
		// mainLayout.
		assertTrue(task.isCancelled());
		assertEquals(children, mainLayout.getChildCount());
	}

	@Test
	public void descriptionsBreakBeforeTheViaAndSourceMarkers() {
		launch();
		String via = main.getString(R.string.jingyou), source = main.getString(R.string.refsouce);
		// The description gains two line breaks before the jingyou string and one before the
		// refsouce string.
		assertEquals(postText(0).replace(via, "\n\n" + via).replace(source, "\n" + source), item(0).getDescription());
	}
}
