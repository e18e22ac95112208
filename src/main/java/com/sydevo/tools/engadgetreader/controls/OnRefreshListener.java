/*
 * Callback a RefreshableView runs off the UI thread once a pull is released.
 */
package com.sydevo.tools.engadgetreader.controls;

public interface OnRefreshListener {

	public void onRefresh();

}
