package cn.dordetia.android.client.view.picker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of labels: the current item sits in the middle between two lines, with its
 * neighbours above and below. A vertical drag moves to the next or previous items; a cyclic wheel
 * runs on from the last item to the first and back. Every change of the current item is told to
 * the listeners added with addChangingListener.
 */
public class WheelView extends View {

    /** The current item and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final float TEXT_SIZE_SP = 18;

    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private Paint itemPaint;
    private Paint currentPaint;
    private Paint linePaint;
    private int itemHeight;

    private float lastTouchY;
    /** Pixels dragged since the current item last changed; positive when dragged upwards. */
    private float scrollOffset;

    public WheelView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(0xff999999);
        currentPaint = new Paint(itemPaint);
        currentPaint.setColor(0xff333333);
        linePaint = new Paint();
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(Math.max(1, textSize / 18));
        itemHeight = (int) (textSize * 2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored on another. The
     * listeners are told when the current item changes.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, oldValue, currentItem);
            }
        }
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        int width = (int) Math.ceil(itemPaint.measureText("0") * maxLength) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // One item more on each side, so that items slide in while dragging.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            }
            String label = adapter.getItem(index);
            if (label == null) {
                continue;
            }
            Paint paint = i == 0 ? currentPaint : itemPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float y = centerY + i * itemHeight - scrollOffset;
            canvas.drawText(label, centerX, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastTouchY - event.getY();
                lastTouchY = event.getY();
                int steps = (int) (scrollOffset / itemHeight);
                if (steps != 0) {
                    scrollOffset -= steps * itemHeight;
                    moveBy(steps);
                }
                int count = adapter.getItemsCount();
                // A wheel that is not cyclic stops at its first and last items.
                if (!cyclic && ((currentItem <= 0 && scrollOffset < 0) || (currentItem >= count - 1 && scrollOffset > 0))) {
                    scrollOffset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The item more than half dragged into the middle becomes the current one.
                float rest = scrollOffset;
                scrollOffset = 0;
                if (Math.abs(rest) > itemHeight / 2f) {
                    moveBy(rest > 0 ? 1 : -1);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(int steps) {
        int target = currentItem + steps;
        if (!cyclic) {
            target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
        }
        setCurrentItem(target);
    }
}
