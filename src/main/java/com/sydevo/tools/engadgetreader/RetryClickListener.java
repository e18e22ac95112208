/*
 * Handles the detail error dialog's button by closing the detail activity, if the task still holds
 * one.
 */
package com.sydevo.tools.engadgetreader;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final DetailLoadTask task;
	
	RetryClickListener(DetailLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(task.activity != null){
			task.activity.finish();
		}
		
	}
}
