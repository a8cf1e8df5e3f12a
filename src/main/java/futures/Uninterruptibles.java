/*
 * Waits for a future's result while ignoring interrupts. Each InterruptedException is noted and
 * get is retried. The thread's interrupt flag is set again once a result or an ExecutionException
 * ends the loop.
 */
package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class Uninterruptibles {
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            // restore the interrupt flag once waiting is over
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
