package com.bralevo.lib.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A pull-to-refresh layout around its content: a downward drag while the content is at its top
 * moves it and refreshes on release when pulled far enough; an upward drag at its end loads more.
 */
public class XRefreshView extends LinearLayout {
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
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

    /** Refreshes once the view is laid out. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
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
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            View content = getChildAt(0);
            return dy > touchSlop && pullRefreshEnable && !content.canScrollVertically(-1)
                    || dy < -touchSlop && pullLoadEnable && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int offsetY = (int) (event.getY() - downY);
        View content = getChildAt(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (offsetY > 0 && pullRefreshEnable && listener != null) {
                    content.setTranslationY(offsetY / 2f);
                    listener.onHeaderMove(offsetY / (double) refreshDistance, offsetY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (listener == null) {
                    break;
                }
                listener.onRelease(offsetY);
                if (offsetY >= refreshDistance && pullRefreshEnable) {
                    startRefresh();
                } else if (offsetY <= -refreshDistance && pullLoadEnable) {
                    listener.onLoadMore(false);
                }
                break;
        }
        return true;
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }
}
