/*
 * Shows a login prompt with a title, a body, a confirm button, a cancel button with a fixed label
 * and a close icon. The Builder gathers the title, body, confirm label and listener. The private
 * constructor picks the style from the night preference, copies those values, builds the views and
 * then applies the night overlay. Confirm and cancel dismiss the dialog and then call the
 * listener; the close icon dismisses it and records an analytics event without calling the
 * listener.
 */
package com.nornedex.comics.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.statistics.Analytics;

public class LoginTipDialog extends NightDialog {

    private Context context;

    private ButtonListener listener;

    private TextView titleView;
    private TextView contentView;

    private String title;
    private String confirmText;
    private String content;
    private ImageView closeView;

    /**
     * The fields must be set before initView reads them, and applyNightTheme comes last so that
     * its overlay sits above the inflated layout.
     */
    private LoginTipDialog(Builder builder) {
        this(builder.context);
        this.context = builder.context;
        this.title = builder.title;
        this.confirmText = builder.confirmText;
        this.content = builder.content;
        this.listener = builder.listener;
        initView();
        applyNightTheme();
    }

    private LoginTipDialog(Context context) {
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false) ?
                R.style.MXDialogNight : R.style.MXDialog);
    }

    private void initView() {
        setContentView(R.layout.dialog_history_login_tip);

        View root = findViewById(R.id.history_dialog_root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The width is the screen width less 48 dp, a wider margin than the 40 dp used by the
        // confirm and subscribed dialogs. For example, 1080 px minus 144 px (48 dp at density 3)
        // gives 936 px.
        layoutParams.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(48.0F);
        root.setLayoutParams(layoutParams);
        titleView = (TextView) findViewById(R.id.comics_dialog_tv_title);
        contentView = (TextView) findViewById(R.id.comics_dialog_tv_content);
        closeView = (ImageView) findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Logs the close action under its own event name; neither listener method runs on
                // this path.
                Analytics.onEvent("Trace_History_Dialog_Click_HX", "action", "close");
            }
        });
        titleView.setText(title);
        contentView.setText(content);
        TextView confirmView = (TextView) findViewById(R.id.comics_dialog_tv_sure);
        final TextView cancel = (TextView) findViewById(R.id.comics_dialog_tv_cancle);
        // The cancel label is a fixed literal, so the Builder has no setter for cancel text.
        cancel.setText("不再提示");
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
        // The content is centered only when a custom confirm label is given; otherwise both the
        // label and the text gravity come from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
            contentView.setGravity(Gravity.CENTER);
        }

        // An outside tap does not close the dialog, but back does, and a back-key dismissal calls
        // neither listener method.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Unset fields stay null; each setter returns the builder for chaining, and every create()
     * call builds a new dialog.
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

        public LoginTipDialog create() {
            return new LoginTipDialog(this);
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
