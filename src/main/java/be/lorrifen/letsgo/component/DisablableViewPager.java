package be.lorrifen.letsgo.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off. While it is off, the pager ignores drags, so its pages
 * still get their touches, and setCurrentItem still changes the page.
 */
public class DisablableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public DisablableViewPager(Context context) {
        super(context);
    }

    public DisablableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
