/*
 * Keeps the owner, input, key and scope for one piece of state, and creates from them a state
 * initialised with the input and a StateProducer built by the given factory. getValue reads the
 * current value of that state.
 */
package unnamed;

public final class StateHolder implements ValueHolder3 {
    public final ValueState state;
    public final StateOwner owner;
    public Object input;
    public Object key;
    public final StateScope scope;
    public StateProducer producer;
    public boolean isActive;
    public boolean isDone;
    public long timestamp;

    public StateHolder(StateOwner owner, Object input, Object key, StateScope scope, ProducerFactory producerFactory) {
        this.owner = owner;
        this.input = input;
        this.key = key;
        this.scope = scope;
        this.state = States.create(input);
        // The producer receives the same input and key that were stored just above, plus a null
        // final argument.
        this.producer = new StateProducer(producerFactory, scope, this.input, this.key, null);
    }

    @Override
    public final Object getValue() {
        return this.state.getValue();
    }

}
