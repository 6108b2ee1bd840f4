/*
 * Appends text lines to comics_err.txt in the root of external storage through one stream, opened
 * by a lazily created singleton. writeLog creates the instance if needed, so the first write also
 * does the size check and opens the stream. Both static methods are synchronized on the class, so
 * concurrent writes do not interleave.
 */
package com.nornedex.comics.utils.crash;

import com.nornedex.comics.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ErrorLogFile {
    private static final long MAX_LOG_FILE_SIZE = 10 * 1024 * 1024;

    private static ErrorLogFile instance = null;
    private static File logFile = null;
    private static FileOutputStream logStream = null;

    public static synchronized ErrorLogFile getInstance() {
        if (instance == null)
            instance = new ErrorLogFile();
        return instance;
    }

    private ErrorLogFile() {
        try {
            logFile = new File(StorageUtils.getExternalStorageDirectory() + "/comics_err.txt");
            // Over 10 MB (10*1024*1024 bytes) the file is recreated; otherwise the stream
            // appends to the existing file.
            if (logFile.exists() && logFile.length() > MAX_LOG_FILE_SIZE) {
                logFile.delete();
                logFile.createNewFile();
            }
            // If opening fails, logStream stays null; writeLog then writes nothing and still
            // returns true.
            logStream = new FileOutputStream(logFile, true);
        } catch (Exception e) {
        }
    }

    /**
     * 写入错误日志
     */
    public static synchronized boolean writeLog(String log) {
        boolean result = true;
        if (getInstance() == null)
            result = false;
        else {
            try {
                if (logStream != null) {
                    // Each call writes the text followed by a newline; the stream stays open for
                    // later calls.
                    logStream.write(log.getBytes());
                    logStream.write("\n".getBytes());
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
}
