/*
 * Runs one of two scheduled checks on a measurement service client, chosen by kind. Kind 0
 * disconnects a connected client after inactivity, and any other kind logs a warning that tasks
 * have waited long in the queue.
 */
package unnamed;

public final class WatchdogTask extends DelayedTask {
    public final int kind;
    public final MeasurementServiceClient host;

    public WatchdogTask(MeasurementServiceClient in, AppMeasurementProvider context, int instantiation) {
        super(context);
        this.kind = instantiation;
        this.host = in;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                // Checked first, so the connection is only read and closed from the worker thread.
                host.checkOnWorkerThread();

                if (host.isConnected()) {
                    ServiceLogger logger = ((AppMeasurementProvider) host.provider).logger;
                    // The logger is checked as initialized before use, here and in the default
                    // branch.
                    AppMeasurementProvider.checkInitialized(logger);
                    logger.verbose.log("Inactivity, disconnecting from the service");

                    host.disconnect();
                }
                break;
            default:
            {
                ServiceLogger logger = ((AppMeasurementProvider) host.provider).logger;
                AppMeasurementProvider.checkInitialized(logger);
                logger.warning.log("Tasks have been queued for a long time");
            }
        }
    }
}
