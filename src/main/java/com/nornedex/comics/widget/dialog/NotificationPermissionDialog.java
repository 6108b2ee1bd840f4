/*
 * Asks the user about notification permission using a fixed layout with two buttons. The Builder
 * takes only a listener. The private constructor chooses the style from the night preference,
 * stores the builder's values, builds the views and then applies the night overlay. Each button
 * dismisses the dialog first and then calls the matching listener method, and neither an outside
 * tap nor back closes the dialog.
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

public class NotificationPermissionDialog extends NightDialog {

    private TextView titleView;

    private Context context;

    private ButtonListener listener;
    private String message;

    /**
     * Context and listener are copied before initView uses them, and the night overlay is added
     * after the layout exists.
     */
    private NotificationPermissionDialog(Builder builder) {
        this(builder.context);
        this.context = builder.context;
        this.message = builder.message;
        this.listener = builder.listener;
        initView();
        applyNightTheme();
    }

    private NotificationPermissionDialog(Context context) {
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false) ?
                R.style.MXDialogNight : R.style.MXDialog);
    }

    private void initView() {
        setContentView(R.layout.dialog_check_permission_notification);

        View root = findViewById(R.id.comics_dialog_root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // The target width is the screen width less 40 dp, converted with the stored context, so
        // the context must be assigned before this runs.
        layoutParams.width = DisplayUtils.getScreenWidth() - DensityUtils.dpToPx(context, 40.0F);

        titleView = (TextView) findViewById(R.id.comics_dialog_tv_title);

        View confirmView = findViewById(R.id.comics_dialog_tv_sure);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; with no listener, the button only
                // dismisses it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        View cancelView = findViewById(R.id.comics_dialog_tv_cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // With both kinds of cancel off, the two buttons are the only way out, so each close
        // reaches the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Only a listener can be set here; each create() call builds a new dialog.
     */
    public static class Builder {

        private String message;
        private ButtonListener listener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public NotificationPermissionDialog create() {
            return new NotificationPermissionDialog(this);
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
