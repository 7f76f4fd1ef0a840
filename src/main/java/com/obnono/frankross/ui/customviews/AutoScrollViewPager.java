/*
 * Pages a ViewPager forward one step each time its notifier's scroll is called, wrapping from the
 * last page to the first. The owner sets the page count and the on/off flag. The notifier posts
 * the change to the UI thread, and both values are read only when the posted task runs.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obnono.frankross.ui.adapters.AutoScrollable;

/**
 * A ViewPager that moves to its next page, wrapping to the first after the last, each time its
 * notifier is asked to scroll.
 */
public class AutoScrollViewPager extends ViewPager {
    private int adapterSize;

    private boolean autoScrollRequired;

    /**
     * May be called from any thread; the page change is posted to the UI thread.
     */
    private final AutoScrollable autoScrollNotifier = new AutoScrollable() {
        @Override
        public void scroll() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The size check keeps the modulo from dividing by zero before setAdapterSize
                    // is called; e.g. with 5 pages and page 4 shown, (4 + 1) % 5 gives page 0, a
                    // smooth scroll back to the start.
                    if (autoScrollRequired && adapterSize > 0) {
                        setCurrentItem((getCurrentItem() + 1) % adapterSize, true);
                    }
                }
            });
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number of pages to cycle through.
     */
    public void setAdapterSize(int adapterSize) {
        this.adapterSize = adapterSize;
    }

    public void setAutoScrollRequired(boolean autoScrollRequired) {
        this.autoScrollRequired = autoScrollRequired;
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public AutoScrollable getAutoScrollNotifier() {
        return autoScrollNotifier;
    }
}
