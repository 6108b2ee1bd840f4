/*
 * An EditText that adds nothing of its own: each of its three constructors passes its arguments
 * straight to EditText, so it behaves exactly like one.
 */
package com.nornedex.comics.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchEditText extends EditText {
    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context) {
        super(context);
    }
}
