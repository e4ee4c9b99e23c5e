/*
 * CoordinatorLayout behavior that moves, indents, resizes and hides a HeaderView as its
 * AppBarLayout sibling scrolls. On each app bar change it loads its dimensions, turns the bar's
 * scroll offset into a progress from 0 to 1 and places the header vertically from that progress.
 * Over the second half of the collapse it widens the left margin and interpolates the name's text
 * size. titleHidden makes the header GONE exactly at full collapse and VISIBLE again once it
 * expands.
 */
package com.zenberen.wageplus.ProfileDesign;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.zenberen.wageplus.R;

public class WhatsappHeaderBehavior extends CoordinatorLayout.Behavior<HeaderView> {

    private int startMarginLeft;

    private int startMarginBottom;

    private int endMarginLeft;
    private int endMarginRight;

    private float startTextSize;
    private float endTextSize;

    // hidden views when collapsed
    private boolean titleHidden;
    private Context context;

    public WhatsappHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static int getActionBarSize(Context context) {

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        // no action bar !!
        return 0;

    }

    /**
     * A zero field counts as not yet loaded, so resources are read only on the first change,
     * unless a dimension is itself zero.
     */
    private void loadDimensions() {
        if (startMarginLeft == 0)
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);

        if (endMarginLeft == 0)
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);

        if (startMarginBottom == 0)
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);

        if (endMarginRight == 0)
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);

        // Both guards test startTextSize, so endTextSize is filled only because this line runs
        // before startTextSize is set below.
        if (startTextSize == 0)
            endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);

        if (startTextSize == 0)
            startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
    }

    /**
     * Linear interpolation; for example, lerp(10, 20, 0.25) returns 12.5.
     */
    protected float lerp(float a, float b, float factor) {
        return a + factor * (b - a);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView child, View dependency) {

        loadDimensions();

        int appBarHeight = ((AppBarLayout) dependency).getTotalScrollRange();

        // Scale progress [0-1] during scrolling
        float progress = Math.abs(dependency.getY()) / (float) (appBarHeight);

        // Take scroll range 400, bar y -200 (progress 0.5), bar height 500, child height 60,
        // action bar 168 and start bottom margin 40. That gives 500 - 200 - 60 - 27 - 20 = 193.
        float finalYPosition =
                dependency.getHeight()
                        + dependency.getY()
                        - child.getHeight()
                        - (getActionBarSize(context) - child.getHeight()) * progress / 2
                        - startMarginBottom * (1 - progress);
        final CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();

        lp.leftMargin = startMarginLeft;

        // Only the second half of the collapse changes the margin and text size, and appBarHeight
        // / 2 is integer division. With range 400 and y -300, collapseProgress is (300 - 200) /
        // 200 = 0.5.
        if (Math.abs(dependency.getY()) >= (appBarHeight / 2)) {
            float collapseProgress = (Math.abs(dependency.getY()) - (appBarHeight / 2)) / (float) Math.abs((appBarHeight / 2));
            lp.leftMargin = (int) (endMarginLeft * collapseProgress) + startMarginLeft;

            child.setTextSize(this.lerp(startTextSize, endTextSize, collapseProgress));
        }

        lp.rightMargin =
                endMarginRight;
        child.setLayoutParams(lp);
        child.setY(finalYPosition);

        // Hide the header once fully collapsed, show it again otherwise
        if (titleHidden && (progress < 1)) {
            child.setVisibility(View.VISIBLE);
            titleHidden = false;
        } else if (!titleHidden && (progress == 1f)) {
            child.setVisibility(View.GONE);
            titleHidden = true;
        }

        return true;
    }
}
