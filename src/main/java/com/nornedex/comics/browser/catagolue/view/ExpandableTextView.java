/*
 * Collapses to three lines when created and, on every click, flips between three lines and no
 * limit. It registers itself as its own click listener to do this.
 */
package com.nornedex.comics.browser.catagolue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A description that shows its first lines only, and all of it after a tap; another tap folds it
 * again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
	private static final int COLLAPSED_LINES = 3;
	private boolean expanded;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// Integer.MAX_VALUE lifts the line limit. Any outside call to setOnClickListener replaces
		// this toggle.
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
