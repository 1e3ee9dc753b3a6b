/*
 * Marker subtype of ProtoList that declares no members.
 */
package unnamed;

public interface Plugin extends ProtoList {
}
