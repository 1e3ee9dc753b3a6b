package com.dordanor.Album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header above an album's grid (album title row); the home screen keeps it hidden.
 */
public class HeaderView extends LinearLayout {
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
