/*
 * Shows a scrollable list of strings that the user can tick one by one, and reports the ticked
 * strings. A RecyclerView from the check_list layout is given an adapter that reads the caller's
 * strings together with the parallel list of boolean flags. Tapping a row flips its flag and swaps
 * the icon, and getCheckedTexts reads the flags back.
 */
package com.dordanor.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.Collections;

public class CheckListView extends ScrollView {
    private final Context mContext;
    private final ArrayList<String> mData;
    /**
     * Matched to mData by index; the two lists stay aligned only while the caller's list keeps the
     * size it had when this view was built.
     */
    private final ArrayList<Boolean> mChecked;

    public CheckListView(final Context context, final ArrayList<String> data) {
        super(context);
        mContext = context;
        mData = data;
        // Every item starts unchecked, with one false flag for each string.
        mChecked = new ArrayList<>(Collections.nCopies(data.size(), false));
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.check_list, this, true);
        final RecyclerView recyclerView = (RecyclerView)findViewById((R.id.recycler_view));
        recyclerView.setAdapter(new CheckListAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        final DividerItemDecoration itemDecor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // When the separator drawable resolves, it replaces the decoration's default divider.
        final Drawable separator = ResourcesCompat.getDrawable(getResources(), R.drawable.separator, null);
        if (separator != null) {
            itemDecor.setDrawable(separator);
        }
        recyclerView.addItemDecoration(itemDecor);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.check_list_bg, null));
    }

    /**
     * Returns the texts in list order; for example, the data [A, B, C] with the flags [true,
     * false, true] gives [A, C].
     */
    public ArrayList<String> getCheckedTexts() {
        final ArrayList<String> checked = new ArrayList<>();
        for (int index = 0; index < mData.size(); ++index) {
            if (mChecked.get(index)) {
                checked.add(mData.get(index));
            }
        }
        return checked;
    }

    class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Label textLabel;

            public ViewHolder(final View itemView) {
                super(itemView);
                // The root of check_list_item must be a Label, because the item view is cast to
                // one directly.
                textLabel = (Label)itemView;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // The flag and icon are changed in place without notifying the adapter;
                // onBindViewHolder reads the same flag again, so a recycled row shows the right
                // state.
                final int pos = this.getBindingAdapterPosition();
                final boolean curState = mChecked.get(pos);
                // Toggle check state.
                mChecked.set(pos, !curState);

                // Update the checkbox icon.
                Drawable icon;
                if (mChecked.get(pos)) {
                    icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkbox_checked, null);
                }
                else {
                    icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkbox_unchecked, null);
                }
                this.textLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.textLabel.setText(mData.get(position));
            // The icon is set from mChecked on every bind, because recycled holders still carry
            // the icon of the row they showed before.
            Drawable icon = ResourcesCompat.getDrawable(getResources(), mChecked.get(position) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked, null);
            holder.textLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
            return new ViewHolder(view);
        }
    }
}
