/*
 * Paints white only at the view's four corners, outside a rounded rectangle with a 6 dp corner
 * radius that fills the view, and leaves the inside transparent.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dordetia.android.client.util.ViewUtils;

public class PreviewMaskView extends View {

    private final int maskWidth = ViewUtils.dpToPx(180.0F);

    private final int maskHeight = ViewUtils.dpToPx(120.0F);

    private Paint redPaint;

    private Paint clearPaint;

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        redPaint = new Paint();
        clearPaint = new Paint();

        redPaint.setAntiAlias(true);
        clearPaint.setAntiAlias(true);

        redPaint.setColor(Color.RED);
        clearPaint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int round = ViewUtils.dpToPx(6.0F);

        int scale = ViewUtils.dpToPx(37.0F);

        // A new offscreen bitmap is made on each draw, sized to the view, so the erasing below
        // acts only on this white layer and not on content already in the view's canvas.
        Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(tempBitmap);

        tempCanvas.drawColor(Color.WHITE);

        // DST_OUT removes the destination wherever the source is opaque; only clearPaint's alpha
        // counts, so its blue never shows.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        tempCanvas.drawRoundRect(rect, round, round, clearPaint);

        canvas.drawBitmap(tempBitmap, 0, 0, null);
    }

}
