/*
 * FrameLayout that records the system window insets it receives, so other code can read them
 * through getInsets.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BulletScreenLayout extends FrameLayout {
    /**
     * Slots hold left, top, right and bottom; the bottom slot is never written and stays 0.
     * getInsets returns this same array, so readers see later updates.
     */
    private int[] insets = new int[4];

    public BulletScreenLayout(Context context) {
        super(context);
    }

    public BulletScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulletScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final int[] getInsets() {
        return insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Insets are stored only on API 20 and up; on older versions the array keeps its zeros.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }
}
