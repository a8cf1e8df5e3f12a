package executor;

import java.util.concurrent.Executor;

/**
 * An Executor that also reports through isSequential whether it is sequential.
 */
public interface SequentialExecutor extends Executor {
    boolean isSequential();
}
