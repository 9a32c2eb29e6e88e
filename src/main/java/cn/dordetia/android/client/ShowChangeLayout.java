package cn.dordetia.android.client;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Overlay of the drag gestures on the player: an icon and the target time as mm:ss/mm:ss. show()
 * makes it visible and hides it again shortly after the last call.
 */
public class ShowChangeLayout extends LinearLayout {

    private static final long HIDE_DELAY = 1000;

    private ImageView iconView;
    private TextView timeView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ShowChangeLayout(Context context) {
        this(context, null);
    }

    public ShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Both arrays are [minutes, seconds].
     */
    public void setTime(int[] time, int[] total) {
        timeView.setText(String.format("%02d:%02d/%02d:%02d", time[0], time[1], total[0], total[1]));
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }
}
