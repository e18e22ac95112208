/*
 * Banner view that remembers its unit id, so AdLoadTask can tell whether a banner with the same id
 * is already shown.
 */
package com.sydevo.tools.engadgetreader.tasks;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdBannerView extends AdView {

	private String unitId = null;

	public AdBannerView(Activity activity, AdSize size, String unitId) {
		super(activity, size, unitId);
		this.unitId = unitId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

}
