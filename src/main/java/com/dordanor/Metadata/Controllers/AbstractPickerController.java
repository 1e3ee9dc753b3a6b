/*
 * A search-and-pick dialog: a text box whose edits drive a suggestion list, with subclasses
 * supplying the suggestions and the reaction to a picked row. onCreateView builds the list over
 * m_suggestions and wires the box so each edit calls updateSuggestions, either at once or through
 * a Timer task that posts back via mHandler after a pause. onStart creates that Timer and Handler,
 * so the delayed path needs onStart to have run first. onDestroy cancels the Timer.
 */
package com.dordanor.Metadata.Controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanor.UIUtils;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractPickerController<T>extends BaseController {
    /**
     * Shows m_suggestions; subclasses refill that list and then call notifyDataSetChanged on this
     * adapter.
     */
    protected ArrayAdapter<T> m_adapter;
    protected ArrayList<T>  m_suggestions;

    protected TextView emptyView;
    protected EditText searchBox;
    /**
     * Pause in milliseconds before suggestions refresh, used only when isDelayedAutocomplete
     * returns true.
     */
    private static final int AUTOCOMPLETE_DELAY = 1500;
    private java.util.Timer mTimer;
    protected Handler mHandler;
    /**
     * The one pending refresh; it is replaced on every edit.
     */
    private TimerTask mUpdateSuggestionsTask;

    /**
     * Called after m_suggestions exists; an override should keep m_suggestions as the backing
     * list, since subclasses change that list and not the adapter.
     */
    protected ArrayAdapter<T> createAdapter(Context context){
        return new ArrayAdapter<>(context, R.layout.picker_line, m_suggestions);
    }

    public void didAppear() {
        searchBox.requestFocus();
        InputMethodManager inputMethodManager=(InputMethodManager)searchBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up even though focus was requested in code rather than by
        // a touch.
        inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hook; the default false makes every edit refresh suggestions synchronously in
     * afterTextChanged.
     */
    protected boolean isDelayedAutocomplete() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_picker, null, false);
        addButtonsToView(root);
        // Must exist before createAdapter, because the default adapter wraps this very list.
        m_suggestions = new ArrayList<>();

        ListView listView = (ListView)root.findViewById(R.id.list);
        m_adapter = createAdapter(listView.getContext());
        m_adapter.notifyDataSetChanged();
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });


        emptyView = (TextView)root.findViewById(R.id.empty);

        listView.setEmptyView(emptyView);


        searchBox = (EditText)root.findViewById(R.id.search_box);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling restarts the pause on each keystroke: three letters typed 500 ms
                // apart give one refresh, 1500 ms after the last.
                if (mUpdateSuggestionsTask != null)
                    mUpdateSuggestionsTask.cancel();
                mUpdateSuggestionsTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread, so the view work is posted
                        // to mHandler; it reads the box's text when it fires, not the text of this
                        // edit.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSuggestions(searchBox.getText());
                            }
                        });
                    }
                };
                if (isDelayedAutocomplete()) {
                    mTimer.schedule(mUpdateSuggestionsTask, AUTOCOMPLETE_DELAY);
                } else {
                    // The task built above goes unscheduled here; the refresh happens inside this
                    // callback.
                    updateSuggestions(s);
                }
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager inputMethodManager=(InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // A null query marks the initial fill; subclasses handle it separately from an empty text.
        updateSuggestions(null);

        View button = root.findViewById(R.id.delete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, so suggestions refresh for the empty
                // text before onSearchCleared runs.
                searchBox.setText("");
                onSearchCleared();
            }
        });

        return root;
    }

    protected void onSearchCleared() {

    }

    public abstract void onItemClicked(int index);

    public abstract void updateSuggestions(Editable query);

    @Override
    public void onStart() {
        super.onStart();
        // A cancelled Timer cannot take new tasks, so each start discards the old one and makes a
        // fresh Timer.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new java.util.Timer();
        // Created on the thread running onStart, so posted refreshes run on that thread.
        mHandler = new Handler();
        // Places the cursor after any existing text.
        searchBox.setSelection(searchBox.getText().length());
        UIUtils.showKeyboard(searchBox, 500L);
    }

    @Override
    public void onDestroy() {
        // Stops any pending task so nothing posts into a destroyed view.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Only hides the keyboard of whichever view has focus; it does not dismiss the dialog.
     */
    public void performBack() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
