/*
 * Recursive file operations that report failure with IOException rather than boolean results.
 * deleteDir empties a directory through cleanDir, which calls forceDelete on each entry, and
 * forceDelete recurses into deleteDir for subdirectories. copyDirectory checks the two paths once,
 * then doCopyDir walks the tree and copies each file with doCopyFile. A symbolic link to a
 * directory is deleted as a link, leaving its target's contents alone.
 */
package com.galdazo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileSystem {
    FileSystem() {
        throw new AssertionError();
    }

    /**
     * A missing path is not an error.
     */
    public static void deleteDir(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (!isSimlink(file)) {
            cleanDir(file);
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete directory " + file);
        }
    }

    /**
     * Canonicalises the parent first, so only the last path component is tested: if it resolves
     * somewhere other than its absolute path, it is a link. Links in parent directories do not
     * count.
     */
    public static boolean isSimlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("file");
        }
        File canon;
        if (file.getParent() == null) {
            canon = file;
        } else {
            File canonDir = file.getParentFile().getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    public static void cleanDir(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("File " + file + " does not exists");
        }
        if (!file.isDirectory()) {
            throw new IOException("File " + file + " is not a directory");
        }
        File[] files = file.listFiles();
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list files in " + file);
        }
        // Keeps going after a failure so every entry gets a delete attempt, then rethrows the last
        // error.
        IOException e = null;
        for (File f : files) {
            try {
                forceDelete(f);
            } catch (IOException ex) {
                e = ex;
                continue;
            }
        }

        if (e != null) {
            throw e;
        }
    }

    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDir(file);
        } else {
            // Checked before deleting so that a missing file gives FileNotFoundException, while a
            // file that exists but won't delete gives a plain IOException.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                    if (!filePresent){
                    throw new FileNotFoundException("File does not exists: " + file);
                }
                throw new IOException("Unable to delete file " + file);
            }
        }
    }

    /**
     * An existing directory is returned as is; an existing plain file is deleted and replaced only
     * when overwrite is true.
     */
    public static File mkdirs(File file, boolean overwrite) throws IOException {
        if (file.exists()) {

            if (file.isDirectory()) {
                return file;
            }
            if (!overwrite) {
                throw new IOException("File " + file + " exists and is not a directory.");
            }
            if (!file.delete()) {
                throw new IOException("File " + file + " exists and is not a directory. Failed to overwrite.");
            }

        }
        // mkdirs also returns false when the directory already exists, for instance if it was
        // created in between, so the isDirectory check accepts that case.
        if (!file.mkdirs() && !file.isDirectory()) {
            throw new IOException("Unable to create directory " + file);
        }
        return file;
    }

    /**
     * Both paths are canonicalised and end with a separator before comparing, so copying /data/a
     * to /data/ab is allowed but /data/a to /data/a/b is refused.
     */
    public static void copyDirectory(String oldPath, String newPath) throws IOException {
        File src = new File(oldPath);
        File dst = new File(newPath);

        if (!src.exists() || !src.isDirectory()) {
            throw new IOException("Source does not exists");
        }

        // Copying a directory onto or into itself is refused.
        if ((dst.getCanonicalPath() + File.separator).startsWith(src.getCanonicalPath() + File.separator)) {
            throw new IOException("Overlapping paths");
        }

        doCopyDir(src, dst);
    }

    /**
     * Creates the destination if needed, then copies each entry under the same name, recursing
     * into subdirectories; existing files of the same name are overwritten.
     */
    private static void doCopyDir(File src, File dst) throws IOException {
        if (dst.exists()) {
            if (!dst.isDirectory()) {
                throw new IOException("Destination is not a directory");
            }
        } else {
            if (!dst.mkdirs()) {
                throw new IOException("Cannot create parent directory");
            }
        }
        if (!dst.canWrite()) {
            throw new IOException("Unable to write to destination");
        }
        File[] files = src.listFiles();
        if (files == null) {
            throw new IOException("Failed to list source files");
        }
        for (File f : files) {
            File copied = new File(dst, f.getName());
            if (f.isDirectory()) {
                doCopyDir(f, copied);
            } else {
                doCopyFile(f, copied);
            }
        }

    }

    /**
     * Refuses to write over a directory; both channels are closed in finally even when the
     * transfer throws.
     */
    private static void doCopyFile(File f, File copied) throws IOException {
        if (copied.exists() && copied.isDirectory()) {
            throw new IOException("Overwriting directory");
        }
        FileChannel in = null;
        FileChannel out = null;
        try {
        	in  = new FileInputStream(f).getChannel();
			out = new FileOutputStream(copied).getChannel();
			in.transferTo(0, in.size(), out);
        }
        finally {
        	if (in != null) {
        		in.close();

        	}
        	if (out != null) {
        		out.close();

        	}
        }
    }
}
