/*
 * Holds two shared static instances, each built with the argument 12.
 */
package unnamed;

public final class ObjectPools {
    public static final QueueSource smallPool = new QueueSource(12);
    public static final SignInResultParser largePool = new SignInResultParser(12);
}
