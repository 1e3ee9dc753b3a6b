/*
 * Creates a SourceProcessor from the request's source, the processing options, the policy, and a
 * ProcessorLimit built from the worker count and 0.
 */
package unnamed;

public final class ProcessorFactory implements ComponentFactory {
    public final ProcessorLimit config;
    public final ProcessorPolicy provider;


    public ProcessorFactory(int workerCount, ProcessorPolicy responseSender) {
        this.provider = responseSender;
        this.config = new ProcessorLimit(workerCount, 0);
    }

    @Override
    public final Component create(SourceData deviceResponses, ProcessingOptions deviceConnectionStateFactory, ProcessingHost consumers) {
        return new SourceProcessor(deviceResponses.source, deviceConnectionStateFactory, config, provider);
    }

    @Override
    public final boolean equals(Object o) {
        // Every ProcessorFactory equals every other regardless of worker count or policy, and
        // hashCode returns the class hash to match.
        return o instanceof ProcessorFactory;
    }

    @Override
    public final int hashCode() {
        return ProcessorFactory.class.hashCode();
    }
}
