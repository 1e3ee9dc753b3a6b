/*
 * Scrollable checklist view that inflates check_list and shows items in a vertical RecyclerView
 * with separator lines, through a MultiListAdapter built on this view. It then reports which item
 * texts are checked. checkedStates runs parallel to items, one Boolean per entry, both indexed the
 * same.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Collections;

public final class CheckListView extends ScrollView {
    public final Context context;
    public final ArrayList items;
    public final ArrayList checkedStates;

    public CheckListView(Context context, ArrayList items) {
        super(context);
        this.context = context;
        this.items = items;
        // Every entry starts unchecked; getCheckedTexts relies on both lists having the same size.
        this.checkedStates = new ArrayList(Collections.nCopies(items.size(), Boolean.FALSE));
        LayoutInflater.from(context).inflate(R.layout.check_list, this, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new MultiListAdapter(0, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.separator, null);
        // Without the separator drawable the decoration keeps its default divider.
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(decoration);
        setBackground(getResources().getDrawable(R.drawable.check_list_bg, null));
    }

    /**
     * Returns checked items in list order; items must be Strings or the cast fails.
     */
    public ArrayList<String> getCheckedTexts() {
        ArrayList<String> selectedTexts = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if ((Boolean) checkedStates.get(i)) {
                selectedTexts.add((String) items.get(i));
            }
        }
        return selectedTexts;
    }
}
