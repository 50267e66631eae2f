/*
 * Makes names and starter files for journal folders, page files and exported pictures. genPageName
 * picks a free page-<millis>.mlsk path inside a subcategory folder, and createPageFile writes a
 * minimal JSON document there, so a new page takes genPageName followed by createPageFile on its
 * result. The journal and picture helpers only build paths, creating a folder for journals but
 * nothing for pictures.
 */
package com.galdazo.data;

import android.os.Environment;

import com.galdazo.android.Galdazo;
import com.galdazo.util.FastByteArrayOutputStream;
import com.galdazo.util.FileSystem;
import com.galdazo.util.json.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class FileGenerator {
    /**
     * The folder name is journal-<title hash>-<timestamp> under the journals data folder.
     * String.hashCode can be negative, giving a double dash, and a null title throws.
     */
    public static String createJournalDirectory(String title, long timestamp) throws IOException {
        File base = new File(Galdazo.galdazoDataFolder(Galdazo.FolderType.JOURNALS),
                String.format("journal-%d-%d", title.hashCode(), timestamp));
        final File journal = FileSystem.mkdirs(base, true);
        return journal.getAbsolutePath();
    }
   
    /**
     * Returns rootdir/<subcategory>/page-<millis>.mlsk without creating the file. A failed mkdirs is
     * only printed, and the path is still returned.
     */
    public static String genPageName(String rootdir, long subcategory) 
            
    {
        String path = rootdir + File.separatorChar + subcategory;
        File subdir = new File(path);
        boolean exists = subdir.exists();
        if (!exists) {
            File f = new File(path);
            try {
                FileSystem.mkdirs(f, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A name already taken in the folder moves on to the next millisecond.
        long stamp = System.currentTimeMillis();
        // With page-1000.mlsk and page-1001.mlsk already present and a clock reading of 1000, this
        // settles on page-1002.mlsk.
        while (new File(subdir, String.format("page-%d.mlsk", stamp)).exists()) {
            stamp++;
        }
        String name = String.format("page-%d.mlsk", stamp);
        path  = path+ File.separatorChar+name;
        return path;
    }
    public static void createPageFile(String path) {
        // Every new page starts from the same fixed, empty document that genContent produces.
        byte[] content = genContent();
        File newfile = new File(path);
        FileOutputStream f = null;
        try {
            // FileOutputStream truncates an existing file, so calling this on a path already in
            // use wipes that page's contents.
            f = new FileOutputStream(newfile);
            f.write(content, 0, content.length);
            f.flush();
        } catch (IOException e) {
            // Write failures surface as unchecked exceptions, while an error on close is ignored.
            throw new RuntimeException(e);
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Produces {"galdazo-version":1,"stack":[]}. Any exception yields null.
     */
    private static byte[] genContent() {
            byte[] buffer = null;
            try {
                    // 1024 bytes is more than the short fixed document needs.
                    FastByteArrayOutputStream os = new FastByteArrayOutputStream(1024);
                    JsonWriter w = new JsonWriter(new OutputStreamWriter(os));
                    w.beginObject();
                    w.name("galdazo-version");
                    w.value(1);
                    w.name("stack");

                    w.beginArray();                    
                    w.endArray();
                    w.endObject();
                    // The flush must come before toByteArray, because OutputStreamWriter buffers
                    // encoded bytes; without it the array would lack some or all of the JSON.
                    w.flush();

                    buffer = os.toByteArray();
                    w.close();
            } catch (Exception e) {
                    buffer = null;
            }
            return buffer;
    }
    public static String createFileName() {
        File published = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Locale.US keeps the millisecond digits ASCII whatever the device language; only a path
        // is returned, and no file or folder is made.
        String name = String.format(Locale.US,
                "galdazo-pocket-picture-%d.png",
                System.currentTimeMillis());
        File fn = new File(published, name);
        return fn.getAbsolutePath();
    }
}
