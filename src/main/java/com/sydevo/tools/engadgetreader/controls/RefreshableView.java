/*
 * Vertical layout that places a hidden header above a list and lets the user drag it down to
 * trigger a refresh. The header is hidden by a negative top margin equal to its height, and
 * touches on the list change that margin while the list is scrolled to the top. The int state
 * drives the header: 0 shows the pull prompt, 1 the release prompt, 2 refreshing and 3 idle.
 * Releasing in state 1 runs ScrollToRefreshTask, which calls the listener. finishRefresh then
 * stores the time and slides the header away. Update times are kept in shared preferences per
 * refresh id.
 */
package com.sydevo.tools.engadgetreader.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevo.tools.engadgetreader.R;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	ViewGroup.MarginLayoutParams headerParams;

	View header;

	/**
	 * Negative header height, set once in onLayout; the top margin that fully hides the header.
	 */
	int hiddenMargin;

	OnRefreshListener refreshListener;

	/**
	 * Suffix of the preference key that holds the last update time, so several views keep separate
	 * timestamps.
	 */
	private int refreshId = -1;

	int state = 3;

	private ProgressBar progressBar;

	private ImageView arrow;

	private TextView description;

	private TextView updatedAt;

	private ListView listView;

	private float pullStartY;

	private long lastUpdated;

	private SharedPreferences prefs;

	private boolean initialized;

	private int lastState = state;

	private boolean ableToPull;

	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The header is added as child 0, so the list from the layout must be child 1.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updatedAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateTimestamp();
		setOrientation(LinearLayout.VERTICAL);
		addView(header, 0);
	}

	/**
	 * Blocks the calling thread. The scroll tasks call it from their background threads to space
	 * their steps about 10 ms apart.
	 */
	final void pause(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	final void updateHeader() {
		if (lastState != state) {
			if (state == 0) {
				description.setText(getResources().getString(R.string.pull_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == 1) {
				description.setText(getResources().getString(R.string.release_to_refresh));
				arrow.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == 2) {
				description.setText(getResources().getString(R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				arrow.clearAnimation();
				arrow.setVisibility(View.GONE);
			}
			updateTimestamp();
		}
	}

	/**
	 * Entering state 1 turns the arrow from 0 to 180 degrees, and going back to state 0 turns it
	 * on to 360, which is its starting position. Fill-after keeps the final angle.
	 */
	private void rotateArrow() {
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (state == 0) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (state == 1) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	private void updateTimestamp() {
		lastUpdated = prefs.getLong("updated_at" + refreshId, -1);
		long timeNow = System.currentTimeMillis();
		long timePassed = timeNow - lastUpdated;
		long timeIntoFormat;
		String updateOnText = null;
		// The buckets use 30-day months and 360-day years. For example, 5,400,000 ms (90 minutes)
		// falls in the hour bucket and shows 1 hour, because integer division drops the remainder.
		if (lastUpdated == -1) {
			updateOnText = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updateOnText = getResources().getString(R.string.time_error);
		} else if (timePassed < 60000L) {
			updateOnText = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < 3600000L) {
			timeIntoFormat = timePassed / 60000L;
			String value = timeIntoFormat + getResources().getString(R.string.MINUTES);
			updateOnText = String.format(getResources().getString(R.string.updated_at), value);
		} else if (timePassed < 86400000L) {
			timeIntoFormat = timePassed / 3600000L;
			String value = timeIntoFormat + getResources().getString(R.string.HOURS);
			updateOnText = String.format(getResources().getString(R.string.updated_at), value);
		} else if (timePassed < 2592000000L) {
			timeIntoFormat = timePassed / 86400000L;
			String value = timeIntoFormat + getResources().getString(R.string.DAYS);
			updateOnText = String.format(getResources().getString(R.string.updated_at), value);
		} else if (timePassed < 31104000000L) {
			timeIntoFormat = timePassed / 2592000000L;
			String value = timeIntoFormat + getResources().getString(R.string.MONTHS);
			updateOnText = String.format(getResources().getString(R.string.updated_at), value);
		} else {
			timeIntoFormat = timePassed / 31104000000L;
			String value = timeIntoFormat + getResources().getString(R.string.YEARS);
			updateOnText = String.format(getResources().getString(R.string.updated_at), value);
		}
		updatedAt.setText(updateOnText);
	}

	/**
	 * Pulling is allowed only when the list's first row sits exactly at the top, or when the list
	 * has no children. The drag start is captured at the moment pulling becomes possible.
	 * Otherwise any partly shown header snaps back to hidden.
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!ableToPull) {
					pullStartY = event.getRawY();
				}
				ableToPull = true;
			} else {
				if (headerParams.topMargin != hiddenMargin) {
					headerParams.topMargin = hiddenMargin;
					header.setLayoutParams(headerParams);
				}
				ableToPull = false;
			}
		} else {
			ableToPull = true;
		}
	}

	/**
	 * Stores the current time under this view's key and slides the header back to hidden.
	 */
	public void finishRefresh() {
		state = 3;
		prefs.edit().putLong("updated_at" + refreshId, System.currentTimeMillis()).commit();
		new ScrollBackTask(this).execute();
	}

	public void setRefreshListener(OnRefreshListener refreshListener, int id) {
		this.refreshListener = refreshListener;
		refreshId = id;
	}

	//
	// ----------------------
	// - API of superclass -
	// ----------------------
	//

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, after the header has a measured height. Until then no touch listener is set
		// and headerParams is null.
		if (changed && !initialized) {
			hiddenMargin = -header.getHeight();
			headerParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerParams.topMargin = hiddenMargin;
			listView = ((ListView) getChildAt(1));
			listView.setOnTouchListener(this);
			initialized = true;
		}
	}

	//
	// -------------------------
	// - Implementation of API -
	// -------------------------
	//

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				pullStartY = event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// The header follows half the finger distance: with a 120 px header and a 300 px
				// drag, the margin is 150 - 120 = 30. The state is chosen from the margin before
				// this move, so crossing 0 switches to the release state on the next move.
				int deltaY = (int) (event.getRawY() - pullStartY);
				if ((deltaY > 0 || headerParams.topMargin > hiddenMargin) && deltaY >= touchSlop) {
					if (state != 2) {
						if (headerParams.topMargin > 0) {
							state = 1;
						} else {
							state = 0;
						}
						headerParams.topMargin = (deltaY / 2) + hiddenMargin;
						header.setLayoutParams(headerParams);
					}
				} else {
					// Moves shorter than the touch slop, or upward moves while the header is
					// hidden, go to the list so it scrolls normally.
					return false;
				}
				break;

			// Any other action, such as lifting the finger, either starts the refresh or retracts
			// the header, depending on the current state.
			default:
				if (state == 1) {
					new ScrollToRefreshTask(this).execute();
				} else if (state == 0) {
					new ScrollBackTask(this).execute();
				}
				break;
			}
			// While a pull is in progress the event is consumed, and the list loses its pressed
			// and focus state so the drag does not select a row.
			if (state == 0 || state == 1) {
				updateHeader();
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				lastState = state;
				return true;
			}
		}
		return false;
	}

}
