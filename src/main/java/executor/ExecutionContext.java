/*
 * Groups the executors and coroutine dispatcher that code receives to run work, plus a shortcut
 * for sequential submission.
 */
package executor;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;

public interface ExecutionContext {
    Executor getExecutor();
    SequentialExecutor getSequentialExecutor();
    void executeSequentially(Runnable runnable);
    CoroutineDispatcher getScheduler();
}
