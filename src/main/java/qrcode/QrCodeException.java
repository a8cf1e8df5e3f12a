package qrcode;

/**
 * Unchecked wrapper for a failure while building a QR code image.
 */
public class QrCodeException extends RuntimeException {
    /**
     * Keeps the cause, such as a WriterException, for the stack trace.
     */
    public QrCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
