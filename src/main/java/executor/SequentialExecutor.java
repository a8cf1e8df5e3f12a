package executor;

import java.util.concurrent.Executor;

/**
 * An Executor that also reports through hasPendingTasks whether tasks wait to run.
 */
public interface SequentialExecutor extends Executor {
    boolean hasPendingTasks();
}
