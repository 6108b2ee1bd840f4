/*
 * Shows a two-button dialog with a caller-supplied title and body. The Builder collects the title,
 * content and listener. The private constructor picks the night or day style from the preference,
 * copies those values, fills the layout and then adds the night overlay. Both buttons dismiss the
 * dialog before calling the listener, and neither an outside tap nor back can close it.
 */
package com.nornedex.comics.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DensityUtils;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;

public class SubscribedDialog extends NightDialog {

    private Context context;

    private ButtonListener listener;
    private TextView contentView;
    private String title;
    private String content;
    private TextView titleView;

    /**
     * Values are copied before initView reads them, and the overlay is applied after inflation so
     * that it covers the layout.
     */
    private SubscribedDialog(Builder builder) {
        this(builder.context);
        this.context = builder.context;
        this.title = builder.title;
        this.content = builder.content;
        this.listener = builder.listener;
        initView();
        applyNightTheme();
    }

    private SubscribedDialog(Context context) {
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false) ?
                R.style.MXDialogNight : R.style.MXDialog);
    }

    private void initView() {
        setContentView(R.layout.dialog_subscribed);
        View root = findViewById(R.id.comics_dialog_root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The width is the screen width less 40 dp, using the stored context: on a 1080 px screen
        // where 40 dp is 120 px, the root is 960 px wide.
        layoutParams.width = DisplayUtils.getScreenWidth() - DensityUtils.dpToPx(context, 40.0F);
        root.setLayoutParams(layoutParams);
        contentView = (TextView) findViewById(R.id.comics_dialog_tv_content);
        // A null title or content leaves its TextView empty, because no default text is
        // substituted.
        contentView.setText(content);
        titleView = (TextView) findViewById(R.id.comics_dialog_tv_title);
        titleView.setText(title);
        TextView confirmView = (TextView) findViewById(R.id.comics_dialog_tv_sure);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs after the dialog is already closing; a
                // null listener only closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView cancelView = (TextView) findViewById(R.id.comics_dialog_tv_cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Cancel is off for both outside touches and back, so the dialog ends only through confirm
        // or cancel, and each reports to the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Title, content and listener default to null; setters chain, and each create() returns a new
     * dialog.
     */
    public static class Builder {

        private String title;
        private String content;
        private ButtonListener listener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SubscribedDialog create() {
            return new SubscribedDialog(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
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
