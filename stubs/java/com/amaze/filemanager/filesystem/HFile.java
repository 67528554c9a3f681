// Stand-in for the Amaze file manager's HFile (not served), written from its callers: here a plain
// java.io.File, whose path is its text.
package com.amaze.filemanager.filesystem;

import java.io.File;

public class HFile extends File {

    public HFile(String path) {
        super(path);
    }

    public HFile(String parent, String child) {
        super(parent, child);
    }

    /** Null for null. */
    public static HFile fromFile(File file) {
        return file == null ? null : new HFile(file.getPath());
    }

    /** Null for null; each null element stays null. */
    public static HFile[] fromFileArray(File[] files) {
        if (files == null) return null;
        HFile[] hFiles = new HFile[files.length];
        for (int i = 0; i < files.length; i++) hFiles[i] = fromFile(files[i]);
        return hFiles;
    }

    public File getFile() {
        return this;
    }
}
