/*
 * Gathers diagnostic logs into a temporary folder at the root of external storage, zips it into
 * log.zip under the log directory, then removes the folder. collectLogs drives the sequence:
 * prepareLogDir creates and empties the folder, dumpLogs writes the logcat output and copies the
 * ANR and native crash directories into it through FileCopier, and ZipUtils packs it. The listener
 * gets an initial progress of 5, a step as each stage ends, and onFinish even when zipping fails.
 * The class also holds the recursive delete helpers that FileCopier calls to clear targets before
 * overwriting them.
 */
package com.nornedex.comics.mine.feedback;

import android.content.Context;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class LogCollector {

    // directory currently being walked by the delete helpers
    private static volatile File deletingDir = null;

    /**
     * True for null or a zero-length string; whitespace counts as content.
     */
    public static boolean isEmpty(final String sz) {
        return (null == sz || sz.length() <= 0);
    }

    /**
     * Appends one separator unless the path already ends with it, e.g. /a/b gives /a/b/ and /a/b/
     * stays as is; a null or empty path gives just the separator.
     */
    public static String withTrailingSeparator(final String szPath) {
        return (isEmpty(szPath)) ? File.separator :
                ((szPath.charAt(szPath.length() - 1) != File.separatorChar) ?
                        (szPath + File.separatorChar) : szPath);
    }

    // temporary directory where the logs are gathered before zipping
    private static String getLogFilePrefix() {
        // Null when external storage isn't mounted or its path is unknown, which makes collectLogs
        // skip both the dumps and the zip.
        String szLogFilePrefix = null;
        if (StorageUtils.isExternalStorageMounted()) {
            String szExternalStoragePath = StorageUtils.getExternalStoragePath();
            if (null != szExternalStoragePath) {
                szLogFilePrefix = withTrailingSeparator(szExternalStoragePath) + "_comics_log_";
            }
        }
        return szLogFilePrefix;
    }

    private static File getExternalDir() {
        return ComicsApplication.getInstance().getExternalFilesDir(null);
    }

    // log dir. files are stored here
    public static String getLogDir() {
        // Prefers comics/log/ under external storage, then the app's external files dir if that
        // can't be created, and the app's data dir when storage isn't mounted. Each call runs
        // mkdirs again, and the result always ends with a separator so file names can be appended
        // directly.
        String szLogDir = null;
        if (StorageUtils.isExternalStorageMounted()) {
            // if external storage state is mounted,
            // try the app's dir on external storage first; if it is NOT available, try application's external files dir
            szLogDir = StorageUtils.getExternalStoragePath() + "/comics/log/";
            File f = new File(szLogDir);
            f.mkdirs();
            if (!f.exists()) {
                // try application's external files dir
                File externalDir = getExternalDir();
                if (null != externalDir) {
                    if (!externalDir.exists()) {
                        externalDir.mkdirs();
                    }
                    szLogDir = withTrailingSeparator(externalDir.getPath());
                }
            }
        }
        // if external storage is NOT mounted:
        // use application's data dir
        if (null == szLogDir) {
            szLogDir = withTrailingSeparator(ComicsApplication.getInstance().getApplicationInfo().dataDir);
        }
        return szLogDir;
    }

    public static String getLogZipPath() {
        // The zip lives in the log directory, outside the temporary folder it is built from, so
        // deleting that folder afterwards keeps the zip.
        return (null == getLogDir()) ? null : (getLogDir() + "log.zip");
    }

    public interface LogCollectListener {

        void onStep();

        void onProgress(int progress);

        void onFinish();
    }

    /**
     * Runs synchronously on the caller's thread and blocks while logcat runs and files are copied.
     * A null context does nothing, not even onFinish.
     */
    public static void collectLogs(final Context context, final LogCollectListener listener) {
        if (null != context) {
            try {
                prepareLogs(context, listener);

                try {
                    // The old zip is deleted first, so when the prefix is null no zip is left at
                    // all, because zipDirectory returns early on a null source.
                    deleteLogZip();
                    ZipUtils.zipDirectory(getLogFilePrefix(), getLogZipPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } finally {
                // Removes the temporary folder whether or not zipping worked, and onFinish comes
                // only after that.
                if (null != getLogFilePrefix()) {
                    File file = new File(getLogFilePrefix());
                    if (file.exists()) {
                        deleteTree(file);
                    }
                }
                if (null != listener) {
                    listener.onFinish();
                }
            }
        }
    }

    private static void prepareLogs(final Context context, final LogCollectListener listener) {
        if (null != listener) {
            // With a usable folder the listener sees progress 5, then five onStep calls: one
            // before the dumps, one after each of the three dumps, and one at the end.
            listener.onProgress(5);
        }
        final String szLogDir = prepareLogDir(context);
        if (null != szLogDir) {
            if (null != listener) {
                listener.onStep();
            }
            dumpLogs(context, szLogDir, listener);
            if (null != listener) {
                listener.onStep();
            }
        }
    }

    private static void dumpLogs(final Context context, final String szLogDir, final LogCollectListener listener) {
        if (null == context || null == szLogDir) {
            return;
        }
        // dump logcat
        dumpLogcat(szLogDir);
        if (null != listener) {
            listener.onStep();
        }
        // data/anr
        dumpAnr(szLogDir);
        if (null != listener) {
            listener.onStep();
        }
        // dump
        // minidump
        dumpNativeCrashes(szLogDir);
        if (null != listener) {
            listener.onStep();
        }
    }

    private static void dumpLogcat(final String szLogDir) {
        // logcat -d -f ...
        String szCommand = "logcat -d -f " + withTrailingSeparator(szLogDir) + "logcat.log";
        Runtime runtime = Runtime.getRuntime();
        try {
            // exec returns once the process is started; waitFor blocks until logcat has finished
            // writing.
            runtime.exec(szCommand).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; collection goes on with
            // the next dump.
            Thread.currentThread().interrupt();
        }
    }

    private static void dumpAnr(final String szLogDir) {
        // Answering 2 to onExisting overwrites any stale copy; read failures fall to the adapter's
        // 0 answer and are skipped.
        FileCopier.copyPath("/data/anr",
                withTrailingSeparator(szLogDir) + "data.anr",
                null, new FileCopier.FileCopyListener.FileCopyListenerAdapter() {
                    @Override public int onExisting(File file) {
                        // delete the existing copy and copy again
                        return 2;
                    }
                }
        );
    }

    private static void dumpNativeCrashes(final String szLogDir) {
        // Copies crash files from the log directory's err and minidump folders; a missing source
        // folder is passed over by copyPath without error.
        FileCopier.copyPath(getErrDir(), withTrailingSeparator(szLogDir) + "dump",
                null, new FileCopier.FileCopyListener.FileCopyListenerAdapter() {
                    @Override public int onExisting(File file) {
                        // delete the existing copy and copy again
                        return 2;
                    }
                }
        );
        FileCopier.copyPath(getMinidumpDir(), withTrailingSeparator(szLogDir) + "minidump",
                null, new FileCopier.FileCopyListener.FileCopyListenerAdapter() {
                    @Override public int onExisting(File file) {
                        // delete the existing copy and copy again
                        return 2;
                    }
                }
        );
    }

    public static String getErrDir() {
        return getLogDir() + "err/";
    }

    public static String getMinidumpDir() {
        return getLogDir() + "minidump/";
    }

    private static String prepareLogDir(final Context context) {
        String szLogDir = null;
        final String szPrefix = getLogFilePrefix();
        if (null != szPrefix) {
            // mkdir creates only the last level and needs the storage root to exist; an existing
            // folder is emptied of files from an earlier run while its subdirectories stay.
            File dir = new File(szPrefix);
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (dir.isDirectory()) {
                clearDirectory(dir);
                szLogDir = szPrefix;
            }
        }

        return szLogDir;
    }

    /**
     * Deletes a file, or a directory with everything below it, including the directory itself.
     */
    public static void deleteFileTree(final File file) {
        deleteFile(file, true, false, true);
    }

    private static void deleteFile(final File file, final boolean deleteRoot,
                                   final boolean clear, final boolean deleteFiles) {
        if (null != file) {
            if (file.isFile()) {
                if (deleteFiles) {
                    deleteFileOnly(file, true);
                }
            } else {
                try {
                    // The top call passes false so only the subtree is removed there; the root
                    // itself is deleted below once it is empty.
                    deleteChildren(file, false, deleteFiles);
                } catch (StackOverflowError e) {
                    // give up on trees too deep to walk
                } finally {
                    deletingDir = null;
                }
                // With clear false, as deleteFileTree passes, this is always true and the root is
                // deleted.
                if (!clear || !deleteRoot) {
                    file.delete();
                }
            }
        }
    }

    private static void deleteChildren(final File dir, final boolean deleteDir,
                                       final boolean deleteFiles) {
        if (dir.exists()) {
            // Records the directory being walked in the shared volatile field; the callers reset
            // it to null when the walk ends or overflows.
            deletingDir = dir;
            String[] children = dir.list();
            if (null != children) {
                // One pass deletes files and packs the directory names to the front of the array,
                // with idxDirs counting them; e.g. [a.txt, d1, b.txt, d2] becomes [d1, d2, null,
                // null] with idxDirs 2.
                int idxDirs = 0;
                for (int i = 0, len = children.length; i < len; i++) {
                    final File child = new File(withTrailingSeparator(dir.getPath()) + children[i]);
                    if (!child.isDirectory()) {
                        if (deleteFiles) {
                            deleteFileOnly(child, true);
                        }
                        children[i] = null;
                    } else {
                        if (idxDirs != i) {
                            children[idxDirs] = children[i];
                            children[i] = null;
                        }
                        idxDirs += 1;
                    }
                }
                if (idxDirs > 0) {
                    String[] dirs = children;
                    // A short copy is made only when directories fill less than half of the array,
                    // e.g. 3 of 10 entries; 5 of 10 reuses the array as is.
                    if (idxDirs < children.length / 2) {
                        dirs = new String[idxDirs];
                        for (int i = 0; i < idxDirs; i++) {
                            dirs[i] = children[i];
                        }
                    }
                    for (int i = 0; i < idxDirs; i++) {
                        deleteChildren(new File(withTrailingSeparator(dir.getPath()) + dirs[i]), true, deleteFiles);
                        dirs[i] = null;
                    }
                }
            }
            // Subdirectories are deleted after their contents, bottom up; a delete that fails just
            // leaves the directory in place.
            if (deleteDir) {
                dir.delete();
            }
        }
    }

    /**
     * Deletes every file in the tree but keeps all directories; given a plain file it deletes that
     * file. A stack overflow on a very deep tree ends the walk quietly.
     */
    public static void clearDirectory(final File dir) {
        deleteEntry(dir, true);
    }

    private static void deleteEntry(final File entry, final boolean checkpointDeletingDir) {
        if (null != entry) {
            if (entry.isFile()) {
                deleteFileOnly(entry, false);
            } else {
                try {
                    deleteDirectoryContents(entry);
                } catch (StackOverflowError e) {
                    // give up on trees too deep to walk
                    return;
                } finally {
                    deletingDir = null;
                }
            }
        }
    }

    private static void deleteFileOnly(final File file, final boolean ensureFile) {
        assert file.isFile();
        file.delete();
    }

    // deletes the files below dir, keeping the directories
    private static void deleteDirectoryContents(File dir) {
        // Same packing of directory names as deleteChildren, but no directory is ever deleted,
        // only the files at every depth.
        if (dir.exists()) {
            deletingDir = dir;
            String[] children = dir.list();
            if (null != children) {
                int idxDirs = 0;
                for (int i = 0, len = children.length; i < len; i++) {
                    final File child = new File(withTrailingSeparator(dir.getPath()) + children[i]);
                    if (!child.isDirectory()) {
                        deleteFileOnly(child, false);
                        children[i] = null;
                    } else {
                        if (idxDirs != i) {
                            children[idxDirs] = children[i];
                            children[i] = null;
                        }
                        idxDirs += 1;
                    }
                }
                if (idxDirs > 0) {
                    String[] dirs = children;
                    if (idxDirs < children.length / 2) {
                        dirs = new String[idxDirs];
                        for (int i = 0; i < idxDirs; i++) {
                            dirs[i] = children[i];
                        }
                    }
                    for (int i = 0; i < idxDirs; i++) {
                        deleteDirectoryContents(new File(withTrailingSeparator(dir.getPath()) + dirs[i]));
                        dirs[i] = null;
                    }
                }
            }
        }
    }

    private static void deleteLogZip() {
        // Removes log.zip only if it exists; a failed delete is ignored.
        if (null != getLogZipPath()) {
            File file = new File(LogCollector.getLogZipPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes files first, then recurses into subdirectories, and removes a directory only when
     * listing it afterwards finds it empty, so anything that couldn't be deleted keeps its parents
     * too.
     */
    public static void deleteTree(final File file) {
        if (null != file && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                String[] children = file.list();
                if (null != children) {
                    int idxDirs = 0;
                    for (int i = 0, len = children.length; i < len; i++) {
                        final File child = new File(withTrailingSeparator(file.getPath()) + children[i]);
                        if (!child.isDirectory()) {
                            deleteTree(child);
                            children[i] = null;
                        } else {
                            if (idxDirs != i) {
                                children[idxDirs] = children[i];
                                children[i] = null;
                            }
                            idxDirs += 1;
                        }
                    }
                    if (idxDirs > 0) {
                        String[] dirs = children;
                        if (idxDirs < children.length / 2) {
                            dirs = new String[idxDirs];
                            for (int i = 0; i < idxDirs; i++) {
                                dirs[i] = children[i];
                            }
                        }
                        for (int i = 0; i < idxDirs; i++) {
                            deleteTree(new File(withTrailingSeparator(file.getPath()) + dirs[i]));
                            dirs[i] = null;
                        }
                    }
                    if (file.list().length == 0) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static String getStorageDir() {
        // Prefers the app's external files dir and falls back to the external storage root,
        // creating the directory before returning its absolute path.
        String szStorageDir = null;
        File externalDir =  ComicsApplication.getInstance().getExternalFilesDir(null);
        if (null != externalDir) {
            szStorageDir = externalDir.getAbsolutePath();
        }
        if (null == szStorageDir) {
            szStorageDir = StorageUtils.getExternalStorageAbsolutePath();
        }
        try {
            (new File(szStorageDir + "/")).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szStorageDir;
    }
}
