/*
 * A centered dialog holding a cancel label and two gender icons, with its style picked from the
 * night-theme preference. Callers construct it and then call buildView, which inflates the layout,
 * widens it, fills the public view fields and passes the root to showAnchored. The fields stay
 * null until buildView returns, so click listeners must be attached after that call.
 */
package com.nornedex.comics.mine.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DensityUtils;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.widget.dialog.NightDialog;

public class GenderSelectDialog extends NightDialog{

    public TextView cancelText;
    public ImageView manIcon;
    public ImageView womanIcon;

    /**
     * Kept only for the dp-to-pixel conversion in buildView.
     */
    private Context context;

    public GenderSelectDialog(Context context) {
        // The style is chosen once, at construction: the night style when browse_night_theme is
        // true (default false), so a later theme change only affects dialogs created afterwards.
        super(context, PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false)? R.style.MXDialogNight : R.style.MXDialog);
        this.context = context;
    }

    public GenderSelectDialog buildView(){
        setContentView(R.layout.dialog_mine_gender_select);
        View v = findViewById(R.id.mxtools_comics_mine_rename_dialog_layout);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Width is the screen width less 40dp, e.g. a 1080px screen at density 3 gives 1080 - 120
        // = 960px.
        layoutParams.width = DisplayUtils.getScreenWidth()- DensityUtils.dpToPx(context,40.0F);
        v.setLayoutParams(layoutParams);

        cancelText = (TextView)findViewById(R.id.mxtools_comics_mine_sex_select_cancel_tv);
        manIcon = (ImageView)findViewById(R.id.mxtools_comics_mine_sex_select_man_iv);
        womanIcon = (ImageView)findViewById(R.id.mxtools_comics_mine_sex_select_woman_iv);
        showAnchored(v, Gravity.CENTER, R.drawable.dialog_rename_background_night,0);
        return this;
    }

}
