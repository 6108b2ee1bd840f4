/*
 * Installs itself as the default uncaught-exception handler, records each crash, then passes the
 * crash on to the previous handler. On a crash it writes the stack trace chain, with process,
 * thread, last activity and version, to ErrorLogFile. It also stores one JSON crash record in a
 * hidden file under the log directory and starts a background upload of that file.
 * reportPendingCrash can be called at other times to send a record left by an earlier run. The
 * record file is deleted only after a successful upload or when it is empty.
 */
package com.nornedex.comics.utils.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.feedback.AppVersionUtils;
import com.nornedex.comics.mine.feedback.LogCollector;
import com.nornedex.comics.utils.DeviceUtils;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.http.ApiRequest;
import com.jalmelio.sdk.statistics.model.http.ApiService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eager singleton; the constructor is private.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * Gives hyphen-separated year-to-second timestamps for the text log line.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * 获取日志文件的目录
     */
    private static boolean initialized = false;
    /**
     * Filled once by getErrorDir and then reused.
     */
    private static String errorDir = null;

    /**
     * True while an upload runs, so further calls to reportPendingCrash return early.
     */
    private static final AtomicBoolean reporting = new AtomicBoolean(false);

    /**
     * Built on the first call from LogCollector's directory plus "err/" and cached, so a later
     * change to the log directory is not seen.
     */
    public String getErrorDir() {
        if (!initialized) {
            errorDir = LogCollector.getLogDir() + "err/";
            initialized = true;
        }

        return errorDir;
    }

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Must be called before any crash so that context and previousHandler are set. The prior
     * default handler is kept so crashes still reach it after being recorded here.
     */
    public void install(Context context) {
        this.context = context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, which goes straight to the
        // previous handler. Otherwise it waits 3000 ms, giving the background upload time to run,
        // before passing the crash on.
        if (!handleException(ex, thread) && previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * The crash log is written before reportPendingCrash, so the upload picks up the fresh record.
     */
    private boolean handleException(Throwable ex, Thread thread) {
        if (ex == null) {
            return false;
        }

        // Starts a thread that prepares a Looper and loops indefinitely; nothing in this class
        // posts to it.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();

        // 写入本地文件
        writeCrashLog(ex, thread);

        // 上传文件
        reportPendingCrash(context);

        // Returns true even if writing or uploading failed.
        return true;
    }

    private void writeCrashLog(Throwable ex, Thread thread) {
        // Prints the full trace, then prints each cause again, so causes appear both under "Caused
        // by" and on their own.
        final StringWriter info = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();

        String time = dateFormat.format(new Date());
        String appName = context.getString(R.string.t_market_theme_manager_child);
        int versionCode = AppVersionUtils.getVersionCode(context);
        String activityTop = "";
        String threadTop = thread.getName();
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runninglist = mActivityManager.getRunningAppProcesses();
        // Keeps the name of the process whose pid matches this one; the last match wins, and ""
        // stays if none matches.
        for (ActivityManager.RunningAppProcessInfo p : runninglist) {
            activityTop = p.pid == pid ? p.processName : activityTop;
        }
        String vname = AppVersionUtils.getVersionName(context);

        // The same text goes to the text log and, as "message", into the JSON record.
        String content = info.toString() + "\n" + "current process : " + activityTop + "\ncurrent thread :" + threadTop + "\nthe last Activity :" + LastActivityStore.getLastActivity() + "\nvname : " + vname;
        ErrorLogFile.writeLog("crash : " + time + ":" + appName + ":" + versionCode + ":" + content);

        //写入统计
        writeCrashStatistic(versionCode, vname, content);
    }

    /*
     * 上报本地保存的崩溃统计记录
     */
    public static void reportPendingCrash(final Context context) {
        Logger2.log("CrashHandler", "reportCrashStatistic()");
        // Returns at once while another upload is in flight.
        if (reporting.get())
            return;
        Analytics.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    reporting.set(true);
                    // With no network the record stays on disk for a later call.
                    if (NetworkUtils.isNoNetwork(context)) {
                        Logger2.log("CrashHandler", "reportCrashStatistic() inNoNetworkStatus");
                        return;
                    }

                    File fileName = getCrashStatisticFile();
                    if (fileName == null) {
                        Logger2.log("CrashHandler", "reportCrashStatistic() crashfile null");
                        return;
                    }
                    String content = readFile(fileName);
                    if (TextUtils.isEmpty(content)) {
                        // An empty or unreadable file is deleted, so it is not retried.
                        fileName.delete();
                        return;
                    }
                    // Invalid JSON throws here and leaves the file in place.
                    JSONObject jsonObject = new JSONObject(content);
                    String key = AppInfo.getEventUrlKey();

                    //发异常统计
                    if (ApiRequest.getInstance().create(ApiService.class).report(StatisticsConfig.getModelUrl(), AppInfo.getEventAppid(), key, jsonObject.toString()).execute().isSuccessful()) {
                        // Deleted only when the HTTP response is successful; a failed upload keeps
                        // the record for the next call.
                        fileName.delete();
                    }
                } catch (Exception e) {
                } finally {
                    // Cleared in finally, so an early return or an exception does not block later
                    // uploads.
                    reporting.set(false);
                }
            }
        });
    }

    // 返回待上报的崩溃统计文件
    private static File getCrashStatisticFile() {
        // Also deletes the older visible file name. Returns the hidden ".crash_statistic" file, or
        // null if it does not exist.
        try {
            //移除旧的的文件
            File tmp_file = new File(LogCollector.getLogDir() + "err/crash_statistic.txt");
            if (tmp_file.exists())
                tmp_file.delete();
            File file = new File(LogCollector.getLogDir() + "err/.crash_statistic");
            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // 读取文件内容
    private static String readFile(File file) {
        // Reads in 4096-char chunks. Returns null on any exception or OutOfMemoryError, and the
        // caller treats null as empty.
        String ret = null;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            char[] buffer = new char[4096];
            StringBuffer sbuffer = new StringBuffer();
            int readnum = -1;
            while ((readnum = reader.read(buffer)) != -1) {
                sbuffer.append(buffer, 0, readnum);
            }
            ret = sbuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /*
     * 将崩溃统计写入本地文件
     */
    private void writeCrashStatistic(int versionCode, String versionName, String errorCode) {
        FileWriter fw = null;
        try {

            // mkdir creates only the last level, so the log directory above "err/" must already
            // exist.
            File dir = new File(getErrorDir());
            if (dir != null && !dir.exists()) {
                dir.mkdir();
            }

            File file = new File(getErrorDir() + ".crash_statistic");
            // FileWriter without append overwrites the file, so only the latest crash record is
            // kept until it is uploaded.
            fw = new FileWriter(file);
            JSONObject content = new JSONObject();
            content.put("type", "exc");
            content.put("act", "crash");
            content.put("message", errorCode);
            content.put("timestamp", System.currentTimeMillis());
            content.put("ver", versionName);
            content.put("vcode", versionCode);
            content.put("net", NetworkUtils.getNetworkStatus(context));
            content.put("androidsdk", android.os.Build.VERSION.SDK_INT);
            // Holds "" when no non-loopback IPv4 address is found.
            content.put("ipaddr", DeviceUtils.getLocalIpv4Address());

            fw.write(content.toString());
            fw.flush();
        } catch (Exception e) {
            Logger2.log("CrashHandler", "outputCrashStatistic Exception = " + e.toString());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
