/*
 * Keeps a clear icon in step with an edit field's text: attached as the field's TextWatcher, it
 * shows the icon whenever the text is non-empty.
 */
package com.nornedex.comics.mine.account.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 有内容时显示清除按钮, 无内容时隐藏
 */
public class ClearIconWatcher implements TextWatcher {

    private ImageView clearIcon;

    public ClearIconWatcher(ImageView clearIcon) {
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift as text
        // comes and goes.
        clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
