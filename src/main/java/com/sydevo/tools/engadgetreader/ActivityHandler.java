/*
 * Turns any message into a page load on MainActivity. Page 0 or below reloads the first page, and
 * any later page loads the previous one.
 */
package com.sydevo.tools.engadgetreader;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {
	final MainActivity activity;

	ActivityHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if(this.activity.currentPage <= 0){
			this.activity.reloadFirstPage();
		}
		else{
			this.activity.loadPreviousPage();
		}
	}
}
