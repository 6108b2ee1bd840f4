/*
 * An EditText that adds a way to cap the input length from code.
 */
package com.nornedex.comics.mine.account.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 账号输入框里的编辑框, 可设置最大长度
 */
public class MxEditText extends EditText {

    public MxEditText(Context context) {
        super(context);
    }

    public MxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置最大长度
     */
    public void setMaxLength(int length) {
        // Replaces all existing input filters with this single length filter, so any filters set
        // earlier, such as a maxLength from the layout, are dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }
}
