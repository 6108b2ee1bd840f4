/*
 * These Robolectric tests check crash handling through its visible effects. A named thread throws
 * an uncaught exception, and the test then reads comics_err.txt on external storage and checks the
 * pending crash record under LogCollector's log directory. Running the application's onCreate
 * again with StatisticsApi reachable must send a model with "act":"crash" and the message, then
 * delete the record. The second test clears ErrorLogFile's static instance and shows that a new
 * crash is appended after lines already in the log. Both tests call awaitBackground to catch up
 * with the Analytics background thread, because the handler's results only appear once the queued
 * work has run.
 */
package com.nornedex.comics.utils.crash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.mine.feedback.LogCollector;
import com.nornedex.comics.utils.statistics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.server.StatisticsApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionLeavesTheErrorLogThatTheNextStartReports() throws Exception {
        // Waiting right after the server starts keeps any work already queued from mixing with
        // what the crash queues.
        StubServer.start();
        awaitBackground();
        // the collector can't be reached while the app crashes, so the record waits for the next start
        StatisticsApi.down = true;
        // The exception is thrown on its own named thread. That way it reaches the process's
        // uncaught-exception handling instead of failing the test thread, and the name "crashing"
        // can be checked in the log.
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash under test");
            }
        }, "crashing");
        crashing.start();
        // A thread with an uncaught exception ends only after its handler returns, so join waits
        // for the handler. awaitBackground then waits for anything the handler queued.
        crashing.join();
        awaitBackground();

        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "comics_err.txt").toPath()), StandardCharsets.UTF_8);
        // The log is passed as the failure message, so a failing run prints what was actually
        // written.
        assertTrue(log, log.contains("IllegalStateException: crash under test") && log.contains("current thread :crashing"));
        File record = new File(LogCollector.getLogDir() + "err/.crash_statistic");
        assertTrue(record.exists());

        StatisticsApi.down = false;
        // Calling onCreate again acts as the next start. With StatisticsApi now up, the record
        // must be sent and then deleted.
        ComicsApplication.getInstance().onCreate();
        awaitBackground();
        assertFalse(record.exists());
        boolean reported = false;
        for (String model : StatisticsApi.models) {
            // |= keeps any earlier match. A single model containing both the action and the
            // message is enough, and models with other actions are ignored.
            reported |= model.contains("\"act\":\"crash\"") && model.contains("crash under test");
        }
        // On failure, the message lists every model the server received.
        assertTrue(StatisticsApi.models.toString(), reported);
    }

    @Test
    public void aCrashAfterTheAppStartsAgainKeepsTheErrorsLoggedBefore() throws Exception {
        StubServer.start();
        awaitBackground();
        File errLog = new File(Environment.getExternalStorageDirectory(), "comics_err.txt");
        // Files.write with no options truncates the file, so it starts with exactly this one line.
        Files.write(errLog.toPath(), "crash : earlier run\n".getBytes(StandardCharsets.UTF_8));
        // The private static field is reached through reflection and set to null. The next crash
        // then has to build ErrorLogFile afresh from the file already on disk.
        Field instance = ErrorLogFile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the new process opens the log again
        try {
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash in this run");
                }
            }, "crashing");
            crashing.start();
            crashing.join();
            awaitBackground();

            String log = new String(Files.readAllBytes(errLog.toPath()), StandardCharsets.UTF_8);
            // startsWith requires the earlier line to stay at the front. This holds only if the
            // new crash is appended, not written over the file.
            assertTrue(log, log.startsWith("crash : earlier run\n") && log.contains("crash in this run"));
        } finally {
            // The field is reset again even on failure, so later tests don't pick up the instance
            // this test created.
            instance.set(null, null);
        }
    }

    /** Waits for the work queued so far on the statistics' background thread. */
    private static void awaitBackground() throws InterruptedException {
        // The latch is released only when Analytics runs this task. await returns false after 20
        // seconds, and the assertion then fails the test instead of letting it hang.
        final CountDownLatch done = new CountDownLatch(1);
        Analytics.runInBackground(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
