/*
 * Reads one XML element's Variant attributes into a layout resource id and four dimensions,
 * leaving -1 and NaN for any attribute the element does not set.
 */
package unnamed;

import androidx.constraintlayout.widget.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

public final class ConstraintState {
   /**
    * NaN marks an unset dimension, because any dimension actually read from XML is a real number.
    */
   public float dimension1 = Float.NaN;
   public float dimension2 = Float.NaN;
   public float dimension3 = Float.NaN;
   public float dimension4 = Float.NaN;
   public int layoutId = -1;

   public ConstraintState(Context context, XmlResourceParser parser) {
      // Attributes come from the parser's current element, so the parser must already be
      // positioned on it.
      TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.Variant);
      int indexCount = array.getIndexCount();

      for(int i = 0; i < indexCount; ++i) {
         int index = array.getIndex(i);
         // Index 0 is the layout reference and 1 to 4 fill the dimensions in order; any other
         // index is only logged.
         if (index == 0) {
            this.layoutId = array.getResourceId(index, this.layoutId);
            String typeName = context.getResources().getResourceTypeName(this.layoutId);
            context.getResources().getResourceName(this.layoutId);
            if ("layout".equals(typeName)) {
            }
         } else if (index == 1) {
            this.dimension1 = array.getDimension(index, this.dimension1);
         } else if (index == 2) {
            this.dimension2 = array.getDimension(index, this.dimension2);
         } else if (index == 3) {
            this.dimension3 = array.getDimension(index, this.dimension3);
         } else if (index == 4) {
            this.dimension4 = array.getDimension(index, this.dimension4);
         } else {
            Log.v("ConstraintLayoutStates", "Unknown tag");
         }
      }

      // Returns the typed array to the pool; it must not be read after this call.
      array.recycle();
   }
}
