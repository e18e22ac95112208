/*
 * Clears the owning ThrottleGuard's flag when the delayed Handler post runs.
 */
package com.sydevo.tools.engadgetreader;

class ThrottleReset implements Runnable {
	final ThrottleGuard owner;
	
	ThrottleReset(ThrottleGuard owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.throttled = false;
	}
}
