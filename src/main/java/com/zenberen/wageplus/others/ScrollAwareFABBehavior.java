/*
 * CoordinatorLayout behavior that hides the floating action button while content scrolls down and
 * shows it again while scrolling up, driven by nested scroll events from a scrolling sibling.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * The (Context, AttributeSet) constructor lets the behavior be named in a layout attribute,
     * where CoordinatorLayout creates it by reflection; both arguments are unused.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        // Accepting vertical nested scrolls is what makes the onNestedScroll callbacks below
        // arrive; other axes are left to super.
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        Log.d("TAG-scroll1", String.valueOf(dyConsumed));
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);

        Log.d("TAG-scroll", String.valueOf(dyConsumed));
        // hide while scrolling down, show again while scrolling up
        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
            fab.hide();
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            fab.show();
        }
    }
}
