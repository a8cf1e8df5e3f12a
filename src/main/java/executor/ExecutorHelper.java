/*
 * Hands work to a context's sequential executor rather than to its plain executor.
 */
package executor;

public abstract class ExecutorHelper {
    public static void executeOn(ExecutionContext holder, Runnable work) {
        holder.getSequentialExecutor().execute(work);
    }
}
