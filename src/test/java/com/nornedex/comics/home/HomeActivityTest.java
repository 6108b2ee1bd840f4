package com.nornedex.comics.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.Catalogue;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final int[] BUTTONS = {R.id.home_bottom_ib_book_shelf, R.id.home_bottom_ib_discover,
            R.id.home_bottom_ib_ballot, R.id.home_bottom_ib_mine};

    private static ActivityController<HomeActivity> start() throws InterruptedException {
        StubServer.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private static void assertTab(HomeActivity home, int tab) {
        assertEquals(tab, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        for (int i = 0; i < BUTTONS.length; i++) {
            assertEquals(i == tab, home.findViewById(BUTTONS[i]).isSelected());
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startsOnDiscoverWithTheStandInsFeed() throws Exception {
        HomeActivity home = start().get();

        assertTab(home, 1);
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recommend_comics_rv_list);
        assertTrue(feed.getAdapter().getItemCount() > 0);
        boolean listed = false;
        for (Catalogue.Comic comic : Catalogue.get().comics) {
            listed |= shows(feed, comic.title);
        }
        assertTrue(listed);
    }

    @Test
    public void eachButtonShowsItsTabAndTheChoiceSurvivesARestart() throws Exception {
        ActivityController<HomeActivity> controller = start();
        for (int tab : new int[] {0, 2, 3, 1, 2}) {
            controller.get().findViewById(BUTTONS[tab]).performClick();
            assertTab(controller.get(), tab);
        }
        controller.pause().stop().destroy();

        assertTab(start().get(), 2);
    }

    @Test
    public void backOnceShowsTheToastTwiceExits() throws Exception {
        HomeActivity home = start().get();

        back(home);
        assertEquals(home.getString(R.string.home_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        back(home);
        assertTrue(home.isFinishing());
    }

    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
