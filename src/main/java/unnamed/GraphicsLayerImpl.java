/*
 * Backs a drawing layer with a forward transform matrix, built from the layer's translation,
 * rotation, scale and pivot, plus a lazily cached inverse. setSize and invalidateLayer invalidate
 * the host view and put the layer on the host's dirty list. applyPendingUpdates later refreshes
 * the pivot offset, records drawing through drawCallback, and takes the layer off that list.
 * computeTransformMatrix rebuilds the forward matrix only while isTransformDirty is set.
 * getInverseMatrix rebuilds the inverse only while isInverseDirty is set, and returns null when
 * the matrix cannot be inverted.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import android.view.ViewParent;

import java.util.ArrayList;

public final class GraphicsLayerImpl implements LayerHandle {
    /**
     * Passed to record in applyPendingUpdates as the drawing callback.
     */
    public final SwitchLambda drawCallback;
    public final LayerProvider layerDensity;
    public final ComposeHostView view;
    /**
     * Holds the pivot offset, top-left position and size, plus the impl that reads and applies the
     * transform values.
     */
    public LayerState layerParams;
    public final CanvasHolder canvasHolder = new CanvasHolder();
    public LayerOutline outline;
    public TwoArgFunction onDraw;
    public Function0 onInvalidate;
    public boolean isReleased;
    public boolean isClipEnabled;
    public long pivot;
    public int layerType;
    /**
     * Cached inverse matrix. A NaN in slot 0 marks that inversion failed.
     */
    public float[] matrixCache;
    /**
     * Set after each rebuild of the forward matrix. While true, the forward matrix is handed out
     * as its own inverse.
     */
    public boolean isIdentity;
    public boolean isInverseDirty;
    /**
     * Tracks whether the layer has been put on the host's dirty or postponed list.
     */
    public boolean isAttached;
    public LayoutDirectionMode layoutDirection;
    public DensityScope density;
    /**
     * Forward matrix, allocated once and overwritten in place on each rebuild.
     */
    public final float[] tempMatrix;
    public boolean isTransformDirty;
    /**
     * Packed size, with width in the high 32 bits and height in the low 32 bits.
     */
    public long size;

    public GraphicsLayerImpl(LayerState layerParams, LayerProvider layerDensity, ComposeHostView view, TwoArgFunction onDraw, Function0 onInvalidate) {
        this.layerParams = layerParams;
        this.layerDensity = layerDensity;
        this.view = view;
        this.onDraw = onDraw;
        this.onInvalidate = onInvalidate;
        this.size = 9223372034707292159L;
        this.tempMatrix = MatrixFactory.create();
        this.density = AtomicHelper.defaultDensity();
        this.layoutDirection = LayoutDirectionMode.Ltr;
        // While the pivot equals CENTER, applyPendingUpdates leaves the pivot offset alone.
        this.pivot = PivotOrigins.CENTER;
        this.isIdentity = true;
        this.drawCallback = new SwitchLambda(23, this);
    }

    /**
     * Returns the cached inverse, or null when it cannot be inverted. When the layer is identity,
     * it returns the forward array itself, which shares storage with computeTransformMatrix.
     */
    public final float[] getInverseMatrix() {
        float[] computeTransformMatrix = this.matrixCache;
        if (computeTransformMatrix == null) {
            computeTransformMatrix = MatrixFactory.create();
            this.matrixCache = computeTransformMatrix;
        }
        if (!this.isInverseDirty) {
            // With the dirty flag clear, a NaN left by an earlier failed inversion yields null
            // without retrying.
            if (Float.isNaN(computeTransformMatrix[0])) {
                computeTransformMatrix = null;
            }
            return computeTransformMatrix;
        }
        this.isInverseDirty = false;
        float[] computeTransformMatrix2 = computeTransformMatrix();
        if (this.isIdentity) {
            return computeTransformMatrix2;
        }
        if (MatrixInversion.invert(computeTransformMatrix2, computeTransformMatrix)) {
            return computeTransformMatrix;
        }
        // Records the failure so later calls return null until the inverse is marked dirty again.
        computeTransformMatrix[0] = Float.NaN;
        return null;
    }

    /**
     * Writes a 4x4 matrix into tempMatrix, with the rotation and scale in slots 0 to 10 and the
     * translation in slots 12 to 14.
     */
    public final float[] computeTransformMatrix() {
        boolean dirty = this.isTransformDirty;
        float[] fArr = this.tempMatrix;
        if (dirty) {
            LayerState state = this.layerParams;
            long pivotOffset = state.pivotOffset;
            LayerImpl impl = state.impl;
            // When the pivot offset, ignoring the sign bit of each half, equals this fixed packed
            // value, the pivot is derived from the layer size through halvePacked.
            if ((0x7fffffff7fffffffL & pivotOffset) == 9205357640488583168L) {
                pivotOffset = ComposeFloatUtils.halvePacked(SizeConversions.toFloatSize(this.size));
            }
            // Each half of the packed long holds raw float bits, x in the high half and y in the
            // low half.
            float pivotX = Float.intBitsToFloat((int) (pivotOffset >> 32));
            float pivotY = Float.intBitsToFloat((int) (pivotOffset & 0xffffffffL));
            float translationX = impl.getTranslationX();
            float translationY = impl.getTranslationY();
            float rotationX = impl.getRotationX();
            float rotationY = impl.getRotationY();
            float rotationZ = impl.getRotationZ();
            float scaleX = impl.getScaleX();
            float scaleY = impl.getScaleY();
            // Rotations are given in degrees
            double radX = rotationX * 0.017453292519943295;
            float sinX = (float) Math.sin(radX);
            float cosX = (float) Math.cos(radX);
            float negSinX = -sinX;
            // Rotates the vector (translationX, translationY, 1) about the X axis, and then about
            // the Y axis at rotatedX and depth. With all rotations 0, rotatedX equals translationX
            // and rotatedY equals translationY.
            float rotatedY = translationY * cosX - 1.0F * sinX;
            float rotatedZ = 1.0F * cosX + translationY * sinX;
            double radY = rotationY * 0.017453292519943295;
            float sinY = (float) Math.sin(radY);
            float cosY = (float) Math.cos(radY);
            float negSinY = -sinY;
            float sinXsinY = sinX * sinY;
            float sinXcosY = sinX * cosY;
            float cosXsinY = cosX * sinY;
            float cosXcosY = cosX * cosY;
            float rotatedX = rotatedZ * sinY + translationX * cosY;
            float depth = rotatedZ * cosY + -translationX * sinY;
            double radZ = rotationZ * 0.017453292519943295;
            float sinZ = (float) Math.sin(radZ);
            float cosZ = (float) Math.cos(radZ);
            float negSinZ = -sinZ;
            // The upper 3x3 block combines the Z, X and Y rotations. The first row is scaled by
            // scaleX, the second by scaleY, and the third is left unscaled.
            float m00 = (sinXsinY * sinZ + cosY * cosZ) * scaleX;
            float m01 = sinZ * cosX * scaleX;
            float m02 = (sinZ * sinXcosY + cosZ * negSinY) * scaleX;
            float m10 = (cosZ * sinXsinY + negSinZ * cosY) * scaleY;
            float m11 = cosX * cosZ * scaleY;
            float m12 = (cosZ * sinXcosY + negSinZ * negSinY) * scaleY;
            float m20 = cosXsinY * 1.0F;
            float m21 = negSinX * 1.0F;
            float m22 = cosXcosY * 1.0F;
            // A shorter array is left untouched, but the dirty flag is still cleared and
            // isIdentity still recomputed.
            if (fArr.length >= 16) {
                fArr[0] = m00;
                fArr[1] = m01;
                fArr[2] = m02;
                fArr[3] = 0.0f;
                fArr[4] = m10;
                fArr[5] = m11;
                fArr[6] = m12;
                fArr[7] = 0.0f;
                fArr[8] = m20;
                fArr[9] = m21;
                fArr[10] = m22;
                fArr[11] = 0.0f;
                float negPivotX = -pivotX;
                // Moves the pivot to the origin through the linear part, then adds the translation
                // and the pivot back, so rotation and scale act about the pivot. With no rotation
                // and scale 1, slot 12 becomes minus pivotX, plus translationX, plus pivotX, which
                // is translationX.
                fArr[12] = m00 * negPivotX - pivotY * m10 + rotatedX + pivotX;
                fArr[13] = m01 * negPivotX - pivotY * m11 + rotatedY + pivotY;
                fArr[14] = negPivotX * m02 - pivotY * m12 + depth;
                fArr[15] = 1.0f;
            }
            this.isTransformDirty = false;
            this.isIdentity = MatrixChecks.isIdentity(fArr);
        }
        return fArr;
    }

    public final void invalidateLayer() {
        // Does nothing while the layer is already listed or has been released. Otherwise it
        // invalidates the view and puts the layer on the dirty list.
        if (!this.isAttached && !this.isReleased) {
            this.view.invalidate();
            updateDrawingRegistration(true);
        }
    }

    public final void updateTranslation(long position) {
        ComposeHostView hostView = this.view;
        // While the host has a pending invalidation, a change is recorded on it before the layer
        // moves.
        if (hostView.pendingInvalidation) {
            hostView.recordChange(-4.0f);
        }
        LayerState state = this.layerParams;
        // Only a different position reaches the impl, with x from the high 32 bits and y from the
        // low 32 bits.
        if (!IntOffsetChecks.equal(state.topLeft, position)) {
            state.topLeft = position;
            long layerSize = state.size;
            state.impl.setPosition(layerSize, (int) (position >> 32), (int) (position & 4294967295L));
        }
        // Notifies the parent of a descendant invalidation for the host view instead of
        // invalidating this layer.
        ViewParent parent = hostView.getParent();
        if (parent != null) {
            parent.onDescendantInvalidated(hostView, hostView);
        }
    }

    public final void setSize(long newSize) {
        // An equal size is a no-op. Otherwise the new size is stored before invalidateLayer runs.
        if (!IntSizeChecks.equal(newSize, this.size)) {
            ComposeHostView hostView = this.view;
            if (hostView.pendingInvalidation) {
                hostView.recordChange(-4.0f);
            }
            this.size = newSize;
            invalidateLayer();
        }
    }

    /**
     * Keeps isAttached in step with list membership. While the host is not drawing, the layer is
     * added to or removed from dirtyLayers directly. During a draw, an addition goes to
     * postponedDirtyLayers, created on first use, while a removal only clears the flag.
     */
    public final void updateDrawingRegistration(boolean attached) {
        if (attached != this.isAttached) {
            this.isAttached = attached;
            ComposeHostView hostView = this.view;
            ArrayList dirtyLayers = hostView.dirtyLayers;
            boolean drawing = hostView.isDrawingContent;
            if (!attached) {
                if (!drawing) {
                    // Removal also drops the layer from the postponed list when that list exists.
                    dirtyLayers.remove(this);
                    ArrayList postponed = hostView.postponedDirtyLayers;
                    if (postponed != null) {
                        postponed.remove(this);
                        return;
                    }
                }
            } else if (!drawing) {
                dirtyLayers.add(this);
            } else {
                ArrayList postponed = hostView.postponedDirtyLayers;
                if (postponed == null) {
                    postponed = new ArrayList();
                    hostView.postponedDirtyLayers = postponed;
                }
                postponed.add(this);
            }
        }
    }

    /**
     * Works only for a listed layer, and ends by taking it off the list, so each invalidation
     * leads to at most one recording.
     */
    public final void applyPendingUpdates() {
        if (this.isAttached) {
            // The pivot is recomputed only for a non-center pivot, and only when the state's size
            // differs from this layer's size.
            if (!PivotOrigins.equal(this.pivot, PivotOrigins.CENTER) && !IntSizeChecks.equal(this.layerParams.size, this.size)) {
                LayerState state = this.layerParams;
                // Scales each pivot fraction by the matching dimension. A pivot of (0.5, 0.25) on
                // a 200 by 100 layer gives (100, 25), packed with x high and y low.
                float pivotX = Float.intBitsToFloat((int) (this.pivot >> 32)) * (int) (this.size >> 32);
                float pivotY = Float.intBitsToFloat((int) (this.pivot & 4294967295L)) * (int) (this.size & 4294967295L);
                long high = Float.floatToRawIntBits(pivotX);
                long packed = (Float.floatToRawIntBits(pivotY) & 4294967295L) | (high << 32);
                // The impl is updated only when the packed offset actually changes.
                if (!OffsetChecks.equal(state.pivotOffset, packed)) {
                    state.pivotOffset = packed;
                    state.impl.setPivotOffset(packed);
                }
            }
            // Recording uses the layer's current density, layout direction and size.
            this.layerParams.record(this.density, this.layoutDirection, this.size, this.drawCallback);
            updateDrawingRegistration(false);
        }
    }
}
