/*
 * Exercises the statistics agent against StatisticsApi on StubServer: events sent at once, events
 * cached until a count threshold, uploads kept offline while the server is down and flushed on a
 * connectivity broadcast, model reports, and a database upgrade from schema version 4. Robolectric
 * records started services without running them, so runServices drains them synchronously through
 * ReportIntentService.onHandleIntent after each trigger. The @Before empties both DAOs and the
 * server's recorded lists so that every count starts at zero. It also shifts the default time zone
 * so that the local hour is noon.
 */
package com.jalmelio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.sdk.statistics.event.EventEntity;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;
import com.jalmelio.sdk.statistics.event.pb.model.Event;
import com.jalmelio.sdk.statistics.model.Content;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.nornedex.comics.utils.statistics.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stub.server.StatisticsApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MxStatisticsAgentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final EventStatisticsDAO events = new EventStatisticsDAO();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void runTheAgentsStart() {
        StubServer.start();
        // down is static on StatisticsApi, so a test that set it and then failed would otherwise
        // leave the server refusing requests.
        StatisticsApi.down = false;
        // The cache strategy depends on the hour (0: delay, 23: send all): run at local noon.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 - utcHour hours, so at 15:xx UTC it is -3 h and local time reads 12:xx.
        // The minutes are untouched.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        // ComicsApplication has set the context and started the agent: run what its start sent,
        // then count from nothing.
        runServices();
        events.deleteAll();
        new ModelStatisticsDAO().deleteAll();
        StatisticsApi.events.clear();
        StatisticsApi.batchTypes.clear();
        StatisticsApi.models.clear();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Runs the started ReportIntentService requests in order, as the service's worker would. */
    private void runServices() {
        // getNextStartedService pops one intent per call and the loop ends at null. Intents for
        // any other service are taken off the queue and dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (ReportIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                new ReportIntentService().onHandleIntent(intent);
            }
        }
    }

    @Test
    public void instantEventReachesTheCollectorWithItsIdAndParameters() {
        // LinkedHashMap keeps insertion order, which the asserts on map[0] and map[1] rely on.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("name", "theme");
        map.put("result", "success");
        MxStatisticsAgent.onEventNow("DownloadSDK_Down_Start", map);
        runServices();

        assertEquals(1, StatisticsApi.events.size());
        ReportProto.Content event = StatisticsApi.events.get(0);
        assertEquals("DownloadSDK_Down_Start", event.eventid);
        assertEquals("name=theme", event.map[0].key + "=" + event.map[0].value);
        assertEquals("result=success", event.map[1].key + "=" + event.map[1].value);
        // A successful send leaves nothing in the offline store.
        assertEquals(0, events.count(EventEntity.TYPE_OFFLINE));
    }

    @Test
    public void appEventsAreCachedAndGoOutTogetherAtTheCountThreshold() {
        // Sending one fewer than the threshold keeps everything local. With a threshold of N, N-1
        // rows sit under TYPE_CACHE and nothing reaches the server.
        for (int i = 0; i < StatisticsConfig.getCacheReportSize() - 1; i++) {
            Analytics.onEvent("Trace_Search_CLICK_MLY", "result", "success");
        }
        runServices();
        assertEquals(0, StatisticsApi.events.size());
        assertEquals(StatisticsConfig.getCacheReportSize() - 1, events.count(EventEntity.TYPE_CACHE));

        // The Nth event reaches the threshold, and all N go out in one batch recorded as
        // TYPE_CACHE, which empties the store.
        Analytics.onEvent("Trace_Notification_DIALOG_SHOW");
        runServices();
        assertEquals(StatisticsConfig.getCacheReportSize(), StatisticsApi.events.size());
        assertEquals(Arrays.asList(EventEntity.TYPE_CACHE), StatisticsApi.batchTypes);
        assertEquals(0, events.count(EventEntity.TYPE_CACHE));
    }

    @Test
    public void failedUploadIsKeptOfflineAndSentWhenTheNetworkChanges() {
        // With the server refusing requests, the immediate event is stored under TYPE_OFFLINE
        // instead of being sent.
        StatisticsApi.down = true;
        MxStatisticsAgent.onEventNow("Trace_Notification_DIALOG_CLICK_OPEN", new LinkedHashMap<String, String>());
        runServices();
        assertEquals(0, StatisticsApi.events.size());
        assertEquals(1, events.count(EventEntity.TYPE_OFFLINE));

        StatisticsApi.down = false;
        // The broadcast is delivered on the main looper, hence the idle. The receiver's service
        // requests are then run by runServices.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        assertEquals("Trace_Notification_DIALOG_CLICK_OPEN", StatisticsApi.events.get(0).eventid);
        assertEquals(Arrays.asList(EventEntity.TYPE_OFFLINE), StatisticsApi.batchTypes);
        assertEquals(0, events.count(EventEntity.TYPE_OFFLINE));
    }

    @Test
    public void modelReportArrivesDecrypted() {
        report("active");
        assertEquals(1, StatisticsApi.models.size());
        // StatisticsApi keeps each model body as a JSON string. Its "content" echoes act and type,
        // and base.ic is 0 for a report that went straight out.
        JsonObject model = new JsonParser().parse(StatisticsApi.models.get(0)).getAsJsonObject();
        assertEquals("active", model.getAsJsonObject("content").get("act").getAsString());
        assertEquals("base", model.getAsJsonObject("content").get("type").getAsString());
        assertEquals(0, model.getAsJsonObject("base").get("ic").getAsInt());
    }

    @Test
    public void failedModelReportIsSentLaterMarkedAsStored() {
        StatisticsApi.down = true;
        report("active");
        assertEquals(1, new ModelStatisticsDAO().count());

        StatisticsApi.down = false;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        JsonObject model = new JsonParser().parse(StatisticsApi.models.get(0)).getAsJsonObject();
        // ic is 1 for a report that was stored and sent later. A size of 2 means the object holds
        // only its base and content keys.
        assertEquals(1, model.getAsJsonObject("base").get("ic").getAsInt());
        assertEquals(2, model.size());
        assertEquals(0, new ModelStatisticsDAO().count());
    }

    @Test
    public void cachedAndOfflineEventsOfAStoreBeforeVersion5AreStillReportedAfterTheUpgrade() {
        // Recreates the agent's database by hand with the version-4 tables and version number, so
        // the DAO's next open takes the upgrade path. One event goes into cache_table and one into
        // multi_table, and delay_table stays empty.
        app.deleteDatabase("mx_stat.db");
        SQLiteDatabase db = app.openOrCreateDatabase("mx_stat.db", 0, null);
        db.execSQL("CREATE TABLE cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content BLOB)");
        db.execSQL("CREATE TABLE delay_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _delaytime INTEGER, _content BLOB)");
        db.execSQL("CREATE TABLE multi_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content BLOB)");
        ContentValues row = new ContentValues();
        row.put("_content", new Event("Trace_Search_CLICK_MLY", new LinkedHashMap<String, String>()).serialize());
        db.insert("cache_table", null, row);
        db.insert("multi_table", null, row);
        db.setVersion(4);
        db.close();

        // The two queries show the old cache_table row now reads as TYPE_CACHE and the old
        // multi_table row as TYPE_OFFLINE.
        assertEquals(1, events.query(EventEntity.TYPE_CACHE, StatisticsConfig.getCacheReportSize()).size());
        assertEquals(1, events.query(EventEntity.TYPE_OFFLINE, StatisticsConfig.getCacheReportSize()).size());
    }

    /**
     * Builds and reports a Content, then drains the services, so the upload or the failed attempt
     * has happened before the caller asserts.
     */
    private void report(String act) {
        Content content = new Content();
        content.setAct(act);
        content.setType("base");
        content.report();
        runServices();
    }
}
