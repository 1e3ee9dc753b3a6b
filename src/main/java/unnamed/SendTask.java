/*
 * A task that sends one request at a fixed index through its owner's writer. An IOException goes
 * to owner.fail instead of propagating, and execute always returns -1.
 */
package unnamed;

import java.io.IOException;

public final class SendTask extends BaseTask {
    public final FileSink owner;
    public final int index;
    public final TaskRequest request;

    public SendTask(String name, FileSink owner, int index, TaskRequest request) {
        super(name, true);
        this.owner = owner;
        this.index = index;
        this.request = request;
    }

    @Override
    public final long execute() {
        try {
            int index = this.index;
            this.owner.writer.sendRequest(index, this.request);
        } catch (IOException e) {
            this.owner.fail(e);
        }

        return -1L;
    }
}
