/*
 * Copies a file or a whole directory tree to a target path, asking a listener what to do at each
 * conflict or failure and polling a cancel signal between steps. copyPath checks its arguments and
 * passes directories to copyEntry and single files to copyFile; copyEntry recurses, and copyFile
 * hands the bytes to copyStream. Each step returns 1 to stop the whole copy or 0 to go on, so a
 * stop from any depth unwinds straight up. The listener and cancel signal may both be null, in
 * which case existing targets are skipped and errors are ignored.
 */
package com.nornedex.comics.mine.feedback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class FileCopier {

    /**
     * Error and conflict callbacks return an int decision: 1 stops the whole copy and any other
     * value skips the current entry and carries on, while onExisting also accepts 2 to delete the
     * target and copy over it. The void callbacks come in pairs, onEnter with onExit around each
     * directory and onFileStart with onFileEnd around each file, and the closing one fires even on
     * an early return.
     */
    public interface FileCopyListener {

        int  onExisting(File dstFile);

        int  onStreamError(File srcFile, File dstFile);

        void onEnter(String szFrom, String szTo);

        int  onListError(File srcDir);

        void onExit(String szFrom, String szTo);

        int  onMkdirError(File dstDir);

        void onFileStart(String szFrom, String szTo);

        int  onDeleteError(File dstFile);

        void onFileEnd(String szFrom, String szTo);

        /**
         * Implements every callback as a no-op or a 0 answer, which skips existing targets and
         * continues past every error; subclasses override only what they need.
         */
        abstract class FileCopyListenerAdapter implements FileCopyListener {
            @Override public void onEnter(String szFrom, String szTo) {
                // do nothing
            }

            @Override public void onFileStart(String szFrom, String szTo) {
                // do nothing
            }

            @Override public int onListError(File srcDir) {
                return 0;
            }

            @Override public int onExisting(File dstFile) {
                return 0;
            }

            @Override public void onExit(String szFrom, String szTo) {
                // do nothing
            }

            @Override public void onFileEnd(String szFrom, String szTo) {
                // do nothing
            }

            @Override public int onDeleteError(File dstFile) {
                return 0;
            }

            @Override public int onMkdirError(File dstDir) {
                return 0;
            }

            @Override public int onStreamError(File srcFile, File dstFile) {
                return 0;
            }
        }
    }

    /**
     * Throws NullPointerException for a null path and IllegalArgumentException for an empty one; a
     * source that does not exist is ignored, with no callbacks at all. For a single file the
     * target names the destination file itself, not a folder to put it in. The 1 or 0 result of
     * the walk is dropped, so callers learn about a stop only through the listener.
     */
    public static void copyPath(final String szSource,
                                final String szTarget,
                                final CancelSignal cancelSignal,
                                final FileCopyListener listener) {
        if (null == szSource || null == szTarget) {
            throw new NullPointerException();
        }
        if (szSource.equals("") || szTarget.equals("")) {
            throw new IllegalArgumentException();
        }
        final File srcFile = new File(szSource);
        if (srcFile.exists()) {
            if (srcFile.isDirectory()) {
                copyEntry(srcFile, szTarget, cancelSignal, listener);
            } else {
                copyFile(srcFile, szTarget, cancelSignal, listener);
            }
        }
    }

    // onExisting: 1 == stop, 2 == delete the target and copy, else skip the entry
    // ret: 1 == stop copying, 0 == go on
    private static int copyEntry(final File srcEntry,
                                 final String szDstEntry,
                                 final CancelSignal cancelSignal,
                                 final FileCopyListener listener) {
        // onEnter here and onExit in the finally block bracket the whole subtree, including every
        // early return.
        if (null != listener) {
            listener.onEnter(srcEntry.getPath(), szDstEntry);
        }
        try {
            final File dstEntry = new File(szDstEntry);
            // Only a target that exists as a non-directory goes to onExisting; an existing
            // directory is merged into, and its current files are then handled one by one by
            // copyFile.
            if (dstEntry.exists() && !dstEntry.isDirectory()) {
                final int result = (null != listener) ? listener.onExisting(dstEntry) : 0;
                switch (result) {
                    case 1:
                        return 1;
                    case 2:
                        // delete
                        if (null != cancelSignal && cancelSignal.isCancelled()) {
                            return 1;
                        }
                        try {
                            // On a plain file this just deletes it, which lets the mkdirs below
                            // create the directory in its place; a failure shows up as the target
                            // still existing.
                            LogCollector.clearDirectory(dstEntry);
                        } catch (Exception ex) {
                            // ignore
                        }
                        if (dstEntry.exists()) {
                            final int ret = (null != listener) ? listener.onDeleteError(dstEntry) : 0;
                            return (1 == ret) ? 1 : 0;
                        }
                        break;
                    default:
                        return 0;
                }
            }
            // mkdirs also creates missing parents, e.g. target a/b/c with only a present creates b
            // and then c.
            if (!dstEntry.exists()) {
                if (null != cancelSignal && cancelSignal.isCancelled()) {
                    return 1;
                }
                if (!dstEntry.mkdirs()) {
                    final int ret = (null != listener) ? listener.onMkdirError(dstEntry) : 0;
                    return (1 == ret) ? 1 : 0;
                }
            }
            if (null != cancelSignal && cancelSignal.isCancelled()) {
                return 1;
            }
            // list() returns null when the source can't be read as a directory, and that case goes
            // to onListError.
            String[] children = srcEntry.list();
            if (null == children) {
                final int ret = (null != listener) ? listener.onListError(srcEntry) : 0;
                return (1 == ret) ? 1 : 0;
            }
            // Trailing separators let children be joined by plain concatenation, e.g. /src plus
            // x.log gives /src/x.log.
            final String szSrcDir = LogCollector.withTrailingSeparator(srcEntry.getPath());
            final String szDstDir = LogCollector.withTrailingSeparator(szDstEntry);
            Queue<String> dirs = new LinkedList<String>();
            // files first, directories afterwards
            for (final String child : children) {
                if (null != cancelSignal && cancelSignal.isCancelled()) {
                    return 1;
                }
                // Each file is copied as soon as it is seen while directory names wait in the
                // queue, so a directory's own files are all copied before any of its
                // subdirectories is entered.
                final File file = new File(szSrcDir + child);
                if (file.isDirectory()) {
                    dirs.offer(child);
                } else if (1 == copyFile(file, (szDstDir + child), cancelSignal, listener)) {
                    return 1;
                }
            }
            String subEntry;
            // Drains the queue one subdirectory at a time, depth first in listing order; an empty
            // queue means this directory is done and returns 0, while a 1 from a recursive call
            // leaves the loop and reaches the return 1 below.
            do {
                if (null != cancelSignal && cancelSignal.isCancelled()) {
                    return 1;
                }
                subEntry = dirs.poll();
                if (null == subEntry) {
                    return 0;
                }
            } while (1 != copyEntry(new File(szSrcDir + subEntry),
                    (szDstDir + subEntry), cancelSignal, listener));
            return 1;
        } finally {
            if (null != listener) {
                listener.onExit(srcEntry.getPath(), szDstEntry);
            }
        }
    }

    // ret: 1 == stop copying, 0 == go on
    private static int copyFile(final File srcFile, final String szTarget,
                                final CancelSignal cancelSignal, final FileCopyListener listener) {
        // onFileStart here and onFileEnd in the finally block wrap every outcome, whether copied,
        // skipped or stopped.
        if (null != listener) {
            listener.onFileStart(srcFile.getPath(), szTarget);
        }
        try {
            final File dstFile = new File(szTarget);
            // Unlike copyEntry, any existing target is offered to onExisting, directory or not.
            if (dstFile.exists()) {
                final int result = (null != listener) ? listener.onExisting(dstFile) : 0;
                switch (result) {
                    case 1:
                        return 1;
                    case 2:
                        // delete
                        if (null != cancelSignal && cancelSignal.isCancelled()) {
                            return 1;
                        }
                        try {
                            // Removes the whole tree when the target is a directory, so a file can
                            // take its place.
                            LogCollector.deleteFileTree(dstFile);
                        } catch (Exception ex) {
                            // ignore
                        }
                        if (dstFile.exists()) {
                            final int ret = (null != listener) ? listener.onDeleteError(dstFile) : 0;
                            return (1 == ret) ? 1 : 0;
                        }
                        break;
                    default:
                        return 0;
                }
            }
            if (null != cancelSignal && cancelSignal.isCancelled()) {
                return 1;
            }
            boolean bCopy;
            // Both a thrown error and a false result, such as a source that can't be opened or a
            // cancel during the copy, go to onStreamError. If the cancel fired mid-copy and the
            // listener returns 0, the caller's loop sees the signal at its next check and stops
            // there.
            try {
                bCopy = copyStream(srcFile, dstFile, cancelSignal);
            } catch (Throwable ex) {
                final int ret = (null != listener) ? listener.onStreamError(srcFile, dstFile) : 0;
                return (1 == ret) ? 1 : 0;
            }
            if (!bCopy) {
                final int ret = (null != listener) ? listener.onStreamError(srcFile, dstFile) : 0;
                return (1 == ret) ? 1 : 0;
            }
            return 0;
        } finally {
            if (null != listener) {
                listener.onFileEnd(srcFile.getPath(), szTarget);
            }
        }
    }

    /**
     * Copy a file's content to another file
     * @return
     *      true if the whole content has been copied
     * */
    private static boolean copyStream(final File srcFile, final File dstFile,
                                      final CancelSignal cancelSignal) {
        boolean copy = false;
        // Returns false without touching either file if the copy is already cancelled.
        if (null != cancelSignal && cancelSignal.isCancelled()) {
            return copy;
        }

        FileInputStream fileReader = null;
        FileOutputStream fileWriter = null;

        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;

        try {
            try {
                // If the source fails to open, the target is never created; if the target fails,
                // the already opened source is still closed in the finally block.
                fileReader = new FileInputStream(srcFile);
                fileWriter = new FileOutputStream(dstFile);
            } catch (FileNotFoundException e) {
                // a missing source or an unwritable target is not copied
                fileWriter = null;
            }
            if (null != fileReader && null != fileWriter) {
                reader = new BufferedInputStream(fileReader);
                writer = new BufferedOutputStream(fileWriter);
                boolean complete = true;
                // Copies 4096 bytes at a time and checks the cancel signal before every read, so a
                // cancel takes effect within one buffer.
                byte[] buffer = new byte[4096];
                try {
                    while (true) {
                        if (null != cancelSignal && cancelSignal.isCancelled()) {
                            complete = false;
                            break;
                        }
                        int count = reader.read(buffer);
                        if (-1 == count) {
                            break;
                        }
                        writer.write(buffer, 0, count);
                    }
                    // Flush only if the copy has not been cancelled
                    if (complete) {
                        writer.flush();
                    }
                    // True only when the loop ran to end of file; an IOException leaves copy
                    // false.
                    copy = complete;
                } catch (IOException e) {
                    // the copy failed
                }
            }
        } finally {
            // Buffered wrappers are closed before the raw streams they wrap, and each close has
            // its own try so one failure doesn't skip the rest.
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return copy;
    }
}
