/*
 * Builder for OptionsMessage: every mutator first calls copyOnWrite, then passes the builder's
 * instance, cast to OptionsMessage, to the matching static setter or clearer on OptionsMessage.
 * New mutators should keep that order, because the edit goes to whatever instance holds after
 * copyOnWrite returns.
 */
package unnamed;

public final class OptionsBuilder extends MessageBuilder {

    public final void setValue(int value) {
        this.copyOnWrite();
        OptionsMessage.setValue((OptionsMessage) this.instance, value);
    }

    public final void setKind(int kind) {
        this.copyOnWrite();
        OptionsMessage.setKind((OptionsMessage) this.instance, kind);
    }

    public final void setTimestamp(long ts) {
        this.copyOnWrite();
        OptionsMessage.setTimestamp((OptionsMessage) this.instance, ts);
    }

    public final void clearValue() {
        this.copyOnWrite();
        OptionsMessage.clearValue((OptionsMessage) this.instance);
    }

    public final void setName(String name) {
        this.copyOnWrite();
        OptionsMessage.setName((OptionsMessage) this.instance, name);
    }

    public final void clearName() {
        this.copyOnWrite();
        OptionsMessage.clearName((OptionsMessage) this.instance);
    }

    public OptionsBuilder(BaseMessage defaultInstance) {
        super(defaultInstance);
    }
}
