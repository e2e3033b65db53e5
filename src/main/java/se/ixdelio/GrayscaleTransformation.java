/*
 * Picasso transformation that returns a new bitmap of the same size and config. The source is
 * first drawn with a low-saturation color filter, and then a repeating noise texture is multiplied
 * over the whole canvas. Both the input bitmap and the noise bitmap are recycled before the result
 * is returned.
 */
package se.ixdelio;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import dp.ws.popcorntime.R;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public final class GrayscaleTransformation implements Transformation {
    private final Picasso picasso;

    public GrayscaleTransformation(Picasso picasso) {
        this.picasso = picasso;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap bmpResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap bmpNoise;
        try {
            // The noise drawable is loaded synchronously through the same Picasso instance, and an
            // IOException is rethrown unchecked because transform cannot throw checked exceptions.
            bmpNoise = picasso.load(R.drawable.noise).get();
        } catch (IOException io) {
            throw new RuntimeException("Failed to apply transformation! Missing resource.");
        }
        BitmapShader shaderNoise = new BitmapShader(bmpNoise, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        ColorMatrix mtxGrayscale = new ColorMatrix();
        // A saturation of 0.2 keeps a fifth of the original color instead of producing pure gray.
        mtxGrayscale.setSaturation(0.2f);
        ColorMatrixColorFilter clrFilterGrayscale = new ColorMatrixColorFilter(mtxGrayscale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(clrFilterGrayscale);

        Canvas canvProcess = new Canvas(bmpResult);
        canvProcess.drawBitmap(bitmap, 0, 0, paint);

        paint.setColorFilter(null);
        paint.setShader(shaderNoise);
        // MULTIPLY darkens each pixel by the matching noise pixel; white noise pixels leave the
        // image unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvProcess.drawRect(0, 0, canvProcess.getWidth(), canvProcess.getHeight(), paint);

        // Picasso requires the input to be recycled when a transformation returns a different
        // bitmap.
        bitmap.recycle();
        bmpNoise.recycle();

        return bmpResult;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key; it is constant because the transformation takes
        // no parameters.
        return "grayscaleTransformation()";
    }
}
