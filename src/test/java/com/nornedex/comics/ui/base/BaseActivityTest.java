/*
 * These Robolectric tests check BaseActivity on a minimal subclass. Building the activity shows
 * that the subclass hooks run in a fixed order inside super.onCreate, after the subclass has set
 * its layout. A second test shows that the application's nightTheme flag changes how many children
 * the content frame holds, both at creation and after a pause/resume cycle. It also checks that
 * setScreenBrightness writes to the window's attributes.
 */
package com.nornedex.comics.ui.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen written the way the app's are: its layout first, then super.onCreate. */
    public static class Screen extends BaseActivity {
        /**
         * Each hook appends its name here as it runs, so the tests can compare the exact sequence.
         * The initViews entry also records whether the layout's root view could be found at that
         * moment.
         */
        final List<String> order = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The layout has to be set before super.onCreate. The expected order shows that the
            // hooks run inside it, and without the layout findViewById in initViews would return
            // null, turning the first entry into "initViews false".
            setContentView(R.layout.dialog_subscribed);
            super.onCreate(savedInstanceState);
            order.add("onCreate after super");
        }

        @Override
        public void initViews() {
            order.add("initViews " + (findViewById(R.id.comics_dialog_root) != null));
        }

        @Override
        public void initListeners() {
            order.add("initListeners");
        }

        @Override
        public void initData() {
            order.add("initData");
        }

        /**
         * These overrides do nothing, and no test here calls them.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void showMessageRes(int resId) {
        }

        @Override
        public void showToast(String message) {
        }

        @Override
        public void hideLoading() {
        }
    }

    @Test
    public void runsTheSubclassInitsInOrderOnItsLayout() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        // The last entry shows that all three hooks finished before super.onCreate returned, in
        // the order views, listeners, data.
        assertEquals(Arrays.asList("initViews true", "initListeners", "initData", "onCreate after super"), screen.order);
    }

    @Test
    public void nightThemeLaysTheTintOverTheScreenAndBrightnessSetsTheWindow() {
        // The flag lives on the application singleton and is read while the activity is built. It
        // must therefore be set before setup() runs create, start and resume.
        ComicsApplication.getInstance().nightTheme = true;
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // android.R.id.content is the frame that holds the layout passed to setContentView.
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // There are two children: the layout itself and the one extra view that appears when
        // nightTheme is true.
        assertEquals(2, content.getChildCount());

        ComicsApplication.getInstance().nightTheme = false;
        // The flag is turned off and the activity is paused and resumed. The count falling back to
        // 1 shows that resume removes the extra view.
        controller.pause().resume();
        assertEquals(1, content.getChildCount());

        controller.get().setScreenBrightness(0.3f);
        // A delta of 0 requires the exact float that was passed in.
        assertEquals(0.3f, controller.get().getWindow().getAttributes().screenBrightness, 0f);
    }
}
