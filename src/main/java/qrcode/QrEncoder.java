package qrcode;

import android.graphics.Bitmap;

/**
 * Fluent builder: every setter returns this, so calls can be chained before build.
 */
public class QrEncoder extends W2.a_2 {
    protected final String content;
    private QrColors colors = new QrColors();

    protected QrEncoder(String content) {
        this.content = content;
        this.b = new P1.a_2();
    }

    public static QrEncoder create(final String content) {
        return new QrEncoder(content);
    }

    public Bitmap build() {
        try {
            // An M1.d_2 thrown while encoding reaches callers only wrapped in X2.a_2.
            return BitmapRenderer.toBitmap(a(content), colors);
        } catch (M1.d_2 ex) {
            throw new X2.a_2("Failed to create QR image from text due to underlying exception", ex);
        }
    }

    public QrEncoder setCharacterSet(String characterSet) {
        return this.setHint(M1.b_2.CHARACTER_SET, characterSet);
    }

    /**
     * Replaces both colours together. Only later build calls use the new pair.
     */
    public QrEncoder setColors(int foregroundColor, int backgroundColor) {
        this.colors = new QrColors(foregroundColor, backgroundColor);
        return this;
    }

    public QrEncoder setHint(M1.b_2 hintType, Object value) {
        this.a.put(hintType, value);
        return this;
    }

    public QrEncoder setMargins(int horizontalMargin, int verticalMargin) {
        this.c = horizontalMargin;
        this.d = verticalMargin;
        return this;
    }
}
