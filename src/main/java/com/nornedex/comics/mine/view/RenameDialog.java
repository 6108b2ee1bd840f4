/*
 * A centered rename dialog with cancel and confirm labels and a name field, styled from the
 * night-theme preference at construction. buildView inflates the layout, fills the public fields,
 * makes the clear icon empty the field and passes the root to showAnchored. Callers attach cancel
 * and confirm listeners only after buildView, since the fields are null before it.
 */
package com.nornedex.comics.mine.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.widget.dialog.NightDialog;

public class RenameDialog extends NightDialog{

    public TextView cancelText;
    public TextView sureText;
    public EditText nameEdit;

    public RenameDialog(Context context) {
        // Night style when browse_night_theme is true, default false, fixed for this instance.
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false)? R.style.MXDialogNight : R.style.MXDialog);
    }

    public RenameDialog buildView(){
        setContentView(R.layout.dialog_mine_rename);
        View v = findViewById(R.id.mxtools_comics_mine_rename_dialog_layout);
        cancelText = (TextView)findViewById(R.id.mxtools_comics_mine_rename_cancel_tv);
        sureText = (TextView)findViewById(R.id.mxtools_comics_mine_rename_sure_tv);

        nameEdit = (EditText)findViewById(R.id.mxtools_comics_mine_rename_et);

        // The clear icon only empties the text field and leaves the dialog open.
        findViewById(R.id.mine_edit_rename_iv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        showAnchored(v, Gravity.CENTER, R.drawable.dialog_rename_background_night,0);
        return this;
    }

}
