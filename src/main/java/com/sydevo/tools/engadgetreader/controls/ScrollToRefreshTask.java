/*
 * Background animation that moves the header up in 20 px steps to margin 0, then enters the
 * refreshing state and calls the listener.
 */
package com.sydevo.tools.engadgetreader.controls;

import android.os.AsyncTask;

class ScrollToRefreshTask extends AsyncTask<Void, Integer, Void> {

	final RefreshableView view;

	ScrollToRefreshTask(RefreshableView view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		int topMargin = view.headerParams.topMargin;
		while (true) {
			topMargin = topMargin - 20;
			if (topMargin <= 0) {
				break;
			}
			publishProgress(topMargin);
			view.pause(10);
		}
		view.state = 2;
		publishProgress(0);
		// The listener runs on this background thread, not on the UI thread.
		if (view.refreshListener != null) {
			view.refreshListener.onRefresh();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... topMargin) {
		view.updateHeader();
		view.headerParams.topMargin = topMargin[0];
		view.header.setLayoutParams(view.headerParams);
	}

}
