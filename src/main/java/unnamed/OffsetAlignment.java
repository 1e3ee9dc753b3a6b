/*
 * Popup position provider that places a child at a fixed offset from the parent bounds' top-left
 * corner, with each axis adjusted by PopupPositions.alignAxis. Offsets and sizes are packed longs,
 * with x in the high 32 bits and y in the low 32.
 */
package unnamed;

public final class OffsetAlignment implements PositionProvider {

    public final long packedOffsetPx;

    public OffsetAlignment(long packedOffset) {
        super();
        packedOffsetPx = packedOffset;
    }

    @Override
    public final long calculateOffset(IntBounds parentSize, long childSize, LayoutDirectionMode layoutDirection, long sizeToAllocate) {
        // Only the x axis follows layout direction, while y always passes true, the same flag a
        // left-to-right layout gives.
        int x = PopupPositions.alignAxis(parentSize.left + (int) (packedOffsetPx >> 32), (int) (sizeToAllocate >> 32), (int) (childSize >> 32), layoutDirection == LayoutDirectionMode.Ltr);
        int y = PopupPositions.alignAxis(parentSize.top + (int) (packedOffsetPx & 0xFFFFFFFFL), (int) (sizeToAllocate & 0xFFFFFFFFL), (int) (childSize & 0xFFFFFFFFL), true);
        return IntPairs.pack(x, y);
    }

}
