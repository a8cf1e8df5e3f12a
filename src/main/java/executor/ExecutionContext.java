package executor;

import K2.F_2;

import java.util.concurrent.Executor;

/**
 * Bundles a plain executor, a sequential executor and a scheduler.
 */
public interface ExecutionContext {
    Executor getExecutor();
    SequentialExecutor getSequentialExecutor();
    void executeSequentially(Runnable runnable);
    F_2 getScheduler();
}
