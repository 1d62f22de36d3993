/*
 * Static helpers that copy bytes between streams and files, copy and delete folder trees
 * recursively, and read whole files, readers or URL connections into strings. writeInputToOutput
 * is the byte-copy loop that copyFile uses, and readerAsString is the character loop behind
 * fileAsString and urlConnectionAsString; both string readers decode UTF-8.
 */
package com.nortetix.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * File and stream helpers.
 */
public class IOUtils {

    /**
     * An existing target file is truncated and overwritten; both streams are closed even when the
     * copy fails.
     */
    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            writeInputToOutput(in, out, 8192);
        }
    }

    /**
     * Copies a whole tree; a plain file is copied as copyFile does.
     */
    public static void copyDirectory(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            copyFile(from, to);
            return;
        }
        // A destination folder that already exists is reused, so files already in it stay unless a
        // copied file of the same name overwrites them.
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Could not create directory " + to);
        }
        for (File child : from.listFiles()) {
            copyDirectory(child, new File(to, child.getName()));
        }
    }

    /**
     * @return true when the file, or the folder and everything in it, is gone.
     */
    public static boolean deleteRecursive(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The results for children are not checked; a child that remains makes the folder's own
        // delete fail, so the result still reports it.
        return file.delete() || !file.exists();
    }

    public static String fileAsString(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // The file's byte length only presizes the buffer.
            return readerAsString(reader, new StringBuffer((int) file.length())).toString();
        }
    }

    /**
     * Appends everything the reader holds to buffer, and returns buffer.
     */
    public static StringBuffer readerAsString(Reader reader, StringBuffer buffer) throws IOException {
        char[] chars = new char[8192];
        int count;
        while ((count = reader.read(chars)) != -1) {
            buffer.append(chars, 0, count);
        }
        return buffer;
    }

    public static String urlConnectionAsString(URLConnection connection) throws IOException {
        // Decoded as UTF-8 whatever charset the response declares; the stream is closed when
        // reading ends.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return readerAsString(reader, new StringBuffer()).toString();
        }
    }

    /**
     * Copies to the end of in; closes neither stream.
     */
    public static void writeInputToOutput(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
