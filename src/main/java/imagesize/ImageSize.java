/*
 * A Picasso transformation that redraws a bitmap into a new ARGB one through a shader of itself,
 * clipped to a rounded rectangle. Pixels outside the rectangle stay transparent.
 */
package imagesize;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds a picture's corners by radius, inset by margin; (0, 0) leaves the bitmap as it is. */
public class ImageSize implements Transformation {
    private final int radius;
    private final int margin;

    public ImageSize(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so each radius and margin pair gets its own cached result.
        return "rounded(" + radius + "," + margin + ")";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (radius == 0 && margin == 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 100 by 80 source with margin 5, the shape spans 5,5 to 95,75, and the unshifted
        // clamped shader keeps each pixel in its place.
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        if (source != output) {
            source.recycle();
        }
        return output;
    }
}
