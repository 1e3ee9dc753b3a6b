/*
 * Function type taking six untyped arguments and returning an untyped result.
 */
package unnamed;

public interface SixArgFunction extends tl2
{
    Object invoke(final Object first, final Object second, final Object third, final Object fourth, final Object fifth, final Object sixth);
}
