/*
 * A Picasso transformation that takes the centred square of a bitmap, its side the shorter
 * dimension, and paints only the circle inscribed in it, so the corners come out transparent. The
 * source bitmap is recycled and a new one returned.
 */
package cn.dordetia.android.client.view.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to the largest centred circle; outside it the result is transparent.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // These offsets centre the square: a 300×200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by (-x, -y) puts the crop origin of the source at the result's
        // top-left corner.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The source is recycled here, so it must not be used once transform returns.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // A constant key fits because this transform takes no parameters, so every use gives the
        // same result.
        return "circle";
    }
}
