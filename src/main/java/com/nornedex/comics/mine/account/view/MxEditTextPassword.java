/*
 * Provides a single-line password field with a clear icon and a show/hide toggle, inflated from
 * account_edit_text_password. Every text change runs through filterInput, which strips characters
 * matched by two patterns and trims the result. Whenever input is rejected it writes the cleaned
 * text back into the field and shows a toast. The field starts as a masked password with a
 * 20-character limit, and the hint comes from index 0 of the MxEditText styleable. The eye icon
 * swaps the input type between masked and visible.
 */
package com.nornedex.comics.mine.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * 密码输入框,带一个显示密码的点击按钮
 */
public class MxEditTextPassword extends RelativeLayout implements View.OnClickListener {
    private String chineseRegex = "^[\\u4e00-\\u9fa5]*$";//判断是否是中文的正则表达式

    private String hint;

    private Context context;
    private MxEditText editText;
    private ImageView visibilityIcon;
    private ImageView clearIcon;

    public MxEditTextPassword(Context context) {
        this(context, null);
    }

    public MxEditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        hint = typedArray.getString(0);
        typedArray.recycle();

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.account_edit_text_password, this);
        editText = (MxEditText) findViewById(R.id.edt_password);
        visibilityIcon = (ImageView) findViewById(R.id.iv_visible);
        clearIcon = (ImageView) findViewById(R.id.iv_pwd_clear);
        editText.setHint(hint);//编辑框
        visibilityIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        editText.setLines(1);//设置单行输入
        editText.setMaxLines(1);//设置单行
        editText.setMaxLength(20);//设置默认最大的长度
        // This exact combination is what togglePasswordVisibility compares against to decide
        // whether the field is currently masked.
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the empty case hides the icon with INVISIBLE, which keeps its space, while
                // the focus listener below uses GONE.
                if (s.length() > 0) {
                    clearIcon.setVisibility(VISIBLE);
                } else {
                    clearIcon.setVisibility(INVISIBLE);
                }
                // The trimmed, filtered text is compared with the untrimmed field text. So "ab "
                // is silently replaced by "ab" even though no character was rejected.
                String result = editText.getText().toString();
                String filterString = filterInput(result.toString().trim());
                if (!result.equals(filterString)) {
                    // Calling setText inside onTextChanged fires this watcher again. On that
                    // second pass the text is already filtered, the strings match, and no further
                    // setText happens, so the loop stops.
                    editText.setText(filterString);
                    // The cursor is moved to the end of the cleaned text, because setText would
                    // otherwise leave it where the platform places it.
                    editText.setSelection(filterString.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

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
     * 过滤中文和emoji
     */
    private String filterInput(String input) {
        String regex = "[\\u4e00-\\u9fa5]";
        String regex1 = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
        String[] regexs = new String[]{regex, regex1};
        // Matches of the first pattern are removed first. That result is trimmed before the second
        // pattern runs, so spaces exposed by a removal are also dropped.
        String resultCH = Pattern.compile(regexs[0]).matcher(input).replaceAll("").trim();
        String resultEmoji = Pattern.compile(regexs[1]).matcher(resultCH).replaceAll("").trim();
        // The toast fires only when the cleaned string is shorter than the already-trimmed input.
        // For "a 中", the 中 is removed and the trailing space trimmed, giving "a": the lengths
        // differ, so the toast shows.
        if (resultEmoji.length() != input.length()) {
            ToastUtils.showToast(context, "密码只能输入数字、字母和标点符号");
        }
        return resultEmoji;
    }

    public String getText() {
        // Whitespace at both ends is removed from the returned value only, although onTextChanged
        // already trims whatever the user types.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        // Text set here still passes through the watcher, so rejected characters are stripped and
        // a toast can appear.
        editText.setText(text);
    }

    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(this.hint);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toggle and clear icons both use this listener and are told apart by id.
        if (id == R.id.iv_visible) {
            togglePasswordVisibility();
        } else if (id == R.id.iv_pwd_clear) {
            editText.setText("");
        }
    }

    public void setMaxLength(int length) {
        editText.setMaxLength(length);
    }

    /**
     * 设置密码显示或隐藏
     */
    private void togglePasswordVisibility() {
        // The cursor offset is read before the input type changes so that it can be restored
        // afterwards.
        int currentCursor = editText.getSelectionStart();
        // Any input type other than the exact masked combination counts as visible. A type set
        // with setInputType before the first toggle therefore switches the field to masked, not to
        // visible.
        if (editText.getInputType() != (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.account_icon_eye_normal);
        } else {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            visibilityIcon.setImageResource(R.drawable.account_icon_eye_pressed);
        }
        editText.setSelection(currentCursor);
    }
}
