package executor;

import K2.F_2;
import K2.i0_2;

import V.u_2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadContext implements ExecutionContext {
    private final u_2 sequentialExecutor;
    private final F_2 scheduler;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * getExecutor returns this main-thread executor, not the executor passed to the constructor.
     */
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };

    /**
     * The given executor backs only the sequential executor and the scheduler built on it.
     */
    public MainThreadContext(Executor executor) {
        sequentialExecutor = new u_2(executor);
        scheduler = i0_2.a(sequentialExecutor);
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
    public F_2 getScheduler() {
        return scheduler;
    }

    @Override
    public u_2 getSequentialExecutor() {
        return sequentialExecutor;
    }
}
