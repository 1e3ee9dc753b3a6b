/*
 * Executor whose behaviour is fixed by its kind: 0 sends commands to the shared disk-IO executor,
 * 1 does nothing with them, and any other kind runs them on the calling thread.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class SwitchExecutor implements Executor {
    public final int kind;

    public SwitchExecutor(int i) {
        this.kind = i;
    }

    private final void discard(Runnable command) {}

    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 0:
                ArchTaskExecutor.getInstance().executeOnDiskIO(command);
                return;
            case 1:
                return;
            default:
                // Runs inline on the caller's thread before execute returns.
                command.run();
                return;
        }
    }
}
