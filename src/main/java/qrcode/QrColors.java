/*
 * Immutable pair of QR colors, black on white by default, along with the bitmap config that
 * BitmapRenderer uses.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class QrColors {
    private final int foregroundColor;
    private final int backgroundColor;

    public QrColors() {
        this(Color.BLACK, Color.WHITE);
    }

    public QrColors(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Always ARGB_8888, which keeps the full 32-bit color values, alpha included.
     */
    Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }
}
