/*
 * A view callback that also hands over the root content View.
 */
package com.nornedex.comics.mine.feedback;

import android.view.View;

import com.nornedex.comics.ui.base.ViewCallback;

public interface FeedbackView extends ViewCallback{
     View getContentView();
}
