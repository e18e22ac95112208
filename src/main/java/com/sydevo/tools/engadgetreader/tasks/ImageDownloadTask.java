/*
 * Downloads one article's image in the background, records the file in the image store and redraws
 * the list when done. ArticleAdapter creates one task per missing image and keeps it in
 * pendingTasks. Two tasks are equal when their articles share an id, which lets that set skip
 * duplicate downloads. The task removes itself from the set when it finishes or is cancelled.
 */
package com.sydevo.tools.engadgetreader.tasks;

import android.os.AsyncTask;

import com.sydevo.tools.engadgetreader.MainActivity;
import com.sydevo.tools.engadgetreader.util.FileUtils;
import com.sydevo.tools.engadgetreader.articles.Article;
import com.sydevo.tools.engadgetreader.articles.ArticleAdapter;
import com.sydevo.tools.engadgetreader.articles.ImageRequest;

import java.io.File;

public class ImageDownloadTask extends AsyncTask<Object, Object, ImageRequest> {

	private ImageRequest request = null;

	public ImageDownloadTask(ImageRequest request) {
		this.request = request;
	}

	protected ImageRequest downloadInBackground(Object... params) {
		if (request != null) {
			try {
				String localFileName = FileUtils.downloadImage(request.getArticle().getImageUrl());
				if (localFileName != null && localFileName.length() > 0) {
					request.getArticle().setLocalFileName(localFileName);
					File file = MainActivity.getInstance().getFileStreamPath(localFileName);
					if (file.exists()) {
						String newFileFullPath = file.getAbsolutePath();
						// Drops the last four characters of the path, so a file ending in
						// "img.tmp" becomes "img". The store receives the full renamed path only
						// if the rename succeeds.
						newFileFullPath = newFileFullPath.substring(0, newFileFullPath.length() - 4);
						if (file.renameTo(new File(newFileFullPath))) {
							request.getStore().updateImage(request.getArticle().getId(), newFileFullPath);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return request;
	}

	protected void applyResult(ImageRequest request) {
		super.onPostExecute(request);
		if (request != null) {
			// Redrawing makes the adapter check for the file again and show it.
			request.getAdapter().notifyDataSetChanged();
			ArticleAdapter.pendingTasks.removeTask(this);
		}
	}

	@Override
	protected ImageRequest doInBackground(Object... params) {
		return downloadInBackground(params);
	}

	@Override
	public boolean equals(Object o) {
		ImageDownloadTask target = (ImageDownloadTask) o;
		if (target != null) {
			if (target.request != null && this.request != null) {
				Article articleTarget = target.request.getArticle();
				Article article = this.request.getArticle();
				if (article != null && articleTarget != null) {
					return article.getId().equals(articleTarget.getId());
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.request != null) {
			Article article = this.request.getArticle();
			if (article != null) {
				return article.getId().hashCode();
			}
		}
		return 0;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.request != null) {
			ArticleAdapter.pendingTasks.removeTask(this);
		}
	}

	@Override
	protected void onPostExecute(ImageRequest request) {
		applyResult(request);
	}

}
