/*
 * Renders a ZXing BitMatrix as an Android Bitmap at one pixel per module, with set bits in the
 * foreground color and clear bits in the background color.
 */
package qrcode;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

public abstract class BitmapRenderer {
    private static final QrColors DEFAULT_COLORS = new QrColors();

    public static Bitmap toBitmap(BitMatrix bitMatrix, QrColors colors) {
        int foregroundColor = colors.getForegroundColor();
        int backgroundColor = colors.getBackgroundColor();
        final int width = bitMatrix.getWidth();
        final int height = bitMatrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The layout is row-major: pixel (x, y) sits at y * width + x, which matches the
            // stride passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ?
                    foregroundColor : backgroundColor;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, colors.getBitmapConfig());
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
