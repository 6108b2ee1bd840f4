/*
 * Groups a single-line account field and a clear icon into one view, built by inflating
 * account_edit_text_account into this RelativeLayout. The hint comes from the MxEditText
 * styleable, and the field starts with a 20-character limit. Callers can change the hint, input
 * type, length and gravity later. The focus listener and the icon click keep the clear icon in
 * step with the field's content.
 */
package com.nornedex.comics.mine.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornedex.comics.R;

public class MxEditTextAccount extends RelativeLayout implements View.OnClickListener {
    private String hint;

    private Context context;
    private MxEditText editText;
    private ImageView clearIcon;

    public MxEditTextAccount(Context context) {
        this(context, null);
    }

    public MxEditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable array is read as the hint. With the one-argument constructor
        // attrs is null, so hint ends up null. The array is recycled at once and must not be read
        // after this.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        hint = typedArray.getString(0);
        typedArray.recycle();

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below depend on running after it.
        inflater.inflate(R.layout.account_edit_text_account, this);
        editText = (MxEditText) findViewById(R.id.edt_name);
        clearIcon = (ImageView) findViewById(R.id.iv_name_clear);

        //编辑框
        editText.setHint(hint);
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setMaxLength(20);//设置默认最大长度

        clearIcon.setOnClickListener(this);
        editText.addTextChangedListener(new ClearIconWatcher(clearIcon));
        // On gaining focus the icon is shown only when the field holds text. Losing focus always
        // hides it with GONE, so a field holding "abc" shows no clear icon until it is focused
        // again.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = editText.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(name)) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Leading and trailing spaces are dropped from the result only, so a field showing "  abc "
     * returns "abc" while its content stays unchanged.
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
        // The cursor is moved to the end of the new text. The call is skipped for null or empty
        // input, since text.length() cannot be taken on null.
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        this.editText.setHint(this.hint);
    }

    public void setInputType(int inputType){
        editText.setInputType(inputType);
    }

    public void setMaxLength(int length) {
        editText.setMaxLength(length);
    }

    public void setEditTextGravity(int gravity) {
        editText.setGravity(gravity);
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon is registered with this listener, but the id is still checked before
        // the field is emptied.
        if (v.getId() == R.id.iv_name_clear) {
            editText.setText("");
        }
    }

    public MxEditText getMxEditText() {
        return this.editText;
    }
}
