/*
 * Stand-in for the ad SDK's banner size (com.google.ads): only the size the app uses, in dp.
 */
package com.google.ads;

public class AdSize {

	/** The standard 320 x 50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
