package org.alvilio.manager.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the tasks.
 */
public class FileUtils {

    /**
     * Deletes a file or a directory with all it holds. Does nothing when dir is null.
     */
    public static void RmTree(File dir) throws IOException {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                RmTree(child);
            }
        }
        Files.delete(dir.toPath());
    }

    /**
     * Copies src over dst, creating the missing parent directories of dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        Files.createDirectories(dst.getAbsoluteFile().getParentFile().toPath());
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
