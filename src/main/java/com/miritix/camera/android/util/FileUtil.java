/*
 * Static helpers over java.io paths. Deletion and folder copy walk directory trees recursively,
 * while copyFile and unzip share the private copy loop, which closes the output stream and leaves
 * the input to its caller. Most failures come back as false rather than as exceptions, and
 * copyFolder reports nothing.
 */
package com.miritix.camera.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: existence, delete (files and folders), copy, rename, unzip.
 */
public class FileUtil {

    public static boolean exists(String path) {
        // A null path gives false instead of an exception.
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Children go first because a directory must be empty to be deleted. listFiles is null for a
     * plain file, so the loop is skipped. Child results are ignored, and the return value only
     * says whether this file or folder itself was removed.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Creates the parent folders of path (and path itself when it is a folder). */
    public static void prepareFile(String path, boolean isDirectory) {
        File file = new File(path);
        if (isDirectory) {
            // The mkdirs result is ignored, so a failure only shows when the file is later opened.
            file.mkdirs();
        } else if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            // Parents are created first so the output stream can open a path inside a new folder.
            prepareFile(destPath, false);
            InputStream in = new FileInputStream(srcPath);
            try {
                // copy closes the output stream, and this finally closes the input even if opening
                // the output fails.
                copy(in, new FileOutputStream(destPath));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            // Any IOException, including a missing source, gives false, and a partly written
            // destination may remain.
            return false;
        }
    }

    /** Copies the contents of srcDir into destDir, sub-folders included. */
    public static void copyFolder(String srcDir, String destDir) {
        new File(destDir).mkdirs();
        // listFiles is null when srcDir is missing or not a folder, leaving only the empty
        // destDir.
        File[] children = new File(srcDir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // For example, destDir "c" and child "b.png" give "c/b.png".
            String dest = destDir + File.separator + child.getName();
            if (child.isDirectory()) {
                copyFolder(child.getPath(), dest);
            } else {
                copyFile(child.getPath(), dest);
            }
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    public static boolean unzipFile(String zipPath, String destDir) {
        try {
            // If the zip cannot be opened this returns false; otherwise unzip closes the stream.
            return unzip(new FileInputStream(zipPath), destDir);
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks a zip stream into destDir and closes the stream. */
    public static boolean unzip(InputStream inputStream, String destDir) {
        ZipInputStream zip = new ZipInputStream(inputStream);
        try {
            // Canonical paths resolve ".." and links, so every entry can be checked against this
            // root. For example, entry "../x" under "/d" resolves to "/x" and stops the whole
            // unzip with false, while entries already written stay.
            String destRoot = new File(destDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // The separator suffix keeps a sibling such as "/dest2" from counting as inside
                // "/dest".
                if (!outPath.equals(destRoot) && !outPath.startsWith(destRoot + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // The parent is created here because a zip may list files without separate
                    // directory entries.
                    out.getParentFile().mkdirs();
                    // ZipInputStream.read returns -1 at the end of the current entry, so this
                    // copies one entry and closes only its FileOutputStream, leaving zip open for
                    // the next entry.
                    copy(zip, new FileOutputStream(out));
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Closing the zip stream also closes the stream it wraps.
                zip.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The output is closed even when reading or writing fails, while the input stays open
            // for the caller.
            out.close();
        }
    }
}
