/*
 * Receives either a completed future's value or the throwable that ended it.
 */
package futures;

public interface FutureCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
