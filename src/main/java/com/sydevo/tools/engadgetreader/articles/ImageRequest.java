/*
 * Bundles the adapter, article and store that an image download needs, so the task can update the
 * store and redraw the list when it finishes. The store may be null.
 */
package com.sydevo.tools.engadgetreader.articles;

import com.sydevo.tools.engadgetreader.util.ImageCache;

public class ImageRequest {

	private ImageCache store = null;
	private ArticleAdapter adapter = null;
	private Article article = null;

	public ImageRequest(ArticleAdapter adapter, Article article, ImageCache store) {
		this.adapter = adapter;
		this.article = article;
		this.store = store;
	}

	public Article getArticle() {
		return article;
	}

	public ImageCache getStore() {
		return store;
	}

	public ArticleAdapter getAdapter() {
		return adapter;
	}

}
