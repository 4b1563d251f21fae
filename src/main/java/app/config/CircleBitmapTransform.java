/*
 * A Picasso transformation that crops the incoming image to its centered square and draws that
 * square as an antialiased circle on a new bitmap of the same side length. key() returns a
 * constant that Picasso uses in its cache key, so circle results are cached apart from
 * untransformed copies of the same image.
 */
package app.config;

import com.squareup.picasso.Transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class CircleBitmapTransform implements Transformation {

    public static  String urlPartRa="ra";
    public static  String urlPartHtt="htt";

   @Override
   public String key() {
       return "circle";
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The crop is centered; for a 300x200 image, size is 200 and the x offset is (300-200)/2 =
        // 50.
        Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // createBitmap can return the same object when the crop covers the whole image, so the
        // source is recycled only when a separate copy was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        Bitmap output = Bitmap.createBitmap(size, size, bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The cropped copy is needed only by the shader during drawCircle, so it is released after
        // drawing and output is the one bitmap returned.
        result.recycle();
        return output;
    }

}
