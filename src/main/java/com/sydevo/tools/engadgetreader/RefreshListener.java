/*
 * On pull-to-refresh, queues an empty message for the handler to load a page. It then marks the
 * refreshable view complete without waiting for that load.
 */
package com.sydevo.tools.engadgetreader;

import android.os.Handler;

import com.sydevo.tools.engadgetreader.controls.OnRefreshListener;

class RefreshListener implements OnRefreshListener {
	final MainActivity activity;
	final Handler handler;

	RefreshListener(MainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(0);
		this.activity.refreshableView.finishRefresh();
	}
}
