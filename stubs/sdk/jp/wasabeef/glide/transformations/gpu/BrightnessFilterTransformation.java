// A small stand-in for glide-transformations (jp.wasabeef.glide.transformations) built for
// Glide 3, written for this project (only a Glide 4 build is served). It has only the members
// the app calls; the brightness is done with android.graphics instead of a GPU filter.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

// 亮度滤镜: R,G,B 各加 brightness*255 (-1.0 ~ 1.0, 默认 0.0)
public class BrightnessFilterTransformation extends BitmapTransformation {

    private float brightness = 0.0f;

    public BrightnessFilterTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // brightness stays 0, so colours pass through; the library takes it as an argument.
        float add = brightness * 255;
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, add,
                0, 1, 0, 0, add,
                0, 0, 1, 0, add,
                0, 0, 0, 1, 0});
        Bitmap bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        return "BrightnessFilterTransformation(brightness=" + brightness + ")";
    }
}
