package lib.bitmap.asset.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps from the assets.
 */
public class BitmapUtil {
    /** The asset image, or null when it can't be read. */
    public static Bitmap loadAssetBitmap(Resources res, String path) {
        return loadAssetBitmapScaled(res, path, 1);
    }

    /** The asset image decoded at 1/sample of its size, or null when it can't be read. */
    public static Bitmap loadAssetBitmapScaled(Resources res, String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = res.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** A copy of the bitmap with its corners rounded by radius px; null stays null. */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    /** Takes the image off the view, so a recycled row shows nothing until it gets its new icon. */
    public static void clear(ImageView imageView) {
        imageView.setImageBitmap(null);
    }
}
