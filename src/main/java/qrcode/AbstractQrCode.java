package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Common state of a QR code image: the encoding hints, the writer and the requested size.
 * Subclasses set the writer and turn the matrix into a picture.
 */
public abstract class AbstractQrCode {
    /** Hints passed to the writer, e.g. the character set. */
    protected final Map<EncodeHintType, Object> hints = new HashMap<>();
    /** The writer that encodes the text. */
    protected Writer writer;
    /** Requested width in pixels; 0 gives the code's own minimum size. */
    protected int width;
    /** Requested height in pixels; 0 gives the code's own minimum size. */
    protected int height;

    /**
     * Encodes the text as a QR code matrix of the requested size with the current hints.
     */
    protected BitMatrix createMatrix(String text) throws WriterException {
        // writer must be set by the subclass before this call. A width and height of 0 ask for the
        // code's minimum size. Encoding failures arrive as WriterException.
        return writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
