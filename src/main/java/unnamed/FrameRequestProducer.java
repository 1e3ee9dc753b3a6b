/*
 * Callback interface whose one method builds and returns an object from a SyncStore.
 */
package unnamed;

public interface FrameRequestProducer {
   Object create(SyncStore builder);
}
