/*
 * Stores itself in a static field during onCreate, so other code can reach the Application through
 * getInstance. It then loads the reader's night theme and brightness from prefs and starts the
 * image, statistics, download, update, push and crash libraries. getInstance returns null until
 * onCreate has run. Anything that reads it earlier, such as the ComicsUrls getters, cannot work
 * before that point. The order of start-up steps matters wherever a later step reads what an
 * earlier one set.
 */
package com.nornedex.comics;

import android.app.Application;
import android.view.WindowManager;

import com.jalmelio.AppConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.nornedex.comics.jpush.JpushUtil;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.analytics.active.ActiveReportContent;
import com.nornedex.comics.utils.crash.ActivityTimer;
import com.nornedex.comics.utils.crash.CrashHandler;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application: the process-wide context that the rest of the code reaches through
 * getInstance(), the reader's night theme and brightness, and the start-up of the libraries.
 */
public class ComicsApplication extends Application {

    private static ComicsApplication instance;

    /** Night theme on or off, kept in the pref "browse_night_theme". */
    public boolean nightTheme;
    /** Reader brightness from 0 to 1, kept in the pref "browse_brightness"; -1 follows the system. */
    public float brightness;

    public static ComicsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other start-up call, so any code that reaches getInstance during
        // start-up gets this object.
        instance = this;
        nightTheme = PrefsUtils.getBoolean(this, "browse_night_theme", false);
        brightness = PrefsUtils.getFloat("browse_brightness", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);

        // Fresco's native code is Android's own; the pipeline decodes in Java.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .experiment().setNativeCodeDisabled(true).build());

        // start-up of the other parts (statistics, update, account, downloader, push, crash,
        // activity timer, active report), each added here by its part:
        AppConfig.init(this, getString(R.string.server_url));
        StatisticsConfig.setContext(this);
        MxStatisticsAgent.start();
        MXDownloadClient.init(this);
        // Must run before any update check, because it fills the UpdateConfig statics that
        // HttpRequest reads when it is first built.
        MXUpdateClient.init(this, getString(R.string.update_channel));

        // push, crash capture (a crash left by the last run is reported now), foreground time
        JPushInterface.init(this);
        CrashHandler.getInstance().install(this);
        CrashHandler.reportPendingCrash(this);
        new ActivityTimer().registerCallbacks(this);
        new ActiveReportContent().reportBaseActive();
        // first run: no install date tagged yet
        if (PrefsUtils.getString(this, "new_intall_tag", "").isEmpty()) {
            new JpushUtil().saveInstallDate();
        }
    }
}
