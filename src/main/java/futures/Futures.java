/*
 * Attaches callbacks to a ListenableFuture. addCallback registers a CallbackRunnable as the
 * future's listener on the given executor. When that listener runs, getDone confirms the future
 * has finished and reads its value without giving way to interrupts. The outcome then goes to
 * onSuccess or onFailure.
 */
package futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures {
    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable(future, callback), executor);
    }

    private static final class CallbackRunnable implements Runnable {
        final Future future;
        final FutureCallback callback;

        CallbackRunnable(Future future, FutureCallback callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object result;
            try {
                result = getDone(future);
            } catch (ExecutionException ex) {
                // Unwraps the exception so the callback sees what the task threw, not the wrapper.
                callback.onFailure(ex.getCause());
                return;
            } catch (RuntimeException | Error ex) {
                // Covers the CancellationException of a cancelled future and the
                // IllegalStateException from getDone's check.
                callback.onFailure(ex);
                return;
            }
            // This call sits outside the try, so an exception from onSuccess propagates instead of
            // reaching onFailure.
            callback.onSuccess(result);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .addValue(callback).toString();
        }
    }

    public static Object getDone(Future future) throws ExecutionException {
        // Rejects a future that is not yet done, so the get below does not wait.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }
}
