/*
 * Checks the header's last-update text by writing a time under "updated_at-1" in the default
 * preferences and reading the updated_at view of a freshly built RefreshableView.
 */
package com.sydevo.tools.engadgetreader.controls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sydevo.tools.engadgetreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String updatedAt(long ago) {
		// A negative age writes nothing; the -1 call comes first, so no time is stored and the
		// header shows "Not updated yet".
		if (ago >= 0) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong("updated_at-1", System.currentTimeMillis() - ago).commit();
		}
		return ((TextView) new RefreshableView(context, null).findViewById(R.id.updated_at)).getText().toString();
	}

	@Test
	public void theHeaderTellsHowLongAgoTheListWasUpdated() {
		assertEquals("Not updated yet", updatedAt(-1));
		// 59 seconds is under a minute; each later age adds one second so it counts as the whole
		// minutes, hours or days named.
		assertEquals("Updated just now", updatedAt(59000));
		assertEquals("Updated 5 minutes ago", updatedAt(5 * 60000 + 1000));
		assertEquals("Updated 3 hours ago", updatedAt(3 * 3600000 + 1000));
		assertEquals("Updated 2 days ago", updatedAt(2 * 86400000L + 1000));
	}
}
