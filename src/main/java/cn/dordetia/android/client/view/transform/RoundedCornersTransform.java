/*
 * A Picasso transformation that returns a same-size bitmap in which only a rounded rectangle,
 * inset by margin on every side, is filled from the source. The margin band and the area outside
 * the rounded corners stay transparent, and the source is recycled.
 */
package cn.dordetia.android.client.view.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of the image with the given radius in pixels; margin pixels on each side are
 * left transparent.
 */
public class RoundedCornersTransform implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedCornersTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With a 100×80 source and margin 4, the rectangle runs from (4,4) to (96,76), and radius
        // sets both corner radii.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both parameters are in the key, so Picasso caches each radius and margin pair apart.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
