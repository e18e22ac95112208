/*
 * Hosts the paged article list, the ad banner and the article store, and launches DetailActivity
 * for a chosen article. onCreate records itself in the static instance and opens the ImageCache
 * store. It then installs the ad, the pull-to-refresh listener and the list footer, and loads page
 * 0 with an ArticleLoadTask. Paging keeps currentPage and pendingPage: each move saves the old
 * page in pendingPage first, so restorePage can roll back. Back goes through ThrottleGuard, which
 * turns a second press made while the guard is throttled into process exit.
 */
package com.sydevo.tools.engadgetreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.sydevo.tools.engadgetreader.articles.Article;
import com.sydevo.tools.engadgetreader.controls.RefreshableView;
import com.sydevo.tools.engadgetreader.tasks.AdBannerView;
import com.sydevo.tools.engadgetreader.tasks.AdLoadTask;
import com.sydevo.tools.engadgetreader.util.FileUtils;
import com.sydevo.tools.engadgetreader.util.ImageCache;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Set in onCreate and never cleared here, so it refers to the most recently created instance;
	 * it is null before the first onCreate.
	 */
	public static MainActivity instance = null;
	public static MainActivity getInstance() { // Singleton hack
		return instance;
	}

	// Handles the footer controls
	private Button footerPrevButton = null;

	RefreshableView refreshableView = null;

	// Set up the database to store article info
	private ImageCache articleStore = null;

	/**
	 * Paging state: the current page and the one shown before it
	 */
	int currentPage = -1;
	/**
	 * pendingPage holds the page shown before the last move, for restorePage; -1 means none is
	 * recorded. currentPage stays -1 until onCreate sets it to 0.
	 */
	private int pendingPage = -1;
	/**
	 * Resets paging to page 0 and clears pendingPage, then starts a task with false as its flag,
	 * the same flag the refresh button passes.
	 */
	final void reloadFirstPage() {
		pendingPage = -1;
		currentPage = 0;
		new ArticleLoadTask(this, false).execute();
	}
	/**
	 * Does nothing on page 0. Example: on page 3 it records 3 as pendingPage, moves to 2 and
	 * starts the load.
	 */
	final void loadPreviousPage() {
		if (currentPage > 0) {
			pendingPage = currentPage;
			--currentPage;
			new ArticleLoadTask(this, true).execute();
		}
	}

	/**
	 * Handle back navigation
	 * 
	 * - give a prompt on the first hit
	 * 
	 * - terminate on a second hit while the guard is active
	 */
	private ThrottleGuard backPressGuard = new ThrottleGuard();
	/**
	 * The first press shows the exit prompt and starts the guard; a press while isThrottled() is
	 * true ends the process with System.exit instead of finishing the activity.
	 */
	private void handleBackPress() {
		if (backPressGuard.isThrottled()) {
			System.exit(0);
		} else {    			    				
			Toast msg = Toast.makeText(getApplicationContext(), R.string.CONTENT_EXIT, 1000);	
			msg.show();
			backPressGuard.startThrottle();
		}		
	}
	
	/**
	 * Shows the progress bar and hides the layout while loading.
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
		View progressView = findViewById(R.id.progressBar);
		if (layout != null && progressView != null) {
			layout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}		
		
		// The footer Previous button shows only past page 0: page 0 hides it, page 1 shows it.
		// footerPrevButton is assigned in onCreate when the footer is built, so this depends on
		// that having run.
		if (currentPage > 0) {
			footerPrevButton.setVisibility(View.VISIBLE);	    							
		} else {
			footerPrevButton.setVisibility(View.GONE);	    						
		}
	}
	
	public ImageCache getArticleStore() {
		return articleStore;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Rolls currentPage back to pendingPage, but only while a page is recorded there. Example: Next
	 * from page 2 sets pendingPage 2 and currentPage 3, and restorePage returns to 2; Previous from
	 * page 1 returns to 1.
	 */
	public void restorePage() {
		if (pendingPage >= 0) {
			currentPage = pendingPage;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch (id) {
		case R.id.select:
		case R.id.refresh:
			// select and refresh reload without touching the page counters; the flag passed is
			// false only for refresh.
			new ArticleLoadTask(this, (id != R.id.refresh)).execute();
			break;

		case R.id.next:
		case R.id.nextButton:
			// The old page is saved before incrementing so restorePage can return to it; e.g. from
			// page 0, pendingPage becomes 0 and currentPage 1.
			pendingPage = currentPage;
			++currentPage;
			new ArticleLoadTask(this, true).execute();
			break;

		case R.id.prev:
		case R.id.prevButton:
			// Page 0 shows a toast instead; loadPreviousPage repeats the same check.
			if (currentPage > 0) {
				loadPreviousPage();
			} else {
				Toast.makeText(this, R.string.FIRST_ALREADY,1000).show();
			}
			break;
			
		case R.id.delete:
			// Closes the store and opens a new one with the flag true, a value onCreate passes
			// only when the database does not exist yet.
			articleStore.close();
			articleStore = new ImageCache(this,	ImageCache.DB_NAME,	true);
			break;
		}
	}

	/**
	 * Reload the ad after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A fresh AdRequest is issued on each configuration change this activity handles itself;
		// failures are printed and ignored.
		if (adView!= null) {
			try {
				adView.loadAd(new AdRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private AdBannerView adView = null;

	/**
	 * Set up the UI and start loading articles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Save the main activity for later reference
		instance = this;

		// Initialize the file access 
		FileUtils.setContext(this);
		
		// The last argument is true only when no database named DB_NAME exists yet, such as on
		// first start.
		articleStore = new ImageCache(this, ImageCache.DB_NAME,
				!ImageCache.databaseExists(this, ImageCache.DB_NAME));

		// UI set up
		setContentView(R.layout.activity_main);

		// Activate the ad layer: create the adView.
		adView = new AdBannerView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");
		((LinearLayout) findViewById(R.id.adLayout)).addView(adView);

		// Initiate a generic request.
		AdRequest adRequest = new AdRequest();		
		// Load the adView with the ad request.
		adView.loadAd(adRequest);

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		// The handler wraps this activity and goes to the RefreshListener; the listener is
		// registered only if the refreshable view is present in the layout.
		ActivityHandler handler = new ActivityHandler(this);
		if (refreshableView != null) {
			refreshableView.setRefreshListener(new RefreshListener(this,
					handler), 0);
		}

		// Set up articles in the list
		ListView listView = (ListView) findViewById(R.id.listView);
		if (listView != null) {
			// Install the click handler directly
			listView.setOnItemClickListener(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footer = inflater.inflate(R.layout.footer, null, false);
			if (footer != null) {
				listView.addFooterView(footer);

				// The Previous button lives inside the inflated footer, so it is looked up there;
				// setLoading relies on this field.
				footerPrevButton = (Button) footer.findViewById(R.id.prevButton);
				if (footerPrevButton != null) {
					footerPrevButton.setOnClickListener(this);
				}

				// The Next button is looked up in the activity's layout, not the footer, and only
				// once a footer was inflated.
				Button nextButton = (Button) findViewById(R.id.nextButton);
				if (nextButton != null) {
					nextButton.setOnClickListener(this);
				}
			}
		}

		// Paging starts at 0, so setLoading hides the Previous button for the first load.
		currentPage = 0;
		new ArticleLoadTask(this, true).execute();
	    // Async task to load Ads
	    new AdLoadTask(this).execute();
	}

	/**
	 * Closes the article store that onCreate opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		articleStore.close();
	}

	/**
	 * Inflate the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Honor the click event and pass over details of the selection.
	 */
	@Override
	public void onItemClick(AdapterView adapter, View view, int position,
			long id) {
		// The five entries are positional: DetailActivity reads indices 0 and 3 for loading, 2 as
		// the local file name and 4 as the image URL, so this order must match those indices. A
		// null item starts nothing.
		Intent detailIntent = new Intent(this, DetailActivity.class);
		Article selected = (Article) adapter.getItemAtPosition(position);
		if (selected != null) {
			ArrayList<String> details = new ArrayList<String>();
			details.add(selected.getId());
			details.add(selected.getTitle());
			details.add(selected.getLocalFileName());
			details.add(selected.getDescription());
			details.add(selected.getImageUrl());
			detailIntent.putStringArrayListExtra(DetailActivity.extraKey,
					details);
			startActivity(detailIntent);
		}
	}

	/**
	 * Handle changes to the underlying GUI selection
	 */
	@Override
	public void onItemSelected(AdapterView adapter, View view, int position,
			long id) {
		Intent detailIntent = new Intent(this, DetailActivity.class);
		Article selected = (Article) adapter.getSelectedItem();
		if (selected != null) {
			ArrayList<String> details = new ArrayList<String>();
			details.add(selected.getId());
			details.add(selected.getTitle());
			details.add(selected.getLocalFileName());
			detailIntent.putStringArrayListExtra(DetailActivity.extraKey,
					details);
			startActivity(detailIntent);
		}
	}

	/**
	 * Ignored.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

	/**
	 * The back key asks for confirmation before exiting.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {				
	    // Back is always consumed here, so the default finish never runs; exit goes only through
	    // handleBackPress.
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	handleBackPress();
	        return true;
	    }	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * React to the action bar selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_clean:
			// Detaches the list adapter, replaces the store with one opened with the flag true,
			// and deletes every file in the app's private files directory; the first failure skips
			// the remaining steps and is only printed.
			try {
				ListView listView = (ListView) findViewById(R.id.listView);
				if (listView != null) {
					listView.setAdapter(null);
				}
				// Protect the database pointer as a rule of thumb
				if (articleStore != null) {
					articleStore.close();					
				}
				articleStore = new ImageCache(this,
						ImageCache.DB_NAME, true);
				// Clean up internal files
				for (String file: fileList()) {
					deleteFile(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_refresh:
			// Refresh restarts paging from page 0 rather than reloading the current page.
			reloadFirstPage();
			break;
		case R.id.action_exit:
			System.exit(0);
		}
		// Every item, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
}
