/*
 * A picker for people's names typed as one comma-separated string. The box is pre-filled from the
 * "Friends" array of {"name": ...} dictionaries. The text after the last comma drives the
 * suggestions, and picking a row replaces that fragment. onSaveData splits the text, drops blanks
 * and case-insensitive duplicates, and writes "Friends" back. The names saved there become the
 * pool offered as suggestions in later edits on this instance.
 */
package com.dordanor.Metadata.Controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PeoplePickerController extends AbstractPickerController<String> {
    public static final char DELIM = ',';
    /**
     * Null until onSaveData runs; onSearchCleared empties it.
     */
    List<String> m_people;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call already ran updateSuggestions(null), which clears the box, so the stored
        // names must be loaded after it.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        Spannable spannable = StyleGuide.formatString(StringsLocalizer.Localize("Add names"), "screen_title", -1);
        TextView textView = (TextView)root.findViewById(android.R.id.title);
        textView.setText(spannable);

        searchBox.setTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * StyleGuide.TEXT_SCALE);

        searchBox.setHint(StyleGuide.formatString(StringsLocalizer.Localize("Add names, separated with commas"), "", StyleGuide.COLOR.TEXT_SECONDARY));
        searchBox.setCompoundDrawablesRelativeWithIntrinsicBounds(IconFactory.getIconDrawable("item/field/search", StyleGuide.COLOR.TEXT_SECONDARY), null, null, null);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Sets the type reported to the keyboard without the multi-line flag while the editor
        // keeps its wrapping, so the keyboard offers Next rather than a newline.
        searchBox.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS );
        searchBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if( i==EditorInfo.IME_ACTION_NEXT ) {
                    String text = searchBox.getText().toString();
                    // Next appends a separator once: "Ann" becomes "Ann, " and the event is
                    // consumed. Empty text, or text already ending in a comma, falls through to
                    // the default action.
                    if ( text.length()!=0 && !text.trim().endsWith(String.valueOf(PeoplePickerController.DELIM))) {
                        searchBox.setText( text + ", ");
                        searchBox.setSelection(searchBox.getText().length());
                        return true;
                    }
                    else {
                        searchBox.setSelection(searchBox.getText().length());
                        return false;
                    }
                }

                return false;
            }
        });

        // Any failure, such as no "Friends" key or an entry without "name", is ignored and leaves
        // the box empty. Names [Ann, Bob] become "Ann, Bob, ".
        try {
            StringBuilder people = new StringBuilder();
            NSArray names = (NSArray) mData.get("Friends");

            for(int i=0; i<names.count(); i++){
                people.append(((NSDictionary) names.objectAtIndex(i)).get("name").toString());
                people.append(", ");
            }

            searchBox.setText(people.toString());
            searchBox.setSelection(searchBox.getText().length());
        }catch(Exception ex){

        }

        return root;
    }

    @Override
    public void onItemClicked(int index) {
        String backpedal = m_adapter.getItem(index);
        Editable textField = searchBox.getText();
        String currentText = textField.toString();
        // With no comma the index is -1, so the whole text is replaced. For example, "Ann, Bo"
        // plus a click on "Bob" gives "Ann, Bob, ".
        int index1 = currentText.lastIndexOf(DELIM);
        textField.replace(index1+1, textField.length(), " " + backpedal + ", ");
        searchBox.setSelection(searchBox.getText().length());
    }

    @Override
    protected void onSaveData() {
        String userT = searchBox.getText().toString();
        // The first spelling of a name wins: "Ann, ann, Bob," saves [Ann, Bob].
        String [] names = userT.trim().split(String.valueOf(DELIM));
        Set<String> seen = new HashSet<>();
        m_people = new LinkedList<>();
        for (String person : names) {
            person = person.trim();
            if (person.equals("")) {
                continue;
            }
            if(!seen.contains(person.toLowerCase())) {
                m_people.add(person);
                seen.add(person.toLowerCase());
            }
        }

        Object[] objects = m_people.toArray();

        // Replaces "Friends" entirely, keeping the order of first appearance.
        NSArray friends = new NSArray(objects.length);

        for(int i=0; i<objects.length;i++){
            NSDictionary usr = new NSDictionary();
            usr.put("name",objects[i]);
            friends.setValue(i, usr);
        }

        mData.put("Friends", friends);
    }

    @Override
    protected void onSearchCleared() {
        if (m_people != null) {
            m_people.clear();
        }
    }

    @Override
    public void updateSuggestions(Editable query) {
        String newName="";
        // Null comes from the base class's first call. setText fires the text watcher, which runs
        // this method again with the empty text before the rest of this call.
        if( query==null ) {
            searchBox.setText("");
            searchBox.setSelection(searchBox.getText().length());
            searchBox.requestFocus();
        }

        m_suggestions.clear();

        if (query != null) {
            String queryText = query.toString();
            // Only the fragment after the last comma counts: "Ann, Bo" gives "Bo".
            int lastComma = queryText.lastIndexOf(DELIM);
            String foo = queryText.substring(lastComma+1);
            newName = foo.trim();
        }
        // The typed fragment itself is always the first suggestion when it is not empty.
        if (!newName.isEmpty()) {
            m_suggestions.add(newName);
        }
        String lower = newName.toLowerCase();
        String userT = searchBox.getText().toString();
        String [] names = userT.trim().split(String.valueOf(DELIM));
        Set<String> selected = new HashSet<>();
        // Names already in the box, including the current fragment, are left out of the pool
        // matches.
        for (String person : names) {
            selected.add(person.trim().toLowerCase());
        }
        if (m_people != null) {
            for (String person : m_people) {
                if (selected.contains(person.toLowerCase())) {
                    continue;
                }
                // An empty fragment lists every unselected pooled name; otherwise a
                // case-insensitive substring match is used.
                if (lower.isEmpty() || person.toLowerCase().contains(lower)) {
                    m_suggestions.add(person);
                }
            }
        }
        m_adapter.notifyDataSetChanged();
    }
}
