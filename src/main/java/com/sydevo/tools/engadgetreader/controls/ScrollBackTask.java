/*
 * Background animation that moves the header up 20 px every 10 ms until it reaches the hidden
 * margin, then sets state 3.
 */
package com.sydevo.tools.engadgetreader.controls;

import android.os.AsyncTask;

class ScrollBackTask extends AsyncTask<Void, Integer, Integer> {

	final RefreshableView view;

	ScrollBackTask(RefreshableView view) {
		this.view = view;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int topMargin = view.headerParams.topMargin;
		while (true) {
			topMargin = topMargin - 20;
			// Clamps the overshoot: starting at 30 with a margin of -120, it shows 10, -10 … -110
			// and then ends exactly at -120.
			if (topMargin <= view.hiddenMargin) {
				topMargin = view.hiddenMargin;
				break;
			}
			publishProgress(topMargin);
			view.pause(10);
		}
		return topMargin;
	}

	@Override
	protected void onProgressUpdate(Integer... topMargin) {
		view.headerParams.topMargin = topMargin[0];
		view.header.setLayoutParams(view.headerParams);
	}

	@Override
	protected void onPostExecute(Integer topMargin) {
		view.headerParams.topMargin = topMargin;
		view.header.setLayoutParams(view.headerParams);
		view.state = 3;
	}

}
