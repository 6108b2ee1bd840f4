/*
 * Writes a file or directory tree into a zip archive, naming entries by their path below the
 * source's parent so the source's own name becomes the top folder. zipDirectory opens the archive
 * and deletes it again if any read fails, and addToZip recurses through the tree adding one entry
 * per file and one per empty directory.
 */
package com.nornedex.comics.mine.feedback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 文件压缩
     *
     * @param srcDirectory directory or file to compress
     * @param destFilePath path of the zip file to write
     * @throws IOException
     */

    public static void zipDirectory(final String srcDirectory, final String destFilePath)
                                                                throws IOException {
        if (null == srcDirectory || null == destFilePath) {
            return;
        }

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFilePath));

        File srcFile = new File(srcDirectory);

        try {
            // E.g. source /sdcard/logs gives prefix /sdcard/ and entry names such as
            // logs/logcat.log.
            addToZip(srcFile.getParent() + File.separator, srcFile.getName(), out);
            out.flush();
            out.close();
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // A failed run leaves no partial archive and passes the IOException on to the caller.
            new File(destFilePath).delete();
            throw e;
        }
    }

    private static void addToZip(final String prefix, final String parent,
                                 final ZipOutputStream out)
                                                        throws IOException {
        if (null == out) {
            return;
        }

        File file = new File(prefix + parent);

        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(parent);

            FileInputStream inputStream = new FileInputStream(file);

            // Starting a new entry also closes the previous one in ZipOutputStream, so no
            // closeEntry call is needed between files.
            out.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[1024];

            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }

            inputStream.close();

            return;
        }

        String[] entries = file.list();
        if (null == entries) {
            throw new IOException("Cannot list " + file.getPath());
        }

        if (entries.length <= 0) {
            // An empty directory still gets an entry ending in the separator so it appears in the
            // archive; non-empty ones are implied by their files.
            ZipEntry zipEntry = new ZipEntry(parent + File.separator);
            out.putNextEntry(zipEntry);
        }

        for (int i = 0; i < entries.length; i++) {
            addToZip(prefix, parent + File.separator + entries[i], out);
        }
    }
}
