package com.welvovio.nigmax.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class GUFiles {

    /** Deletes the directory with everything in it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    /** Makes the directory with its parents when it is missing; true when it is there. */
    public static boolean createDirIfNotExist(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String getStringFromFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The last path segment, without its extension: "a/b/list.php" gives "list". */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The name with the characters that file systems reject replaced by '_'. */
    public static String createValidFileName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    public static void saveToFile(File file, StringBuilder text, boolean overwrite) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, !overwrite), StandardCharsets.UTF_8)) {
            writer.append(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
