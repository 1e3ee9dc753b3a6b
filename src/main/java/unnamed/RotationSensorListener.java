/*
 * Turns each rotation-vector sensor event into a rotation matrix adjusted for the display's
 * current rotation and passes it, together with a roll angle, to every listener. The first event's
 * matrix is kept as a reference, and each later matrix is multiplied by it. The 16-float buffers
 * are reused on every event, so listeners receive the same matrix array each time, and the next
 * event overwrites it.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;

public final class RotationSensorListener implements SensorEventListener {
    public final float[] rotationMatrix = new float[16];
    public final float[] remappedMatrix = new float[16];
    public final float[] referenceMatrix = new float[16];
    public final float[] orientation = new float[3];
    public boolean initialized;
    public final Display display;
    public final RotationListener[] listeners;

    public RotationSensorListener(Display display, RotationListener... listeners) {
        this.display = display;
        this.listeners = listeners;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float[] matrix = this.rotationMatrix;
        // Because the target array has 16 elements, event.values is turned into a 4x4 matrix.
        SensorManager.getRotationMatrixFromVector(matrix, values);

        int rotation = this.display.getRotation();
        // Rotation 0 leaves the matrix as it is. Each other supported value picks its own axis
        // pair and remaps through a copy in remappedMatrix, so the result can be written back into
        // rotationMatrix.
        if (rotation != 0) {
            int x, y;
            if (rotation == 1) {
                x = 2;
                y = 129;
            } else if (rotation == 2) {
                x = 129;
                y = 130;
            } else if (rotation == 3) {
                x = 130;
                y = 1;
            } else {
                // Any other rotation value ends handling of this event, and no listener is called.
                Preconditions.fail();
                return;
            }
            float[] temp = this.remappedMatrix;
            System.arraycopy(matrix, 0, temp, 0, temp.length);
            SensorManager.remapCoordinateSystem(temp, x, y, matrix);
        }

        float[] temp = this.remappedMatrix;
        // This remap writes only into remappedMatrix for the orientation read and leaves
        // rotationMatrix for the listeners.
        SensorManager.remapCoordinateSystem(matrix, 1, 131, temp);

        float[] orientationArr = this.orientation;
        SensorManager.getOrientation(temp, orientationArr);
        // getOrientation fills azimuth, pitch and roll in radians, and only roll at index 2 is
        // passed on.
        float roll = orientationArr[2];

        // Rotates rotationMatrix in place by 90 degrees about the x axis.
        Matrix.rotateM(matrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);

        // Only the first event captures the reference, and later events keep reusing it for the
        // life of this object.
        if (!this.initialized) {
            float[] ref = this.referenceMatrix;
            MatrixUtils.copy(ref, matrix);
            this.initialized = true;
        }

        float[] temp2 = this.remappedMatrix;
        // The matrix is copied first because multiplyMM's result must not overlap its inputs, and
        // the product goes back into rotationMatrix.
        System.arraycopy(matrix, 0, temp2, 0, temp2.length);
        Matrix.multiplyMM(matrix, 0, temp2, 0, this.referenceMatrix, 0);

        // Every listener is notified in order.
        for (int i = 0; i < this.listeners.length; i++) {
            this.listeners[i].onRotation(roll, matrix);
        }
    }

}
