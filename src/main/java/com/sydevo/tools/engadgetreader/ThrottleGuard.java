/*
 * Sets a flag for one second that callers check through isThrottled. A ThrottleReset posted on a
 * Handler clears the flag when the second is up.
 */
package com.sydevo.tools.engadgetreader;

import android.os.Handler;

class ThrottleGuard {
	boolean throttled = false;
	private Runnable resetTask = new ThrottleReset(this);
	
	public void startThrottle(){
		throttled = true;
		Handler h = new Handler();
		h.postDelayed(this.resetTask, 1000L);
	}
	
	public boolean isThrottled(){
		return throttled;
	}
}
