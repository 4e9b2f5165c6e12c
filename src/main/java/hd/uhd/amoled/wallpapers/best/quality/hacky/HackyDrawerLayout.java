/*
 * Wraps DrawerLayout touch interception so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown by the superclass is logged instead of escaping touch
 * dispatch.
 */
package hd.uhd.amoled.wallpapers.best.quality.hacky;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyDrawerLayout extends DrawerLayout {
    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch(IllegalArgumentException e){
            Log.e("AMOLEDLOG",""+e.getMessage());
        } catch(ArrayIndexOutOfBoundsException e){
            Log.e("AMOLEDLOG",""+e.getMessage());
        }

        // Reached only after one of the two caught exceptions; returning false means the drawer
        // does not intercept, so the event continues to the child views.
        return false;
    }
}
