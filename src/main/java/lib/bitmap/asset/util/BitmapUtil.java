package lib.bitmap.asset.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
}
