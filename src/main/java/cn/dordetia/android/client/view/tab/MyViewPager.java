/*
 * A ViewPager whose swiping can be switched off: while scrollEnabled is false it neither
 * intercepts nor handles touches, so pages change only through code. The flag starts from the
 * styleable's first attribute, defaulting to false, and setScroll can change it later.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.dordetia.android.client.R;

public class MyViewPager extends ViewPager {
    private boolean scrollEnabled = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MyViewPager);
        scrollEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public void setScroll(boolean enable) {
        scrollEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the child views instead of starting a drag.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, touches that reach the pager itself drag no page either.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
