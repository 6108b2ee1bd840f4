/*
 * Holds one file for the feedback upload under a form label; the uploader reads the file's name
 * and its whole contents as bytes.
 */
package com.nornedex.comics.mine.feedback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file sent with the feedback form: the form field it goes under, its name and its bytes.
 */
public class FeedbackAttachment {

    private final String label;
    private final File file;

    public FeedbackAttachment(String label, File file) {
        this.label = label;
        this.file = file;
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return file.getName();
    }

    /**
     * The whole file; an unreadable file throws.
     */
    public byte[] readBytes() throws IOException {
        // Reads in 1024-byte chunks into memory, so the whole file is held at once; read returns
        // -1 at end of file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read throws, and the exception still reaches the
            // caller.
            in.close();
        }
        return out.toByteArray();
    }
}
