/*
 * Chooses its behaviour by constructor. The array constructor sets mode 0, which keeps the stock
 * views and uses the position as a stable id. The list constructor sets mode 1, which restyles the
 * text views of both the closed spinner view and the dropdown rows.
 */
package unnamed;

import com.dordanor.Views.StyleGuide;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import java.util.List;

public final class StyledArrayAdapter extends ArrayAdapter {
  // 0: plain adapter with stable ids, 1: styled text views
  public final int mode;

  public StyledArrayAdapter(Context context, int layout, int textViewId, Object[] list) {
    super(context, layout, textViewId, list);
    mode = 0;
  }

  public StyledArrayAdapter(Context context, int layout, List list) {
    super(context, layout, list);
    mode = 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (mode != 1) {
      return super.getView(position, convertView, parent);
    }
    TextView v = (TextView) super.getView(position, convertView, parent);
    v.setTypeface(AppFonts.regular);
    // The text is 13 dip multiplied by the shared StyledTextFormatter scale.
    v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyledTextFormatter.scale * 13);
    v.setTextColor(StyleGuide.COLOR.TEXT_BODY);

    // Padding is cleared and a tinted down arrow is placed at the right edge; the dropdown rows
    // below get neither change.
    v.setPadding(0, 0, 0, 0);
    v.setCompoundDrawablesWithIntrinsicBounds(null, null,
        UiUtils.getTintedDrawable(R.drawable.action_arrow_down_small, StyleGuide.COLOR.TEXT_SECONDARY),
        null);
    return v;
  }

  @Override
  public long getItemId(int position) {
    if (mode != 0) {
      return super.getItemId(position);
    }
    // Ids equal positions, which is what hasStableIds promises in mode 0.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    if (mode != 0) {
      return super.hasStableIds();
    }
    return true;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (mode != 1) {
      return super.getDropDownView(position, convertView, parent);
    }
    // Built with super.getView, so dropdown rows come from the main layout and only receive the
    // font, colour and size.
    TextView v = (TextView) super.getView(position, convertView, parent);
    v.setTypeface(AppFonts.regular);
    v.setTextColor(StyleGuide.COLOR.TEXT_BODY);
    v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyledTextFormatter.scale * 13);

    return v;
  }
}
