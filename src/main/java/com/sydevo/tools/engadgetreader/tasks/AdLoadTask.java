/*
 * Adds one banner ad at the top of the activity's main layout. onPreExecute cancels the task when
 * the ad layout already holds an AdBannerView with the same unit id. The background step does no
 * work. onPostExecute builds the banner inside a new vertical container and requests an ad.
 */
package com.sydevo.tools.engadgetreader.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.sydevo.tools.engadgetreader.MainActivity;
import com.sydevo.tools.engadgetreader.R;

import java.math.BigInteger;

public class AdLoadTask extends AsyncTask<Void, Void, MainActivity> {

	// placeholder: the ad unit id, stored as a decimal number and used in hex
	private BigInteger unitIdHash = new BigInteger("000000000000000000");
	private MainActivity activity = null;

	public AdLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null; insertAdView does not use the result.
	 */
	protected MainActivity loadInBackground(Void... params) {
		return null;
	}

	protected void insertAdView(MainActivity result) {
		super.onPostExecute(result);
		// Guard that keeps a cancelled task from adding a banner.
		if (this.isCancelled())
			return;
		// The unit id is the lower-case base-16 text of the stored number; onPreExecute compares
		// against the same form.
		String unitId = unitIdHash.toString(16).toLowerCase();
		if (activity != null) {
			LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
			if (mainLayout != null) {
				AdBannerView adView = new AdBannerView(activity, AdSize.BANNER, unitId);
				if (adView != null) {
					LinearLayout adViewContainerLayout = new LinearLayout(activity);
					adViewContainerLayout.setOrientation(LinearLayout.VERTICAL);
					adViewContainerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Index 0 puts the container above the layout's existing children.
					mainLayout.addView(adViewContainerLayout, 0);
					adViewContainerLayout.addView(adView);
					AdRequest adRequest = new AdRequest();
					adView.loadAd(adRequest);
				}
			} else {
				System.exit(0);
			}
		}
	}

	@Override
	protected MainActivity doInBackground(Void... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(MainActivity result) {
		insertAdView(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null) {
			LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
			if (adLayout != null) {
				// Stops at the first matching banner; children of other types are skipped.
				for (int i = 0; i < adLayout.getChildCount(); i++) {
					View child = adLayout.getChildAt(i);
					if (child instanceof AdBannerView) {
						AdBannerView ad = (AdBannerView) child;
						if (ad.getUnitId().equals(unitIdHash.toString(16).toLowerCase())) {
							cancel(true);
							break;
						}
					}
				}
			}
		}
	}

}
