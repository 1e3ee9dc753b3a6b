package unnamed;

import java.util.List;

public final class ProtoListFieldSchema extends FieldSchema {
    @Override
    public final void makeImmutable(long offset, Object message) {
        // Set mutable to false to freeze the list
        ((BaseProtoList) (ProtoList) UnsafeAccess.getObject(offset, message)).mutable = false;
    }

    /**
     * Appends only when both lists are non-empty. A frozen target is copied first so that it is
     * never mutated.
     */
    @Override
    public final void mergeList(long offset, Object targetMessage, Object sourceMessage) {
        ProtoList targetList = (ProtoList) UnsafeAccess.getObject(offset, targetMessage);
        List sourceList = (ProtoList) UnsafeAccess.getObject(offset, sourceMessage);
        int targetSize = targetList.size();
        int sourceSize = sourceList.size();
        if (targetSize > 0 && sourceSize > 0) {
            if (!((BaseProtoList) targetList).mutable) {
                // Copy the target list to a new, mutable list with capacity for both
                targetList = targetList.copyWithCapacity(sourceSize + targetSize);
            }
            targetList.addAll(sourceList);
        }
        // When the target is empty, the target field takes the source list object itself, so both
        // messages then share that list.
        UnsafeAccess.putObject(offset, targetMessage, targetSize > 0 ? targetList : sourceList);
    }
}
