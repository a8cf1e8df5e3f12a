/*
 * Offers two routes for work. getExecutor posts runnables to the Android main looper through a
 * Handler. executeSequentially, getSequentialExecutor and getScheduler all use one
 * SerialExecutorImpl, which wraps the executor passed to the constructor.
 */
package executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;


import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadContext implements ExecutionContext {
    private final SerialExecutorImpl sequentialExecutor;
    private final CoroutineDispatcher scheduler;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Queues the runnable on the main thread's message queue, so it runs later on that
            // thread and never inline in the caller.
            mainHandler.post(runnable);
        }
    };

    public MainThreadContext(Executor executor) {
        sequentialExecutor = new SerialExecutorImpl(executor);
        // The dispatcher is built over the same SerialExecutorImpl instance, so coroutines and
        // executeSequentially submit to one executor.
        scheduler = ExecutorsKt.from(sequentialExecutor);
    }

    @Override
    public Executor getExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeSequentially(Runnable runnable) {
        ExecutorHelper.executeOn(this, runnable);
    }

    @Override
    public CoroutineDispatcher getScheduler() {
        return scheduler;
    }

    @Override
    public SerialExecutorImpl getSequentialExecutor() {
        return sequentialExecutor;
    }
}
