/*
 * Stand-in for the ad SDK's banner view (com.google.ads), which no registry here serves. No ad
 * service is reached: the view is a plain placeholder box of its AdSize, so the banner's place is
 * seen and the rest of the layout keeps its room.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize size;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		setBackgroundColor(0xFFB0BEC5);
	}

	/**
	 * There is no ad service to ask: the placeholder is redrawn as it is.
	 */
	public void loadAd(AdRequest request) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(size.width * density), widthMeasureSpec),
				resolveSize(Math.round(size.height * density), heightMeasureSpec));
	}
}
