// Stand-in for the OS-component update library's file helper: the folder holding the downloaded component APKs.
package com.transsion.osupdate.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OSFileUtil {
    /**
     * The download folder, files/osupdate in the app's own storage.
     */
    public static String getParentFile(Context context) {
        return new File(context.getFilesDir(), "osupdate").getAbsolutePath();
    }

    /**
     * The files in the folder (and, if recursive, in its subfolders); empty when the folder is
     * missing.
     */
    public static List<File> listFilesInDir(String dir, boolean recursive) {
        List<File> list = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    list.addAll(listFilesInDir(file.getAbsolutePath(), true));
                }
            } else {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Deletes everything inside the folder and keeps the folder. True when all of it went.
     */
    public static boolean deleteAllInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return true;
        }
        boolean deleted = true;
        for (File file : files) {
            if (file.isDirectory() && !deleteAllInDir(file.getAbsolutePath())) {
                deleted = false;
            }
            if (!file.delete()) {
                deleted = false;
            }
        }
        return deleted;
    }
}
