package executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the submitted tasks one after another on the backing executor, in the order given.
 */
public class SerialExecutorImpl implements SequentialExecutor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialExecutorImpl(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        // The finally starts the next task even when this one throws, so one failure never stalls
        // the queue.
        tasks.add(() -> {
            try {
                command.run();
            } finally {
                scheduleNext();
            }
        });
        // Only start here when nothing runs; otherwise the running task's finally picks this one
        // up.
        if (active == null) {
            scheduleNext();
        }
    }

    synchronized void scheduleNext() {
        // On an empty queue active becomes null, so the next execute starts at once.
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    /**
     * True while tasks wait in the queue.
     */
    @Override
    public synchronized boolean hasPendingTasks() {
        return !tasks.isEmpty();
    }
}
