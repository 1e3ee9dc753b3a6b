/*
 * A dialog that edits the "Title" entry of mData in a single text field. The screen heading comes
 * from setTitle, which must be called before onCreateView. The text is saved back as a plain
 * string when Done is pressed.
 */
package com.dordanor.Metadata.Controllers;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

public class PhotoDescriptionController extends BaseController
{
    private EditText mEditText;
    /**
     * Read in onCreateView, so setTitle has to run first.
     */
    private String mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_description, null, false);
        addButtonsToView(root);

        ImageView iconCenter = (ImageView) root.findViewById(R.id.desc_icon);

        iconCenter.setImageDrawable(IconFactory.getIconDrawable("item/field/description", StyleGuide.COLOR.TEXT_SECONDARY));

        TextView title = (TextView)root.findViewById(android.R.id.title);
        title.setText(StyleGuide.formatString(mTitle, "screen_title", -1));

        mEditText = (EditText)root.findViewById(R.id.text);
        mEditText.setTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * StyleGuide.TEXT_SCALE);

        // An existing "Title" must hold a string, given the cast; it is shown in the accent
        // colour.
        if( mData.containsKey("Title"))
            mEditText.setText( StyleGuide.formatString( (String)mData.get("Title").toJavaObject(), "", StyleGuide.COLOR.TEXT_ACCENT));

        // Hides the keyboard once the field loses focus.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager=(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        View delete = root.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the field; mData changes on save, not here.
                mEditText.setText("");
            }
        });

        mEditText.requestFocus();

        return root;
    }

    @Override
    protected void onSaveData() {
        super.onSaveData();
        // toString drops the styling spans, and a cleared field stores an empty string rather than
        // removing the key.
        mData.put("Title", mEditText.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is raised here rather than in onCreateView.
        UIUtils.showKeyboard(mEditText, 500L);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
