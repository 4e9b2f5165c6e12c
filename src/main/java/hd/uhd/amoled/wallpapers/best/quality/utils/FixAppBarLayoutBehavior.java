/*
 * Replaces the default AppBarLayout behaviour and can be set from layout XML through the
 * two-argument constructor. After each nested pre-scroll and scroll, it runs the shared check in
 * updateViewAccessibility. That check stops a non-touch scroll, such as a fling, once the app bar
 * has reached its fully expanded or fully collapsed end, so the fling ends there instead of
 * running on.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import androidx.core.view.ViewCompat;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Stops the nested scroll on the target once the app bar is fully expanded or fully collapsed
    private void updateViewAccessibility(int dy, AppBarLayout appBarLayout, View target, int type) {
        // Type 1 is ViewCompat.TYPE_NON_TOUCH; finger-driven scrolls (type 0) are never
        // interrupted.
        if (type == 1) {

            // Offset 0 means fully expanded. Minus the total scroll range means fully collapsed:
            // with a range of 168, an offset of -168 together with dy 5 stops the scroll.
            int topAndBottomOffset = this.getTopAndBottomOffset();

            if ((dy < 0 && topAndBottomOffset == 0)
                    || (dy > 0 && topAndBottomOffset == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }

        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // super runs first, so the offset read in the helper already includes this step's
        // movement.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        updateViewAccessibility(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the leftover dy that the scrolling target could not consume is checked.
        updateViewAccessibility(dyUnconsumed, child, target, type);
    }
}
