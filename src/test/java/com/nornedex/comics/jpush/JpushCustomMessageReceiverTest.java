/*
 * Feeds JPush deliveries into the app and follows the notifications it posts. A custom message
 * describing a comic becomes an update notice. Pushed notifications carry an action in their
 * extras, and opening one starts the screen for that action. The tests open a notice by sending
 * its content PendingIntent and reading the activity Robolectric recorded as started. A last test
 * checks that LiveActivity's web page stays open when a download has no app to handle it.
 */
package com.nornedex.comics.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nornedex.comics.R;

import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.home.HomeActivity;
import com.nornedex.comics.jpush.actives.LiveActivity;
import com.nornedex.comics.pojo.Comic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushDelivery;

@RunWith(RobolectricTestRunner.class)
public class JpushCustomMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager keeps posted notifications, looked up by id.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void customMessageForAComicPostsItsNoticeThatOpensTheReaderOnIt() throws Exception {
        // The resid field, 7, becomes the notification id read below. The first chapter's title
        // becomes the notice text.
        JPushDelivery.deliverMessage(app, "", "{\"id\":\"1004\",\"title\":\"夏日告白\",\"resid\":7,"
                + "\"chapters\":[{\"title\":\"第5话 约定\",\"url\":\"http://127.0.0.1:8765/read/1004/5\"}]}", "{}");
        // Runs the posting that was queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notice = shadowOf(notifications).getNotification(7);
        // The content title is the comic title set inside the fixed text the assertion spells out.
        assertEquals("【夏日告白】更新提醒", shadowOf(notice).getContentTitle().toString());
        assertEquals("第5话 约定", shadowOf(notice).getContentText().toString());
        Intent opened = open(notice);
        assertEquals(BrowseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1004", ((Comic) opened.getSerializableExtra("comic")).id);
        // Marks that the reader was opened from a notification.
        assertEquals("notify", opened.getStringExtra("from"));
    }

    @Test
    public void eachNotificationActionOpensItsScreen() throws Exception {
        // The action comics_browse goes to the catalogue screen, not the reader, still with the
        // comic as an extra.
        Intent comic = push("{\"action\":\"comics_browse\",\"data\":{\"id\":\"1004\",\"title\":\"夏日告白\"}}");
        assertEquals(BrowseCatagolueActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals("1004", ((Comic) comic.getSerializableExtra("comic")).id);

        // For active_browse, the data url is passed on as live_url.
        Intent live = push("{\"action\":\"active_browse\",\"data\":{\"url\":\"http://127.0.0.1:8765/active\",\"title\":\"活动\"}}");
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/active", live.getStringExtra("live_url"));

        // home_browse needs only a title to open the home screen.
        Intent home = push("{\"action\":\"home_browse\",\"data\":{\"title\":\"新用户\"}}");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesTheActivePageOpen() {
        // With this on, starting an activity that no installed app resolves throws, as on a
        // device.
        shadowOf(app).checkActivities(true);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class)
                .putExtra("live_url", "http://127.0.0.1:8765/active")).setup().get();

        WebView web = (WebView) live.findViewById(R.id.live_webview);
        // The download listener is called directly with a blob URL, which no app can open.
        shadowOf(web).getDownloadListener().onDownloadStart("blob:http://127.0.0.1:8765/active/1",
                "", "", "application/octet-stream", 0);
        // The page must not finish in that case.
        assertFalse(live.isFinishing());
    }

    /** A notification pushed with these extras, opened by the user: the screen that it starts. */
    private Intent push(String extras) throws Exception {
        // deliverNotification returns the id of the posted notification, so the test can find it
        // again.
        int id = JPushDelivery.deliverNotification(app, "漫画", "通知", extras);
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(notifications).getNotification(id));
    }

    private Intent open(Notification notice) throws Exception {
        // Sends the content intent, as tapping the notification would.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start instead of launching, and the started activity is read
        // from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }
}
