/*
 * Checks single rules: ImageCache's rows, picture file names, ThrottleGuard's one-second hold, and
 * ArticleParser's edge cases. Only the parser test launches the app, so NewsSite serves it.
 */
package com.sydevo.tools.engadgetreader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.SQLException;

import com.sydevo.tools.engadgetreader.articles.Article;
import com.sydevo.tools.engadgetreader.util.ArticleParser;
import com.sydevo.tools.engadgetreader.util.FileUtils;
import com.sydevo.tools.engadgetreader.util.ImageCache;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestCase {

	private static Article article(String id) {
		Article article = new Article();
		article.setId(id);
		article.setTitle("title " + id);
		article.setByline("byline " + id);
		article.setDescription("description " + id);
		article.setImageUrl("image " + id);
		article.setLink("link " + id);
		article.setThumbnailUrl("thumbnail " + id);
		return article;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theStoreKeepsItsRowsInOrderAndChangesOnlyTheMatchingOne() {
		ImageCache store = new ImageCache(RuntimeEnvironment.getApplication(), ImageCache.DB_NAME, true);
		// Inserted out of id order; the query below returns them in insertion order, not sorted.
		for (String id : new String[] {"b", "a", "c"}) {
			store.insertArticle(article(id));
		}
		Article twin = article("a");
		twin.setTitle("twin");
		try {
			// A second row with id "a" throws SQLException, so ids are unique and the twin's title
			// is never stored.
			store.insertArticle(twin);
			fail();
		} catch (SQLException expected) {
		}
		store.updateImage("a", "a.png");
		List<Article> rows = store.queryArticles(0, 10);
		assertEquals("[b, a, c]", rows.toString());
		Article a = rows.get(1), stored = article("a");
		// Every field of "a" comes back as inserted, plus the local name set by updateImage.
		assertEquals(stored.getTitle() + stored.getByline() + stored.getDescription() + stored.getImageUrl()
				+ stored.getLink() + stored.getThumbnailUrl() + "a.png",
				a.getTitle() + a.getByline() + a.getDescription() + a.getImageUrl() + a.getLink()
						+ a.getThumbnailUrl() + a.getLocalFileName());
		// A row never given a picture reads back an empty local name, not null.
		assertEquals("", rows.get(0).getLocalFileName());
		// Offset 3 with three rows gives an empty list.
		assertTrue(store.queryArticles(3, 10).isEmpty());
		store.clearArticles();
		assertTrue(store.queryArticles(0, 10).isEmpty());
	}

	@Test
	public void pictureFilesAreNamedAfterTheSha1OfTheirUrl() {
		// The name is the URL's lowercase hex SHA-1 digest followed by ".png".
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d.png", FileUtils.toFileName("abc"));
	}

	@Test
	public void theBackGuardHoldsForOneSecond() {
		ThrottleGuard guard = new ThrottleGuard();
		guard.startThrottle();
		// At 999 ms the guard still holds; one more millisecond reaches a full second and it lets
		// go.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(guard.isThrottled());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(guard.isThrottled());
	}

	@Test
	public void theParserSkipsPostsWithoutIdAndFallsBackToTheShortText() throws Exception {
		launch();
		String uncommented = item(2).getId(), response = main.getString(R.string.READER_RESPONSE);
		assertTrue(site.posts.get(2).comments.isEmpty());
		// A post's own page has a plain heading with no link, so no article is listed from it.
		assertTrue(ArticleParser.fetchArticleList(uncommented).isEmpty());
		String html = ArticleParser.fetchDetailHtml(uncommented, "short text").toString();
		assertTrue(html.contains(postText(2).substring(0, 20)));
		// A post with no comments gets no READER_RESPONSE heading.
		assertFalse(html.contains(response));
		// Swapping the post path for page/9/ points at a list page past the last one, which holds
		// no post, so the short text is used.
		String pastTheLast = uncommented.replace(site.posts.get(2).path, "page/9/");
		html = ArticleParser.fetchDetailHtml(pastTheLast, "short text").toString();
		assertTrue(html.contains("short text"));
	}
}
