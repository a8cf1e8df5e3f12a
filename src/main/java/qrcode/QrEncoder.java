/*
 * Fluent builder that turns text into a QR code Bitmap. The setters record colors, size and
 * encoder hints in fields, several of them inherited, and return this for chaining. build then
 * encodes content with the inherited createMatrix and renders the matrix through BitmapRenderer.
 */
package qrcode;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrEncoder extends AbstractQrCode {
    protected final String content;
    /**
     * Read only when build runs, so setColors must come before build to take effect.
     */
    private QrColors colors = new QrColors();

    protected QrEncoder(String content) {
        this.content = content;
        this.writer = new QRCodeWriter();
    }

    public static QrEncoder create(final String content) {
        return new QrEncoder(content);
    }

    public Bitmap build() {
        try {
            // A WriterException thrown while encoding reaches callers only wrapped in QrCodeException.
            return BitmapRenderer.toBitmap(createMatrix(content), colors);
        } catch (WriterException ex) {
            throw new QrCodeException("Failed to create QR image from text due to underlying exception", ex);
        }
    }

    /**
     * Stored as the CHARACTER_SET encoding hint, so it behaves like any other setHint call.
     */
    public QrEncoder setCharacterSet(String characterSet) {
        return this.setHint(EncodeHintType.CHARACTER_SET, characterSet);
    }

    public QrEncoder setColors(int foregroundColor, int backgroundColor) {
        this.colors = new QrColors(foregroundColor, backgroundColor);
        return this;
    }

    public QrEncoder setHint(EncodeHintType hintType, Object value) {
        this.hints.put(hintType, value);
        return this;
    }

    public QrEncoder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
