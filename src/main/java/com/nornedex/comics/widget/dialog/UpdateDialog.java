/*
 * Shows an update prompt with a title, a body and confirm and cancel buttons. The Builder gathers
 * the title, content, an optional confirm label and a listener. The private constructor picks the
 * style from the night preference, copies these values, fills the layout and then applies the
 * night overlay. Either button dismisses the dialog and then calls the listener, while back closes
 * it without calling the listener.
 */
package com.nornedex.comics.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;

public class UpdateDialog extends NightDialog {

    private Context context;

    private ButtonListener listener;

    private TextView titleView;
    private TextView contentView;

    private String title;
    private String confirmText;
    private String content;

    /**
     * initView needs the copied fields, and applyNightTheme must follow it so that its overlay
     * lands on top of the inflated views.
     */
    private UpdateDialog(Builder builder) {
        this(builder.context);
        this.context = builder.context;
        this.title = builder.title;
        this.confirmText = builder.confirmText;
        this.content = builder.content;
        this.listener = builder.listener;
        initView();
        applyNightTheme();
    }

    private UpdateDialog(Context context) {
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false) ?
                R.style.MXDialogNight : R.style.MXDialog);
    }

    private void initView() {
        setContentView(R.layout.dialog_mine_setting_update);

        View root = findViewById(R.id.comics_dialog_update_root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The root is the screen width less 48 dp, for example 1080 px minus 144 px (48 dp at
        // density 3), which gives 936 px.
        layoutParams.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(48.0F);
        root.setLayoutParams(layoutParams);
        titleView = (TextView) findViewById(R.id.comics_dialog_tv_title);
        contentView = (TextView) findViewById(R.id.comics_dialog_tv_content);
        titleView.setText(title);
        contentView.setText(content);
        TextView confirmView = (TextView) findViewById(R.id.comics_dialog_tv_sure);
        TextView cancel = (TextView) findViewById(R.id.comics_dialog_tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // A non-empty confirm label also centers the body text; with no label, both the label and
        // the gravity come from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
            contentView.setGravity(Gravity.CENTER);
        }

        // Outside taps are ignored, but back cancels, and that path calls neither onConfirm nor
        // onCancel.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Unset fields stay null; each setter returns the builder for chaining, and every create()
     * call builds a fresh dialog.
     */
    public static class Builder {

        private String title;
        private String content;
        private String confirmText;
        private ButtonListener listener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public UpdateDialog create() {
            return new UpdateDialog(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
