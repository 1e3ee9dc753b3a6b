/*
 * Holds a float array whose length is the product of the shape's dimensions. An empty shape is
 * rejected through ErrorHelper before anything is allocated.
 */
package unnamed;

public final class TensorBuffer {
    public int[] shape;
    public int size;
    public float[] data;

    public TensorBuffer(int[] dims) {
        this.shape = dims;
        if (dims.length == 0) {
            ErrorHelper.unsupportedOperation("Empty array can't be reduced.");
            throw null;
        }
        // Element count is the product of all dimensions.
        int i = dims[0];
        int length = dims.length;
        int index = 1;
        int last = length - 1;
        if (1 <= last) {
            while (true) {
                // Example: dims [2, 3, 4] give 2*3=6, then 6*4=24 floats. A single dimension skips
                // the loop, and any zero dimension gives size 0.
                i *= dims[index];
                if (index == last) {
                    break;
                } else {
                    index++;
                }
            }
        }
        this.size = i;
        this.data = new float[i];
    }
}
