/*
 * Intercepts a vertical drag once it passes the touch slop and the first child cannot scroll
 * further that way. It then reports the drag to the listener: moves as header progress, the
 * release with its offset, and a refresh or load-more when the drag reaches refreshDistance.
 * refreshing blocks a second onRefresh until completeRefresh is called. A listener must be set
 * before any touch or auto refresh, because it is called directly.
 */
package com.bralevo.lib.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/** Pull-to-refresh around its content: a drag down from its top refreshes when pulled far enough. */
public class XRefreshView extends LinearLayout {
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	/**
	 * 60 dp converted to pixels; for example, 180 on a screen of density 3.
	 */
	private final int refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
	private XRefreshViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private float downY;

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		this.listener = listener;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		if (autoRefresh) {
			// Deferred through the message queue, so onRefresh runs after the caller has returned.
			post(new Runnable() {
				@Override
				public void run() {
					startRefresh();
				}
			});
		}
	}

	public void completeRefresh() {
		refreshing = false;
	}

	private void startRefresh() {
		if (!refreshing) {
			refreshing = true;
			listener.onRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded on every down, so later offsets are measured from where the gesture began.
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			// A downward pull needs refresh enabled and the child at its top; an upward push needs
			// load enabled and the child at its bottom. && binds tighter than ||, so each
			// direction is tested on its own.
			return dy > touchSlop && pullRefreshEnable && !getChildAt(0).canScrollVertically(-1)
					|| dy < -touchSlop && pullLoadEnable && !getChildAt(0).canScrollVertically(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With refreshDistance 180, a move 90 px below the down point reports 0.5 and 90.
		int offsetY = (int) (event.getY() - downY);
		if (event.getAction() == MotionEvent.ACTION_MOVE && offsetY > 0 && pullRefreshEnable) {
			listener.onHeaderMove(offsetY / (double) refreshDistance, offsetY);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onRelease(offsetY);
			// A release at least refreshDistance downward refreshes, and one at least that far
			// upward loads more; shorter drags only report the release.
			if (offsetY >= refreshDistance && pullRefreshEnable) {
				startRefresh();
			} else if (offsetY <= -refreshDistance && pullLoadEnable) {
				listener.onLoadMore(false);
			}
		}
		// Consumes every event once this view has taken the gesture.
		return true;
	}

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore(boolean isSilence);

		void onRelease(float direction);

		void onHeaderMove(double headerMovePercent, int offsetY);
	}
}
