/*
 * A full-width dialog at the bottom of the screen, holding the comment text box and a send button.
 * Builder collects the host context and a SendListener, and the private constructor lays out the
 * views at once, so a built dialog only needs show. Send runs the listener before it dismisses, so
 * the host can still read the text through getInputText inside that listener. The send button is
 * enabled only while the text has non-blank content, and dismissing also hides the keyboard.
 */
package com.nornedex.comics.ballot.comment.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.widget.dialog.NightDialog;

public class CommentInputDialog extends NightDialog {

    private Context hostContext;
    private SendListener sendListener;

    private BackEditText input;
    private ImageView sendButton;
    private int lineCount = 1;

    public interface SendListener {
        void onSend();
    }

    public CommentInputDialog(Context context) {
        super(context, R.style.CommentEditTextDialog);
    }

    private CommentInputDialog(Builder builder) {
        this(builder.context);
        // hostContext is kept for dismiss, which uses it to reach the input method service.
        this.hostContext = builder.context;
        this.sendListener = builder.listener;
        initViews();
    }

    public static class Builder {

        private Context context;
        private SendListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public CommentInputDialog build() {
            return new CommentInputDialog(this);
        }

        public Builder setSendListener(SendListener listener) {
            this.listener = listener;
            return this;
        }

    }

    public void initViews() {
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.ballot_comment_dialog_input);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtils.getScreenWidth();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        View view = findViewById(R.id.mxtools_comics_mine_rename_dialog_layout);

        sendButton = (ImageView) findViewById(R.id.ballot_comment_iv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing and the dialog stays open; with one, the
                // text is read before dismiss runs.
                if (sendListener != null) {
                    sendListener.onSend();
                    dismiss();
                }
            }
        });
        input = (BackEditText) findViewById(R.id.ballot_comment_et_input);
        // The back key reaches BackEditText before the keyboard takes it, so back closes the
        // dialog even while the keyboard is up.
        input.setBackListener(new BackEditText.BackListener() {
            @Override
            public void onBack() {
                dismiss();
            }
        });
        input.requestFocus();
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        // Keeps the soft keyboard showing as soon as the window appears, with focus already in the
        // text box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text such as "   " counts as empty and disables sending.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {
                    setSendEnabled(false);
                } else {
                    setSendEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        showAnchored(view, Gravity.BOTTOM, R.drawable.comment_dialog_bottom_night_bg, DisplayUtils.dpToPx(8f));
    }

    public String getInputText() {
        return input.getText().toString().trim();
    }

    private void setSendEnabled(boolean enabled) {
        // Clickability and the icon change together, so the icon shows whether a tap will send.
        sendButton.setClickable(enabled);
        int id = enabled ? R.drawable.ballot_comment_send_selected :
                R.drawable.ballot_comment_send_unselected;
        sendButton.setImageResource(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the host's InputMethodManager before the dialog closes,
        // on every path: send, back or a touch outside.
        InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        super.dismiss();
    }


}
