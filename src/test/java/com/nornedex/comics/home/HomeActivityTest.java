/*
 * Runs HomeActivity as a whole against StubServer. The tests check the default tab and its feed,
 * that the bottom buttons switch the ViewPager and that the choice survives a restart, the
 * two-press back exit, and the storage permission flow on first start. Every activity started
 * through start() is recorded. After each test, those still alive are paused, stopped and
 * destroyed, so their screens stop observing shared models before the next test.
 */
package com.nornedex.comics.home;

import static com.nornedex.comics.discover.Screens.shownTexts;
import static com.nornedex.comics.discover.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nornedex.comics.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Catalogue;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Indexed by tab: entry i is the button for ViewPager page i, so assertTab can compare a
     * selected button with the page index.
     */
    private static final int[] BUTTONS = {R.id.home_bottom_ib_book_shelf, R.id.home_bottom_ib_discover,
            R.id.home_bottom_ib_ballot, R.id.home_bottom_ib_mine};

    /**
     * Holds every controller from start(), including restarts, so end() can tear each one down.
     */
    private final List<ActivityController<HomeActivity>> started = new ArrayList<>();

    private ActivityController<HomeActivity> start() {
        StubServer.start();
        // setup() drives the activity through create, start, resume and visible, so its views and
        // first loads are in place on return.
        started.add(Robolectric.buildActivity(HomeActivity.class).setup());
        return started.get(started.size() - 1);
    }

    /** As a device ends what was started: the screens stop observing the app's shared models. */
    @After
    public void end() {
        // Skips controllers a test already destroyed itself, such as the first activity in the
        // restart test.
        for (ActivityController<HomeActivity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Requires both that the pager shows the tab and that exactly its button is selected, all
     * others not.
     */
    private static void assertTab(HomeActivity home, int tab) {
        assertEquals(tab, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        for (int i = 0; i < BUTTONS.length; i++) {
            assertEquals(i == tab, home.findViewById(BUTTONS[i]).isSelected());
        }
    }

    @Test
    public void startsOnDiscoverWithTheStandInsFeed() throws Exception {
        HomeActivity home = start().get();

        // With no earlier choice, the home screen opens on tab 1.
        assertTab(home, 1);
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recommend_comics_rv_list);
        waitFor(() -> feed.getChildCount() > 0);
        boolean listed = false;
        for (Catalogue.Comic comic : Catalogue.get().comics) {
            // The feed need only show one of the catalogue's titles; the loop ORs together a check
            // for each one.
            listed |= shownTexts(feed).contains(comic.title);
        }
        assertTrue(listed);
    }

    @Test
    public void eachButtonShowsItsTabAndTheChoiceSurvivesARestart() {
        ActivityController<HomeActivity> controller = start();
        // The last click leaves tab 2 chosen, and tab 2 is not the default tab 1, so the restart
        // check below can tell it was kept.
        for (int tab : new int[] {0, 2, 3, 1, 2}) {
            controller.get().findViewById(BUTTONS[tab]).performClick();
            assertTab(controller.get(), tab);
        }
        // A full teardown; end() later skips this controller because it is already destroyed.
        controller.pause().stop().destroy();

        // A fresh activity must reopen on the tab last chosen.
        assertTab(start().get(), 2);
    }

    @Test
    public void backOnceShowsTheToastTwiceExits() {
        HomeActivity home = start().get();

        back(home);
        // A first back press only shows the exit toast and leaves the activity running.
        assertEquals(home.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        back(home);
        // A second back press finishes it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aFreshInstallIsAskedForStorageAndOnlyARefusalSendsToTheSettings() {
        HomeActivity home = start().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Only requires that storage write is among the permissions asked for.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Asking alone must not show the settings dialog; the check is by title, so other dialogs
        // do not count.
        assertFalse(permissionDialogShown());

        // Answers the request as the system would, with every result a denial.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(permissionDialogShown());
    }

    private static boolean permissionDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(R.id.comics_dialog_tv_title);
            // The title view can be missing from dialogs built from other layouts, and dismissed
            // dialogs stay in the shadow's list, hence both checks.
            if (dialog.isShowing() && title != null && "授予权限".equals(title.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static void back(HomeActivity home) {
        // A down then an up event, as a real key press delivers them.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
