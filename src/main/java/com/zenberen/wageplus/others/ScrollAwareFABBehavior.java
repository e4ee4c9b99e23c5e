package com.zenberen.wageplus.others;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean A(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.A(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void s(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.s(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        Log.d("TAG-scroll1", String.valueOf(dyConsumed));
    }

    @Override
    public void t(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.t(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);

        Log.d("TAG-scroll", String.valueOf(dyConsumed));
        // hide while scrolling down, show again while scrolling up
        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
            fab.l();
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            fab.t();
        }
    }
}
