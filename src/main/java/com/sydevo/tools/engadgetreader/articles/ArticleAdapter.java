/*
 * Feeds article rows to a list and starts image downloads for rows whose picture is not yet on
 * disk. Each row uses a portrait or landscape layout, fills in the title, byline and a shortened
 * description, and shows either the stored image file or a loading placeholder. Downloads run as
 * ImageDownloadTask and are registered in the shared pendingTasks set, so an article is fetched at
 * most once at a time. When a download ends, the task calls notifyDataSetChanged, which runs
 * getView again; this time it finds the file.
 */
package com.sydevo.tools.engadgetreader.articles;

import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevo.tools.engadgetreader.MainActivity;
import com.sydevo.tools.engadgetreader.R;
import com.sydevo.tools.engadgetreader.util.FileUtils;
import com.sydevo.tools.engadgetreader.util.ImageCache;
import com.sydevo.tools.engadgetreader.tasks.ImageDownloadTask;
import com.sydevo.tools.engadgetreader.tasks.TaskSet;

import java.io.File;
import java.util.ArrayList;

public class ArticleAdapter extends BaseAdapter {

	private ArrayList articles = null;
	/**
	 * Static, so every adapter instance shares it. Membership is by article id, through
	 * ImageDownloadTask.equals.
	 */
	public static TaskSet pendingTasks = new TaskSet();
	private LayoutInflater inflater = null;
	private MainActivity activity = null;

	public ArticleAdapter(ArrayList articles, MainActivity context) {
		super();
		this.articles = articles;
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
	}

	/**
	 * Returns null when the list is null or holds a null entry at the position.
	 */
	private View getItemView(int position, View itemView, ViewGroup parent) {
		if (articles != null) {
			Article article = (Article) articles.get(position);
			boolean isLandscape = false;
			if (article != null) {
				if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isLandscape = true;
				} else {
					isLandscape = false;
				}
				// A recycled row is kept only if its layout matches the current orientation, which
				// is read from whether it contains the key_landscape view. Otherwise a fresh row
				// is inflated.
				if (itemView != null) {
					View keyObj = itemView.findViewById(R.id.key_landscape);
					if (isLandscape && keyObj == null || !isLandscape && keyObj != null) {
						itemView = null;
					}
				}
				if (itemView == null) {
					itemView = inflater.inflate(isLandscape ? R.layout.listitem_layout_landscape : R.layout.listitem_layout, null);
				}
				if (itemView != null) {
					TextView titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
					TextView byLineTextView = (TextView) itemView.findViewById(R.id.byLineTextView);
					TextView descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
					if (titleTextView != null) {
						titleTextView.setText(article.getTitle());
					}
					if (byLineTextView != null) {
						byLineTextView.setText(article.getByline());
					}
					if (descriptionTextView != null) {
						String descString = article.getDescription();
						// Keeps the first 100 characters and appends six dots, so a 150-character
						// text is shown as 106 characters.
						if (descString.length() > 100) {
							descString = descString.substring(0, 100) + "......";
						}
						descriptionTextView.setText(descString);
					}
					ImageView illustrationImageView = (ImageView) itemView.findViewById(R.id.illustrationImageView);
					if (illustrationImageView != null) {
						// The file name comes from the image URL, so the existence check tells
						// whether a download has already finished.
						String imageFileName = FileUtils.toFileName(article.getImageUrl());
						File file = activity.getFileStreamPath(imageFileName);
						if (file.exists()) {
							illustrationImageView.setImageURI(Uri.fromFile(file));
							// Writes to the store only when the recorded name differs, so
							// redrawing a row does not repeat the update. Store failures are
							// printed and ignored.
							if (!imageFileName.equals(article.getLocalFileName())) {
								article.setLocalFileName(imageFileName);
								ImageCache store = MainActivity.getInstance().getArticleStore();
								if (store != null) {
									try {
										store.updateImage(article.getId(), imageFileName);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							illustrationImageView.setImageResource(R.drawable.img_loading);
							ImageCache store = null;
							if (activity != null) {
								store = activity.getArticleStore();
							}
							ImageRequest request = new ImageRequest(this, article, store);
							ImageDownloadTask newTask = new ImageDownloadTask(request);
							// A task for an article that is already downloading equals the pending
							// one, so it is dropped without running.
							if (!pendingTasks.containsTask(newTask)) {
								pendingTasks.addTask(newTask);
								newTask.execute();
							}
						}
					}
				}
				return itemView;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		if (articles != null) {
			return articles.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int index) {
		if (articles != null) {
			return articles.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int index) {
		// Always 0; rows are identified only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		try {
			returnView = getItemView(position, convertView, parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnView;
	}

}
