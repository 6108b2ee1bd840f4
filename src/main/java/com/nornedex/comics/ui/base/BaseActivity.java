/*
 * Common setup for screens: opening and closing with slide animations, hiding the soft keyboard,
 * window brightness, and the night layer. onResume adds or removes that layer every time the
 * screen comes to the front, so a change to the application's nightTheme made elsewhere shows on
 * return.
 */
package com.nornedex.comics.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;

/**
 * Base of the app's screens. A subclass sets its layout before super.onCreate, which then runs
 * initViews, initListeners and initData in that order. Night theme: a tinted layer over the
 * content while the application's nightTheme is on.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewCallback, View.OnClickListener {

    /**
     * Created once on first use and then reused; it is added to or removed from the content frame
     * as the theme changes.
     */
    private View nightLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass's setContentView has already run by this point, so the init methods can
        // look up views.
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a theme switched in another screen applies here once the user
        // comes back.
        if (ComicsApplication.getInstance().nightTheme) {
            showNightLayer();
        } else {
            hideNightLayer();
        }
    }

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    protected void closeActivity() {
        finish();
        // Called right after finish, so this closing animation replaces the default one.
        overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown. The view only supplies a window token,
        // so any attached view of this window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Lays the night tint over the content, once. */
    public void showNightLayer() {
        if (nightLayer == null) {
            nightLayer = new View(this);
            nightLayer.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        }
        // The parent check keeps the layer from being added twice, which would throw because a
        // view can have only one parent. Added last, it is drawn over the content.
        if (nightLayer.getParent() == null) {
            ((ViewGroup) findViewById(android.R.id.content)).addView(nightLayer,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideNightLayer() {
        // Does nothing when the layer was never made or has already been removed.
        if (nightLayer != null && nightLayer.getParent() != null) {
            ((ViewGroup) nightLayer.getParent()).removeView(nightLayer);
        }
    }

    /** Brightness of this window from 0 to 1; a negative value follows the system's. */
    public void setScreenBrightness(float brightness) {
        // The window's attributes are changed and then set back, because the change takes effect
        // only through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }
}
