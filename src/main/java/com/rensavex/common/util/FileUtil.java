/*
 * File helpers built on java.io cover deleting a path, formatting byte counts, choosing a storage
 * root, walking a directory tree and reading text files. The public listFiles collects recursively
 * into one list through the two-argument overload, then sorts the whole list by modification time.
 * Read failures are logged through LogUtil and not thrown. readFile then returns partial text, and
 * readLines returns null.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    private static final String TAG = LogUtil.prefixTag("FileUtil");

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A null or missing path does nothing; File.delete removes a directory only when it is
        // empty.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * e.g. 512 -> "512B", 2048 -> "2.00KB", 5767168 -> "5.50MB".
     */
    public static String formatSize(long size) {
        // Sizes below 1024 print as whole bytes with no decimals; negative sizes also land here.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value drops below 1024 or TB is reached; unit starts at -1, so
        // the first division selects KB. E.g. 5767168 becomes 5632, then 5.5 at unit 1, giving
        // "5.50MB". Values of 1024 TB and more stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US fixes the decimal point, so a comma-decimal default locale cannot turn "5.50"
        // into "5,50".
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * The external storage root, or the app's files directory when no external storage is mounted.
     */
    public static File getStorageDir(Context context) {
        // Only MEDIA_MOUNTED counts; read-only media also fall back to the internal files
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return context.getFilesDir();
    }

    /**
     * The files under dirPath (sub-directories included), oldest first, so the last one is the
     * newest. Empty, never null, when the directory does not exist.
     */
    public static List<File> listFiles(String dirPath) {
        // The sort runs after the whole recursive walk, so files from all sub-directories are
        // ordered together rather than per directory.
        List<File> files = listFiles(dirPath, new ArrayList<File>());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Long.compare avoids overflow from subtracting timestamps; Collections.sort is
                // stable, so equal times keep their walk order.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return files;
    }

    /**
     * Adds the files under dirPath, sub-directories included, to out and returns out.
     */
    public static List<File> listFiles(String dirPath, List<File> out) {
        // File.listFiles gives null when the path is not a directory or cannot be read, so both
        // cases leave out unchanged.
        File[] children = dirPath == null ? null : new File(dirPath).listFiles();
        if (children == null) {
            return out;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The recursion passes the same list, so every level appends into one result and
                // the return value can be ignored here.
                listFiles(child.getAbsolutePath(), out);
            } else {
                out.add(child);
            }
        }
        return out;
    }

    /**
     * The whole text of file; what was read so far when reading fails.
     */
    public static StringBuilder readFile(File file, String charset) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            // The reader is created inside try so finally can close it; if opening fails, reader
            // stays null and closeAll skips it.
            reader = new InputStreamReader(new FileInputStream(file), charset);
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                // Only len chars are appended, because the last read usually fills just part of
                // the buffer.
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtil.warnWithThrowable(TAG, "readFile: " + file, e);
        } finally {
            IoUtils.closeAll(reader);
        }
        return sb;
    }

    /**
     * The lines of the file, or null when it cannot be read.
     */
    public static List<String> readLines(String path, String charset) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
            List<String> lines = new ArrayList<String>();
            String line;
            // readLine strips the line terminators, so no stored line holds '\n' or '\r'.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            LogUtil.warnWithThrowable(TAG, "readLines: " + path, e);
            // Returning null rather than an empty list tells an unreadable file apart from an
            // empty one.
            return null;
        } finally {
            IoUtils.closeAll(reader);
        }
    }
}
