/*
 * Builds a two-button confirmation dialog from a Builder that collects a title, body, optional
 * button labels, an optional confirm color and a listener. create() passes the builder to a
 * private constructor, which first picks the day or night style from the "browse_night_theme"
 * preference. It then copies the values, inflates and fills the layout, and finally lays the night
 * overlay on top. Each button dismisses the dialog before calling its listener method, and the
 * dialog cannot be canceled by an outside touch or by the back key.
 */
package com.nornedex.comics.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;

public class ConfirmDialog extends NightDialog {

    private Context context;

    private ButtonListener listener;
    private TextView contentView;
    private String title;
    private String content;
    private TextView titleView;
    private String confirmText;
    private String cancelText;
    /**
     * Zero means no color was chosen, so the layout's own color stays; a fully transparent color
     * therefore cannot be applied through this field.
     */
    private int confirmColor;
    private TextView confirmView;

    /**
     * Order matters here: the fields are copied before initView reads them, and applyNightTheme
     * runs after the layout is inflated so that its overlay is added on top of the content.
     */
    private ConfirmDialog(Builder builder) {
        this(builder.context);
        this.context = builder.context;
        this.title = builder.title;
        this.content = builder.content;
        this.confirmText = builder.confirmText;
        this.cancelText = builder.cancelText;
        this.confirmColor = builder.confirmColor;
        this.listener = builder.listener;
        initView();
        applyNightTheme();
    }

    private ConfirmDialog(Context context) {
        // Picks the night or day dialog style from the same preference key that applyNightTheme
        // checks later.
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false) ?
                R.style.MXDialogNight : R.style.MXDialog);
    }

    public void initView() {
        setContentView(R.layout.dialog_subscribed);
        View root = findViewById(R.id.comics_dialog_root);
        // The cast requires the root's parent to use FrameLayout params. The width becomes the
        // screen width less 40 dp: on a 1080 px screen where 40 dp is 120 px, the root is 960 px
        // wide.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F);
        root.setLayoutParams(layoutParams);
        titleView = (TextView) findViewById(R.id.comics_dialog_tv_title);
        confirmView = (TextView) findViewById(R.id.comics_dialog_tv_sure);
        // A null or empty label keeps the text defined in the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        contentView = (TextView) findViewById(R.id.comics_dialog_tv_content);
        titleView.setText(title);
        contentView.setText(content);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, and with no listener a
                // click just closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        if (confirmColor != 0){
            confirmView.setTextColor(confirmColor);
        }
        TextView cancelView = (TextView) findViewById(R.id.comics_dialog_tv_cancle);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // With both kinds of cancel off, only the two buttons close the dialog, so every close
        // reports a choice to the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    // Swallows the first press of the back key so the dialog cannot be dismissed with it.
    public void blockBackKey(){
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the event; other keys and repeated back events fall
                // through to the default handling.
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
            }
        });
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Holds the optional settings until create(). Unset strings stay null and the color stays 0.
     * Each setter returns the builder for chaining, and every create() call builds a new dialog
     * from the current values.
     */
    public static class Builder {

        private String title;
        private String content;
        private String confirmText;
        private String cancelText;
        private int confirmColor;
        private ButtonListener listener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog create() {
            return new ConfirmDialog(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
