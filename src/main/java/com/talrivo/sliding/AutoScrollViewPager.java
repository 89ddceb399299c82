/*
 * A self-reposting Runnable on the main thread's Handler advances one page each interval.
 * startAutoScroll begins the cycle once, and stopAutoScroll or detaching from the window ends it.
 */
package com.talrivo.sliding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that turns to the next page (wrapping to the first) every interval ms. */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 3000;
    /**
     * Guards startAutoScroll, so repeated calls post only one runnable chain.
     */
    private boolean scrolling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Modulo wraps the last page to the first: with 3 pages, index 2 becomes 0. With
                // one page or none, the runnable waits and checks again.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        // Takes effect from the next scheduled turn.
        this.interval = interval;
    }

    public void startAutoScroll() {
        if (!scrolling) {
            scrolling = true;
            handler.postDelayed(next, interval);
        }
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
