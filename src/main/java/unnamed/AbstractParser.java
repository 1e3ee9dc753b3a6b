/*
 * Base Parser whose parse turns a ParseSource into an int; subclasses share the position field.
 */
package unnamed;

public abstract class AbstractParser implements Parser {
    protected int position;

    public abstract int parse(ParseSource input);
}
